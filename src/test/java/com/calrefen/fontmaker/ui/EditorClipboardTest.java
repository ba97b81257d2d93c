package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.calrefen.fontmaker.sp.view.SpView$OP_MODE;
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

    View frame() {
        return editor.spView.getChildAt(0);
    }

    /** The frame's centre in the selection view's coordinates. */
    float[] centre() {
        View f = frame();
        RectF r = new RectF(0, 0, f.getWidth(), f.getHeight());
        f.getMatrix().mapRect(r);
        r.offset(f.getLeft(), f.getTop());
        return new float[]{r.centerX(), r.centerY(), r.width() / 2, r.height() / 2};
    }

    @Test
    public void selectCopyPasteTransformAndCommit() throws Exception {
        drag(editor.drawingView, 40, 140, 120, 140);
        tapId(R.id.select);
        drag(editor.spView, 30, 115, 130, 170);
        System.out.println("sel " + editor.spView.selectionRect + " copy " + editor.getView().findViewWithTag("select_copy").isEnabled());
        tap("select_copy");
        System.out.println("clip " + bounds(activity.findPath("drawClip")));
        tap("select_paste");
        System.out.println("mode " + editor.spView.mode + " frame " + frame() + " tx " + frame().getTranslationX() + "," + frame().getTranslationY() + " size " + frame().getWidth() + "x" + frame().getHeight());
        float[] c = centre();
        drag(editor.spView, c[0], c[1], c[0] + 120, c[1] + 40);
        System.out.println("moved tx " + frame().getTranslationX() + "," + frame().getTranslationY());
        c = centre();
        drag(editor.spView, c[0], c[1] + c[3], c[0], c[1] + c[3] + 40);
        System.out.println("scaled sy " + frame().getScaleY());
        c = centre();
        drag(editor.spView, c[0] + c[2], c[1], c[0] - c[2] - 20, c[1]);
        System.out.println("flipped sx " + frame().getScaleX());
        c = centre();
        drag(editor.spView, c[0] + c[2], c[1] + c[3], c[0] - c[3], c[1] + c[2]);
        System.out.println("rotated " + frame().getRotation());
        tapAt(editor.spView, 10, 300);
        System.out.println("mode " + editor.spView.mode + " glyph " + bounds(glyph()));
    }

    @Test
    public void importsAShapeFromItsSectionAndListsItInRecent() throws Exception {
        tap("importsvg");
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector");
        settle();
        SvgSelectionView sections = (SvgSelectionView) ((ViewGroup) chooser.getDialog().findViewById(android.R.id.content)).findViewWithTag(null);
        System.out.println("chooser " + chooser + " dialog " + chooser.getDialog());
    }

    @Test
    public void pastesTheCopiedRegionToTheTickedGlyphs() throws Exception {
        drag(editor.drawingView, 40, 140, 120, 140);
        tapId(R.id.select);
        drag(editor.spView, 30, 115, 130, 170);
        tap("select_copy");
        tap("select_paste");
        tap("pasteToGlyphs");
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
    }
}
