package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.calrefen.fontmaker.sp.view.GlyphSetView;
import com.calrefen.fontmaker.sp.view.SpView$OP_MODE;
import com.calrefen.fontmaker.ui.view.svgselection.SvgGridView;
import com.calrefen.fontmaker.ui.view.svgselection.SvgSelectionView;
import com.palabs.fonty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Selecting, copying and pasting parts of glyphs, shapes and pastes to many glyphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorClipboardTest extends EditorHarness {

    /** The paste frame's centre and half sizes in the selection view's coordinates (before rotation). */
    float[] frame() {
        View f = editor.spView.getChildAt(0);
        float w = f.getWidth() * Math.abs(f.getScaleX()), h = f.getHeight() * Math.abs(f.getScaleY());
        return new float[]{f.getLeft() + f.getTranslationX() + f.getWidth() / 2f, f.getTop() + f.getTranslationY() + f.getHeight() / 2f, w / 2, h / 2};
    }

    /** Draws an L, selects and copies it, and pastes it in a frame. */
    void copyAndPasteAnL() throws Exception {
        drag(editor.drawingView, 40, 140, 120, 140);
        drag(editor.drawingView, 40, 140, 40, 220);
        tapId(R.id.select);
        drag(editor.spView, 20, 115, 140, 240);
        tap("select_copy");
        tap("select_paste");
    }



    @Test
    public void pastesTheCopiedRegionToTheTickedGlyphs() throws Exception {
        copyAndPasteAnL();
        tap("pasteToGlyphs");
        PasteToManyDialog dialog = (PasteToManyDialog) ShadowDialog.getLatestDialog();
        GlyphSetView cells = find(dialog.getWindow().getDecorView(), GlyphSetView.class);
        // the cells are 48 dp or a little more: the third one of the first row is ticked
        float cell = cells.getWidth() / (float) (cells.getWidth() / 48);
        tapAt(cells, cell * 2.5f, 20);
        dialog.findViewById(R.id.apply_btn).performClick();
        until(() -> !dialog.isShowing());
        // the open glyph and the ticked one get the L; the others stay as they were
        assertTrue(covers(glyph(), 40, 200));
        assertTrue(covers(sketch(2), 40, 200));
        assertTrue(sketch(1).isEmpty());
        assertEquals(SpView$OP_MODE.IDLE, editor.spView.mode);
    }
}
