/*
 * Drives an on-screen keyboard inside an activity. It inflates a FontyKeyboardView, builds a
 * letter keyboard and a symbol keyboard from XML, and writes each layout's characters into their
 * placeholder keys. showKeyboard fills both keyboards from a KeyboardLayout and shows the letter
 * one. The key listener then toggles shift, the typeface and the letter/symbol pair, and types
 * into whichever EditText has focus in the activity window, replacing its selection. The
 * constructor's context must be an Activity, because both the inflater and the focused view come
 * from it.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.palabs.fonty.R;

import garteto.analytics.Analytics;
import garteto.model2.KeyboardLayout;

public final class InputKeyboardController
{

	Context             context;
	FontyKeyboardView   keyboardView;
	Keyboard            keyboard;
	Keyboard            symbolKeyboard;

	public InputKeyboardController(Context context)
	{
		this.context = context;

		keyboardView = (FontyKeyboardView) ((Activity) context).getLayoutInflater().inflate(R.layout.input, null);
		keyboardView.setOnKeyboardActionListener(actionListener);

		// createKeyboard also records the symbol resource in currentKeyboardId, so the first
		// showKeyboard builds a letter keyboard unless its resource id equals the symbol one.
		symbolKeyboard = createKeyboard(R.xml.keyboard_symbol);
	}

	public FontyKeyboardView showKeyboard(KeyboardLayout layout) {
		int xmlResourceId = layout.xmlResource;
		String languageName = layout.languageName;
		String letterRows = layout.letterRows;
		String symbolRows = layout.symbolRows;
		ArrayMap<String, String> accents = layout.accents;

		// The letter keyboard built before is reused when the same XML resource is requested
		// again, even while the view shows the symbol keyboard. After the first fill its letter
		// keys no longer have code 0, so refilling changes only the space key label.
		if (currentKeyboardId != xmlResourceId) {
			keyboard = createKeyboard(xmlResourceId);
		}

		fillKeys(keyboard, languageName, letterRows, accents);
		// All layouts share one symbol keyboard, so it is refilled on every call and its space key
		// takes the new language name.
		fillKeys(symbolKeyboard, languageName, symbolRows, accents);

		// Apply the selected keyboard to the input view.
		keyboardView.setKeyboard(keyboard);
		keyboardView.set_F1_Enabled(true);

		return keyboardView;
	}

	public void setTypeface(Typeface typeface) {
		keyboardView.setUserTypeface(typeface);
	}

	public void setEditedCharacters(String editedCharacters) {
		if (editedCharacters != null) {
			keyboardView.setEditedCharacters(editedCharacters);
		}
	}

	/**
	 * Resource id of the last keyboard built by createKeyboard, or -1 before any; showKeyboard
	 * compares against it to decide whether to rebuild.
	 */
	private int currentKeyboardId = -1;

	private Keyboard createKeyboard(int id) {
		currentKeyboardId = id;
		return new Keyboard(context, id, R.integer.keyboard_no_language);
	}

	/**
	 * Walks the keys in XML order and gives each placeholder key (code 0) the next character of
	 * its row text. A change of key.y among placeholders moves on to the next line of letterRows,
	 * so lines map only to rows that contain placeholders. For letterRows "qw\nas", with two
	 * placeholders at y=0 and two at y=50, the keys become q, w, a, s. Each line must have at
	 * least as many characters as its row has placeholders, otherwise charAt throws.
	 */
	private static void fillKeys(Keyboard keyboard, String languageName, String letterRows, ArrayMap<String, String> accents) {
		if (keyboard != null) {
			String[] rows = letterRows.split("\n");
			int rowIndex = -1;
			int y = -1;
			int xIndex = 0;
			for (Keyboard.Key key : keyboard.getKeys()) {
				if (key.codes[0] == 0) {
					if (y != key.y) {
						y = key.y;
						rowIndex++;
						xIndex = 0;
					} else {
						xIndex++;
					}
					char c = rows[rowIndex].charAt(xIndex);
					key.codes[0] = c;
					key.label = Character.toString(c);
					if (accents.containsKey(key.label)) {
						key.popupCharacters = accents.get(key.label);
					}
				} else if (key.codes[0] == 32) {
					// The space key (code 32) shows the language name instead of a character.
					key.label = languageName;
				}
			}
		}
	}

	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Typing goes to whatever view has focus in the activity window, and only an EditText
			// there enables the text keys below.
			Window window = ((Activity) context).getWindow();
			View view = window.getCurrentFocus();
			Editable editable = null;
			int start = 0, end = 0;
			boolean editTextFound = false;
			if (view != null && view instanceof EditText) {
				EditText editText = (EditText)view;
				editable = editText.getText();
				start = editText.getSelectionStart();
				end = editText.getSelectionEnd();
				editTextFound = true;
			}

			if (primaryCode == -10001 || primaryCode == -101) {
				// these keys have no action here
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				keyboardView.toggleShift();
			} else if (primaryCode == -10) {
				keyboardView.toggleTypeface();
				Analytics.logEvent(Analytics.KEYBOARD_EVENT);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// Swaps between the two keyboards and records which one is showing through
				// setSymbolFlag.
				if (keyboardView.getKeyboard().equals(symbolKeyboard)) {
					keyboardView.setSymbolFlag(false);
					keyboardView.setKeyboard(keyboard);
				} else {
					keyboardView.setSymbolFlag(true);
					keyboardView.setKeyboard(symbolKeyboard);
				}
				keyboardView.set_F1_Enabled(true);
			} else if (!editTextFound) {
				// do nothing
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null) {
					// A non-empty selection is deleted whole; otherwise the one character before
					// the cursor is removed, and nothing happens at position 0.
					if (start != end) {
						editable.delete(start, end);
					} else if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == ' ') {
				editable.replace(start, end, " ");
			} else if (primaryCode == '\n') {
				editable.replace(start, end, "\n");
			} else {
				// Shift only upper-cases the inserted character; when start == end, replace
				// inserts at the cursor.
				if (keyboardView.isShifted()) {
					String s = Character.toString(Character.toUpperCase((char) primaryCode));
					editable.replace(start, end, s);
				} else {
					String s = Character.toString((char) primaryCode);
					editable.replace(start, end, s);
				}
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeUp() {
		}

		@Override
		public void onPress(int i) {

		}

		@Override
		public void onRelease(int i) {

		}
	};
}
