/*
 * Drives the glyph editor's select, copy and paste tools and the shape chooser with simulated
 * touches, then checks the glyph's path, the paste frame and the chooser's views. Each test starts
 * from a new font that openEditor opens in the editor. copyAndPasteAnL is a shared step that
 * leaves the editor in paste mode. frame turns the paste frame's view into the touch coordinates
 * used to drag its handles. Shapes come from the bundled sections, from Recent once a shape has
 * been used, or from the app's own svg folder, whose section is listed last.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calrefen.fontmaker.sp.view.GlyphSetView;
import com.calrefen.fontmaker.sp.view.SpView.OP_MODE;
import com.calrefen.fontmaker.ui.view.svgselection.SvgGridView;
import com.calrefen.fontmaker.ui.view.svgselection.SvgSelectionView;
import com.palabs.fonty.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Selecting, copying and pasting parts of glyphs, shapes and pastes to many glyphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorClipboardTest extends AppHarness {

    @Before
    public void openEditor() throws Exception {
        newFont(title, "Ann Lee", "");
    }

    /** The paste frame's centre and half sizes in the selection view's coordinates (before rotation). */
    float[] frame() {
        // The paste frame is the selection view's first child.
        View f = editor.spView.getChildAt(0);
        // Scales are taken as absolute values so a mirrored frame, which has a negative scale,
        // still gives positive sizes: a 100 px wide view at scale -1.5 has a half width of 75.
        float w = f.getWidth() * Math.abs(f.getScaleX()), h = f.getHeight() * Math.abs(f.getScaleY());
        // The centre is left plus translation plus half the unscaled width. This holds because a
        // view scales about its centre pivot by default, so scaling moves the edges but not the
        // centre.
        return new float[]{f.getLeft() + f.getTranslationX() + f.getWidth() / 2f, f.getTop() + f.getTranslationY() + f.getHeight() / 2f, w / 2, h / 2};
    }

    /** Draws an L, selects and copies it, and pastes it in a frame. */
    void copyAndPasteAnL() throws Exception {
        // The first stroke is a top bar from x 40 to 120 at y 140, and the second is a stem from
        // (40, 140) down to (40, 220), so the shape's stem is on its left.
        drag(editor.drawingView, 40, 140, 120, 140);
        drag(editor.drawingView, 40, 140, 40, 220);
        tapId(R.id.select);
        // The selection drag from (20, 115) to (140, 240) encloses both strokes with a margin.
        drag(editor.spView, 20, 115, 140, 240);
        tap("select_copy");
        tap("select_paste");
    }

    @Test
    public void selectCopyPasteTransformAndCommit() throws Exception {
        copyAndPasteAnL();
        assertEquals(OP_MODE.PASTE, editor.spView.mode);
        RectF l = bounds(editor.spView.getTransformedPath());
        float[] c = frame();
        // A drag that starts at the frame's centre moves the whole frame, so the path's left edge
        // must shift by the same 100 px, within 2.
        drag(editor.spView, c[0], c[1], c[0] + 100, c[1]);
        assertEquals(l.left + 100, bounds(editor.spView.getTransformedPath()).left, 2);
        // the right edge's handle dragged over the left edge mirrors the L
        c = frame();
        // steps is 1 only for this drag and is set back to 8 right after it, so the later drags
        // are made as before.
        steps = 1;
        // The handle moves from the centre plus one half width to the centre minus three half
        // widths. That lands one whole width past the left edge, so the frame keeps its width but
        // turns over.
        drag(editor.spView, c[0] + c[2], c[1], c[0] - 3 * c[2], c[1]);
        steps = 8;
        Path flipped = editor.spView.getTransformedPath();
        RectF r = bounds(flipped);
        // After mirroring, the stem is on the right: a point 5 px in from the bottom-right corner
        // is inked, and the same point at the bottom-left is not.
        assertTrue(covers(flipped, r.right - 5, r.bottom - 5));
        assertFalse(covers(flipped, r.left + 5, r.bottom - 5));
        // the bottom edge's handle drawn down 30 px stretches it
        c = frame();
        drag(editor.spView, c[0], c[1] + c[3], c[0], c[1] + c[3] + 30);
        // Asking for at least 15 px of the 30 px drag allows for slack in how far the handle
        // follows the touch.
        assertTrue(bounds(editor.spView.getTransformedPath()).height() > r.height() + 15);
        // the corner's handle turned a quarter round the centre rotates it
        c = frame();
        // The radius and start angle point at the bottom-right corner, because y grows downward.
        float radius = (float) Math.hypot(c[2], c[3]), start = (float) Math.atan2(c[3], c[2]);
        float[] arc = new float[20];
        // Ten points are placed 10° (π/18) apart, from 0° to 90°, so the touch ends a quarter turn
        // from where it started.
        for (int i = 0; i < 10; i++) {
            arc[2 * i] = c[0] + radius * (float) Math.cos(start + i * Math.PI / 18);
            arc[2 * i + 1] = c[1] + radius * (float) Math.sin(start + i * Math.PI / 18);
        }
        drag(editor.spView, arc);
        assertEquals(90f, editor.spView.getChildAt(0).getRotation(), 1f);
        int[] pasted = inside(editor.spView.getTransformedPath());
        // Before it is committed, the pasted copy exists only in the frame, so a point inside it
        // is not yet in the glyph.
        assertFalse(covers(glyph(), pasted[0], pasted[1]));
        // a touch outside the frame puts it into the glyph
        tapAt(editor.spView, 5, 300);
        assertEquals(OP_MODE.IDLE, editor.spView.mode);
        assertEquals(0, editor.spView.getChildCount());
        assertTrue(covers(glyph(), pasted[0], pasted[1]));
        assertTrue(covers(glyph(), 40, 200));
    }

    @Test
    public void importsAShapeFromItsSectionAndListsItInRecent() throws Exception {
        tap("importsvg");
        // The chooser is a dialog fragment found by its tag, and its decor view holds the sections
        // pager.
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector");
        SvgSelectionView sections = find(chooser.getDialog().getWindow().getDecorView(), SvgSelectionView.class);
        // There are six bundled sections and no Recent page while nothing has been imported yet.
        assertEquals(6, sections.pager.getAdapter().getCount());
        // This is the first grid found in the pager; its first cell is the shape that the Recent
        // list records afterwards.
        SvgGridView animals = find(sections.pager, SvgGridView.class);
        animals.getChildAt(0).performClick();
        settle();
        assertFalse(chooser.isAdded());
        assertEquals(OP_MODE.PASTE, editor.spView.mode);
        tapAt(editor.spView, 5, 300);
        assertFalse(glyph().isEmpty());
        String bird = "file:///android_asset/web/svg/animals/bird.svg";
        assertEquals(java.util.Arrays.asList(bird), SvgSelectionView.getRecentList(activity));
        // the next time the chooser opens, Recent comes first and holds the shape
        tap("importsvg");
        chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector");
        sections = find(chooser.getDialog().getWindow().getDecorView(), SvgSelectionView.class);
        // Recent is added as a seventh page at position 0, and it holds only the one imported
        // shape.
        assertEquals(7, sections.pager.getAdapter().getCount());
        SvgGridView recent = find(sections.pager.getChildAt(0), SvgGridView.class);
        assertEquals(1, recent.getAdapter().getItemCount());
    }

    @Test
    public void theShapeChooserReopensOnTheSectionItWasClosedOn() throws Exception {
        tap("importsvg");
        View content = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector")).getDialog().getWindow().getDecorView();
        // The tab strip is the TabLayout's first child, and its third child is the tab for page 2.
        View third = ((ViewGroup) find(content, TabLayout.class).getChildAt(0)).getChildAt(2);
        assertTrue(third.isShown());
        tap(third);
        assertEquals(2, find(content, SvgSelectionView.class).pager.getCurrentItem());
        // Closing the dialog must remember the current page, so that reopening it lands on page 2
        // again.
        tap(find(content, ImageButton.class));  // the close button
        assertTrue(editor.getView().isShown());
        tap("importsvg");
        content = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector")).getDialog().getWindow().getDecorView();
        assertEquals(2, find(content, SvgSelectionView.class).pager.getCurrentItem());
    }

    @Test
    public void importsAWideShapeFromTheSvgFolderFittedToTheCanvas() throws Exception {
        // the user's own shape in the app's svg folder: 2000 x 100 with no viewBox, a dot in its name
        File svg = new File(Environment.getExternalStorageDirectory(), activity.rootDirName + "/svg/bar.v2.svg");
        // The file is written before the chooser opens, so the folder section can list it.
        FileUtils.write(svg, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"2000\" height=\"100\"><rect width=\"2000\" height=\"100\"/></svg>", "UTF-8");
        tap("importsvg");
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("File Selector");
        View content = chooser.getDialog().getWindow().getDecorView();
        TabLayout tabs = find(content, TabLayout.class);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(tabs.getTabCount() - 1));  // the folder's section comes last
        ViewPager pager = find(content, SvgSelectionView.class).pager;
        // the page the pager turns to
        SvgGridView folder = all(pager, SvgGridView.class, new ArrayList<>()).stream().filter(g -> g.getLeft() == pager.getCurrentItem() * pager.getWidth()).findFirst().get();
        assertTrue(folder.getChildAt(0).isShown());
        tap(folder.getChildAt(0));
        assertFalse(chooser.isAdded());
        // the paste frame holds the whole bar at 1/2.5 of the canvas's width
        assertEquals(OP_MODE.PASTE, editor.spView.mode);
        RectF bar = bounds(editor.spView.getTransformedPath());
        // The bar is fitted to the canvas width divided by 2.5 and keeps its 20:1 ratio: on a 1000
        // px canvas it is 400 px wide and 20 px tall.
        assertEquals(editor.spView.getWidth() / 2.5f, bar.width(), 2);
        assertEquals(bar.width() / 20, bar.height(), 1);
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
        // Applying to the glyphs is polled until the dialog closes, because it is not finished
        // when the click returns.
        until(() -> !dialog.isShowing());
        // the open glyph and the ticked one get the L; the others stay as they were
        assertTrue(covers(glyph(), 40, 200));
        // sketch(2) is the third glyph, whose cell was ticked; sketch(1) was not ticked and stays
        // empty.
        assertTrue(covers(sketch(2), 40, 200));
        assertTrue(sketch(1).isEmpty());
        assertEquals(OP_MODE.IDLE, editor.spView.mode);
    }
}
