/*
 * Starts MainActivity under Robolectric in two cases. On writable shared storage, it checks the
 * app's folder tree, the example fonts copied out of the assets and the empty main screen. On
 * storage where no folder can be made, it checks that an error dialog replaces the main fragment
 * and that its OK closes the activity. Each test grants the write permission before building the
 * activity, then idles the main looper so that work posted during setup runs before the checks.
 */
package com.calrefen.fontmaker.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startMakesTheAppFoldersAndShowsTheEmptyMainScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The sketch list loads in an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper, so the folder and fragment work is done
        // before anything is asserted.
        ShadowLooper.idleMainLooper();

        File root = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_rt_dir));
        // Every folder sits under the root named by the app_rt_dir string, and each must exist as
        // a directory rather than a file.
        for (String dir : new String[]{"sketchs", "fonts", "ExampleFonts", "svg", ".session"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        String[] examples = new File(root, "ExampleFonts").list();
        // File.list returns names in no set order, so they are sorted before being compared one
        // for one with the names listed under web/examplefonts.
        Arrays.sort(examples);
        assertEquals(Arrays.asList(activity.getAssets().list("web/examplefonts")), Arrays.asList(examples));
        assertEquals(new File(root, "sketchs").getPath(), activity.sketchesDir);

        assertNotNull(activity.getFragmentManager().findFragmentByTag("MainFragment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sketches).getVisibility());
    }

    @Test
    public void storageWhereTheAppFolderCannotBeMadeShowsTheErrorAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shared storage that cannot be written to: its path lies under a plain file.
        File file = File.createTempFile("storage", null);
        file.deleteOnExit();
        // The storage root is made a child of a regular file, so no directory under it can ever be
        // created.
        ShadowEnvironment.setExternalStorageDirectory(new File(file, "emulated").toPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App failed creating necessary directories",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // When the folders fail, the main screen is never added.
        assertNull(activity.getFragmentManager().findFragmentByTag("MainFragment"));
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isShown());
        // Clicking OK and idling the looper lets the dialog's button handler run, and that handler
        // must finish the activity.
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
