/*
 * Drives the editor's preview screen for a font with one hand-drawn glyph. Before each test, a
 * font is made through New and a stroke is drawn on its first glyph. Each test then opens the
 * preview through the editor's button, using preview(). The tests check that the preview generates
 * the font and types in it with the in-app keyboard and a size bar. They also cover sharing the
 * file through a chooser, copying it to a shared folder and opening an editor link, opening
 * keyboard setup, and reporting a font that fails to load. The static helpers compare glyph
 * outlines and press keys by their code with real touch events.
 */
package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrefen.fontmaker.service.KbSettings;
import com.calrefen.fontmaker.ui.view.input.FontyKeyboardView;
import com.palabs.fonty.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9: the editor's preview of a font with a drawn glyph, its keyboard, size bar and buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePreviewTest extends AppHarness {

    /** A new English font "Pen Test" made with New, with a stroke drawn on its first glyph, 'a'. */
    @Before
    public void drawGlyph() throws Exception {
        newFont("Pen Test", "Ann", "");
        View pad = editor.drawingView;
        // The drag runs diagonally from 30% and 40% to 70% and 80% of the pad's width and height,
        // so the stroke stays inside the pad whatever its size.
        drag(pad, pad.getWidth() * 0.3f, pad.getHeight() * 0.4f, pad.getWidth() * 0.7f, pad.getHeight() * 0.8f);
        // The user looks at the editor: a screen opened within a second (real time) of the last is dropped.
        look();
    }

    /** Taps the editor's preview button and waits for the preview screen. */
    SharePreviewFragment preview() throws Exception {
        editor.getView().findViewById(R.id.preview_btn).performClick();
        // Waiting for the fragment to be both found by tag and resumed means its views exist
        // before the caller reads them.
        until(() -> activity.getFragmentManager().findFragmentByTag("Preview") != null
                && activity.getFragmentManager().findFragmentByTag("Preview").isResumed());
        return (SharePreviewFragment) activity.getFragmentManager().findFragmentByTag("Preview");
    }

    @Test
    public void previewGeneratesTheFontAndTypesInItWithTheInAppKeyboard() throws Exception {
        SharePreviewFragment preview = preview();
        File font = new File(activity.fontsDir, "Pen Test.ttf");
        assertEquals(font.getPath(), preview.fontPath);
        // Opening the preview leaves the generated font counted as up to date; the last test uses
        // the branch taken in that state.
        assertTrue(activity.isFontUpToDate());
        EditText text = preview.previewEditText;
        // The editor is hidden, not removed, while the preview is showing.
        assertTrue(editor.isHidden());
        // The field's 'a' is the drawn one, not the template's.
        assertNotEquals(bounds(Typeface.createFromFile(activity.fontPath)), bounds(text.getTypeface()));

        FontyKeyboardView keyboard = (FontyKeyboardView) preview.keyboardContainer.getChildAt(0);
        // Trace: 'a' and 'h' type "ah", shift makes the next letter 'I', and mode change switches
        // layouts so '@' can be found. Mode change switches back, delete removes '@', and space
        // ends the text as "ahI ". press() searches only the keyboard shown at that moment, so the
        // order of the mode changes matters.
        for (int code : new int[]{'a', 'h', Keyboard.KEYCODE_SHIFT, 'i', Keyboard.KEYCODE_MODE_CHANGE, '@',
                Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE, ' '}) press(keyboard, code);
        assertEquals("ahI ", text.getText().toString());
        // Once text is typed, the hint is invisible but keeps its space in the layout.
        assertEquals(View.INVISIBLE, preview.previewHint.getVisibility());
        assertFalse(keyboard.isDefaultTypeface());
        // Pressing the key with code -10 flips isDefaultTypeface from false to true.
        press(keyboard, -10);
        assertTrue(keyboard.isDefaultTypeface());

        ((SeekBar) preview.getView().findViewById(R.id.size_seek_bar)).setProgress(40);
        // Progress 40 shows as "52". The field's text size is 52 sp converted to pixels with the
        // activity's display metrics, compared within 0.01.
        assertEquals("52", preview.sizeTextView.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 52, activity.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
    }

    @Test
    public void shareOffersTheFontFileThroughAChooser() throws Exception {
        SharePreviewFragment preview = preview();
        preview.getView().findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the send intent. That
        // intent's EXTRA_STREAM must be the file Uri of the generated font.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(activity.fontsDir, "Pen Test.ttf")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void useInEditorCopiesTheFontAndOpensTheEditorLink() throws Exception {
        ComponentName app = new ComponentName("com.renlenex.studio", "Editor");
        // An activity is registered that handles VIEW intents with the link's scheme, so the link
        // the preview starts has a target in the shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("renlenex");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        SharePreviewFragment preview = preview();
        // The typed text should come back as the link's text parameter.
        preview.previewEditText.setText("Hi");
        preview.getView().findViewById(R.id.use_in_pa).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "RenleNex/fonts/Pen Test.ttf");
        // The copy must match the generated font byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(activity.fontsDir, "Pen Test.ttf").toPath()), Files.readAllBytes(copy.toPath()));
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        // The space in the font name is percent-encoded in the link as %20.
        assertEquals("renlenex://editor?component=text&font-package-uid=MY_FONTS&font-name=Pen%20Test&text=Hi", link.toString());
    }

    @Test
    public void useInEditorWithoutTheFontsFolderGivesTheMessageAndOpensNothing() throws Exception {
        // a file where the shared folder would go: the folder cannot be made
        Files.write(new File(Environment.getExternalStorageDirectory(), "RenleNex").toPath(), new byte[0]);
        SharePreviewFragment preview = preview();
        tap(preview.getView().findViewById(R.id.use_in_pa));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Target font directory doesn't exist !", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // When the folder cannot be made, no activity is started: only the message dialog appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After OK, the preview is still the screen shown.
        assertTrue(preview.getView().isShown());
    }

    @Test
    public void keyboardButtonOpensTheKeyboardSetUp() throws Exception {
        preview().getView().findViewById(R.id.kb_enable_btn).performClick();
        // Only the class name of the started component is compared.
        assertEquals(KbSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFontThatFailsToLoadGivesTheMessageAndLeavesTheEditorShown() throws Exception {
        // The preview button's branch for a font taken as up to date, here with no file to load.
        editor.openPreview(new File(activity.fontsDir, "Pen Test.ttf").getPath());
        // The failure is reported by a dialog that shows up only after some looper work, so the
        // test polls for it instead of reading it at once.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Generated font file is corrupted", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.getView().isShown());
        // The count of 2 shows that the failed preview added no back stack entry.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());  // the list and the editor
        // Back leaves the editor for the list, as it does without the failed preview.
        activity.onBackPressed();
        settle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("MainFragment").getView().isShown());
    }

    /** The outline bounds of 'a' in typeface. */
    private static RectF bounds(Typeface typeface) {
        // A fixed text size of 100 and an origin at 0,0 make bounds from two typefaces comparable.
        // computeBounds with true asks for exact bounds, not just control points.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(100);
        Path path = new Path();
        paint.getTextPath("a", 0, 1, 0, 0, path);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    /** Touches the key of the shown keyboard whose code is code. */
    private static void press(FontyKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Both events share the same down time and are 10 ms apart, so the view sees one
                // tap at the key's center.
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2, 0));
                // Idling the main looper for 500 ms lets the key handling the view posted run
                // before the next press or assertion.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // The loop returns after the first key whose primary code matches, so reaching here means
        // the shown layout has no key with that code.
        throw new AssertionError("no key " + code);
    }
}
