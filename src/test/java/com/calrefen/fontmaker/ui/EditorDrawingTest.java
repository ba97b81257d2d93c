/*
 * Draws strokes on the glyph canvas with simulated drags and checks the glyph path and the drawn
 * pixels for the pens, eraser, fill, undo, hint and smoothing tools. Each test opens a new font
 * first. turn drives the ring-shaped size and angle bars by tracing an arc. brushBar taps the
 * brush button until the bar has the wanted visibility. pixel draws a view into a bitmap to read
 * one colour. The pen test also relies on the brush size and angle being kept when the editor is
 * left and another font is opened.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;

import com.palabs.fonty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawing on the glyph canvas and the tools that change the drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDrawingTest extends AppHarness {

    @Before
    public void openEditor() throws Exception {
        newFont(title, "Ann Lee", "");
    }

    /** Turns the seek bar's knob along its ring from one angle to another (degrees clockwise from the top). */
    void turn(View bar, int from, int to) throws Exception {
        // There is one touch point every 10°, and at least one step: turning from 0 to 180 makes
        // 18 steps and 19 points.
        int steps = Math.max(1, Math.abs(to - from) / 10);
        float[] points = new float[2 * (steps + 1)];
        // Half the width is used as the ring's centre for both x and y, and the knob is followed
        // at 60% of that radius.
        float c = bar.getWidth() / 2f, r = c * 0.6f;
        for (int i = 0; i <= steps; i++) {
            double a = Math.toRadians(from + (to - from) * i / (double) steps);
            // Angles go clockwise from the top: 0° gives (c, c − r) and 90° gives (c + r, c).
            points[2 * i] = c + r * (float) Math.sin(a);
            points[2 * i + 1] = c - r * (float) Math.cos(a);
        }
        drag(bar, points);
    }

    /** The brush button shows or hides the brush bar: tapped until the bar is as wanted. */
    void brushBar(boolean shown) throws Exception {
        // The button toggles the bar, so up to three taps are tried until the bar matches; the
        // assert fails if it never does.
        for (int i = 0; i < 3 && (editor.brushBar.getVisibility() == View.VISIBLE) != shown; i++) tapId(R.id.brush);
        assertEquals(shown, editor.brushBar.getVisibility() == View.VISIBLE);
    }

    /** The colour the canvas shows at (x, y). */
    int pixel(View view, int x, int y) {
        // The view is drawn into a fresh bitmap, so the colour is only what the view draws itself,
        // not what lies behind it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void drawsWithBothPensAtTheBarsSizesAndKeepsThemForNextTime() throws Exception {
        View canvas = editor.drawingView;
        brushBar(true);
        // Half a turn of the size bar sets a 24 px brush.
        turn(editor.sizeSeekBar, 0, 180);
        assertEquals("24px", editor.brushSizeText.getText().toString());
        brushBar(false);
        drag(canvas, 40, 130, 280, 130);
        // the normal pen's round stroke is 24 px wide
        assertTrue(covers(glyph(), 160, 141));
        assertFalse(covers(glyph(), 160, 145));

        brushBar(true);
        tap("brush_calligraphic");
        turn(editor.angleSeekBar, 45, 0);
        assertEquals("0°", editor.brushAngleText.getText().toString());
        brushBar(false);
        drag(canvas, 40, 200, 280, 200);
        // the calligraphic nib lies flat at 0°: 24 px wide along the stroke, 6 px across it
        assertTrue(covers(glyph(), 160, 202));
        assertFalse(covers(glyph(), 160, 206));

        // leaving the editor and starting another font opens it with that size and angle
        activity.onBackPressed();
        settle();
        newFont(title + " Nib", "Ann Lee", "");
        // The second font's editor must read back 24 and 0°, both on the bars and in the drawing
        // view.
        assertEquals(24f, editor.sizeSeekBar.getBrushSize(), 0f);
        assertEquals("24px", editor.brushSizeText.getText().toString());
        assertEquals(0, editor.angleSeekBar.getCalligraphicAngle());
        assertEquals(0f, editor.drawingView.angle, 0f);
    }

    @Test
    public void erasesWhatTheEraserPassesOverAndEraseAllClearsTheGlyph() throws Exception {
        drag(editor.drawingView, 40, 150, 280, 150);
        tapId(R.id.eraser);
        // Makes sure the brush bar is hidden before the drag, whatever state the eraser button
        // left it in.
        brushBar(false);
        // The eraser runs down x 160 across the line at y 150, so the line is cut there while x 60
        // keeps its ink.
        drag(editor.drawingView, 160, 135, 160, 300);
        assertTrue(covers(glyph(), 60, 150));
        assertFalse(covers(glyph(), 160, 150));
        tap("eraser_delete");
        assertTrue(glyph().isEmpty());
    }

    @Test
    public void fillFillsTheTappedContour() throws Exception {
        // The five points close a rectangle outline from (60, 120) to (260, 300), whose middle
        // (160, 210) stays empty until the fill tap.
        drag(editor.drawingView, 60, 120, 260, 120, 260, 300, 60, 300, 60, 120);
        assertFalse(covers(glyph(), 160, 210));
        tapId(R.id.fill);
        tapAt(editor.drawingView, 160, 210);
        assertTrue(covers(glyph(), 160, 210));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokes() throws Exception {
        drag(editor.drawingView, 40, 130, 280, 130);
        drag(editor.drawingView, 40, 250, 280, 250);
        tap("undo_btn");
        assertTrue(covers(glyph(), 160, 130));
        assertFalse(covers(glyph(), 160, 250));
        tap("undo_btn");
        assertTrue(glyph().isEmpty());
        tap("redo_btn");
        tap("redo_btn");
        assertTrue(covers(glyph(), 160, 250));
        // a glyph opened again starts at its first step, where there is no undo, with the drawing on the canvas
        tap("next_glyph");
        tap("previous_glyph");
        // A reopened glyph is loaded as a new first step with historyIndex 0, so undo is off, yet
        // the drawing is still shown in black.
        assertEquals(0, editor.drawingView.historyIndex);
        assertFalse(editor.getView().findViewWithTag("undo_btn").isEnabled());
        assertTrue(covers(glyph(), 160, 250));
        assertEquals(Color.BLACK, pixel(editor.drawingView, 160, 250));
    }

    @Test
    public void invertHintAndApplyHint() throws Exception {
        drag(editor.drawingView, 40, 130, 280, 130);
        // One pixel below the top of the stroke's bounds lies on the stroke's outline.
        int edge = (int) bounds(glyph()).top + 1;
        // shown filled, then inverted to its outline only
        assertEquals(Color.BLACK, pixel(editor.drawingView, 160, 130));
        tap("stroke_fill");
        // In outline mode, the middle of the stroke is transparent while the edge row stays almost
        // opaque, with alpha over 200.
        assertEquals(0, Color.alpha(pixel(editor.drawingView, 160, 130)));
        assertTrue(Color.alpha(pixel(editor.drawingView, 160, edge)) > 200);

        // the hint is the font's own glyph behind the canvas
        Path hint = new Path(editor.symbolView.glyphPath);
        int[] in = inside(hint);
        int shown = pixel(editor.symbolView, in[0], in[1]);
        tap("hint_visibility");
        assertNotEquals(shown, pixel(editor.symbolView, in[0], in[1]));
        tap("hint_visibility");
        assertEquals(shown, pixel(editor.symbolView, in[0], in[1]));

        // apply hint offers it as a paste; a touch outside the frame puts it into the glyph
        tapId(R.id.select);
        tap("select_apply_hint");
        assertEquals(1, editor.spView.getChildCount());
        tapAt(editor.spView, 5, 300);
        assertEquals(0, editor.spView.getChildCount());
        assertTrue(covers(glyph(), in[0], in[1]));
    }

    @Test
    public void smoothFitsCurvesToTheOutline() throws Exception {
        // A diagonal drag leaves a stepped outline, and smoothing must cut its closed length by
        // more than 10%.
        drag(editor.drawingView, 40, 120, 280, 300);
        PathMeasure before = new PathMeasure(glyph(), true);
        float stepped = before.getLength();
        tap("smooth");
        float smooth = new PathMeasure(glyph(), true).getLength();
        assertTrue(smooth < stepped * 0.9f);
    }
}
