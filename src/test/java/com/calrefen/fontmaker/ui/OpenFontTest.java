/*
 * Drives the Open dialog's file chooser over its three roots, then a font's details dialog and the
 * wizard's language and name pages, ending in the editor. The first test puts files into My Fonts
 * beforehand: a copy of a sample font in a subfolder, a .ttf that holds only text, and a .txt
 * file. The second test leaves the app while a sample font loads and checks that its progress
 * dialog is gone on return. opening() finds that dialog by its text.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.palabs.fonty.R;
import garteto.recent.LettersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: Open lists the font folders, shows a font's details, and opens it through the wizard in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenFontTest extends AppHarness {

    @Test
    public void openChoosesAFontShowsItsDetailsAndMakesASketchOfIt() throws Exception {
        // The sample fonts folder sits beside the fonts folder.
        File mine = new File(activity.fontsDir), examples = new File(mine.getParent(), "ExampleFonts");
        FileUtils.copyFile(new File(examples, "DejaVuSansMono-Oblique.ttf"), new File(mine, "sub/Mono.ttf"));
        // The .ttf that holds text triggers the corrupt-file message, and the .txt file is there
        // to be left out of the list.
        FileUtils.write(new File(mine, "broken.ttf"), "no font", "UTF-8");
        FileUtils.write(new File(mine, "notes.txt"), "no font", "UTF-8");

        tap(activity.findViewById(R.id.open_btn));
        AlertDialog chooser = (AlertDialog) main().fileSelector.getDialog();
        View content = chooser.getWindow().getDecorView();
        ListView rows = all(content, ListView.class, new ArrayList<>()).get(0);
        List<ImageButton> buttons = all(content, ImageButton.class, new ArrayList<>());
        // Back and Home are the first two ImageButtons in the dialog, and OK is its positive
        // button.
        View back = buttons.get(0), home = buttons.get(1), ok = chooser.getButton(DialogInterface.BUTTON_POSITIVE);
        // the roots the code lists (the device's font folder need not exist here)
        assertEquals("Device Fonts|Sample Fonts|My Fonts|", texts(rows));

        rows.performItemClick(rows.getChildAt(2), 2, 2);  // My Fonts: folders and .ttf files only
        settle();
        // The list shows the folder first, then the .ttf file, and leaves out notes.txt.
        assertEquals("sub|broken.ttf|", texts(rows));
        rows.getChildAt(1).findViewById(R.id.show_details).performClick();  // not a font
        settle();
        // reduce keeps the last dialog that is showing, which is the one just opened.
        Dialog alert = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).get();
        assertEquals("Font file either is corrupted or not supported|ok|", texts(alert.getWindow().getDecorView()));
        // A file that is not a font opens no details fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("fontInfo"));
        alert.dismiss();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle();
        assertEquals("Mono.ttf|", texts(rows));
        tap(back);
        assertEquals("sub|broken.ttf|", texts(rows));
        rows.performItemClick(rows.getChildAt(1), 1, 1);  // a file chosen, then Home instead
        settle();
        tap(home);
        assertEquals("Device Fonts|Sample Fonts|My Fonts|", texts(rows));
        // away from the app and back: at Home nothing is chosen, so OK stays off
        controller.pause().stop();
        // A file was chosen before Home was tapped, but on return at Home nothing is chosen, so OK
        // must stay off.
        controller.restart().resume();
        settle();
        assertFalse(ok.isEnabled());

        rows.performItemClick(rows.getChildAt(1), 1, 1);  // Sample Fonts
        settle();
        assertEquals("DejaVuSansMono-Oblique.ttf|DejaVuSerifCondensed-Bold.ttf|", texts(rows));
        rows.getChildAt(0).findViewById(R.id.show_details).performClick();
        settle();
        // The details dialog of a font that can be read is a fragment tagged fontInfo.
        Dialog details = ((FontInfoDialog) activity.getFragmentManager().findFragmentByTag("fontInfo")).getDialog();
        RecyclerView sample = details.findViewById(R.id.preview_letters_recycler);
        assertEquals("A", ((TextView) sample.getChildAt(0).findViewById(R.id.letter)).getText().toString());
        assertTrue(texts(details.getWindow().getDecorView()).contains("Font Family|DejaVu Sans Mono|"));
        details.dismiss();
        settle();

        assertFalse(ok.isEnabled());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle();
        tap(ok);
        until(() -> activity.getFragmentManager().findFragmentByTag("NEW") != null);
        settle();
        WizardFragment wizard = (WizardFragment) activity.getFragmentManager().findFragmentByTag("NEW");
        // the letter grid shows the font's letters of the first language, each digit once
        String letters = ((LettersAdapter) ((RecyclerView) wizard.languageSelectView.getChildAt(0)).getAdapter()).text;
        assertEquals(1, letters.chars().filter(c -> c == '7').count());
        // the language page: the search filters the list, each language with its coverage
        all(wizard.languageSelectView, EditText.class, new ArrayList<>()).get(0).setText("gre");
        settle();
        // The language list is the last child of the language page.
        RecyclerView languages = (RecyclerView) wizard.languageSelectView.getChildAt(wizard.languageSelectView.getChildCount() - 1);
        assertEquals(1, languages.getChildCount());
        assertTrue(texts(languages).contains("Greek"));
        // A coverage bar above zero means the font has some of Greek's glyphs.
        assertTrue(((ProgressBar) languages.getChildAt(0).findViewById(R.id.glyphPercentage)).getProgress() > 0);
        tap(languages.getChildAt(0).findViewById(R.id.language));
        tap(wizard.nextButton);

        type(wizard.getView(), R.id.title_edit_text, "Slant");
        type(wizard.getView(), R.id.author_edit_text, "Ann Lee");
        tap(wizard.nextButton);
        awaitEditor();
        assertNull(activity.getFragmentManager().findFragmentByTag("File Selector"));
        assertEquals("Slant", activity.fontEditor.getOutFontName());
        assertEquals("Greek", activity.fontEditor.getLanguageName());
        // The name table keeps the family name of the font that was opened.
        assertTrue(Arrays.asList(activity.fontEditor.getNameTableContent()).contains("DejaVu Sans Mono"));
    }

    @Test
    public void leavingTheAppWhileAFontOpensTakesAwayItsProgressDialog() throws Exception {
        tap(activity.findViewById(R.id.open_btn));
        AlertDialog chooser = (AlertDialog) main().fileSelector.getDialog();
        ListView rows = all(chooser.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);  // Sample Fonts
        settle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        settle();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(opening());
        // the user leaves the app while the font loads, and comes back once it is read
        controller.pause().stop();
        // Polled while the activity is stopped: the path has to point to the font, and the editor
        // has to be ready and not pending.
        until(() -> activity.fontPath.endsWith("Oblique.ttf") && activity.fontEditor.isReady() && !activity.fontEditor.isPending());
        look();
        settle();
        controller.restart().resume();
        settle();
        assertFalse(opening());
        assertTrue(main().getView().isShown());
    }

    /** The progress dialog of a font being opened is showing. */
    private static boolean opening() {
        // A dialog counts when it is showing and the text of its views contains "Opening font".
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains("Opening font"));
    }
}
