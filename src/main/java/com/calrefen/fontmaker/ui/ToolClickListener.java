/*
 * Routes toolbar clicks in the glyph editor to the EditorFragment it was built with: each branch
 * reads or changes that fragment's views (drawingView, spView, symbolView, the radios and the
 * select bar) and then records an analytics event. Because it reaches straight into the fragment's
 * fields, it must only receive clicks once those views exist. The two paste actions share one
 * sequence: reset the drawing transform, put spView into PASTE mode with a path, hide the select
 * bar without firing its listener, disable drawing and show the paste selector button. The smooth
 * action edits drawingView's history list and index directly, so it has to keep them consistent
 * itself.
 */
package com.calrefen.fontmaker.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sketch.RecordingPath;
import com.calrefen.fontmaker.filechooser.utils.SvgSelectionNew;
import com.calrefen.fontmaker.sp.view.FDrawingView;
import com.calrefen.fontmaker.sp.view.SpView.OP_MODE;
import garteto.analytics.Analytics;

/**
 * Shared click handler that dispatches on the clicked view's String tag; tags not listed do
 * nothing.
 */
final class ToolClickListener implements View.OnClickListener {
    /**
     * The fragment every branch acts on; set once in the constructor and never replaced.
     */
    private EditorFragment fragment;

    ToolClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Every view using this listener needs a String tag: another tag type throws
        // ClassCastException here, and a null tag makes the switch throw NullPointerException.
        String sTag = (String) v.getTag();
        switch (sTag) {
            case "brush_normal":
                // Pen type 0 is the normal brush; the angle bar is disabled because only the
                // calligraphic branch (type 1) reads its angle.
                fragment.drawingView.setPenType(0);
                fragment.normalBrushRadio.toggle();
                fragment.angleSeekBar.setEnabled(false);
                Analytics.track(Analytics.BRUSH_NORMAL);
                break;
            case "brush_calligraphic":
                // The angle is set before the pen type, so the calligraphic pen starts with the
                // bar's current angle.
                fragment.drawingView.setAngle(fragment.angleSeekBar.getCalligraphicAngle());
                fragment.drawingView.setPenType(1);
                fragment.calligraphicBrushRadio.toggle();
                fragment.angleSeekBar.setEnabled(true);
                Analytics.track(Analytics.BRUSH_CALLIGRAPHIC);
                break;
            case "undo_btn":
                // true steps back (undo), false steps forward (redo).
                fragment.drawingView.stepHistory(true);
                Analytics.track(Analytics.UNDO);
                break;
            case "redo_btn":
                fragment.drawingView.stepHistory(false);
                Analytics.track(Analytics.REDO);
                break;
            case "stroke_fill":
                fragment.drawingView.toggleInvertMode();
                Analytics.track(Analytics.STROKE_FILL);
                break;
            case "hint_visibility": {
                // Flips the hint glyph's visibility, then reads showGlyph back to pick the icon,
                // so the icon always matches the view's state after the flip.
                fragment.symbolView.setShowGlyph(!fragment.symbolView.showGlyph);
                fragment.symbolView.invalidate();
                int resId = fragment.symbolView.showGlyph ?
                        R.drawable.ic_tab_show :
                        R.drawable.ic_tab_hide;
                fragment.hintVisibilityButton.setImageDrawable(
                        fragment.getResources().getDrawable(resId));
                fragment.hintVisibilityButton.invalidate();
                Analytics.track(Analytics.HINT_VISIBILITY);
                break;
            }
            case "select_copy": {
                // Outside SELECT mode the click is ignored and no event is tracked.
                if (fragment.spView.mode == OP_MODE.SELECT) {
                    fragment.spView.postCopyRegion();
                    Analytics.track(Analytics.SELECT_COPY);
                }
                break;
            }
            case "select_paste": {
                // The clipboard is a named path held by the activity, so the fragment's activity
                // must be a MainActivity or this cast throws.
                Path clip = ((MainActivity) fragment.getActivity()).findPath("drawClip");
                // Pasting needs a non-empty "drawClip" path in the activity; otherwise the click
                // does nothing.
                if (clip != null && !clip.isEmpty()) {
                    int color = sTag.endsWith("all") ? Color.rgb(107, 107, 255) : Color.rgb(255, 107, 107);
                    fragment.spView.setPasteAreaBoundaryColor(color);
                    fragment.drawingView.resetTransform();
                    fragment.spView.setMode(OP_MODE.PASTE);
                    fragment.spView.setImage(".clip", ((MainActivity) fragment.getActivity()).findPath("drawClip"));
                    fragment.spView.invalidate();
                    // The select listener is detached while hiding the select bar, so unchecking
                    // it does not clear the new paste or re-enable drawing.
                    fragment.selectToggle.setOnCheckedChangeListener(null);
                    fragment.selectBar.setVisibility(View.GONE);
                    fragment.selectToggle.setChecked(false);

                    fragment.selectToggle.setOnCheckedChangeListener(fragment.selectToggleListener);
                    // Drawing stays off until the paste is placed or cancelled.
                    fragment.drawingView.setEnabled(false);
                    fragment.pasteSelectorButton.setVisibility(View.VISIBLE);
                    fragment.showPasteTooltip(fragment.pasteSelectorButton);
                    Analytics.track(Analytics.SELECT_PASTE);
                }
                break;
            }
            case "importsvg": {
                // The picker opens on the svg folder under the activity's root directory on
                // external storage and is given this fragment's tag.
                SvgSelectionNew svgSelectionNew = SvgSelectionNew.newInstance(
                        Environment.getExternalStorageDirectory() + "/" + ((MainActivity) fragment.getActivity()).rootDirName + "/svg",
                        fragment.getTag());

                svgSelectionNew.show(fragment.getFragmentManager(), "File Selector");

                Analytics.track(Analytics.IMPORT_SVG);
                break;
            }
            case "smooth": {
                FDrawingView drawingView = fragment.drawingView;
                // Smooths only if the path changed since the last smoothing, compared by hash, so
                // repeated taps do not smooth again.
                if (RecordingPath.contourHash(drawingView.glyphPath) != drawingView.smoothHash) {
                    RecordingPath.simplifyContours(drawingView.glyphPath, 5.0F, 3.0F);
                    drawingView.smoothHash = RecordingPath.contourHash(drawingView.glyphPath);
                    // The buffer bitmap still holds the unsmoothed strokes, so it is cleared and
                    // redrawn from the smoothed path, fill first and outline on top.
                    drawingView.bufferCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                    drawingView.bufferCanvas.drawPath(drawingView.glyphPath, drawingView.glyphFillPaint);
                    drawingView.bufferCanvas.drawPath(drawingView.glyphPath, drawingView.outlinePaint);
                    // This works like a new edit and drops redo entries. For example, with size 5
                    // and index 2, the index becomes 3, entries 4 and 3 are removed, and the
                    // smoothed path becomes entry 3.
                    drawingView.historyIndex++;
                    for (int i = drawingView.history.size() - 1; i >= drawingView.historyIndex; i--) {
                        drawingView.history.removeElementAt(i);
                    }
                    // A copy is stored so later edits to glyphPath do not alter this history
                    // entry.
                    drawingView.history.add(new Path(drawingView.glyphPath));
                    drawingView.notifyUndoRedo();
                    drawingView.invalidate();
                }
                // Tools are re-enabled and select mode ended whether or not smoothing happened.
                fragment.drawingView.setEnabled(true);
                fragment.smoothButton.setEnabled(true);
                fragment.brushRadio.setEnabled(true);
                fragment.eraserRadio.setEnabled(true);
                fragment.fillRadio.setEnabled(true);
                fragment.selectToggle.setEnabled(true);
                fragment.importSvgButton.setEnabled(true);
                fragment.updateGlyphNavButtons();
                fragment.restoreRadioCheck();
                fragment.resetSelection();
                Analytics.track(Analytics.SMOOTH);
                break;
            }
            case "select_apply_hint": {
                // A copy of the hint path is offered as a paste; nothing happens when the hint has
                // no path.
                Path path = new Path(fragment.symbolView.glyphPath);

                if (!path.isEmpty()) {
                    fragment.drawingView.resetTransform();
                    fragment.spView.setMode(OP_MODE.PASTE);
                    fragment.spView.setImage(".paste_symbol", path);
                    fragment.spView.invalidate();
                    // Same silent uncheck of the select toggle as in the select_paste branch.
                    fragment.selectToggle.setOnCheckedChangeListener(null);
                    fragment.selectBar.setVisibility(View.GONE);
                    fragment.selectToggle.setChecked(false);
                    fragment.selectToggle.setOnCheckedChangeListener(fragment.selectToggleListener);
                    fragment.drawingView.setEnabled(false);
                    fragment.pasteSelectorButton.setVisibility(View.VISIBLE);
                    fragment.showPasteTooltip(fragment.pasteSelectorButton);
                    Analytics.track(Analytics.SELECT_APPLY_HINT);
                }
                break;
            }
            case "next_glyph": {
                // The arrows are disabled at the ends (updateGlyphNavButtons), which keeps the
                // index in range.
                fragment.changeGlyph(fragment.glyphIndex + 1, fragment.animateGlyphChange);

                Analytics.track(Analytics.NEXT_GLYPH);
                break;
            }
            case "previous_glyph": {
                fragment.changeGlyph(fragment.glyphIndex - 1, fragment.animateGlyphChange);

                Analytics.track(Analytics.PREVIOUS_GLYPH);
                break;
            }
            case "eraser_delete":
                // After clearing, the undo state refresh disables the eraser for the now empty
                // glyph.
                fragment.drawingView.clearDrawing();
                fragment.updateUndoRedo(fragment.drawingView.getUndoState());
                fragment.resetBrushRadio();
                Analytics.track(Analytics.ERASER_DELETE);
                break;
            case "pasteToGlyphs": {
                Analytics.track(Analytics.PASTE_TO_GLYPHS);
                PasteToManyDialog dialog = new PasteToManyDialog(fragment);
                dialog.setCancelable(true);
                dialog.show();
                SharedPreferences prefs = fragment.getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);
                // A missing key counts as 0, so the first use stores 1.
                int counter = prefs.getInt("showPasteTooltipCounter", 0);
                // Each use counts toward the limit of four after which showPasteTooltip stops.
                prefs.edit().putInt("showPasteTooltipCounter", counter + 1).apply();
                break;
            }
        }
    }
}
