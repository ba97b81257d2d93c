/*
 * Moves between a font's glyphs with the arrows, the strip, the expanded grid and the lens, and
 * checks that each glyph that is left keeps its drawing. Other tests use the more menu to rename
 * the font and reset its glyphs, rebuild the activity from saved state, and feed path data
 * straight to the drawing view. tapCell clicks a strip cell by its adapter position and lets the
 * result settle.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphGrid;
import com.palabs.fonty.R;

import garteto.recent.GlyphAdapter;
import nickrout.lenslauncher.ui.LensView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Moving between glyphs, the more menu, and keeping the work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorGlyphsTest extends AppHarness {

    @Before
    public void openEditor() throws Exception {
        newFont(title, "Ann Lee", "");
    }

    void tapCell(int position) throws Exception {
        RecyclerView strip = editor.glyphGrid.glyphSelection;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only cells the strip is showing can be tapped.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void arrowsStripAndGridMoveBetweenGlyphsSavingTheOneLeft() throws Exception {
        drag(editor.drawingView, 40, 140, 280, 140);
        tap("next_glyph");
        assertEquals(1, editor.glyphIndex);
        assertTrue(glyph().isEmpty());
        drag(editor.drawingView, 40, 250, 280, 250);
        tap("previous_glyph");
        assertEquals(0, editor.glyphIndex);
        assertTrue(covers(glyph(), 160, 140));
        assertFalse(covers(glyph(), 160, 250));
        // the strip's cell shows the glyph drawn there, and a tap on it opens it
        GlyphAdapter cells = editor.glyphGrid.glyphSelection.glyphAdapter;
        // After the move away from it, the strip marks glyph 1 as edited.
        assertEquals(Boolean.TRUE, cells.edited[1]);
        tapCell(1);
        assertEquals(1, editor.glyphIndex);
        assertTrue(covers(glyph(), 160, 250));
        // the drop-down expands the strip into the grid; a cell there opens its glyph and folds the grid
        GlyphGrid grid = editor.glyphGrid;
        View dropDown = find(grid, ImageButton.class);
        dropDown.performClick();
        settle();
        assertTrue(grid.isGrid());
        // In grid mode the same RecyclerView holds the cells, so tapCell reaches position 3, and
        // opening that glyph folds the grid back into a strip.
        tapCell(3);
        assertEquals(3, editor.glyphIndex);
        assertTrue(grid.isLinear());
        // Glyph 1 still has its stroke after the moves through the grid.
        assertTrue(covers(sketch(1), 160, 250));
        // the fast style shows the grid through the lens
        dropDown.performClick();
        settle();
        editor.getView().findViewById(R.id.grid_switch_fast).performClick();
        settle();
        LensView lens = find(grid, LensView.class);
        assertEquals(View.VISIBLE, lens.getVisibility());
        // The lens's top-left point opens glyph 0 and folds the grid.
        tapAt(lens, 5, 5);
        assertEquals(0, editor.glyphIndex);
        assertTrue(grid.isLinear());
        assertTrue(covers(glyph(), 160, 140));
    }

    @Test
    public void moreMenuRenamesTheFontAndResetsItsGlyphs() throws Exception {
        drag(editor.drawingView, 40, 140, 280, 140);
        tap("next_glyph");
        assertTrue(covers(sketch(0), 160, 140));
        look();
        tap(editor.getView().findViewById(R.id.more_btn));
        // Item 0 of the more menu opens the form tagged NEW, which is filled in here with new
        // details.
        editor.moreMenu.performItemClick(0);
        settle();
        View form = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        type(form, R.id.title_edit_text, "Quill");
        type(form, R.id.author_edit_text, "Bo Ek");
        type(form, R.id.contact_edit_text, "bo.org");
        tap(form.findViewById(R.id.ok_button));
        assertTrue(editor.isVisible());
        assertEquals("Quill", editor.fontTitleView.getText().toString());
        assertEquals("Bo Ek", editor.fontEditor.getAuthorName());
        // The contact is stored with a scheme prefix added to what was typed.
        assertEquals("http://bo.org", editor.fontEditor.getContactInfo());
        // reset asks first, then drops the drawn glyphs, the open one's too
        drag(editor.drawingView, 40, 250, 280, 250);
        editor.getView().findViewById(R.id.more_btn).performClick();
        settle();
        // Item 1 asks for a reset, which is confirmed with the alert's positive button.
        editor.moreMenu.performItemClick(1);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(sketch(0).isEmpty());
        GlyphAdapter cells = editor.glyphGrid.glyphSelection.glyphAdapter;
        // The strip's flag is polled with until rather than read once, and the check passes once
        // the flag is anything but TRUE.
        until(() -> cells.edited[0] != Boolean.TRUE);
        // the open glyph is reset on the canvas too: a new stroke and a move on keep only that stroke
        assertTrue(glyph().isEmpty());
        // After the reset, a new stroke and a move on must leave glyph 1 with only that stroke,
        // and none of the y 250 line drawn before the reset.
        drag(editor.drawingView, 40, 140, 280, 140);
        tap("next_glyph");
        assertTrue(covers(sketch(1), 160, 140));
        assertFalse(covers(sketch(1), 160, 250));
    }

    @Test
    public void aRestartAfterTheProcessDiedReopensTheSketchAndGlyphAndLeavingSavesIt() throws Exception {
        drag(editor.drawingView, 40, 140, 280, 140);
        tap("next_glyph");
        drag(editor.drawingView, 40, 250, 280, 250);
        String sketch = activity.fontPath;
        RectF drawn = bounds(glyph());
        // The sketch path is the sketches folder plus the title plus .skf.
        assertEquals(activity.sketchesDir + "/" + title + ".skf", sketch);
        Bundle saved = new Bundle();
        // The state is saved into the bundle before the activity is destroyed, and a new activity
        // is set up from that bundle, as after a process death.
        controller.saveInstanceState(saved).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        activity = controller.get();
        awaitEditor();
        assertEquals(sketch, activity.fontPath);
        assertEquals(1, editor.glyphIndex);
        RectF back = bounds(glyph());
        // Glyph 1 must come back at the same height, with its top and bottom within 1 px of the
        // drawn ones.
        assertEquals(drawn.top, back.top, 1);
        assertEquals(drawn.bottom, back.bottom, 1);
        assertTrue(covers(sketch(0), 160, 140));
        // leaving the editor saves the sketch, which the main list shows on top
        activity.onBackPressed();
        // Once the back stack is down to one entry, the main screen is back.
        until(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        settle();
        MainFragment main = (MainFragment) activity.getFragmentManager().findFragmentByTag("MainFragment");
        // The first font in the main list must be the sketch that was just saved.
        assertEquals(sketch, main.adapter.fonts.elementAt(0).filePath);
    }

    @Test
    public void aDrawingRestoredFromPathDataKeepsItsQuadraticCurves() throws Exception {
        // the editor keeps the open glyph's drawing as path data with Q commands and reopens it from there
        editor.drawingView.setSimplifiedPath("M40,200Q100,80,160,200T280,200L280,300L40,300z");
        // the Q arch tops out at y 140 and the T dip at y 260
        assertTrue(covers(glyph(), 100, 143));
        assertFalse(covers(glyph(), 100, 137));
        assertTrue(covers(glyph(), 220, 263));
        assertFalse(covers(glyph(), 220, 257));
    }
}
