/*
 * Checks through the harness that sketches the editor saved show on the main screen as cards,
 * newest first, with a title and a bitmap preview. It also checks that the list is read again from
 * the sketches folder on the next start, and that it empties when that folder is deleted while the
 * app is stopped. A second test checks that Back closes the new-sketch form, then the editor, then
 * the app. Both tests read the list through cards(), so the order asserted is the order the
 * adapter shows.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.palabs.fonty.R;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 1 and 8: the recent sketches list, and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentSketchesTest extends AppHarness {

    @Test
    public void listsSketchesNewestFirstWithTitleAndPreview() throws Exception {
        // Before any sketch exists, the empty-list view is shown and there are no cards.
        assertEquals(View.VISIBLE, main().noSketchesView.getVisibility());
        assertTrue(cards().isEmpty());

        // Both sketches are made the same way and "Newer" is saved last, so it must come first in
        // both list checks.
        newSketch("Older", "Ann Lee");
        newSketch("Newer", "Ann Lee");
        // each sketch the editor saved is on top when the user is back
        assertEquals(Arrays.asList("Newer", "Older"), cards());
        // The saved file is named after the title with ".skf" added, in the activity's sketches
        // folder.
        assertTrue(new File(activity.sketchesDir, "Newer.skf").exists());
        assertTrue(main().noSketchesView.getVisibility() != View.VISIBLE);
        ImageView preview = card(0).findViewById(R.id.preview_image);
        // The cast requires the preview's drawable to be a BitmapDrawable, so any other drawable
        // fails here with a ClassCastException.
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        // the next start reads the folder: newest first
        restart();
        assertEquals(Arrays.asList("Newer", "Older"), cards());

        // the folder removed while the app is away (a file manager): back in it, the list is empty
        controller.pause().stop();
        FileUtils.deleteDirectory(new File(activity.sketchesDir));
        controller.restart().resume();
        // cards() is read only once the adapter's loading flag clears, so the list from before the
        // delete is not mistaken for the result.
        until(() -> !main().adapter.loading);
        assertTrue(cards().isEmpty());
        assertEquals(View.VISIBLE, main().noSketchesView.getVisibility());
    }

    @Test
    public void backLeavesFormsAndEditorForTheMainScreenThenTheApp() throws Exception {
        tap(activity.findViewById(R.id.new_btn));
        NewFragment form = (NewFragment) activity.getFragmentManager().findFragmentByTag("NEW");
        // Back is sent to the form's dialog itself, and settle() lets the fragment's removal run
        // before the tag lookup.
        form.getDialog().onBackPressed();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("NEW"));

        tap(activity.findViewById(R.id.new_btn));
        View view = activity.getFragmentManager().findFragmentByTag("NEW").getView();
        type(view, R.id.author_edit_text, "Ann Lee");
        // look() waits before OK, so the editor screen that OK opens is not dropped for coming too
        // soon after the form.
        look();
        tap(view.findViewById(R.id.ok_button));
        awaitEditor();
        // While the editor is open, the main screen is hidden rather than removed, which is why
        // Back can show it again.
        assertTrue(main().isHidden());
        activity.onBackPressed();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("Editor"));
        assertTrue(main().isVisible());
        // No title was typed in the form, and the one card the saved sketch adds reads "Fonty".
        assertEquals(Arrays.asList("Fonty"), cards());

        // With only the main screen left, a second Back finishes the activity.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }
}
