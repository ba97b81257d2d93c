/*
 * Hosts the glyph editor screen, where the user draws one glyph of a font at a time. onCreate
 * reads the arguments, onCreateView stacks the drawing layers and the glyph grid in the container
 * tagged "GlyphEditorContainer", and onActivityCreated binds the tool controls and their
 * listeners; it needs the view from onCreateView. While resumed, the fragment is registered on
 * EventBus, and PropertyChangeEvent posts reach onChange, which mostly funnels into updateUndoRedo
 * to enable tools from a bitmask. Switching glyphs goes through changeGlyph and selectGlyph, which
 * save the current glyph before loading the next. onDestroyView removes listeners and stores brush
 * settings, and onDestroy then hands the result back to MainFragment.
 */
package com.calrefen.fontmaker.ui;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.filechooser.utils.ItemInfo;
import com.calrefen.fontmaker.filechooser.utils.SvgChosenListener;
import com.calrefen.fontmaker.sp.view.CircularSeekBarCalligraphic;
import com.calrefen.fontmaker.sp.view.CircularSeekBarNormal;
import com.calrefen.fontmaker.sp.view.FDrawingView;
import com.calrefen.fontmaker.sp.view.IntBox;
import com.calrefen.fontmaker.sp.view.SpView;
import com.calrefen.fontmaker.sp.view.SpView.OP_MODE;
import com.calrefen.fontmaker.sp.view.SymbolView;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphGrid;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphView;
import com.calrefen.fontmaker.ui.view.svgselection.SvgSelectionView;
import garteto.analytics.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.beans.PropertyChangeEvent;

/**
 * Receives imported SVG strings through onSvgChosen and the two EventBus subscriptions takeAction
 * and onChange; most UI state lives in the fields below and is shared across the nested listener
 * classes, which take this fragment as their constructor argument.
 */
