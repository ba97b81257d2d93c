/*
 * Tests the main screen card's overflow menu on a sketch made before each test: item 0 opens the
 * settings form, item 1 duplicates, and item 2 deletes after a confirm dialog. The menu helper
 * taps the card's more button, finds the ListView in the latest popup window and clicks the item
 * by position. The checks read the cards, the sketch folder and the file headers through
 * FontEditorJS.readSketchHeader.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.palabs.fonty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3 and 4: the card menu's settings, duplicate and delete, on a sketch the user made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMenuTest extends AppHarness {

    @Before
    public void makeSketch() throws Exception {
        newSketch("Pen", "Ann Lee");
    }

    /** Taps the card's menu button and the menu's item. */
    void menu(int card, int item) throws Exception {
        // look lets the real second pass that the main screen needs before it opens another
        // screen.
        look();
        tap(card(card).findViewById(R.id.more));
        ListView items = all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<>()).get(0);
        // performItemClick fires the list's item-click listener with the child view at that
        // position.
        items.performItemClick(items.getChildAt(item), item, item);
        settle();
    }

    @Test
    public void settingsRenameTheSketchAndSaveAuthorAndContact() throws Exception {
        menu(0, 0);
        View form = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        View ok = form.findViewById(R.id.ok_button);
        type(form, R.id.title_edit_text, "9 Pen");
        // The error appears as soon as the text is set, before any tap on OK.
        assertEquals("Title must start with a letter", error(form, R.id.title_edit_text).toString());
        assertFalse(ok.isEnabled());
        type(form, R.id.title_edit_text, "Ink");
        type(form, R.id.author_edit_text, "Bo Chen");
        type(form, R.id.contact_edit_text, "bochen.com");
        tap(ok);

        // After OK the form is gone, and only the main screen's back-stack entry remains.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("Ink"), cards());
        // Renaming moves the file: only Ink.skf is left in the folder, with no Pen.skf.
        assertEquals(Arrays.asList("Ink.skf"), Arrays.asList(new File(activity.sketchesDir).list()));
        Hashtable<String, Object> header = FontEditorJS.readSketchHeader(activity.sketchesDir + "/Ink.skf");
        assertEquals("Bo Chen", header.get("author"));
        assertEquals("http://bochen.com", header.get("Contact"));
    }

    @Test
    public void duplicatePutsACopyUnderTheNextFreeNameBelowTheCard() throws Exception {
        menu(0, 1);
        // The copy takes the next free name, Pen 1, and its card sits directly after the original.
        // Its header Name matches the file name.
        assertEquals(Arrays.asList("Pen", "Pen 1"), cards());
        assertEquals("Pen 1", FontEditorJS.readSketchHeader(activity.sketchesDir + "/Pen 1.skf").get("Name"));
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndCardAndCancelKeepsThem() throws Exception {
        File sketch = new File(activity.sketchesDir, "Pen.skf");
        menu(0, 2);
        // The negative button cancels, so both the file and the card stay.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(sketch.exists());
        assertEquals(Arrays.asList("Pen"), cards());

        menu(0, 2);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(sketch.exists());
        assertEquals(Collections.emptyList(), cards());
        // With no sketches left, the empty-list view shows again.
        assertEquals(View.VISIBLE, main().noSketchesView.getVisibility());
    }
}
