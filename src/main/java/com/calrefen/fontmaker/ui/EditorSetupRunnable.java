/*
 * Wires the editor screen once its view and MainActivity's fontEditor exist. It finds the toolbar
 * views, builds the more menu and the two collapse button backgrounds, and attaches the click and
 * checked listeners. It then hands fontEditor to the symbol, drawing and grid views, restores
 * brush size and angle, selects the starting glyph, applies any initial path and optional save,
 * and records the open sketch. Order matters: fontEditor must be set before selectGlyph, and the
 * initial path must follow the selection.
 */
package com.calrefen.fontmaker.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;

import java.util.ArrayList;

/**
 * Setup posted from onResume. It needs MainActivity.fontEditor, builds the toolbars, menu and
 * collapse backgrounds, restores the saved brush, and selects the starting glyph.
 */
final class EditorSetupRunnable implements Runnable {
    private EditorFragment fragment;

    EditorSetupRunnable(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        // initialGlyph must parse as an int or parseInt throws. Null gives -1, which selectGlyph
        // ignores.
        fragment.glyphIndex = (fragment.initialGlyph != null) ? Integer.parseInt(fragment.initialGlyph) : -1;

        // The cast requires the fragment to be hosted by MainActivity; the title and language
        // labels below read this field.
        fragment.fontEditor = ((MainActivity) fragment.getActivity()).fontEditor;

        // Both flippers use the same fade in and fade out pair when switching children.
        fragment.toolbarFlipper = (ViewFlipper) fragment.getView().findViewById(R.id.toolbar_flipper);
        fragment.toolbarFlipper.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_in));
        fragment.toolbarFlipper.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_out));

        fragment.bottomBarFlipper = (ViewFlipper) fragment.getView().findViewById(R.id.bottom_bar_flipper);
        fragment.bottomBarFlipper.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_in));
        fragment.bottomBarFlipper.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_out));

        fragment.gridSwitchGroup = (RadioGroup) fragment.getView().findViewById(R.id.grid_switch_rgroup);
        // collapseButton and moreButton are kept on the fragment because other listeners reach
        // them there.
        fragment.collapseButton = (ImageButton) fragment.getView().findViewById(R.id.collapse_btn);
        fragment.moreButton = (ImageButton) fragment.getView().findViewById(R.id.more_btn);

        // Order sets the menu positions MoreMenuItemClickListener handles: 0 settings, 1 reset.
        ArrayList<String> menuItems = new ArrayList<>(2);
        menuItems.add(fragment.getString(R.string.settings));
        menuItems.add(fragment.getString(R.string.reset));

        // Dimensions are negated for use as popup offsets.
        int marginVert = -fragment.getResources().getDimensionPixelSize(R.dimen.popup_margin_vert);
        // Both dimensions are negated; for example a 16 px margin becomes an offset of -16.
        int margin1 = -fragment.getResources().getDimensionPixelSize(R.dimen.popup_margin1);

        // The menu is built once here and shown again by MoreMenuClickListener on each tap.
        fragment.moreMenu = android.support.constraint.UiUtils.createPopupMenu(fragment.getActivity(), fragment.moreButton, menuItems, marginVert, margin1);

        fragment.moreMenu.setOnItemClickListener(new MoreMenuItemClickListener(fragment));

        fragment.previewButton = (ImageButton) fragment.getView().findViewById(R.id.preview_btn);
        fragment.fontTitleView = (TextView) fragment.getView().findViewById(R.id.font_title);
        // Title and language labels are filled once here from the editor's current values.
        fragment.fontTitleView.setText(fragment.fontEditor.getOutFontName());

        TextView languageNameView = (TextView) fragment.getView().findViewById(R.id.language_text_view);
        languageNameView.setText(LanguageSamples.toDisplayName(fragment.fontEditor.getLanguageName()));

        fragment.moreButton.setOnClickListener(new MoreMenuClickListener(fragment));
        fragment.previewButton.setOnClickListener(new PreviewButtonClickListener(fragment));

        final Resources resources = fragment.getResources();
        // space_8dp in pixels is the inset used on every side of both backgrounds, except the
        // tab's top.
        int margin = resources.getDimensionPixelSize(R.dimen.space_8dp);

        GradientDrawable tabBackground = new GradientDrawable();
        // The tab is filled with editorArrowColor.
        tabBackground.setColor(fragment.getResources().getColor(R.color.editorArrowColor));
        // Radii pairs go top-left, top-right, bottom-right, bottom-left. Only the bottom corners
        // are rounded, and 1000 is enough to make them fully round.
        tabBackground.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 1000f, 1000f, 1000f, 1000f});

        // circleBlack is only an outline and is shared as the top layer of both backgrounds.
        ShapeDrawable circleBlack = new ShapeDrawable(new OvalShape());
        circleBlack.getPaint().setColor(Color.BLACK);
        circleBlack.getPaint().setStyle(Paint.Style.STROKE);

        ShapeDrawable circleWhite = new ShapeDrawable(new OvalShape());
        // circleWhite is filled with the same editorArrowColor as the tab.
        circleWhite.getPaint().setColor(fragment.getResources().getColor(R.color.editorArrowColor));

        Drawable[] collapseLayers = new Drawable[2];
        collapseLayers[0] = tabBackground;
        collapseLayers[1] = circleBlack;
        // collapseBackground stacks the rounded tab under the outline circle.
        fragment.collapseBackground = new LayerDrawable(collapseLayers);
        // The filled tab is inset space_24dp from the top, and the outline circle is drawn over
        // it.
        fragment.collapseBackground.setLayerInset(0, margin, resources.getDimensionPixelSize(R.dimen.space_24dp), margin, margin);
        fragment.collapseBackground.setLayerInset(1, margin, margin, margin, margin);

        Drawable[] expandLayers = new Drawable[2];
        expandLayers[0] = circleWhite;
        expandLayers[1] = circleBlack;
        // expandBackground is a filled circle under the same outline, both inset equally;
        // CollapseClickListener swaps between the two backgrounds.
        fragment.expandBackground = new LayerDrawable(expandLayers);
        fragment.expandBackground.setLayerInset(0, margin, margin, margin, margin);
        fragment.expandBackground.setLayerInset(1, margin, margin, margin, margin);

        // The button starts with the collapse look.
        fragment.collapseButton.setBackground(fragment.collapseBackground);

        fragment.collapseButton.setOnClickListener(new CollapseClickListener(fragment));

        // Checked before the listener is set, so the initial choice does not call setStylish.
        fragment.gridSwitchGroup.check(R.id.grid_switch_classic);

        // GridSwitchListener maps later choices to setStylish.
        fragment.gridSwitchGroup.setOnCheckedChangeListener(new GridSwitchListener(fragment));

        // Must precede selectGlyph, which relies on fontEditor.
        fragment.symbolView.setFontBase(fragment.fontEditor);
        fragment.drawingView.setFontBase(fragment.fontEditor);
        fragment.glyphGrid.setFontBase(fragment.fontEditor);

        // The "fonty" preferences hold the saved brush values under "curBrushSize" and
        // "curBrushAngle".
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);

        // Saved size and angle from "fonty" win; the bar's current value is the fallback.
        float size = prefs.getFloat("curBrushSize", fragment.sizeSeekBar.getBrushSize());
        // Size goes to both the drawing view and the bar, so they agree from the start.
        fragment.drawingView.setBrushSize(size);
        fragment.sizeSeekBar.setBrushSize(size);

        float angle = prefs.getFloat("curBrushAngle", fragment.angleSeekBar.getCalligraphicAngle());
        // The drawing view keeps the full float angle, while the bar below gets the truncated int.
        fragment.drawingView.setAngle(angle);
        // The bar takes an int, so 45.6 becomes 45.
        fragment.angleSeekBar.setCalligraphicAngle((int) angle);

        fragment.selectGlyph(fragment.glyphIndex);

        // Applied after the glyph is selected, so the path lands on that glyph.
        if (fragment.initialPath != null && fragment.initialPath.length() > 0) {
            if (fragment.drawingView != null) {
                // initialPath is given as a simplified path string and only applied when
                // non-empty.
                fragment.drawingView.setSimplifiedPath(fragment.initialPath);
            }
        }

        // saveOnStart is a one-shot flag read only here.
        if (fragment.saveOnStart) {
            ((MainActivity) fragment.getActivity()).saveSketch();
            // Cleared so the save happens only once.
            fragment.saveOnStart = false;
        }

        // Remember that the editor is open and which sketch it edits, by the sketch's path after
        // the save above (a new font or a .ttf gets its sketch file there).
        fragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit().
                putBoolean("EDITOR", true).
                putString("SKETCH", ((MainActivity) fragment.getActivity()).fontPath).apply();
    }
}
