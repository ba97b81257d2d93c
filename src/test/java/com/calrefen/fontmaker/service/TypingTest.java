/*
 * Types on the keyboard service shown by LaunchHost into a single-line host field with a Go
 * action, and checks what reaches the field. It covers letters with shift and delete, the editor
 * action, the symbols layout, each language's layout picked from the space key's long-press list,
 * a French accent from a mini keyboard, Enter in a multi-line field, and hiding. press drives each
 * step with real touch events held for a given time, so long presses use the KeyboardView's own
 * timing on Robolectric's looper. The field's text builds up across the whole test, so later
 * asserts depend on earlier steps.
 */
package com.calrefen.fontmaker.service;

import static org.junit.Assert.*;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.calrefen.fontmaker.LaunchHost;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.palabs.fonty.R;

import garteto.model2.KeyboardLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 1: keys pressed on the keyboard reach the host app's field; symbols, accents, languages, hiding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypingTest {

    @Test
    public void keysTypeSwitchLayoutsAndHide() {
        FontyInputService ims = Robolectric.buildService(FontyInputService.class).create().get();
        EditText field = LaunchHost.hostField();
        field.setSingleLine();
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        int[] action = {0};
        // The listener stores the action id and reports it handled only when the id is non-zero.
        field.setOnEditorActionListener((v, id, e) -> (action[0] = id) != 0);
        LaunchHost.showInput(ims, field);
        KeyboardView kv = ims.keyboardView;

        // With -1 as shift and -5 as delete, h and i type as is, the shifted h gives H, the letter
        // after the second shift is taken back out by delete, and space ends it: "hiH ".
        for (int code : new int[]{'h', 'i', -1, 'h', -1, 'j', -5, ' '}) press(kv, code, 0);
        assertEquals("hiH ", field.getText().toString());
        // In a single-line field with IME_ACTION_GO, Enter runs the editor action instead of
        // typing.
        press(kv, '\n', 0);
        assertEquals(EditorInfo.IME_ACTION_GO, action[0]);

        // -2 toggles layouts: the first press shows symbolKeyboard, the second brings back the
        // letters after @ is typed.
        press(kv, -2, 0);
        assertSame(ims.keyboardSwitcher.symbolKeyboard, kv.getKeyboard());
        press(kv, '@', 0);
        press(kv, -2, 0);
        assertSame(ims.keyboardSwitcher.keyboard, kv.getKeyboard());
        assertEquals("hiH @", field.getText().toString());

        // Long press on space: the language list; each language shows its layout.
        for (int i = 0; i < LanguageSamples.getLanguages().size(); i++) {
            // A 1000 ms hold on space opens languagePopup; each pass reopens it and picks the next
            // language by position.
            press(kv, ' ', 1000);
            ListView list = ims.languagePopup.getContentView().findViewById(R.id.language_list);
            assertTrue(ims.languagePopup.isShowing());
            list.performItemClick(null, i, i);
            KeyboardLayout layout = KeyboardLayout.forLanguage(LanguageSamples.getLanguages().get(i).familyName);
            // The first key's code must be the layout's first letter, so the keyboard shown is the
            // chosen language's.
            assertEquals(layout.letterRows.charAt(0), kv.getKeyboard().getKeys().get(0).codes[0]);
            if (layout.languageName.equals("French")) {
                press(kv, 'e', 1000);
                // Holding e on the French layout opens the KeyboardView's mini keyboard, reached
                // through its private mMiniKeyboard field, where é is pressed; only French does
                // this, so the text gains exactly one é.
                press(ReflectionHelpers.getField(kv, "mMiniKeyboard"), 'é', 0);
                assertEquals("hiH @é", field.getText().toString());
            }
        }

        // The user goes on to a multi-line field of the host, where the system starts input: Enter types a newline.
        EditText notes = LaunchHost.hostField();
        EditorInfo multiLine = new EditorInfo();
        ((InputMethodService.InputMethodImpl) ims.onCreateInputMethodInterface()).startInput(notes.onCreateInputConnection(multiLine), multiLine);
        press(kv, '\n', 0);
        assertEquals("\n", notes.getText().toString());

        // The keyboard key hides it.
        press(kv, -3, 0);
        ShadowLooper.idleMainLooper();
        // Idling runs the hide's posted work before the input view is checked.
        assertFalse(ims.isInputViewShown());
    }

    /** Touches the key whose code is code for holdMs. */
    private static void press(KeyboardView kv, int code, int holdMs) {
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long t = SystemClock.uptimeMillis();
                // Touch at the key's centre, then advance the looper holdMs + 10 ms so timers set
                // by the DOWN fire while the finger is still down: 1010 ms for a 1000 ms hold.
                kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2, 0));
                ShadowLooper.idleMainLooper(holdMs + 10, TimeUnit.MILLISECONDS);
                kv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2, 0));
                // After the UP the looper runs up to 1000 ms ahead, so delayed work from the
                // release runs before the next press.
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Only the first matching key is pressed; a code with no key fails the test.
        throw new AssertionError("no key " + code);
    }
}
