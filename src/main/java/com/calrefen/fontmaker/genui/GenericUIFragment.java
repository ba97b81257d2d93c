/*
 * Runs the font editor screen: one FrameLayout holds a glyph grid for table mode and a stack of
 * symbol, overlay and drawing views for glyph mode, and editGlyph switches between them. Toolbar
 * clicks enter onClick, which sends tagged views to paintClicked and dispatches untagged ones by
 * id, often choosing a table or glyph action by whether the grid is visible. EventBus delivers
 * property changes (view transform, copy rectangle, finished font) and grid taps between the
 * register in onCreate and the unregister in onDestroy. Picked files return through the
 * PairCallback methods and are handled by extension. The handlers share editMode, clipPath,
 * fontPreview and selectedPaintBtn.
 */
package com.calrefen.fontmaker.genui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.JsBridge;
import com.calrefen.fontmaker.sketch.SimplifyRunnable;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.FileSelectionAndSaveFrg;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;
import com.calrefen.fontmaker.filechooser.utils.PairCallback;
import com.calrefen.fontmaker.sp.view.FDrawingView;
import com.calrefen.fontmaker.sp.view.GridViewPager;
import com.calrefen.fontmaker.sp.view.SpView;
import com.calrefen.fontmaker.sp.view.SymbolView;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as click listener for its own buttons and as the file selector's pair callback; the
 * helper listener classes it creates receive this fragment so they can call back into it.
 */
public class GenericUIFragment extends Fragment implements View.OnClickListener, PairCallback
{
    /**
     * Holds ViewMode.TABLE or ViewMode.GLYPH. editGlyph switches it together with view
     * visibility.
     */
    int editMode;
    String filePath;
    ViewGroup rootLayout;
    FDrawingView drawingView;
    MainActivity mainActivity;
    /**
     * Read once in onCreate from integer resources; onActivityCreated applies the medium size as
     * the starting brush.
     */
    float smallBrushSize, mediumBrushSize, largeBrushSize;
    TextView fontInfo;
    private TextView glyphInfo;
    private TextView langBtn;
    /**
     * Most click handlers test this view's visibility, not editMode, to tell table mode from glyph
     * mode.
     */
    GridViewPager gridViewPager;
    private SymbolView symbolView;
    private SpView spView;
    private FrameLayout drawingLayout;
    /**
     * Found by its "Simple" tag in the toolbar, and shown only in glyph mode.
     */
    private View simpleBtn;
    /**
     * The color swatch that currently shows the pressed drawable; null until the first color is
     * picked.
     */
    private ImageButton selectedPaintBtn;
    /**
     * Outline of activePath inside the last "copyRegion" rectangle. It stays null until that event
     * arrives. Paste and fill use it, and fill resets it afterwards.
     */
    private Path clipPath = null;
    /** The font preview showFontPreview lays over drawingLayout, while it is shown. */
    private View fontPreview;
    private ImageButton drawBtn, eraseBtn, newBtn, saveBtn;
    private ImageButton openBtn, optBtn, fntBtn, fillBtn;
    ListView langList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails with ClassCastException unless the host activity is a MainActivity, whose
        // fontEditor and jsBridge the handlers use.
        mainActivity = (MainActivity) getActivity();
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
        smallBrushSize = getResources().getInteger(R.integer.small_size);
        mediumBrushSize = getResources().getInteger(R.integer.medium_size);
        largeBrushSize = getResources().getInteger(R.integer.large_size);
        // From here on onChange and uiEvent receive posted events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        editMode = ViewMode.TABLE;
        // Inflated without a parent; the fragment framework attaches the returned view.
        rootLayout = (ViewGroup)inflater.inflate(R.layout.generic, null);

        drawingLayout = (FrameLayout)rootLayout.findViewById(R.id.drawing);

        // Children draw in the order they are added, so drawingView, added last here, draws above
        // the grid, spView and symbolView.
        symbolView = new SymbolView(getActivity());
        drawingLayout.addView(symbolView);

        spView = new SpView(getActivity());
        drawingLayout.addView(spView);

        gridViewPager = new GridViewPager(getActivity());

        // The grid gets MATCH_PARENT params so it fills the whole frame.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        gridViewPager.setLayoutParams(layoutParams2);
        drawingLayout.addView(gridViewPager);

        drawingView = new FDrawingView(getActivity(), null);
        drawingLayout.addView(drawingView);

