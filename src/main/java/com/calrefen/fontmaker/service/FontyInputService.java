/*
 * Implements a soft-keyboard input method. It types into the current editor and can also turn text
 * typed into its own extension field into a styled image for that editor. The framework's
 * lifecycle callbacks run first: onInitializeInterface lazily builds the keyboard view, the
 * extension bar and the popups, and onStartInputView then decides whether the editor accepts
 * images and enables the image key. Every key press reaches onKey, which either edits the target
 * editor through the input connection or, while the extension is open, passes the key to
 * editorKeyListener to edit the extension field. The send button hands the field's text to an
 * ImageExportTask through handleSpecialKey, and commitImage can deliver an image file to the
 * editor by content URI. Shared fields tie these paths together: extensionOpen, canCommitImage,
 * pendingText, and the selected font, style and color indexes.
 */
package com.calrefen.fontmaker.service;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.constraint.UiUtils;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontMetadata;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.ui.view.input.FontyKeyboardView;
import com.calrefen.fontmaker.ui.view.input.KeyboardSwitcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garteto.recent.PopupListAdapter;
import garteto.model2.KeyboardLayout;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Acts as the action listener of the main keyboard view and as a spell-checker session listener,
 * so key presses and spelling suggestions both arrive as callbacks on this single instance.
 */