public class EditorFragment extends Fragment
        implements SvgChosenListener {

    /**
     * The three editor layers are added in onCreateView in the order symbolView, drawingView,
     * spView, so in the FrameLayout spView draws above drawingView, which draws above symbolView.
     */
    public FDrawingView drawingView;
    SymbolView symbolView;
    SpView spView;

    RadioGroup toggleGroup;
    private ImageButton undoButton;
    private ImageButton redoButton;

    /**
     * Shown after an SVG import and hidden again when the paste is cleared, on img2draw and on
     * every glyph switch.
     */
    public ImageButton pasteSelectorButton;

    RadioButton brushRadio;
    public CardView brushBar;

    RadioButton eraserRadio;
    RadioButton fillRadio;
    ToggleButton selectToggle;
    private TextView selectCopyView;
    private TextView selectPasteView;
    private ToggleButton strokeFillToggle;
    ImageButton hintVisibilityButton;
    ImageButton importSvgButton;
    ImageButton smoothButton;
    private TextView selectApplyHint;
    RadioButton normalBrushRadio;
    RadioButton calligraphicBrushRadio;
    TextView brushAngleText;
    TextView brushSizeText;
    CircularSeekBarNormal sizeSeekBar;
    CircularSeekBarCalligraphic angleSeekBar;
    LinearLayout eraserDeleteContainer;
    private ImageButton eraserDeleteButton;
    CardView selectBar;

    private View previousGlyphButton;
    private View nextGlyphButton;

    PopupWindow pasteTooltip;

    /**
     * initialGlyph and initialPath come from the "param1" and "param2" arguments; fontPath,
     * langName and saveOnStart ("Save", default false) come from the five-argument newInstance.
     */
    String initialGlyph;
    String initialPath;
    private String langName;
    String fontPath;
    /**
     * Set true by both onPause and onStop and read and cleared by onResume, so only a resume that
     * follows neither runs the deferred setup.
     */
    private boolean paused = false;
    boolean saveOnStart = false;
    /**
     * The preview button (PreviewButtonClickListener) acts only while this is -1.
     */
    transient int savedGlyphIndex = -1;

    /**
     * Index of the glyph being edited; the navigation chevrons keep it within 0 to
     * getGlyphNumber() - 1, and onSaveInstanceState stores the sketch under it.
     */
    int glyphIndex;

    /**
     * Holds the brush bar only while updateUndoRedo has hidden it during a touch, so the bar can
     * be shown again once the touch ends.
     */
    private View hiddenBrushBar = null;

    FontEditorJS fontEditor;

    /**
     * -1 means there is nothing to restore; restoreRadioCheck re-checks the stored id once and
     * resets it.
     */
    int checkedRadioId = -1;
    /**
     * Kept in a field so that resetSelection can detach it and attach it again around its own
     * setChecked call.
     */
    CompoundButton.OnCheckedChangeListener selectToggleListener;

    private MainFragment mainFragment;
    /**
     * Captured in onDestroyView from the editor's change counter, because onDestroy, which reads
     * it, runs after fontEditor has been set to null.
     */
    private boolean hasUnsavedChanges = false;

    ViewFlipper toolbarFlipper;
    ViewFlipper bottomBarFlipper;
    private Toolbar customToolbar;

    GlyphGrid glyphGrid;
    FrameLayout glyphContainer;

    RadioGroup gridSwitchGroup;
    ImageButton collapseButton;
    LayerDrawable collapseBackground;
    LayerDrawable expandBackground;

    ImageButton moreButton;
    ImageButton previewButton;
    ListPopupWindow moreMenu;
    TextView fontTitleView;

    /**
     * Zoom overlay that changeGlyph animates between the grid cell and the editor; it is created
     * here and released in onDestroy.
     */
    PasteAnimationView glyphZoomAnimator;
    boolean animateGlyphChange;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // Created before any view lookups so that changeGlyph can rely on it for the whole life of
        // the fragment.
        glyphZoomAnimator = new PasteAnimationView(this);
        animateGlyphChange = true;

        toggleGroup = (RadioGroup) getView().findViewById(R.id.toggleGroup);

        undoButton = (ImageButton) getView().findViewById(R.id.undo_btn);
        redoButton = (ImageButton) getView().findViewById(R.id.redo_btn);

        strokeFillToggle = (ToggleButton) getView().findViewById(R.id.stroke_fill);
        hintVisibilityButton = (ImageButton) getView().findViewById(R.id.hint_visibility);

        selectApplyHint = (TextView) getView().findViewById(R.id.select_apply_hint);

        eraserRadio = (RadioButton) getView().findViewById(R.id.eraser);
        eraserDeleteButton = (ImageButton) getView().findViewById(R.id.eraser_delete);

        brushRadio = (RadioButton) getView().findViewById(R.id.brush);
        calligraphicBrushRadio = (RadioButton) getView().findViewById(R.id.brush_calligraphic);
        normalBrushRadio = (RadioButton) getView().findViewById(R.id.brush_normal);
        importSvgButton = (ImageButton) getView().findViewById(R.id.importsvg);

        smoothButton = (ImageButton) getView().findViewById(R.id.smooth);

        nextGlyphButton = getView().findViewById(R.id.next_glyph);
        previousGlyphButton = getView().findViewById(R.id.previous_glyph);

        eraserDeleteButton = (ImageButton) getView().findViewById(R.id.eraser_delete);
        eraserDeleteContainer = (LinearLayout) getView().findViewById(R.id.eraser_delete_container);

        brushAngleText = (TextView) getView().findViewById(R.id.brush_angle_text_view);
        brushSizeText = (TextView) getView().findViewById(R.id.brush_size_text_view);

        sizeSeekBar = (CircularSeekBarNormal) getView().findViewById(R.id.circular_seekbar_size);
        // The size bar starts locked with a brush size of 30, and the label below casts the float
        // to int, so it reads "30px".
        sizeSeekBar.setDelta(90);
        sizeSeekBar.setBrushSize(30f);
        sizeSeekBar.setLocked(true);

        angleSeekBar = (CircularSeekBarCalligraphic) getView().findViewById(R.id.circular_seekbar_calligraphic);
        // The angle bar starts disabled and is enabled only when the calligraphic pen is picked
        // (ToolClickListener).
        angleSeekBar.setCalligraphicAngle(45);
        angleSeekBar.setProgress(0);
        angleSeekBar.setDelta(45);
        angleSeekBar.setEnabled(false);
        // The labels are filled from the bars' own getters after the setters above, so each label
        // starts out showing the bar's initial value.
        brushAngleText.setText(angleSeekBar.getCalligraphicAngle() + "°");
        brushSizeText.setText((int)sizeSeekBar.getBrushSize() + "px");

        sizeSeekBar.setSeekBarChangeListener(new BrushSizeCallback(this));

        angleSeekBar.setSeekBarChangeListener(new BrushAngleCallback(this));

        pasteSelectorButton = (ImageButton) getView().findViewById(R.id.paste_selector);

        // One listener dispatches on each view's String tag (ToolClickListener). Every view given it needs a
        // tag; a null tag makes the String switch throw NullPointerException.
        View.OnClickListener ocl = new ToolClickListener(this);

        normalBrushRadio.setOnClickListener(ocl);
        calligraphicBrushRadio.setOnClickListener(ocl);
        undoButton.setOnClickListener(ocl);
        redoButton.setOnClickListener(ocl);
        strokeFillToggle.setOnClickListener(ocl);
        hintVisibilityButton.setOnClickListener(ocl);
        importSvgButton.setOnClickListener(ocl);
        smoothButton.setOnClickListener(ocl);
        selectApplyHint.setOnClickListener(ocl);
        nextGlyphButton.setOnClickListener(ocl);
        previousGlyphButton.setOnClickListener(ocl);

        eraserDeleteButton.setOnClickListener(ocl);

        brushBar = (CardView) getView().findViewById(R.id.brush_bar);
        selectBar = (CardView) getView().findViewById(R.id.select_bar);

        fillRadio = (RadioButton) getView().findViewById(R.id.fill);
        selectToggle = (ToggleButton) getView().findViewById(R.id.select);
        selectCopyView = (TextView) getView().findViewById(R.id.select_copy);
        selectPasteView = (TextView) getView().findViewById(R.id.select_paste);

        selectCopyView.setOnClickListener(ocl);
        selectPasteView.setOnClickListener(ocl);
        pasteSelectorButton.setOnClickListener(ocl);

        // The brush and eraser radios get both a click listener and a checked-change listener,
        // while fill reacts only to checked-change.
        brushRadio.setOnClickListener(new BrushClickListener(this));

        eraserRadio.setOnClickListener(new EraserClickListener(this));

        brushRadio.setOnCheckedChangeListener(new BrushCheckedListener(this));

        eraserRadio.setOnCheckedChangeListener(new EraserCheckedListener(this));

        fillRadio.setOnCheckedChangeListener(new FillCheckedListener(this));


        // Stored before attaching, for the detach and reattach in resetSelection and for the
        // detach in onDestroyView.
        selectToggleListener = new SelectCheckedListener(this);
        selectToggle.setOnCheckedChangeListener(selectToggleListener);

        // Posted so importSvgButton has a measured width by the time the select bar margin is
        // computed (SelectBarMarginRunnable).
        importSvgButton.postDelayed(new SelectBarMarginRunnable(this), 10);

        customToolbar = (Toolbar) getView().findViewById(R.id.custom_toolbar);
        getActivity();
        android.support.constraint.UiUtils.setBackButton(customToolbar, new EditorBackClickListener(this));

        // Only a MainFragment target is kept; otherwise mainFragment stays null, which makes
        // onDestroyView flag a refresh instead and makes onDestroy skip the hand-back.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof MainFragment) {
            mainFragment = (MainFragment) targetFragment;
        }
    }

    /**
     * Puts the glyph under "param1" and the path under "param2"; onCreate reads them back into
     * initialGlyph and initialPath.
     */
    public static EditorFragment newInstance(String param1, String param2) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds fontPath, langName and the "Save" flag to the two plain parameters; onCreate reads all
     * five.
     */
    public static EditorFragment newInstance(String fontPath, String langName, boolean saveFont, String param1, String param2) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("fontPath", fontPath);
        args.putString("langName", langName);
        args.putBoolean("Save", saveFont);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every one of these fields keeps its default of null or false.
        if (getArguments() != null) {
            initialGlyph = getArguments().getString("param1");
            initialPath = getArguments().getString("param2");
            fontPath = getArguments().getString("fontPath");
            langName = getArguments().getString("langName");
            saveOnStart = getArguments().getBoolean("Save", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.ui_fragment_editor, container, false);

        // If the tagged container is missing, none of the layers or the glyph grid is created.
        if (view != null) {
            if (view instanceof ViewGroup) {

                FrameLayout editorContainer = (FrameLayout) view.findViewWithTag("GlyphEditorContainer");

                if (editorContainer != null) {
                    // Each layer is added on top of the previous one; glyphGrid is added last, at
                    // full width and wrapped height, so it draws over all three layers.
                    symbolView = new SymbolView(getActivity());
                    editorContainer.addView(symbolView);

                    drawingView = new FDrawingView(getActivity(), null);
                    editorContainer.addView(drawingView);

                    spView = new SpView(getActivity());
                    editorContainer.addView(spView);

                    glyphContainer = editorContainer;

                    glyphGrid = new GlyphGrid(this);
                    editorContainer.addView(glyphGrid, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        return view;
    }

    /**
     * Mode 1 shows the second child of both flippers and hides the glyph chevrons; any other value
     * shows the first children and the chevrons again.
     */
    public final void switchToNextView(int mode) {
        if (mode == 1) {
            toolbarFlipper.setDisplayedChild(1);
            nextGlyphButton.setVisibility(View.GONE);
            previousGlyphButton.setVisibility(View.GONE);
            bottomBarFlipper.setDisplayedChild(1);
        } else {
            toolbarFlipper.setDisplayedChild(0);
            nextGlyphButton.setVisibility(View.VISIBLE);
            previousGlyphButton.setVisibility(View.VISIBLE);
            bottomBarFlipper.setDisplayedChild(0);
        }
    }

    void openPreview(String path) {
        // The language's sample code points become the preview string through the String(int[],
        // offset, count) constructor, so {65, 66} gives "AB".
        int codes[] = LanguageSamples.getLanguageCodePoints(((MainActivity) getActivity()).fontEditor.getLanguageName());
        FontEditorJS fontEditorJS = ((MainActivity) getActivity()).fontEditor;

        // Pushes the share preview onto the back stack under the tag "Preview", passing along the
        // editor's font name, author, contact, language and edited characters.
        MainFragment.showFragmentWithBackStack(
                SharePreviewFragment.newInstance(path, new String(codes, 0, codes.length), fontEditorJS.getOutFontName(),
                        fontEditorJS.getAuthorName(), fontEditorJS.getContactInfo(),
                        fontEditorJS.getLanguageName(), fontEditorJS.getEditedCharacters()),
                this, "Preview");

        Analytics.track(Analytics.PREVIEW);
    }

    /**
     * Enables the tools from the IntBox bitmask: bit 1 is undo, 2 redo, 4 smooth, 8 copy and 16
     * paste; all of them stay off while a touch is active. For example, a value of 5 enables undo
     * and smooth but not redo.
     */
    public final void updateUndoRedo(IntBox undoState) {
        boolean enabled = !drawingView.touchActive;
        boolean glyphDrawingEmpty = drawingView.glyphPath.isEmpty();

        brushRadio.setEnabled(enabled);

        // The eraser needs a non-empty glyph drawing, and its alpha follows only the emptiness,
        // not the touch state.
        eraserRadio.setEnabled(!glyphDrawingEmpty && enabled);
        eraserRadio.setAlpha(glyphDrawingEmpty ? 0.3f : 1f);

        importSvgButton.setEnabled(enabled);
        fillRadio.setEnabled(enabled);
        selectToggle.setEnabled(enabled);

        // While a touch is active, a visible brush bar is marked with the keyed tag "V" and
        // hidden; once the touch ends, it is shown again and the reference is dropped.
        if (!enabled) {
            if (brushBar.getVisibility() == View.VISIBLE) {
                brushBar.setTag(brushBar.getId(), "V");
                brushBar.setVisibility(View.INVISIBLE);
                hiddenBrushBar = brushBar;
            }
        } else if (hiddenBrushBar != null) {
            if (hiddenBrushBar.getTag(hiddenBrushBar.getId()).equals("V")) {
                hiddenBrushBar.setTag(hiddenBrushBar.getId());
                hiddenBrushBar.setVisibility(View.VISIBLE);
                hiddenBrushBar = null;
            }
        }

        // An empty drawing forces brush mode and removes the brush bar from the layout (GONE), not
        // just hiding it.
        if (glyphDrawingEmpty) {
            drawingView.setErase(false);
            resetBrushRadio();
            brushBar.setVisibility(View.GONE);
        }

        undoButton.setEnabled((undoState.value & 1) == 1 && enabled);
        undoButton.setImageAlpha(undoButton.isEnabled() ? 255 : 75);

        redoButton.setEnabled((undoState.value & 2) == 2 && enabled);
        redoButton.setImageAlpha(redoButton.isEnabled() ? 255 : 75);

        smoothButton.setEnabled((undoState.value & 4) == 4 && enabled);
        // The smooth button's alpha follows whether the glyph is empty, not whether the button is
        // enabled.
        smoothButton.setImageAlpha(!glyphDrawingEmpty ? 255 : 75);

        if (selectToggle.isEnabled()) {
            // Copying also needs a non-empty selection rectangle that actually covers some of the
            // drawing.
            selectCopyView.setEnabled((undoState.value & 8) == 8 && !spView.selectionRect.isEmpty() && !drawingView.getRegionPath(spView.selectionRect).isEmpty());
            selectCopyView.setAlpha(selectCopyView.isEnabled() ? 1f : 0.3f);

            selectPasteView.setEnabled((undoState.value & 16) == 16);
            selectPasteView.setAlpha(!selectPasteView.isEnabled() ? 0.3f : 1f);
        } else {
            // When the select toggle is disabled, for example during a touch, any active selection
            // is unchecked instead.
            selectToggle.setChecked(false);
        }

        updateGlyphNavButtons();
        // Every call marks the font as changed, so each undo-state or selection event counts as an
        // edit.
        fontEditor.setChanged(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The deferred setup (EditorSetupRunnable) runs 30 ms after posting and only when the fragment had not been
        // paused.
        if (!paused) {
            // The setup is posted on symbolView; paused starts false, so the first resume always
            // posts it.
            symbolView.postDelayed(new EditorSetupRunnable(this), 30);
        }
        paused = false;

        // Registering here and unregistering in onPause means the @Subscribe methods only receive
        // events while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        paused = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * RadioButton.toggle only checks a button that is unchecked and never unchecks one, so this
     * always leaves the brush selected.
     */
    final void resetBrushRadio() {
        brushRadio.toggle();
        brushBar.setVisibility(View.INVISIBLE);
    }

    /**
     * With 26 glyphs, index 0 disables the previous chevron and index 25 disables the next
     * chevron; with a single glyph, both are disabled and dimmed to 0.3.
     */
    final void updateGlyphNavButtons() {
        boolean previousChevronEnabled = glyphIndex > 0;
        previousGlyphButton.setAlpha(previousChevronEnabled ? 1f : 0.3f);
        previousGlyphButton.setEnabled(previousChevronEnabled);

        boolean nextChevronEnabled = glyphIndex < fontEditor.getGlyphNumber() - 1;
        nextGlyphButton.setAlpha(nextChevronEnabled ? 1f : 0.3f);
        nextGlyphButton.setEnabled(nextChevronEnabled);
    }

    @Override
    public final void onSvgChosen(String svgChosen) {
        Analytics.track(Analytics.SVG_IMPORTED);

        drawingView.resetTransform();
        spView.setImage(svgChosen);
        spView.invalidate();
        drawingView.setEnabled(false);
        pasteSelectorButton.setVisibility(View.VISIBLE);
        showPasteTooltip(pasteSelectorButton);

        SvgSelectionView.addToRecent(getActivity(), svgChosen);
    }

    @Subscribe
    public void takeAction(ItemInfo itemInfo) {
        if (itemInfo.name.equals("BackPressed")) {
            if (brushBar.getVisibility() == View.VISIBLE) {
                brushBar.setVisibility(View.INVISIBLE);
                itemInfo.index = -1;
                return;
            } else if (selectBar.getVisibility() == View.VISIBLE) {
                selectToggle.setChecked(false);
                itemInfo.index = -1;
                return;
            } else {
                boolean spViewNotIdle = (spView.mode != OP_MODE.IDLE);
                if (spViewNotIdle) {
                    spView.clearPaste();
                    resetBrushRadio();
                    itemInfo.index = -1;
                    pasteSelectorButton.setVisibility(View.INVISIBLE);
                    dismissPasteTooltip();
                    return;
                }
            }
        }

        // Reached for any other item name, or for a back press with nothing to close; it reloads
        // the current glyph and then saves it.
        drawingView.loadGlyph(drawingView.glyphIndex);
        fontEditor._saveGlyph_(drawingView.glyphIndex);
    }

    /**
     * Re-checks the remembered radio once, and only when one was stored.
     */
    final void restoreRadioCheck() {
        if (checkedRadioId != -1) {
            toggleGroup.check(checkedRadioId);
            checkedRadioId = -1;
        }
    }

    public final void resetSelection() {
        // The listener is detached during setChecked(false) so that clearing the toggle does not
        // run SelectCheckedListener, and then it is reattached.
        selectToggle.setOnCheckedChangeListener(null);
        selectBar.setVisibility(View.GONE);
        selectToggle.setChecked(false);
        selectToggle.setOnCheckedChangeListener(selectToggleListener);
        spView.clearPaste();
        spView.invalidate();
    }

    @Subscribe
    public void onChange(final PropertyChangeEvent evt) {
        // Property names other than the four below are ignored.
        switch (evt.getPropertyName()) {
            case "Undo_Redo": {
                updateUndoRedo((IntBox) evt.getNewValue());
                break;
            }
            case "Selection": {
                updateUndoRedo(drawingView.getUndoState());
                break;
            }
            case "img2draw": {
                // Resets the tools to the brush and drops the paste UI, unless the event's
                // propagation id is "all".
                Object prop = evt.getPropagationId();

                if (prop == null || !prop.equals("all")) {
                    drawingView.setErase(false);
                    resetBrushRadio();
                    pasteSelectorButton.setVisibility(View.INVISIBLE);
                    dismissPasteTooltip();
                    Analytics.track(Analytics.IMG2DRAW);
                }

                break;
            }
            case "glyphSelectionChange": {
                // The glyph change is posted to run 3 ms later on glyphContainer rather than being
                // handled inside the event callback.
                glyphContainer.postDelayed(new GlyphChangeRunnable(this, evt), 3);

                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus eventBus = EventBus.getDefault();

        // The child views are unregistered only if they are registered, since EventBus unregister
        // is not meant for objects that are not registered.
        if (eventBus.isRegistered(spView)) {
            eventBus.unregister(spView);
        }

        if (eventBus.isRegistered(symbolView)) {
            eventBus.unregister(symbolView);
        }

        if (eventBus.isRegistered(drawingView)) {
            eventBus.unregister(drawingView);
        }

        if (eventBus.isRegistered(glyphGrid)) {
            eventBus.unregister(glyphGrid);
        }

        setTargetFragment(null, getTargetRequestCode());

        // The brush size comes from the size bar, but the angle is read from drawingView; both are
        // stored in the "fonty" preferences.
        float brushSize = sizeSeekBar.getBrushSize();
        float brushAngle = drawingView.angle;
        SharedPreferences.Editor e = getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE).edit();
        e.putFloat("curBrushSize", brushSize);
        e.putFloat("curBrushAngle", brushAngle);
        e.apply();

        // Without a MainFragment target, the fragment registered under the tag "MainFragment" is
        // flagged for a pending refresh; with one, the unsaved-change state is captured for
        // onDestroy.
        if (mainFragment == null) {
            FragmentManager fm = getFragmentManager();
            MainFragment mf = (MainFragment) fm.findFragmentByTag("MainFragment");

            if (mf != null) {
                mf.pendingRefresh = true;
            }
        } else {
            hasUnsavedChanges = ((MainActivity) getActivity()).fontEditor.getChangeCounter() != 0;
        }

        fontEditor = null;

        // Every listener attached in onActivityCreated is detached, so none of them keeps a
        // reference to this fragment.
        normalBrushRadio.setOnClickListener(null);
        calligraphicBrushRadio.setOnClickListener(null);
        undoButton.setOnClickListener(null);
        redoButton.setOnClickListener(null);
        strokeFillToggle.setOnClickListener(null);
        hintVisibilityButton.setOnClickListener(null);
        importSvgButton.setOnClickListener(null);
        smoothButton.setOnClickListener(null);
        selectApplyHint.setOnClickListener(null);
        nextGlyphButton.setOnClickListener(null);
        previousGlyphButton.setOnClickListener(null);
        eraserDeleteButton.setOnClickListener(null);
        selectCopyView.setOnClickListener(null);
        selectPasteView.setOnClickListener(null);
        sizeSeekBar.setSeekBarChangeListener(null);
        angleSeekBar.setSeekBarChangeListener(null);
        brushRadio.setOnClickListener(null);
        eraserRadio.setOnClickListener(null);
        brushRadio.setOnCheckedChangeListener(null);
        eraserRadio.setOnCheckedChangeListener(null);
        fillRadio.setOnCheckedChangeListener(null);
        selectToggle.setOnCheckedChangeListener(null);
        selectToggleListener = null;
        getActivity();
        android.support.constraint.UiUtils.setBackButton(customToolbar, (View.OnClickListener) null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The editor state keys live in the activity's own preferences, not the "fonty" file, and
        // they are kept only while the activity reports that it is saving.
        if (!((MainActivity) getActivity()).saving) {
            // Clear editor state.
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().
                    remove("EDITOR").
                    remove("IDX").
                    remove("SVG").
                    remove("SKETCH").
                    apply();
        }

        // Detaches the zoom's animator and drops it.
        if (glyphZoomAnimator != null) {
            PasteAnimationView.release(glyphZoomAnimator);
            glyphZoomAnimator = null;
        }

        // The sketch path is built as sketchesDir + "/" + out font name + ".skf", so a font named
        // MyFont gives ".../MyFont.skf".
        if (mainFragment != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            FontEditorJS fontEditor = mainActivity.fontEditor;
            String savedSketchPath = mainActivity.sketchesDir + "/" + fontEditor.getOutFontName() + ".skf";

            // A new font with a non-empty language is added as a new item; otherwise an existing
            // font is re-imported only when changes were counted in onDestroyView.
            if (fontEditor.isNewFont() && !langName.isEmpty()) {
                mainFragment.addFontItem(savedSketchPath);
            } else if (hasUnsavedChanges) {
                mainFragment.importFont(savedSketchPath, fontPath);
            }

            mainFragment = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also setting the flag here means that a resume after a stop skips the deferred setup,
        // just like a resume after a pause.
        paused = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty exported drawing is stored, under the current glyphIndex.
        String drawing = drawingView.exportSvgPath();

        if (drawing != null && drawing.length() > 0) {
            ((MainActivity) getActivity()).saveSvgState(glyphIndex, drawing);
        }
    }

    /**
     * Shown only while the counter stays below 4; the pasteToGlyphs click (ToolClickListener) increments it. Not
     * shown while one is already showing, and dismissed after 5 seconds (TooltipDismissRunnable).
     */
    void showPasteTooltip(View anchor) {
        SharedPreferences prefs = getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);
        int counter = prefs.getInt("showPasteTooltipCounter", 0);

        if (counter < 4 && (pasteTooltip == null || !pasteTooltip.isShowing())) {
            // A new popup is built each time it is shown; the reference is kept so that
            // dismissPasteTooltip and the next call can check it.
            pasteTooltip = new PopupWindow(anchor.getContext());
            TextView tv = new TextView(anchor.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(
                    DensityUtils.dpToPxX(16.0F),
                    DensityUtils.dpToPxX(6.0F),
                    DensityUtils.dpToPxX(16.0F),
                    DensityUtils.dpToPxX(6.0F));
            tv.setTextColor(Color.WHITE);

            String text = "Tap here to paste\nto several letters";

            tv.setText(text);
            pasteTooltip.setContentView(tv);
            pasteTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.tooltip_background));
            tv.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Centres the tooltip under its anchor: a 300 px wide text over a 100 px wide button
            // gives an offset of -(300 - 100) / 2 = -100.
            int offset = -(tv.getMeasuredWidth() - anchor.getWidth()) / 2;
            pasteTooltip.showAsDropDown(anchor, offset, 0);
            pasteTooltip.update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            anchor.postDelayed(new TooltipDismissRunnable(this), 5000);
        }
    }

    /**
     * Safe to call when no tooltip has been shown yet, and dismissing a popup that is already
     * closed has no effect.
     */
    public final void dismissPasteTooltip() {
        if (pasteTooltip != null) {
            pasteTooltip.dismiss();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    void selectGlyph(int index) {
        int currentIndex = drawingView.glyphIndex;

        // Does nothing when fontEditor is null or the index lies outside 0 to getGlyphNumber() -
        // 1.
        if ((fontEditor != null &&
                fontEditor.getGlyphNumber() > index &&
                index >= 0)) {
            // The outgoing glyph is saved under currentIndex, which is captured before anything
            // changes, and this happens before the view is reset.
            drawingView.saveGlyphIfChanged();
            fontEditor._saveGlyph_(currentIndex);
            drawingView.resetView();
            selectToggle.setChecked(false);
            glyphIndex = index;
            ((MainActivity) getActivity()).saveSvgState(glyphIndex, "");
            resetSelection();
            updateUndoRedo(drawingView.getUndoState());
            drawingView.setEnabled(true);
            resetBrushRadio();
            updateGlyphNavButtons();
            pasteSelectorButton.setVisibility(View.INVISIBLE);
            dismissPasteTooltip();
            // Announces the new index on EventBus as the new value of a "selectGlyph" property
            // change.
            EventBus.getDefault().post(new PropertyChangeEvent(this, "selectGlyph", null, index));
        }
    }

    // Switches to the glyph at the given index, zooming it between the grid and the editor when animated.
    void changeGlyph(int index, boolean animate) {
        if (animate) {
            PasteAnimationView zoom = glyphZoomAnimator;
            LinearLayoutManager layoutManager = (LinearLayoutManager) zoom.editor.glyphGrid.glyphSelection.getLayoutManager();
            // If the target cell is off screen, the nearest visible edge is used instead: with
            // positions 10 to 19 visible, index 30 starts from cell 19 and index 3 starts from
            // cell 10.
            View view = layoutManager.findViewByPosition(index);
            GlyphView glyphView;
            if (view != null) {
                glyphView = (GlyphView) view.findViewById(R.id.glyph);
            } else {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                glyphView = (GlyphView) layoutManager.findViewByPosition(firstVisible < index
                        ? layoutManager.findLastVisibleItemPosition() : firstVisible)
                        .findViewById(R.id.glyph);
            }
            // A running zoom is cancelled so that its listeners finish before the overlay is
            // reused.
            if (zoom.animator != null && zoom.animator.isRunning()) {
                zoom.animator.cancel();
            }
            RectF bounds = new RectF();
            // Mode 0 starts from the glyph cell in the visible grid; mode 1 starts from what the
            // editor currently shows.
            if (!zoom.editor.glyphGrid.isHidden()) {
                int[] glyphLocation = new int[2];
                glyphView.getLocationInWindow(glyphLocation);
                int[] containerLocation = new int[2];
                zoom.container.getLocationInWindow(containerLocation);
                // The cell position is converted to container coordinates: a cell at (120, 400) in
                // a container at (0, 300) gives an origin of (120, 100).
                zoom.originX = glyphLocation[0] - containerLocation[0];
                zoom.originY = glyphLocation[1] - containerLocation[1];
                zoom.glyphPath.set(zoom.editor.glyphGrid.glyphSelection.glyphAdapter.paths[index]);
                zoom.glyphPath.computeBounds(bounds, true);
                zoom.glyphPath.offset(zoom.originX, zoom.originY);
                zoom.glyphPath.computeBounds(zoom.startRect, true);
                zoom.mode = 0;
            } else {
                zoom.editor.symbolView.fillPaint(zoom.fadePaint);
                if (zoom.editor.drawingView.glyphPath.isEmpty()) {
                    if (zoom.editor.symbolView.showGlyph) {
                        zoom.editor.symbolView.fillGlyphPath(zoom.glyphPath);
                    }
                } else {
                    zoom.editor.drawingView.copyGlyphPath(zoom.glyphPath);
                    zoom.fadePaint.setColor(Color.BLACK);
                    // invertMode 0 draws filled; any other mode draws outline only, matching how the
                    // drawing view paints.
                    zoom.fadePaint.setStyle(zoom.editor.drawingView.invertMode == 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                }
                zoom.mode = 1;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The overlay is added over the whole container for the length of the animation.
            zoom.container.addView(zoom, params);
            // The animator is built once and then reused: it runs from 0 to 1 over 150 ms with
            // deceleration, and the overlay is both its update listener and its lifecycle
            // listener.
            if (zoom.animator == null) {
                zoom.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                zoom.animator.addUpdateListener(zoom);
                zoom.animator.addListener(zoom);
                zoom.animator.setInterpolator(new DecelerateInterpolator());
                zoom.animator.setDuration(150L);
            }
            // Both layers are made invisible before selectGlyph loads the new glyph, so only the
            // overlay shows during the zoom.
            zoom.editor.drawingView.setDrawingAlpha(0);
            zoom.editor.symbolView.setDrawingAlpha(0);
            zoom.editor.selectGlyph(index);
            zoom.editor.drawingView.setEnabled(false);
            zoom.editor.symbolView.fillPaint(zoom.glyphPaint);
            // The end rectangle comes from the new glyph's drawing or, if that is empty, from the
            // symbol outline; when neither is shown, the zoom finishes at once.
            if (zoom.editor.drawingView.glyphPath.isEmpty()) {
                if (!zoom.editor.symbolView.showGlyph) {
                    zoom.finish();
                    return;
                }
                zoom.editor.symbolView.fillGlyphPath(zoom.fadingPath);
                zoom.editor.symbolView.glyphPath.computeBounds(zoom.endRect, true);
            } else {
                zoom.editor.drawingView.copyGlyphPath(zoom.fadingPath);
                zoom.editor.drawingView.glyphPath.computeBounds(zoom.endRect, true);
                zoom.glyphPaint.setColor(Color.BLACK);
                zoom.glyphPaint.setStyle(zoom.editor.drawingView.invertMode == 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                if (zoom.mode == 1 && zoom.editor.symbolView.showGlyph) {
                    zoom.editor.symbolView.fillPaint(zoom.overlayPaint);
                    zoom.editor.symbolView.fillGlyphPath(zoom.overlayPath);
                }
            }
            zoom.glyphPaint.setColorFilter(null);
            // In mode 0 the new glyph is drawn fully opaque from the start; in mode 1 it starts
            // transparent.
            if (zoom.mode == 0) {
                zoom.glyphPaint.setAlpha(255);
            } else {
                zoom.glyphPaint.setAlpha(0);
            }
            zoom.animator.start();
        } else {
            selectGlyph(index);
        }
    }
}