        GestureOverlayView ov = new GestureOverlayView(getActivity());

        fontInfo = (TextView)rootLayout.findViewById(R.id.font_info);
        glyphInfo = (TextView)rootLayout.findViewById(R.id.glyph_info);
        fontInfo.setBackgroundColor(Color.argb(0xFF, 0xF0, 0xF0, 0xF0));
        glyphInfo.setBackgroundColor(Color.argb(0xFF, 0xF0, 0xF0, 0xF0));

        langBtn = (TextView)rootLayout.findViewById(R.id.lang_btn);
        // The screen opens in table mode: grid visible, glyph views hidden.
        gridViewPager.setVisibility(View.VISIBLE);
        symbolView.setVisibility(View.INVISIBLE);
        drawingView.setVisibility(View.INVISIBLE);
        ViewGroup bsToolBar = (ViewGroup)rootLayout.findViewById(R.id.bstoolbar);
        // This button has a tag, so the loop below sets the same listener on it again.
        simpleBtn = bsToolBar.findViewWithTag("Simple");
        simpleBtn.setOnClickListener(this);

        // Every tagged toolbar child clicks into onClick, which hands tagged views to
        // paintClicked; untagged children are skipped.
        for (int i = 0, tc = bsToolBar.getChildCount(); i < tc; i++) {
            View v = bsToolBar.getChildAt(i);
            if (v.getTag() == null)
                continue;
            v.setOnClickListener(this);
        }
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onClick reaches its id branches only for views with no tag, so these buttons are
        // dispatched by id.
        drawBtn = (ImageButton) rootLayout.findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);
        drawingView.setBrushSize(mediumBrushSize);

        eraseBtn = (ImageButton) rootLayout.findViewById(R.id.erase_btn);
        eraseBtn.setOnClickListener(this);

        newBtn = (ImageButton) rootLayout.findViewById(R.id.new_btn);
        newBtn.setOnClickListener(this);
        saveBtn = (ImageButton) rootLayout.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        optBtn = (ImageButton) rootLayout.findViewById(R.id.opt_btn);
        optBtn.setOnClickListener(this);

        fntBtn = (ImageButton) rootLayout.findViewById(R.id.fnt_btn);
        fntBtn.setOnClickListener(this);

        openBtn = (ImageButton) rootLayout.findViewById(R.id.open_btn);
        openBtn.setOnClickListener(this);

        fillBtn = (ImageButton) rootLayout.findViewById(R.id.fill_btn);
        fillBtn.setOnClickListener(this);

        // inflate with a non-null root attaches the list to drawingLayout and returns
        // drawingLayout, so the list is looked up there and sits above the views added earlier.
        langList = (ListView)getActivity().getLayoutInflater().inflate(R.layout.lang_list, drawingLayout).findViewById(R.id.langList);
        // Slot 0 holds the "index" entry, so the array is one longer than the block count.
        // LangItemClickListener reads position 0 as "no block".
        int blocksN = LanguageSamples.getBlockCount() + 1;
        final String[] blocks = new String[blocksN];
        blocks[0] = "index";
        LanguageSamples.fillBlockNames(blocks);
        // Each entry is rendered with lang_item, its text placed in langName.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.lang_item, R.id.langName, blocks);
        langList.setAdapter(adapter);
        // Stays hidden until the "langSelector" tag toggles it.
        langList.setVisibility(View.INVISIBLE);

        langList.setOnItemClickListener(new LangItemClickListener(this, adapter));
        // Alpha 200 of 255 keeps the drawing faintly visible behind the list.
        langList.setBackgroundColor(Color.argb(200, 0xff, 0xFF, 0xFF));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the register in onCreate, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles modes. In table mode it opens glyph g for editing. In glyph mode it ignores g and
     * returns to the grid, resetting the drawing view.
     */
    final void editGlyph(final int g) {
        // isShown also requires every ancestor to be visible, so when the grid or its parents are
        // hidden the else branch runs.
        if (gridViewPager.isShown()) {
            // MODE CHANGE
            gridViewPager.setVisibility(View.INVISIBLE);
            symbolView.setVisibility(View.VISIBLE);
            spView.setVisibility(View.VISIBLE);

            // An empty slot is inserted into fontEditor first, so selectGlyph and loadGlyph below
            // both find a glyph for g.
            boolean insertFlag = mainActivity.fontEditor.getGlyph(g) == null;
            if (insertFlag)
                mainActivity.fontEditor.insertGlyph(g, true);

            symbolView.selectGlyph(g);

            drawingView.setVisibility(View.VISIBLE);
            drawingView.loadGlyph(g);
            editMode = ViewMode.GLYPH;
            // Fill, option, font and simplify buttons appear only in glyph mode; the language
            // button only in table mode.
            fillBtn.setVisibility(View.VISIBLE);
            optBtn.setVisibility(View.VISIBLE);
            fntBtn.setVisibility(View.VISIBLE);
            simpleBtn.setVisibility(View.VISIBLE);
            drawingLayout.invalidate();
            langBtn.setVisibility(View.INVISIBLE);
        } else {
            // reloadGlyph runs before the reset, the same call the "Sv" action makes before
            // generating the font.
            drawingView.reloadGlyph();
            gridViewPager.setVisibility(View.VISIBLE);
            symbolView.setVisibility(View.INVISIBLE);
            spView.setVisibility(View.INVISIBLE);
            // Drops any overlay children spView holds, so the next glyph opens without them.
            spView.removeAllViews();
            drawingView.setVisibility(View.INVISIBLE);
            // The touch listener, tag and background set on drawingView during editing are
            // cleared, and its background is made fully transparent.
            drawingView.setOnTouchListener(null);
            drawingView.setTag(null);
            drawingView.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
            fillBtn.setVisibility(View.INVISIBLE);
            optBtn.setVisibility(View.INVISIBLE);
            fntBtn.setVisibility(View.INVISIBLE);
            simpleBtn.setVisibility(View.INVISIBLE);
            langBtn.setVisibility(View.VISIBLE);
            // Reset the drawing view's paths and transform
            drawingView.activePath.rewind();
            drawingView.clearDrawing();
            drawingView.glyphPath.rewind();
            drawingView.glyphIndex = -1;
            // Scale and translation return to identity so the next glyph opens unzoomed and
            // unpanned.
            drawingView.setScaleX(1.0f);
            drawingView.setScaleY(1.0f);
            drawingView.setLeft(0);
            drawingView.setTop(0);
            drawingView.setTranslationX(0.0f);
            drawingView.setTranslationY(0.0f);
            drawingView.resetTransform();
            drawingLayout.invalidate();
            editMode = ViewMode.TABLE;
        }
    }

    /**
     * Dispatches by property name; names without a case are ignored, and "model" is an explicit
     * no-op.
     */
    @Subscribe
    public void onChange(PropertyChangeEvent event) {
        switch(event.getPropertyName()) {
            case "model":
                break;
            case "jsType":
                // Redraws the grid.
                gridViewPager.invalidate();
                break;
            case "viewSx":
                // The view* values must be Float: the cast and unboxing throw on any other type or
                // on null. They change symbolView only.
                symbolView.setScaleX((float)event.getNewValue());
                break;
            case "viewSy":
                symbolView.setScaleY((float)event.getNewValue());
                break;
            case "view_xt":
                symbolView.setTranslationX((float)event.getNewValue());
                break;
            case "view_yt":
                symbolView.setTranslationY((float)event.getNewValue());
                break;
            case "view_xp":
                symbolView.setPivotX((float)event.getNewValue());
                break;
            case "view_yp":
                symbolView.setPivotY((float)event.getNewValue());
                break;
            case "copyRegion": {
                // Clip the drawn path to the selected rectangle
                Rect rect = (Rect)event.getNewValue();
                // setPath replaces this region with the part of activePath inside clipRegion. If the
                // two do not overlap, the boundary path is empty.
                Region region = new Region(-1000, -1000, drawingView.getWidth(), drawingView.getHeight());
                // The rectangle from the event becomes the clip, so a null value throws here.
                Region clipRegion = new Region(rect.left, rect.top, rect.right, rect.bottom);
                region.setPath(drawingView.activePath, clipRegion);
                // Replaces any earlier clip with the outline of the new one.
                clipPath = region.getBoundaryPath();
                break;
            }
            case "fontReady":
                // The event's value is the path of the font file to preview.
                showFontPreview((String)event.getNewValue());
                break;
        }
    }

    /**
     * Priority 5000 runs this before lower-priority subscribers, so cancelling a "tableView" event
     * keeps it from them; other tags pass on uncancelled. A view with a null tag throws here.
     */
    @Subscribe(priority = 5000)
    public void uiEvent(View v) {
        switch(v.getTag().toString()) {
            case "tableView":
                editGlyph(gridViewPager.share.selectedIndex);
                EventBus.getDefault().cancelEventDelivery(v);
                break;
        }
    }

    /**
     * Handles tagged views by tag string; "Opt" and "Osv" do nothing, and tags matching no case
     * and not starting with "#" are ignored.
     */
    public void paintClicked(View view){
        String s = view.getTag().toString();
        switch(s) {
            case "Opt":
                break;
            case "-":
                MainActivity.themeId = R.style.AppTheme;
                mainActivity.recreate();
                if (editMode == ViewMode.GLYPH)
                   drawingView.stepHistory(true);
                break;
            case "+":
                MainActivity.themeId = R.style.AppTheme;
                mainActivity.recreate();
                if (editMode == ViewMode.GLYPH)
                    drawingView.stepHistory(false);
                break;
            case "Sv":
                // reloadGlyph runs before generateFont, as in editGlyph when leaving glyph mode.
                drawingView.reloadGlyph();
                mainActivity.generateFont(true);
                break;
            case "Osv":
                break;
            case "paste":
                // Paste needs a non-empty clip from a "copyRegion" event. Unlike fill it keeps
                // clipPath, so pasting again places the same clip again.
                if (clipPath != null && !clipPath.isEmpty()) {
                    spView.setImage(".clip", clipPath);
                    spView.invalidate();
                    drawingView.setEnabled(false);
                }
                break;
            case "Simple": {
                String svgPath = drawingView.exportSvgPath();
                // A null export skips the request. The simplified result comes back through
                // SimplifiedPathCallback.
                if (svgPath != null) {
                    JsBridge jsBridge = mainActivity.jsBridge;
                    SimplifiedPathCallback callback = new SimplifiedPathCallback(this);
                    Log.i("SIMPLE", "simplifyPath ( " + svgPath.length() + ") :" + svgPath);
                    ((Activity) jsBridge.context).runOnUiThread(new SimplifyRunnable(jsBridge, svgPath, callback));
                }
                break;
            }
            case "langSelector":
                // Toggles the language list between visible and invisible.
                if (langList.getVisibility() != View.VISIBLE)
                    langList.setVisibility(View.VISIBLE);
                else
                    langList.setVisibility(View.INVISIBLE);
                break;
            default:

                // Tags starting with "#" are color strings, for example "#FF0000", handed to
                // setColor. Picking a color leaves erase mode and restores lastBrushSize.
                if (s.startsWith("#")) {
                    drawingView.setErase(false);
                    drawingView.setBrushSize(drawingView.lastBrushSize);

                    // Clicking the already selected swatch changes neither the color nor the
                    // drawables.
                    if (view != selectedPaintBtn) {
                        ImageButton imgView = (ImageButton) view;
                        drawingView.setColor(s);
                        imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
                        if (selectedPaintBtn != null)
                            selectedPaintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint));
                        selectedPaintBtn = (ImageButton) view;
                    }
                }
        }
    }

    /**
     * Tagged views go to paintClicked. For untagged ones the grid's visibility chooses: in table
     * mode draw asks to insert a glyph, erase to delete one, new opens a font and save asks to
     * save the sketch; in glyph mode they pick brush size, eraser size, a new drawing and a copy
     * overlay.
     */
    @Override
    public void onClick(View view) {
        if(view.getTag() != null){
            paintClicked(view);
        } else if(view.getId()==R.id.draw_btn) {
            if(gridViewPager.getVisibility() == View.INVISIBLE) {
                // The size listeners each receive this dialog along with the fragment.
                final Dialog brushDialog = new Dialog(getActivity());
                brushDialog.setTitle("Brush size:");
                brushDialog.setContentView(R.layout.brush_chooser);
                ImageButton smallBtn = (ImageButton) brushDialog.findViewById(R.id.small_brush);
                smallBtn.setOnClickListener(new SmallBrushClickListener(this, brushDialog));

                ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(R.id.medium_brush);
                mediumBtn.setOnClickListener(new MediumBrushClickListener(this, brushDialog));
                ImageButton largeBtn = (ImageButton) brushDialog.findViewById(R.id.large_brush);
                largeBtn.setOnClickListener(new LargeBrushClickListener(this, brushDialog));
                brushDialog.show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Create new glyph");
                builder.setMessage("Do you want to insert new glyph ?");
                builder.setPositiveButton("Yes", new InsertGlyphConfirmListener(this));
                builder.setNegativeButton("Cancel", new InsertGlyphCancelListener());
                builder.show();
            }
        } else if(view.getId()==R.id.erase_btn) {
            if(gridViewPager.getVisibility() == View.INVISIBLE) {
                final Dialog brushDialog = new Dialog(getActivity());
                brushDialog.setTitle("Eraser size:");
                brushDialog.setContentView(R.layout.brush_chooser);
                ImageButton smallBtn = (ImageButton) brushDialog.findViewById(R.id.small_brush);
                smallBtn.setOnClickListener(new SmallEraserClickListener(this, brushDialog));
                ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(R.id.medium_brush);
                mediumBtn.setOnClickListener(new MediumEraserClickListener(this, brushDialog));
                ImageButton largeBtn = (ImageButton) brushDialog.findViewById(R.id.large_brush);
                largeBtn.setOnClickListener(new LargeEraserClickListener(this, brushDialog));
                brushDialog.show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete glyph");
                builder.setMessage("Do you want to delete selected glyph ?");
                builder.setPositiveButton("Yes", new DeleteGlyphConfirmListener(this));
                builder.setNegativeButton("Cancel", new DeleteGlyphCancelListener());
                builder.show();
            }
        } else if(view.getId()==R.id.new_btn) {
            if(gridViewPager.getVisibility() == View.INVISIBLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("New drawing");
                builder.setMessage("Start new drawing (you will lose the current drawing)?");
                builder.setPositiveButton("Yes", new NewDrawingConfirmListener(this));
                builder.setNegativeButton("Cancel", new NewDrawingCancelListener());
                builder.show();
            } else {
                // Table mode: opens a font with a null argument.
                mainActivity.openFont(null);
            }
        } else if(view.getId()==R.id.save_btn) {
            if(gridViewPager.getVisibility() == View.VISIBLE) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Save font sketch");
                builder.setMessage("Do you want to save sketch?");
                builder.setPositiveButton("Yes", new SaveSketchConfirmListener(this));
                builder.setNegativeButton("Cancel", new SaveSketchCancelListener());
                builder.show();

            } else {
                // Glyph mode: starts a ".copy" overlay with no path and disables drawing.
                spView.setImage(".copy", null);
                drawingView.setEnabled(false);
            }
        } else if(view.getId()==R.id.opt_btn) {
            // Toggles the pen type; any non-zero value becomes 0, and 0 becomes 1.
            drawingView.setPenType(drawingView.penType != 0 ? 0 : 1);
        } else if(view.getId()==R.id.fnt_btn) {
            drawingView.toggleInvertMode();
        } else if(view.getId()==R.id.open_btn) {
            String[] extensions;
            // The grid shows sketch and font files; glyph mode shows images to trace.
            if (gridViewPager.getVisibility() == View.VISIBLE)
                extensions = new String[]{".skf", ".ttf"};
            else
                extensions = new String[]{".svg", ".jpg", ".bmp"};

            openFileSelector(extensions);
        } else if(view.getId()==R.id.fill_btn) {
            // Fill works only in glyph mode. After a "copyRegion", the first fill stamps the clip
            // and resets clipPath; a second fill finds it empty and toggles fillMode, 0 to 1.
            if (gridViewPager.getVisibility() == View.INVISIBLE) {
                if (clipPath != null && !clipPath.isEmpty()) {
                    spView.setImage(".clip", clipPath);
                    spView.invalidate();
                    drawingView.setEnabled(false);
                    clipPath.reset();
                } else
                    drawingView.setFillMode(drawingView.fillMode != 0 ? 0 : 1);
            }

        } else if (view == fontPreview) {
            drawingLayout.removeView(fontPreview);
            fontPreview = null;
        }

    }

    private void openFileSelector(String[] extensions) {
        // Lists files under rootDirName on external storage; the answer comes back through
        // canSelectPair and onPairSelected.
        FileSelectionAndSaveFrg fileSelectionFrg = FileSelectionAndSaveFrg.newSingleRootInstance(FileSelectionAndSaveFrg.Mode.FileSelector,
                Environment.getExternalStorageDirectory() + "/" + mainActivity.rootDirName, "", 0, "GenericUIFragment");
        // The varargs array is copied into a list for createExtensionFilter.
        ArrayList<String> allExtensions = new ArrayList<String>();
        for (String extension: extensions) {
            allExtensions.add(extension);
        }

        fileSelectionFrg.fileFilter = FileSelectionAndSaveFrg.createExtensionFilter(allExtensions);
        fileSelectionFrg.show(getActivity().getFragmentManager(), "File Selector");
    }

    @Override
    public final boolean canSelectPair(String filedirectory, String filename) {
        // Accepts any pair where both parts are non-null.
        return filedirectory != null && filename != null;
    }

    @Override
    public final void onPairSelected(String filedirectory, String filename) {
        // For example directory "/x/fonts" and name "a.ttf" give "/x/fonts/a.ttf".
        String filePath = filedirectory + File.separator + filename;
        try
        {
            Toast.makeText(getActivity(), "File Selected: " + filePath, Toast.LENGTH_LONG).show();
            // проверяем расширение выбранного файла
            switch (FileUtils.getExtension(filePath))
            {
                // The extensions are matched with their leading dot; any other extension does
                // nothing beyond the toast.
                case ".ttf":
                    new LoadFontTask(this, (byte) 0).execute(filePath);
                    break;
                case ".skf":
                    new LoadSketchTask(this, (byte) 0).execute(filePath);
                    break;
                case ".jpg":
                case ".bmp":
                case ".svg":
                    // Images become a spView overlay, and drawing is disabled while it is shown.
                    spView.setImage(filePath);
                    spView.invalidate();
                    drawingView.setEnabled(false);
                    break;
            }
        }
        catch (Exception e)
        {
            // Errors are logged and not rethrown, so a failed selection leaves the screen as it
            // was.
            Log.e("FileSelectorTest", "File select error", e);
        }
    }

    /**
     * Builds a white vertical panel: an editable cyan field, a fixed sample of digits and Latin
     * letters, and every changed code point at a larger size, all in the font at path.
     */
    private void showFontPreview(String path) {

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );

        LinearLayout vert = new LinearLayout(getActivity());
        vert.setOrientation(LinearLayout.VERTICAL);

        vert.setLayoutParams(layoutParams);
        TextView testView = new EditText(getActivity());
        testView.setBackgroundColor(Color.CYAN);
        Typeface face;
        try  {
            // A file that cannot be loaded falls back to Typeface.DEFAULT, so the preview still
            // opens.
            face = Typeface.createFromFile(path);
        } catch (Exception e) {
            face = Typeface.DEFAULT;
        };
        testView.setTypeface(face);
        // Sizes are in millimetres, so the text keeps the same physical size across screen
        // densities.
        testView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 10);
        vert.addView(testView);

        testView = new TextView(getActivity());
        testView.setTypeface(face);
        testView.setMovementMethod(new ScrollingMovementMethod());
        testView.setText("0123456789 \n" +
                " ABCDEFGHIJKLMNOPQRSTUVWXYZ \n" +
                " abcdefghijklmnopqrstuvwxyz");
        // The loop walks a copy of fontChanges taken at this point, not the collection itself.
        Integer[] copyChanges = new Integer[mainActivity.fontEditor.fontChanges.size()];
        mainActivity.fontEditor.fontChanges.toArray(copyChanges);
        StringBuffer allglyphs = new StringBuffer();
        for (Integer uc : copyChanges) {
            // toChars gives one char for a code point up to 0xFFFF and a surrogate pair above it,
            // for example two chars for 0x1F600.
            allglyphs.append(Character.toChars(uc));
            allglyphs.append(" ");
        }
        testView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 10);
        vert.setAlpha(1f);
        testView.setAlpha(1f);
        vert.addView(testView);

        TextView glyphView = new TextView(mainActivity);
        glyphView.setTypeface(face);
        glyphView.setMovementMethod(new ScrollingMovementMethod());
        glyphView.append(allglyphs);
        glyphView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 30);
        glyphView.setAlpha(1f);
        vert.addView(glyphView);

        vert.setBackgroundColor(Color.WHITE);
        // A new preview replaces the one shown, and a tap on it closes it (onClick).
        drawingLayout.removeView(fontPreview);
        fontPreview = vert;
        // Taps on the preview go to onClick, whose last branch removes it.
        vert.setOnClickListener(this);
        drawingLayout.addView(vert);
        vert.bringToFront();
        drawingLayout.invalidate();
    }


}