public class FontyInputService extends InputMethodService
        implements
        KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener
{

    static int DEFAULT_WIDTH = 480;
    static int DEFAULT_HEIGHT = 348;

    /**
     * Created once, on the first width-changing run of onInitializeInterface; it owns the keyboard
     * view and the layouts that onKey switches between (keyboard, symbolKeyboard, currentParams).
     */
    KeyboardSwitcher keyboardSwitcher;
    /**
     * Text still being composed in the editor. It is cleared on every input start and finish, and
     * whenever the cursor leaves the composing region.
     */
    private StringBuilder composingText = new StringBuilder();
    private InputMethodManager inputMethodManager;
    private boolean showCompletions;
    private CompletionInfo[] completions;
    /**
     * Characters loaded from resources in onCreate; in onKey, any of them commits the composing
     * text before being typed itself.
     */
    private String wordSeparators;
    /**
     * Mirrors the last value passed to setCandidatesViewShown; onStartInputView reads it to tell
     * whether the extension bar was showing when a new editor started.
     */
    private boolean candidatesShown;

    /**
     * Taken out of the inflated kb_container layout so that onCreateCandidatesView can return it
     * as the candidates view; it holds the style button, send button, extension input and hint.
     */
    RelativeLayout extensionBar;

    /**
     * Has the same length and order as styleNames. The first five entries are Bitmaps and the last
     * is a Drawable, which is why the array is typed Object and readers check with instanceof
     * before casting.
     */
    Object []styleIcons;
    ImageButton styleButton;
    ImageButton sendButton;
    FrameLayout styleGridContainer;
    GridView styleGrid;
    ListView fontList;
    EditText extensionInput;
    TextView extensionHint;
    Paint fontPaint;

    /**
     * A translucent full-width overlay placed just above the extension bar while the extension is
     * open; its touch interceptor closes the extension on the first touch-down.
     */
    PopupWindow extensionPopup;
    private FrameLayout dimOverlay;
    /**
     * Created on the first opening of the extension and reused afterwards; it is attached as both
     * touch and text listener of extensionInput, and closeExtension detaches it.
     */
    private SearchFieldWatcher fieldWatcher;
    private FrameLayout containerView;
    /**
     * One popup shared by showPopup for whatever content it is given, currently the style grid;
     * onKeyUp and item clicks dismiss it.
     */
    PopupWindow gridPopup;
    private ViewGroup gridPopupContainer;
    PopupWindow languagePopup;
    PopupWindow colorPopup;

    /**
     * Each entry is (display name, typeface, sample text), loaded from assets in onCreate. A name
     * starting with "@" makes fontAdapter draw its sample in gray.
     */
    ArrayList<Triple<String,Typeface,String>> fontEntries;
    FontyKeyboardView keyboardView;
    /**
     * True between opening the extension with the image key and closeExtension. While set, onKey
     * sends ordinary keys to editorKeyListener instead of the editor.
     */
    private boolean extensionOpen;

    /**
     * Set in onStartInputView when the current editor accepts an image MIME type; onKey ignores
     * the image key while it is false.
     */
    private boolean canCommitImage;
    /**
     * Re-entry guard. Any call to onFinishInputView made while one is already running returns
     * without doing anything.
     */
    private boolean finishingInputView;
    /**
     * Counts the runs of onInitializeInterface that found a new width; a nonzero value means
     * popups may already exist and extension state should be restored.
     */
    private int initCount = 0;
    /**
     * Collects the characters this keyboard commits directly. The send button briefly loads it
     * with the extension text so that handleSpecialKey can read it.
     */
    StringBuilder pendingText = new StringBuilder();
    /**
     * Reused by getLocationOnScreen calls that place extensionPopup above the extension bar,
     * saving an allocation on each placement.
     */
    int[] locationBuffer = new int[2];
    /**
     * The typeface chosen in the font list; it is applied to the keyboard keys, the extension
     * input and fontPaint together.
     */
    Typeface currentTypeface = Typeface.DEFAULT;
    String currentFontName;
    /**
     * The most recently started export; onFinishInput cancels it if it has not been cancelled
     * already.
     */
    ImageExportTask exportTask = null;
    int selectedFontIndex = 0;
    int selectedStyleIndex;
    /**
     * Index into colorPalette, colorFilters and colorMatrices; selectColor clamps it to the
     * palette range.
     */
    int selectedColorIndex = 1;
    /**
     * Together with lastFontsHash, this is the snapshot of the font folder that updateFontsChanged
     * compares against.
     */
    long lastFontsSum = 0;
    int lastFontsHash = 0;
    /**
     * The last value of getMaxWidth seen by onInitializeInterface; only a different width causes
     * the keyboard and bar to be rebuilt.
     */
    int availableWidth;

    /**
     * Scratch total that the file filter in updateFontsChanged adds to while the folder is listed;
     * it is reset at the start of each call.
     */
    long lastModifiedSum = 0;
    /**
     * Reports whether the .ttf files in the Fonty/fonts folder on external storage changed since
     * the last call. Two fingerprints are compared against the stored snapshot: the sum of file
     * modification times and a hash of the file list. If either differs, the snapshot is updated
     * and true is returned. Example: with both snapshot fields at 0, a missing folder gives a null
     * listing whose deep hash is 0 and a sum of 0, so the result is false; a single font file
     * makes the sum nonzero, so the result is true.
     */
    boolean updateFontsChanged()
    {
        File root = new File(Environment.getExternalStorageDirectory() + "/Fonty/fonts/");
        lastModifiedSum = 0;
        // The filter runs once per listed file and, as a side effect, adds the modification time
        // of each accepted font to lastModifiedSum, so the sum is ready as soon as listing ends.
        int hash = Arrays.deepHashCode(root.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                if (file.getName().endsWith(".ttf")){
                    lastModifiedSum += file.lastModified();
                    return true;
                }else {
                    return false;
                }
            }
        }));
        if (lastFontsSum != lastModifiedSum || hash != lastFontsHash){
            lastFontsHash = hash;
            lastFontsSum = lastModifiedSum;
            return true;
        }else{
            return false;
        }
    }

    /**
     * Adapter over fontEntries for the font list. Each row shows the font name above a sample
     * rendered in that font, and the row at selectedFontIndex gets a light-gray background.
     */
    BaseAdapter fontAdapter = new BaseAdapter()
    {
        public final int getCount() { return fontEntries.size(); }
        public final Object getItem(int position) { return fontEntries.get(position);}
        public final long getItemId(int position){ return fontEntries.get(position).hashCode(); }

        public final View getView(int position, View convertView, ViewGroup parent)
        {
            TextPair views;
            // Rows are recycled: a new row is inflated only when no old view is offered, and its
            // two text views are cached in a TextPair tag so later binds skip findViewById.
            if (convertView == null){
                views = new TextPair();
                convertView = LayoutInflater.from(FontyInputService.this).inflate(R.layout.item_custom, null);
                views.titleText = (TextView) convertView.findViewById(R.id.txt_fnt_name);
                views.descriptionText = (TextView) convertView.findViewById(R.id.txt_example);
                convertView.setTag(views);
            }else{
                views = (TextPair)convertView.getTag();
            }
            Triple<String, Typeface, String> element = (Triple<String, Typeface, String>) getItem(position);
            int viewColor = Color.WHITE;
            // Names beginning with "@" get a dark-gray sample; all other names get black.
            int sampleColor = element.getLeft().startsWith("@")?0xFF555555:Color.BLACK;
            int selectedColor = 0xFFCCCCCC;
            if (position == selectedFontIndex){
                viewColor = selectedColor;
            }
            views.titleText.setText(element.getLeft());
            views.titleText.setBackgroundColor(viewColor);
            views.descriptionText.setText(element.getRight());
            views.descriptionText.setBackgroundColor(viewColor);
            views.descriptionText.setTypeface(element.getMiddle());
            views.descriptionText.setTextColor(sampleColor);
            return convertView;
        }
    };

    /**
     * Builds the font list and its paint on first call and returns the same ListView afterwards;
     * it relies on fontEntries, keyboardView, extensionInput and gridPopup already existing.
     */
    View getFontList(){

        if (fontList == null){
            fontPaint = new Paint();
            fontPaint.setTypeface(currentTypeface);
            fontPaint.setAntiAlias(true);
            fontPaint.setTextAlign(Paint.Align.LEFT);
            fontPaint.setColor(Color.BLACK);

            fontList = new ListView(this);
            fontList.setAdapter(fontAdapter);
            fontList.setItemsCanFocus(true);
            fontList.setBackgroundColor(Color.WHITE);

            fontList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                // Applies the chosen font everywhere it is shown. The F1 key is enabled only when
                // the keyboard no longer uses its default typeface, and the input text is resized
                // so the new font fits the default icon size, as measured with fontPaint. The
                // popup holding the list is then dismissed.
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    currentTypeface = fontEntries.get(position).getMiddle();
                    currentFontName = fontEntries.get(position).getLeft();
                    currentFontName.indexOf("L=");
                    keyboardView.setUserTypeface(currentTypeface);
                    keyboardView.set_F1_Enabled(!keyboardView.isDefaultTypeface());
                    extensionInput.setTypeface(currentTypeface);
                    fontPaint.setTypeface(currentTypeface);
                    float size = FontUtils.fitTextSize(fontPaint, DensityUtils.getDefaultIconSize());
                    extensionInput.setTextSize(size);
                    selectedFontIndex = position;
                    gridPopup.dismiss();
                }
            });
            fontList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });

        }
        return fontList;
    }

     @Override
     public void setTheme(int resid) {
         super.setTheme(resid);
         Log.i("FontyTheme", " " + resid);
     }

     @Override
     public void onCreate() {

        super.onCreate();
        // The input method manager is kept because onKey opens the input method picker with it and
        // onStartInputView queries it.
        this.inputMethodManager = ((InputMethodManager)(getSystemService(INPUT_METHOD_SERVICE)));
        wordSeparators = getResources().getString(R.string.word_separators);
        getSystemService(TEXT_SERVICES_MANAGER_SERVICE);
        this.getWindow().getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        // Fonts bundled in assets fill fontEntries before any view exists, so the font list
        // adapter has data from the start.
        fontEntries = FontUtils.loadFonts(getResources().getAssets());
        lastModifiedSum = System.currentTimeMillis();
        KbSettings.createOutputDirectory();
        Log.i("Fonty IME", " = " + this.hashCode());
        initCount = 0;
        String imeId = null;

        // Builds an ASCII-capable en_US keyboard subtype that overrides implicitly enabled
        // subtypes; it is registered below as an extra subtype of this input method.
        InputMethodSubtype enSubtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setIsAsciiCapable(true)
                .setSubtypeMode("keyboard")
                        .setSubtypeNameResId(R.string.eng_keyboard)
                        .setSubtypeLocale("en_US")
                        .setOverridesImplicitlyEnabledSubtype(true)
                        .build();

        // Finds this service's own input method id by matching a fixed package name in the
        // installed list; if several entries match, the last one wins.
        for (InputMethodInfo imi: inputMethodManager.getInputMethodList()){
            if (imi.getPackageName().equals("com.palabs.fonty")){
                imeId = imi.getId();
            }
        }

        inputMethodManager.setAdditionalInputMethodSubtypes(imeId,
                new InputMethodSubtype[] { enSubtype });
    }

    /**
     * The framework calls this before creating the input view and again after configuration
     * changes. The first part closes popups left over from an earlier pass. Everything after that
     * runs only when the maximum width changed, which rebuilds the keyboard for the new width
     * while keeping the views created earlier.
     */
    @Override
    public void onInitializeInterface()
    {
        boolean rel;
        // Popups anchored to the old layout are dismissed on any later call, even if the width
        // turns out unchanged.
        if (initCount != 0){
            if (extensionPopup != null){
                extensionPopup.dismiss();
            }

            if (gridPopup != null){
                gridPopup.dismiss();
            }

            if (colorPopup != null){
                colorPopup.dismiss();
            }

            if (languagePopup != null){
                languagePopup.dismiss();
            }

        }
        int maxWidth = getMaxWidth();
        if (maxWidth != availableWidth)
        {
            availableWidth = maxWidth;
            // On the first pass only, the keyboard switcher and view are created with the English
            // layout at the current width, and this service becomes the action listener.
            if (keyboardSwitcher == null)
            {
                keyboardSwitcher = new KeyboardSwitcher(this);
                setExtractViewShown(false);
                DensityUtils.initMetrics(this);

                KeyboardLayout layout = KeyboardLayout.forLanguage("English");
                if (layout != null){
                    keyboardSwitcher.setInput(layout, availableWidth);
                }
                keyboardView = keyboardSwitcher.keyboardView;
                keyboardView.setOnKeyboardActionListener(this);
                keyboardView.setPreviewEnabled(false);
                keyboardView.setBackgroundColor(Color.WHITE);
            }

            // A keyboard that still has a parent was shown before, so after detaching it from that
            // parent its current layout is rebuilt at the new width; a keyboard never attached
            // keeps the layout set just above.
            rel = detachFromParent(keyboardView);
            if (rel){
                keyboardSwitcher.keyboardView.width = availableWidth;
                keyboardSwitcher.setInput(keyboardSwitcher.currentParams, availableWidth);
            }

            // The container layout is inflated once to obtain the extension bar and its children.
            // The bar is then removed from the container so the framework can attach it as the
            // candidates view. On later passes it is only detached from its previous candidates
            // frame.
            if (containerView == null){
                containerView = (FrameLayout) getLayoutInflater().inflate(R.layout.kb_container, null);
                extensionBar = (RelativeLayout) containerView.findViewById(R.id.kb_extension);
                styleButton = (ImageButton) extensionBar.findViewById(R.id.kb_style_bt);
                sendButton = (ImageButton) extensionBar.findViewById(R.id.kb_send_bt);
                extensionInput = (EditText) extensionBar.findViewById(R.id.kb_ext_input);
                extensionHint = (TextView) extensionBar.findViewById(R.id.kb_ext_hint);

                Drawable drawable = VectorDrawableCompat.create(getResources(),  R.drawable.ic_send_24dp, null);

                sendButton.setBackground(drawable);

                styleButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The style grid is opened in a popup as wide as one scaled 7.7 unit per
                        // style entry and 10 scaled units high.
                        View view = getStyleGrid();
                        int styleWidth = DensityUtils.scaleToDp(7.7f);
                        int popupHeight = DensityUtils.scaleToDp(10);

                        showPopup(view, new Rect(0, 0, styleWidth * styleNames.length,
                                                     popupHeight));
                    }
                });

                sendButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Sending copies the extension field into pendingText and starts the
                        // export through handleSpecialKey, which takes its own string copy first.
                        // Only after that are the buffer and field cleared and the button grayed
                        // out until new text arrives.
                        if (v.isEnabled()){
                            pendingText.delete(0, pendingText.length());
                            pendingText.append(extensionInput.getText());
                            handleSpecialKey(5000000);
                            pendingText.delete(0, pendingText.length());
                            extensionInput.setText("");
                            v.setEnabled(false);
                            sendButton.getBackground().setColorFilter(keyboardView.grayFilter);
                        }
                    }
                });
                containerView.removeView(extensionBar);

            }else{
                detachFromParent(extensionBar);
            }

            // The icons are built once. Indexes 0 to 4 are bitmaps rendered with the default
            // typeface in the five drawing styles, matching styleNames in order, and index 5 is
            // the color-lens vector drawable.
            if (styleIcons == null){
                styleIcons = new Object[styleNames.length];
                styleIcons[0] = FontImageRenderer.createStyledBitmap(this, Typeface.DEFAULT, "", "RoundR")[0];
                styleIcons[1] = FontImageRenderer.createStyledBitmap(this, Typeface.DEFAULT, "", "CoutR")[0];
                styleIcons[2] = FontImageRenderer.createStyledBitmap(this, Typeface.DEFAULT, "", "CoutO")[0];
                styleIcons[3] = FontImageRenderer.createStyledBitmap(this, Typeface.DEFAULT, "", "Zigzag")[0];
                styleIcons[4] = FontImageRenderer.createStyledBitmap(this, Typeface.DEFAULT, "", "Cloud")[0];

                Drawable drawable =
                   VectorDrawableCompat.create(getResources(),  R.drawable.ic_color_lens_24dp, null);
                drawable.setBounds(30,30,80,80);
                styleIcons[5] = drawable;
            }
            // Each rebuild resets the chosen style to index 1 and shows its bitmap on the style
            // button.
            selectedStyleIndex = 1;
            styleButton.setImageBitmap(((Bitmap)styleIcons[selectedStyleIndex]));

            // Created once. The overlay is attached as a dialog above the application window, and
            // a transparent background leaves only the tinted FrameLayout visible.
            if (extensionPopup == null){
                extensionPopup = new PopupWindow();

                PopupWindowCompat.setWindowLayoutType(extensionPopup,
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
                dimOverlay = new FrameLayout(this);

                dimOverlay.setBackgroundColor(Color.argb(100, 204, 204, 221));

                extensionPopup.setContentView(dimOverlay);
                extensionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                extensionPopup.setTouchable(true);
                extensionPopup.setTouchInterceptor(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        int m = event.getAction();
                        if (m == MotionEvent.ACTION_DOWN)
                        {
                            closeExtension();
                            keyboardView.invalidateAllKeys();
                        }
                        // Every touch on the overlay is consumed; only a touch-down closes the
                        // extension and redraws the keys.
                        return true;
                    }
                });

            }

            // On a rebuild while the extension is open, the keyboard layout and typeface tied to
            // the chosen font are restored. A font name containing "L=" selects the layout named
            // after it; for example, a name ending in "L=English" gives forLanguage("English").
            if (initCount != 0){
                if (extensionOpen && currentFontName != null){
                    int i = currentFontName.indexOf("L=");
                    if (i != -1 && KeyboardLayout.forLanguage(currentFontName.substring(i + 2)) != null){
                        keyboardSwitcher.setInput(KeyboardLayout.forLanguage(currentFontName.substring(i + 2)),
                                availableWidth);
                    }
                    keyboardView.setUserTypeface(currentTypeface);
                }
            }
            keyboardView.set_F1_Enabled(!keyboardView.isDefaultTypeface());
            // Counts only the passes that found a new width, because the increment sits inside the
            // width check.
            initCount++;
        }
    }

    @Override
    public View onCreateInputView()
    {
        // Returns the keyboard view built in onInitializeInterface, which the framework calls
        // before this method.
        return keyboardView;
    }

    /**
     * Puts the keyboard back into plain typing mode. It clears the extension field and detaches
     * the listeners that opening the extension added, hides the candidates bar, restores the
     * default typeface and the F2 icon, and dismisses the overlay. It expects
     * onInitializeInterface to have created the views and popups it touches.
     */
    final void closeExtension()
    {
        extensionOpen = false;

        extensionInput.setText("");
        extensionInput.setOnFocusChangeListener(null);
        extensionInput.clearComposingText();
        extensionInput.setCompoundDrawables(null, null, null, null);
        extensionInput.clearFocus();
        setCandidatesViewShown(false);
        keyboardView.set_F1_Enabled(false);
        if (!keyboardView.isDefaultTypeface()){
            keyboardView.toggleTypeface();
        }
        keyboardView.set_F2_icon(true);
        extensionPopup.dismiss();
        extensionInput.setOnTouchListener(null);
        extensionInput.removeTextChangedListener(fieldWatcher);
    }

    @Override
    public void onComputeInsets(Insets outInsets)
    {
        super.onComputeInsets(outInsets);
        isFullscreenMode();
    }

    @Override
    public View onCreateCandidatesView()
    {
        return extensionBar;
    }

    @Override
    public void setCandidatesViewShown(boolean state)
    {
        super.setCandidatesViewShown(state);
        // The framework passes the candidates' visibility to the full-screen area holding them only
        // when the extract-view setting changes, so the setting is changed and restored here.
        setExtractViewShown(true);
        setExtractViewShown(false);
        // Recorded after the framework call so that onStartInputView can later tell whether the
        // extension bar was visible.
        candidatesShown = state;
    }

    /**
     * Resets the composing text and completion state for each new editor. Completions are turned
     * on only for text fields that ask for auto-complete, and then only in fullscreen mode. The
     * enter key is styled from the editor's imeOptions, and the extension bar starts hidden.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        super.onStartInput(attribute, restarting);

        composingText.setLength(0);
        updateCandidates();
        showCompletions = false;
        completions = null;
        // Number, date-time and phone fields skip the shift update; text and every other class set
        // shift from the cursor's caps mode.
        switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
                break;
            case EditorInfo.TYPE_CLASS_PHONE:
                break;
            case EditorInfo.TYPE_CLASS_TEXT:
                // General text editing: show completions if the application asks for them.
                int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    showCompletions = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;
            default:
                updateShiftState(attribute);
        }
        KeyboardSwitcher.applyImeAction(keyboardView, getResources(), attribute.imeOptions);

        setCandidatesViewShown(false);
    }

    /**
     * Drops the composing text and pendingText, closes keyboard popups, and cancels a
     * still-running export with interruption allowed, so no work carries over into the next
     * editor.
     */
    @Override
    public void onFinishInput()
    {
        super.onFinishInput();

        composingText.setLength(0);
        pendingText.setLength(0);
        updateCandidates();
        if (keyboardView != null) {
            keyboardView.closing();
        }

        if (exportTask != null && !exportTask.isCancelled()){
            exportTask.cancel(true);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput)
    {
        // closeExtension and the framework call can lead back here; the flag turns any such nested
        // call into a no-op until this block finishes.
        if (!finishingInputView){
            finishingInputView = true;
            super.onFinishInputView(finishingInput);
            closeExtension();
            keyboardView.stopShakeAnimation();
            finishingInputView = false;
        }

    }

    @Override
    public void onStartCandidatesView(EditorInfo attribute, boolean restarting)
    {
        super.onStartCandidatesView(attribute, restarting);

    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput)
    {
        super.onFinishCandidatesView(finishingInput);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting)
    {
        super.onStartInputView(editorInfo, restarting);
        keyboardView.closing();

        inputMethodManager.getCurrentInputMethodSubtype();
        EditorInfo info = getCurrentInputEditorInfo();
        boolean able = false;
        if (info != null) {
            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null && canCommitContent(info)) {
                String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(info);
                Log.i("Commit", "Package   = " + info.packageName);
                Log.i("Commit", "MimeTypes = " + Arrays.toString(mimeTypes));
                for (String s: mimeTypes){
                    boolean b = ClipDescription.compareMimeTypes(s, "image/*");
                    if (b){
                        able = true;
                        break;
                    }
                }

            }
        }
        canCommitImage = able;
        keyboardView.set_F2_Enabled(canCommitImage);
        // If the extension bar was up and the new editor cannot take images, the extension is
        // closed; otherwise its field regains focus. With the bar down, the F2 key is shaken to
        // draw attention to it.
        if (candidatesShown){
            if (!canCommitImage){
                closeExtension();
            }else{
                extensionInput.requestFocus();
            }
        }else{
            if(canCommitImage){
                // Posted rather than run directly, so the animation starts on the view's thread
                // after its pending work.
                keyboardView.post(new ShakeRunnable(keyboardView));
            }
        }

    }

    @Override
    public void onWindowShown() {

        super.onWindowShown();
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype)
    {

    }

    /**
     * When the cursor leaves the end of the composing region, the composing text is abandoned.
     * Example: composing region 5 to 7 and the cursor moves to 3; then 3 differs from 7, so
     * composingText is cleared and the editor finishes composition.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd)
    {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (composingText.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            updateCandidates();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    /**
     * Runs only when onStartInput enabled completions. It keeps the raw array for swipeRight and
     * shows the non-null entries' texts; a null array is passed to showCandidates as null.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions)
    {
        if (showCompletions) {
            this.completions = completions;
            if (completions == null) {
                showCandidates((List<String>) null);
            } else {
                List<String> stringList = new ArrayList<>();
                for (int i = 0; i < completions.length; i++) {
                    CompletionInfo ci = completions[i];
                    if (ci != null) stringList.add(ci.getText().toString());
                }
                showCandidates(stringList);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res;

        // Enter returns false so the hardware event goes on to the application. Back is first
        // offered to the keyboard view, but only on the first, non-repeated press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                res = false;
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView.handleBack()) {
                        res = true;
                        break;
                    }
                }
                res = super.onKeyDown(keyCode, event);
                break;
            // With no composing text this case falls through to default, so the system handles the
            // delete key.
            case KeyEvent.KEYCODE_DEL:
                if (composingText.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    res = true;
                    break;
                }
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }

        return res;
    }

    /**
     * Lazily builds the color filters, the color popup and the style grid, then returns the grid
     * on every call. The grid adapter and click handler read the shared styleNames, styleIcons,
     * colorPalette and selected indexes, so changes made through selectColor show up on the next
     * bind.
     */
    View getStyleGrid(){
        if (styleGrid == null){
            int colors = colorPalette.length;
            for (int i = 0; i < colors; i++) {
                // Each palette color becomes a 4x5 color matrix whose diagonal entries 0, 6 and 12
                // scale red, green and blue by amounts taken from the color's channels; entry 18
                // keeps alpha unchanged. Each amount is at least 1. Example: 0xFF63A1F7 gives red
                // 0x63 = 99, green 0xA1 + 1 = 162 and blue 0xF7 + 1 = 248.
                colorMatrices[i] = new float[20];
                int v;
                v = Color.red(   colorPalette[i]);colorMatrices[i][0] = v > 0? v: 1; v = Color.green( colorPalette[i]) + 1; colorMatrices[i][6] = v > 0? v: 1; v = Color.blue(  colorPalette[i]) + 1; colorMatrices[i][12]= v > 0? v: 1; colorMatrices[i][18] = 1f;
                colorFilters[i] = new ColorMatrixColorFilter(colorMatrices[i]);
            }

            this.styleGridContainer = new FrameLayout(this);
            ColorBarView colorBarView = new ColorBarView(this);
            this.styleGridContainer.addView(colorBarView);
            colorBarView.selectedIndex = selectedColorIndex;
            int width;
            colorPopup = new PopupWindow(this);
            colorPopup.setContentView(styleGridContainer);
            colorPopup.setOutsideTouchable(true);
            colorPopup.setFocusable(true);
            colorPopup.setBackgroundDrawable(new ColorDrawable(Color.RED));
            colorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            colorPopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
            colorPopup.setHeight(DensityUtils.scaleToDp(10));
            // The color popup is as wide as one scaled 5-unit cell per palette color, but never
            // wider than the extension bar; the 15 colors fit fully only if the bar allows it.
            width = Math.min(extensionBar.getWidth(), colors * DensityUtils.scaleToDp(5));
            colorPopup.setWidth(width);
            // One column per style entry, so all six icons sit in a single row.
            styleGrid = new GridView(this);
            styleGrid.setNumColumns(styleNames.length);
            styleGrid.setColumnWidth(DensityUtils.scaleToDp(6));
            styleGrid.setHorizontalSpacing(5);
            styleGrid.setVerticalSpacing(0);
            styleGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            styleGrid.setGravity(77);
            styleGrid.setBackgroundColor(Color.WHITE);

            styleGrid.setAdapter(new BaseAdapter()
            {

                public final int getCount() { return styleIcons.length; }
                public final Object getItem(int position) { return styleIcons[position]; }
                public final long getItemId(int position) { return styleIcons[position].hashCode(); }
                public final View getView(int position, View convertView, ViewGroup parent)
                {
                    ImageView imageView;
                    if (convertView == null){
                        convertView = imageView = new ImageView(FontyInputService.this);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setBackgroundColor(Color.WHITE);
                    }else{
                        convertView = imageView = (ImageView) convertView;
                    }
                    if (styleIcons[position] instanceof Bitmap){
                        imageView.setImageBitmap((Bitmap) styleIcons[position]);
                    }else{
                        imageView.setImageDrawable((Drawable) styleIcons[position]);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    // The first character of the style name picks the tint. "@" entries stay
                    // untinted. "&" entries get a plain tint with the selected palette color at
                    // 20% opacity. All others go through the color matrix filter at full opacity.
                    switch (styleNames[position].charAt(0)){
                        case '@':
                            break;
                        case '&':
                            imageView.setColorFilter(colorPalette[selectedColorIndex]);
                            imageView.setAlpha(0.2f);
                            break;
                        default:
                            imageView.setColorFilter(colorFilters[selectedColorIndex]);
                            imageView.setAlpha(1.f);
                            break;

                    }
                    return convertView;
                }
            });
            styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The "@" entry opens the color popup below the bar, offset down by the grid
                    // popup's height. Any other entry becomes the selected style: its bitmap goes
                    // on the style button, the tint is reapplied for the current color, and the
                    // grid closes.
                    if (styleNames[position].startsWith("@")){
                        colorPopup.showAsDropDown(extensionBar, 0, gridPopup.getHeight(), Gravity.TOP | Gravity.RIGHT);
                    }else{
                        if (!styleNames[position].startsWith("@")){
                            selectedStyleIndex = position;
                            styleButton.setImageBitmap((Bitmap) styleIcons[selectedStyleIndex]);
                            selectColor(selectedColorIndex);
                        }
                        gridPopup.dismiss();
                    }


                }
            });

            // Gives the style button its initial tint; this matches the matrix branch of
            // selectColor.
            styleButton.setColorFilter(colorFilters[selectedColorIndex]);

        }
        return styleGrid;
    }

    /**
     * Clamps the index into the filter range, stores it, and retints the style button using the
     * same rule as the grid adapter. Examples: -3 gives 0 and 20 gives 14. It needs colorFilters,
     * which getStyleGrid fills.
     */
    final void selectColor(int newIndex){
        int count = colorFilters.length;
        if (newIndex < 0){
            newIndex = 0;
        }else if (newIndex >= count){
            newIndex = count - 1;
        }
        selectedColorIndex = newIndex;
        if (styleNames[selectedStyleIndex].charAt(0) == '&'){
            styleButton.setColorFilter(colorPalette[selectedColorIndex]);
            styleButton.setAlpha(0.2f);
        }else{
            styleButton.setColorFilter(colorFilters[newIndex]);
            styleButton.setAlpha(1.f);
        }
        styleButton.invalidate();
    }

    /**
     * Fifteen ARGB colors; their order defines the color indexes used by the filters, the color
     * bar and selectedColorIndex.
     */
    int[] colorPalette = {0xFF63A1F7, 0xFF0D4F8B, 0xFF767A85, 0xFF0132B4,  0xFF17899B, 0xFF019875, 0xFF6B8E23, 0xFFCD5C5C, 0xFFFF69B4, 0xFF8C5DE4, 0xFFDA70D6, 0xFFF8C58F, 0xFFFA9A4F, 0xFFDEB697, 0xFFA0522D};
    /**
     * Aligned by index with styleIcons. A leading "&" or "@" is a marker that selects the tinting
     * rule and the click behavior. The name itself, marker included, is passed to the export task.
     */
    String []styleNames = new String[]{"&RoundR", "CoutR", "CoutO", "Zigzag", "Cloud", "@Color"};
    /**
     * Left empty until getStyleGrid fills one matrix and one filter per palette color.
     */
    float[] [] colorMatrices = new float [colorPalette.length][];
    ColorMatrixColorFilter [] colorFilters = new ColorMatrixColorFilter[colorMatrices.length];

    /**
     * Shows the given view in the shared grid popup, which is created on first use. The container
     * is emptied before each add because a view that still has a parent cannot be added again.
     * With no rectangle, the popup takes 80% of the bar's width and 80% of the keyboard's height
     * (a 1000-wide bar and 600-high keyboard give 800 by 480). With a rectangle, the popup takes
     * its exact size, anchored right.
     */
    void showPopup(View view, Rect decorated){
        if (gridPopup == null){
            gridPopup = new PopupWindow(this);
            this.gridPopupContainer = new FrameLayout(this);
        }

        gridPopupContainer.removeAllViews();
        gridPopupContainer.addView(view);
        gridPopup.setContentView(gridPopupContainer);
        int popupWidth;
        int popupHeight ;
        int[] loc = new int[2];
        gridPopup.setOutsideTouchable(true);
        gridPopup.setFocusable(true);
        gridPopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
        gridPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        if (decorated == null){
            keyboardView.getLocationInWindow(loc);
            popupWidth =  extensionBar.getWidth();
            popupHeight =  extensionBar.getHeight();
            popupWidth = popupWidth * 80 / 100;
            popupHeight = keyboardView.getHeight() * 80 / 100;
            gridPopup.setWidth(popupWidth);
            gridPopup.setHeight(popupHeight);
            gridPopup.showAsDropDown(extensionBar, 100, 10, Gravity.START | Gravity.FILL_HORIZONTAL);
        }else{
            popupWidth = decorated.width();
            popupHeight = decorated.height();
            gridPopup.setWidth(popupWidth);
            gridPopup.setHeight(popupHeight);
            gridPopup.showAsDropDown(extensionBar, 0, 0, Gravity.RIGHT);
        }
        DensityUtils.dpToPx(48f);
    }
    /**
     * One Rect is reused by every call to getPopupBounds, so a caller should read it right away
     * rather than keep it.
     */
    final Rect popupBounds = new Rect();

    /**
     * Fills the shared rectangle's right edge with the bar width capped at 100 scaled units and
     * its bottom with 87% of the keyboard height (600 gives 522); the left and top edges stay as
     * last set.
     */
    Rect getPopupBounds()
    {
        popupBounds.right = Math.min(extensionBar.getWidth(), DensityUtils.scaleToDp(100));
        popupBounds.bottom = (int) (keyboardView.getHeight() * 0.87f);
        return popupBounds;

    }

    /**
     * A static class holding only the view, so a posted shake keeps no reference to the service.
     */
    static class ShakeRunnable implements Runnable
    {
        private final FontyKeyboardView view;

        ShakeRunnable(FontyKeyboardView view)
        {
            this.view = view;
        }

        @Override
        public void run()
        {
            view.startShakeAnimation(FontyKeyboardView.Shake.SHAKE_F2);
        }
    }

    /**
     * Sends an image file to the current editor when canCommitContent allows it and the path
     * exists; otherwise it does nothing. The file is exposed through a FileProvider content URI
     * under a fixed authority. On API 25 and later, read access is granted by a flag on the
     * commit; before that, the editor's package is granted access directly, and a failure is only
     * logged.
     */
    void commitImage(String str, String mimeType)
    {
        int flags = 0;
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (canCommitContent(editorInfo)){
            File file = new File(str);
            if (file.exists()){
                Uri contentUri = FileProvider.getUriForFile(this,
                        "com.calrefen.fontmaker.service.inputcontent", file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
                } else {
                    try {
                        grantUriPermission(editorInfo.packageName, contentUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(
                                "ImageKeyboard",
                                "grantUriPermission failed packageName=" + editorInfo.packageName
                                        + " contentUri=" + contentUri, e);
                    }
                }
                // For one hard-coded editor package, the image goes as an ACTION_SEND intent
                // addressed to that package instead of a commit through the input connection.
                // NEW_TASK is required because a service, not an activity, starts it, and the
                // intent is sent only if some activity resolves.
                if (editorInfo.packageName.equals("com.Slack")){
                    EditorInfo currentInputEditorInfo =  getCurrentInputEditorInfo();

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(currentInputEditorInfo.packageName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    intent.setType(mimeType);
                    if(getPackageManager().queryIntentActivities(intent, 0).size()>0){
                        try{
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                }else{
                    // All other editors receive the URI through commitContent with the given MIME
                    // type and no link URI.
                    InputContentInfoCompat inputSpec = new InputContentInfoCompat(
                            contentUri,
                            new ClipDescription("image", new String[]{mimeType}), null);
                    InputConnectionCompat.commitContent(getCurrentInputConnection(),
                            getCurrentInputEditorInfo(), inputSpec, flags, null);
                }
            }
        }
    }

    String getImageFormat()
    {
        String packageName = getCurrentInputEditorInfo().packageName;
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(getCurrentInputEditorInfo());
        String s = "gif";
        switch (packageName){
            case "com.facebook.orca":
                s = "gif";
                break;
            case "com.Slack":
                s = "jpeg";
                break;
            case "com.snapchat.android":
            case "com.viber.voip":
            case "org.telegram.messenger":
            case "com.whatsapp":
            default:
                for (String imageType : mimeTypes)
                {
                    if (imageType.startsWith("image/"))
                    {
                        String[] strings = {"gif", "png", "jpeg", "webp"};
                        String imageFormat = imageType.substring(6);
                        for (String format :  strings)
                        {
                            if (imageFormat.equals(format))
                            {
                                s = imageFormat;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
        }
        return s;
    }
    /**
     * Main key dispatcher; the branches are tested in order and the first match wins. A code found
     * in the word-separator string is handled as a separator while the extension is closed, before
     * any later branch is tried. The image key, the F1 typeface key and the language key each have
     * their own branch. Any other code is typed into the extension field while it is open, and
     * into the editor otherwise.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes)
    {
        if (primaryCode == -10001){
            return;
        }
        // The char cast turns the key code into one character for the separator test; composing
        // text is committed first so the separator follows it.
        if (!extensionOpen && wordSeparators.contains(String.valueOf((char) primaryCode))) {
            if (composingText.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }
            handleSpecialKey(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());

        } else if (!extensionOpen && primaryCode == Keyboard.KEYCODE_DELETE) {
            handleDelete();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            keyboardView.toggleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            hideKeyboard();
        } else if (primaryCode == -101) {
        } else if (primaryCode == -10002) {
            inputMethodManager.showInputMethodPicker();
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
            if (keyboardSwitcher.keyboardView.getKeyboard().equals(keyboardSwitcher.symbolKeyboard)){
                keyboardSwitcher.keyboardView.setSymbolFlag(false);
                keyboardSwitcher.keyboardView.setKeyboard(keyboardSwitcher.keyboard);
            }else{
                keyboardSwitcher.keyboardView.setSymbolFlag(true);
                keyboardSwitcher.keyboardView.setKeyboard(keyboardSwitcher.symbolKeyboard);
            }
        } else if (primaryCode == -15) {

            // The image key works only when the editor accepts images. The first press opens the
            // extension and a second press closes it, restoring the default typeface if needed.
            if (canCommitImage){
                if(!extensionOpen){
                    extensionOpen = true;
                    setCandidatesViewShown(true);
                    keyboardView.stopShakeAnimation();
                    keyboardView.set_F1_Enabled(!keyboardView.typeface.equals(Typeface.DEFAULT));
                    keyboardView.set_F2_icon(false);
                    // The overlay spans the bar's width, is 100 px high, and is placed 150 px
                    // above the bar's top on screen; for example, a bar at screen y 1200 puts it
                    // at y 1050.
                    extensionPopup.setWidth(extensionBar.getWidth());
                    extensionPopup.setHeight(100);
                    extensionBar.getLocationOnScreen(locationBuffer);
                    extensionPopup.showAtLocation(extensionBar, Gravity.NO_GRAVITY, 0, locationBuffer[1] - 150);
                    Drawable drawable =
                    VectorDrawableCompat.create(getResources(),  R.drawable.ic_font_icon_24dp, null);
                    drawable.setBounds(0,0,43,43);
                    extensionInput.setCompoundDrawables(null, null, drawable, null);
                    if (fieldWatcher == null){
                        fieldWatcher = new SearchFieldWatcher();
                        fieldWatcher.service = this;
                    }
                    extensionInput.setOnTouchListener(fieldWatcher);
                    extensionInput.addTextChangedListener(fieldWatcher);
                    Drawable background = sendButton.getBackground();
                    // The send button starts grayed and disabled when the field holds only
                    // whitespace, and is active otherwise.
                    if (extensionInput.getText().toString().trim().length() == 0){
                        background.setColorFilter(keyboardView.grayFilter);
                        sendButton.setEnabled(false);
                    }else{
                        background.setColorFilter(null);
                        sendButton.setEnabled(true);
                    }
                }else{
                    closeExtension();
                    if (!keyboardView.isDefaultTypeface()){
                        keyboardView.toggleTypeface();
                    }

                }
            }
        } else if (primaryCode == -10) {
            // The typeface toggle has effect only while the extension is open.
            if (extensionOpen){
                keyboardView.toggleTypeface();
            }
        } else if (!extensionOpen && primaryCode == '\n') {

            EditorInfo editorInfo = getCurrentInputEditorInfo();
            int action;
            // Chooses what enter does. With the no-enter-action flag, a newline is committed. If
            // the editor supplies an action label, its actionId is performed. Otherwise the action
            // in the imeOptions mask is performed, and a mask of none falls back to a newline.
            if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                action = EditorInfo.IME_ACTION_NONE;
            } else if (editorInfo.actionLabel != null) {
                // 256 marks an editor-supplied action label
                action = 256;
            } else {
                action = editorInfo.imeOptions&EditorInfo.IME_MASK_ACTION;
            }

            InputConnection inputConnection = getCurrentInputConnection();
            if (inputConnection != null && 256 == action) {
                inputConnection.performEditorAction(editorInfo.actionId);
            } else if (inputConnection != null && EditorInfo.IME_ACTION_NONE != action) {
                inputConnection.performEditorAction(action);
            } else if (inputConnection != null) {
                inputConnection.commitText("\n", 1);
            }
        } else if (primaryCode == -30) {
            // The language popup is built once from the language list and sized from its measured
            // content width and the screen height minus a dimension offset. Choosing a language
            // switches layouts and, if the overlay is showing, moves it after 10 ms to follow the
            // bar's new position.
            Keyboard.Key spaceKey = keyboardView.spaceKey;
            if (languagePopup == null){
                ArrayList<FontMetadata> languages = LanguageSamples.getLanguages();
                final Resources resources = getResources();
                languagePopup = new PopupWindow(this);
                PopupListAdapter popupListAdapter = new PopupListAdapter(languages, this);
                popupListAdapter.showLanguageCode = true;
                languagePopup.setWidth(UiUtils.measureContentWidth(this, popupListAdapter));
                languagePopup.setHeight(getResources().getDisplayMetrics().heightPixels - resources.getDimensionPixelSize(R.dimen.dropdown_height_offset));
                languagePopup.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
                languagePopup.setOutsideTouchable(true);
                PopupWindowCompat.setWindowLayoutType(languagePopup,
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
                ViewGroup customView = (ViewGroup) getLayoutInflater().inflate(R.layout.kb_language_select, null);
                ListView listView = (ListView) customView.findViewById(R.id.language_list);
                listView.setAdapter(popupListAdapter);
                listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        KeyboardLayout layout = KeyboardLayout.forLanguage(LanguageSamples.getLanguages().get(position).familyName);
                        if (layout != null){
                            keyboardSwitcher.setInput(layout, availableWidth);
                        }
                        languagePopup.dismiss();
                        if (extensionPopup.isShowing()){
                            extensionBar.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    extensionBar.getLocationOnScreen(locationBuffer);
                                    extensionPopup.update(0, locationBuffer[1] - 150, -1, -1);
                                }
                            }, 10);

                        }
                    }
                });
                languagePopup.setContentView(customView);
            }

            int[] loc = new int[2];
            keyboardView.getLocationOnScreen(loc);
            // Centres the popup horizontally on the space key and puts it 10 px above the key's
            // top. Example: keyboard at x 0, space key x 200 and width 400, popup 300 wide gives x
            // = 0 + 200 + 200 - 150 = 250.
            int x = loc[0] + spaceKey.x + spaceKey.width / 2 - languagePopup.getWidth() / 2;
            int y = loc[1] + spaceKey.y + -languagePopup.getHeight() - 10;
            languagePopup.showAtLocation(keyboardView, Gravity.NO_GRAVITY, x, y);

        } else if (extensionOpen) {
            editorKeyListener.onKey(primaryCode, keyCodes);
        } else {
            // Typed characters are uppercased when shift is on, committed one at a time, and
            // recorded in pendingText.
            if (isInputViewShown()) {
                if (keyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            pendingText.append(String.valueOf((char) primaryCode));
        }
    }

    /**
     * While the grid or language popup is showing, any key release dismisses it and is consumed.
     * The grid's container is emptied so its view can be added again later. Other releases go to
     * the framework.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean res;
      if (gridPopup != null && gridPopup.isShowing()){
            gridPopup.dismiss();
            gridPopupContainer.removeAllViews();

        }
        else if (languagePopup != null && languagePopup.isShowing()){
            languagePopup.dismiss();
        }
        else{
            res = super.onKeyUp(keyCode, event);
            return res;
        }
        return true;
    }


    /**
     * Commits the whole composing text, clears it and refreshes candidates; it does nothing when
     * nothing is composing.
     */
    private void commitComposing(InputConnection inputConnection)
    {
        if (composingText.length() > 0) {
            inputConnection.commitText(composingText, composingText.length());
            composingText.setLength(0);
            updateCandidates();
        }
    }

    /**
     * Turns shift on when the editor reports a caps mode at the cursor for the given input type.
     * It does nothing without editor info or a keyboard, and leaves caps at 0 for TYPE_NULL
     * editors.
     */
    private void updateShiftState(EditorInfo attr)
    {
        if (attr != null && keyboardView != null) {
            int caps = 0;
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }
            keyboardView.setShifted(caps != 0);
        }
    }

    /**
     * Sends a matching down and up event so the editor sees one complete key press.
     */
    private void sendKeyCode(int keyCode)
    {
        InputConnection conn = getCurrentInputConnection();
        conn.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        conn.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * The code 5000000 starts an ImageExportTask on the thread pool with four strings: a fixed
     * tag, the pending text, the selected style name and a fixed tag. The task is kept so
     * onFinishInput can cancel it. Digits are sent as key events, for example '7' becomes
     * KEYCODE_0 + 7. Every other code is committed as a character and added to pendingText.
     */
    final void handleSpecialKey(int primaryCode)
    {
        switch (primaryCode){
            case 5000000:
                String text = pendingText.toString();
                exportTask = new ImageExportTask(this);
                exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                             new String[]{"URL", text,
                                                     styleNames[selectedStyleIndex],"PP1"});
                break;
            default:
                if (primaryCode >= '0' && primaryCode <= '9'){
                    sendKeyCode(KeyEvent.KEYCODE_0 + primaryCode - '0');
                }else{
                    getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
                    pendingText.append(String.valueOf((char) primaryCode));
                }
        }
    }

    /**
     * Drops references to the views, the switcher and the keyboard listener, and clears the
     * watcher's back-reference so it no longer reaches this service.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (extensionBar != null){
            extensionBar.removeAllViews();
        }
        extensionBar = null;
        keyboardSwitcher = null;
        keyboardView.setOnKeyboardActionListener(null);
        keyboardView = null;
        if (fieldWatcher != null){
            fieldWatcher.service = null;
        }
        fieldWatcher = null;
    }

    /**
     * Inside one batch edit, commits any composing text followed by the given text, so the editor
     * sees a single change; then updates shift. With no input connection, nothing happens.
     */
    @Override
    public void onText(CharSequence text)
    {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * When completions are off, either an empty list or null is passed on, depending on whether
     * text is composing; both go to the branch of showCandidates that shows the bar only in
     * extract mode.
     */
    private void updateCandidates()
    {
        if (!showCompletions) {
            if (composingText.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                new StringBuilder("REQUESTING: ").append(composingText.toString());
                showCandidates(list);
            } else {
                showCandidates((List<String>) null);
            }
        }
    }

    /**
     * Only ever shows the candidates view: when suggestions exist, or when the extract view is
     * shown. It never hides it.
     */
    private void showCandidates(List<String> suggestions)
    {
        if (suggestions != null && suggestions.size() > 0){
            setCandidatesViewShown(true);
        }else{
            if (isExtractViewShown()){
                setCandidatesViewShown(true);
            }
        }
    }

    /**
     * Appends every suggestion of one SuggestionsInfo to the list, in the order given.
     */
    private static void addSuggestions(List<String> localStringSuggestions, SuggestionsInfo si) {
        int range = si.getSuggestionsCount();
        for (int i = 0; i < range; i++) {
            localStringSuggestions.add(si.getSuggestionAt(i));
        }
    }

    /**
     * Edits composing text first. With more than one character, the last one is dropped and the
     * rest re-sent ("abc" becomes "ab"). A single character is cleared by committing an empty
     * string over the region. With nothing composing, a DEL key event goes to the editor. Shift is
     * updated in every case.
     */
    private void handleDelete()
    {
        int length = composingText.length();
        if (length > 1) {
            composingText.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateCandidates();
        } else if (length > 0) {
            composingText.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();
        } else {
            sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * Commits composing text before hiding so it is not lost, then closes the keyboard's own
     * popups.
     */
    private void hideKeyboard()
    {
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
    }

    /**
     * Acts only while completions are enabled: the first completion is committed if any exist;
     * otherwise composing text is committed.
     */
    @Override
    public void swipeRight()
    {
        if (showCompletions) {
            if (showCompletions && completions != null && completions.length > 0) {
                CompletionInfo info = completions[0];
                getCurrentInputConnection().commitCompletion(info);
                updateShiftState(getCurrentInputEditorInfo());
            } else if (composingText.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }
        }
    }

    @Override
    public void swipeLeft()
    {
        handleDelete();
    }

    @Override
    public void swipeDown()
    {
        hideKeyboard();
    }

    @Override
    public void swipeUp()
    {

    }

    @Override
    public void onPress(int primaryCode)
    {

    }

    @Override
    public void onRelease(int primaryCode)
    {

    }

    /**
     * Formats each result as a new line of comma-prefixed suggestions followed by its count.
     * Example: suggestions a and b give "\n,a,b (2)".
     */
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < results.length; i++) {
            int N = results[i].getSuggestionsCount();
            sb.append('\n');
            for (int j = 0; j < N; ++j) {
                sb.append(","+results[i].getSuggestionAt(j));
            }
            sb.append(" ("+N+")");
        }
        new StringBuilder("SUGGESTIONS: ").append(sb.toString());
    }

    /**
     * Flattens the suggestions of every sentence into one list, in order and ignoring offsets and
     * lengths, and shows the candidates view when the list is not empty.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results)
    {
        List<String> flatSuggestions = new ArrayList<String>();
        for (int i = 0; i < results.length; i++) {
            SentenceSuggestionsInfo ssi = results[i];
            for (int j = 0; j < ssi.getSuggestionsCount(); ++j) {
                final SuggestionsInfo si = ssi.getSuggestionsInfoAt(j);
                final int offset = ssi.getOffsetAt(j);
                final int len = ssi.getLengthAt(j);
                addSuggestions(flatSuggestions, si);
            }
        }
        new StringBuilder("SUGGESTIONS: ").append(flatSuggestions.toString());
        showCandidates(flatSuggestions);
    }

    /**
     * Used as case labels in editorKeyListener so that space and enter replace the selection with
     * their own characters.
     */
    static final int ASCII_ENTER       = '\n';
    static final int ASCII_SPACE       = ' ';

    /**
     * Edits the extension field's text directly at its selection, because keys meant for the
     * extension must not reach the target editor. Delete removes the selection, or else the
     * character before the cursor, and does nothing at position 0. Other keys replace the
     * selection, with letters uppercased while shifted. Example: "abc" with 1 to 3 selected and
     * 'x' typed becomes "ax".
     */
    private KeyboardView.OnKeyboardActionListener editorKeyListener =
            new KeyboardView.OnKeyboardActionListener()
            {
                public void onKey(int primaryCode, int[] keyCodes)
                {
                    Editable editable = extensionInput.getText();
                    int start = extensionInput.getSelectionStart();
                    int end = extensionInput.getSelectionEnd();
                    switch (primaryCode) {
                        case -10001:
                            break;
                        case Keyboard.KEYCODE_DELETE:
                            if (editable != null) {
                                if (start != end) {
                                    editable.delete(start, end);
                                }else{
                                    if (start > 0){
                                        editable.delete(start - 1, start);
                                    }

                                }
                            }
                            break;
                        case ASCII_SPACE:
                            editable.replace(start,end," ");
                            break;
                        case ASCII_ENTER:
                            editable.replace(start,end,"\n");
                            break;
                        default:
                            if (keyboardView.isShifted()) {
                                editable.replace(start,end,Character.toString(Character.toUpperCase((char) primaryCode)));
                            }else {
                                editable.replace(start,end,Character.toString((char)primaryCode));
                            }
                            break;
                    }
                }

                public void onText(CharSequence text) {
                }

                @Override
                public void onRelease(int arg0) {
                }

                @Override
                public void onPress(int arg0) {
                }

                @Override
                public void swipeUp() {
                }

                @Override
                public void swipeRight() {
                }

                @Override
                public void swipeLeft() {
                }

                @Override
                public void swipeDown() {
                }

            };

    /**
     * Detaches a view from a parent that can remove children and reports whether it did;
     * onInitializeInterface uses the result to learn whether the keyboard had already been
     * attached.
     */
    private static boolean detachFromParent(View view){

        boolean removed = false;
        ViewParent old = view.getParent();
        if (old != null && old instanceof ViewManager){
            ((ViewManager)old).removeView(view);
            removed = true;
        }
        return removed;
    }

    /**
     * Checks that the editor's package may receive content. A missing editor or package fails. API
     * 23 and later accept at once. Older versions need the current input binding's uid: before
     * KitKat the package must appear among the uid's packages; otherwise
     * AppOpsManager.checkPackage must not throw for that uid and package.
     */
    private boolean canCommitContent(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        final InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            Log.e("ImageKeyboard", "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int uid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final String[] possiblePackages = getPackageManager().getPackagesForUid(uid);
            for (final String possiblePackage : possiblePackages) {
                if (packageName.equals(possiblePackage)) {
                    return true;
                }
            }
            return false;
        }
        final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        try {
            appOpsManager.checkPackage(uid, packageName);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


}
