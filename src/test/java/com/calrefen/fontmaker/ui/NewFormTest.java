/*
 * Fills in the New form while a sketch is already saved under one title. It checks the free title
 * offered, the author carried over, the errors for a taken or empty title, and the language popup.
 * It then opens the editor and reads back the new font's name, language, contact and first code
 * point. The saved sketch has to exist first, because the title the form offers depends on it.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.fontmaker.sketch.FontMetadata;
import com.palabs.fonty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: New takes a title, author, contact and language, refuses an empty or taken title, and opens the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewFormTest extends AppHarness {

    @Test
    public void newRefusesEmptyOrTakenTitleAndOpensTheEditorUnderAFreeName() throws Exception {
        newSketch("Fonty", "Ann Lee");

        tap(activity.findViewById(R.id.new_btn));
        NewFragment form = (NewFragment) activity.getFragmentManager().findFragmentByTag("NEW");
        View view = form.getView();
        View ok = view.findViewById(R.id.ok_button);
        // a free name is offered, and the last author
        assertEquals("Fonty 1", ((TextView) view.findViewById(R.id.title_edit_text)).getText().toString());
        assertEquals("Ann Lee", ((TextView) view.findViewById(R.id.author_edit_text)).getText().toString());
        type(view, R.id.title_edit_text, "Fonty");
        assertEquals("Please use another title instead", error(view, R.id.title_edit_text).toString());
        assertFalse(ok.isEnabled());
        type(view, R.id.title_edit_text, "");
        assertEquals("This field is required", error(view, R.id.title_edit_text).toString());
        assertFalse(ok.isEnabled());
        type(view, R.id.title_edit_text, "Fonty 1");
        type(view, R.id.contact_edit_text, "annlee.org");

        tap(view.findViewById(R.id.language_select_area));
        ListView languages = form.languagePopup.getListView();
        int greek = 0;
        while (!((FontMetadata) languages.getAdapter().getItem(greek)).familyName.equals("Greek")) greek++;
        // setSelection scrolls that row into view so it has a child view. The child index is the
        // adapter position minus the first visible position.
        languages.setSelection(greek);
        settle();
        languages.performItemClick(languages.getChildAt(greek - languages.getFirstVisiblePosition()), greek, greek);
        settle();
        assertEquals("Greek", ((TextView) view.findViewById(R.id.language_text_view)).getText().toString());

        look();
        tap(ok);
        awaitEditor();
        // The contact is stored with a scheme prefix added to what was typed.
        assertEquals("Fonty 1", activity.fontEditor.getOutFontName());
        assertEquals("Greek", activity.fontEditor.getLanguageName());
        assertEquals("http://annlee.org", activity.fontEditor.getContactInfo());
        // The font's first code point must lie in the Greek Unicode block.
        assertEquals(Character.UnicodeBlock.GREEK, Character.UnicodeBlock.of(activity.fontEditor.getCodePoint(0)));
    }
}
