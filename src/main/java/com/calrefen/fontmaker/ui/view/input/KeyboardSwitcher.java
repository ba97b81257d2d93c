/*
 * Builds and caches keyboards for an input method service and shows the one that matches a
 * KeyboardLayout. Letter keyboards live in a static cache shared by every instance, keyed by the
 * first word of the language name plus the user id, so each one is filled with characters only
 * once. The symbol keyboard is cached per user id and refilled on each setInput. applyImeAction
 * then relabels the enter key of whatever keyboard the view shows, to match the editor's IME
 * action.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.util.ArrayMap;
import android.view.inputmethod.EditorInfo;

import com.palabs.fonty.R;

import garteto.model2.KeyboardLayout;

public final class KeyboardSwitcher
{
	/**
	 * Static, so cached keyboards are shared by all KeyboardSwitcher instances.
	 */
	private static ArrayMap<String, Keyboard> keyboardCache = new ArrayMap<>();

	public  FontyKeyboardView keyboardView;
	public  KeyboardLayout currentParams;
	private Context context;

	public Keyboard keyboard;
	public Keyboard symbolKeyboard;

	public KeyboardSwitcher(Context context)
	{
		this.context = context;
		// The context must be an InputMethodService, which supplies the layout inflater.
		this.keyboardView = (FontyKeyboardView) ((InputMethodService) context).getLayoutInflater().inflate(R.layout.input, null);
	}

	private Keyboard createKeyboard(int id) {
		return new RowKeyboard(context, id);
	}

	public void setInput(KeyboardLayout params, int userId) {
		String languageName = params.languageName;
		// Only the text before the first space is kept: "English (US)" with userId 3 gives the
		// cache key "English3".
		int indexOfSpace = languageName.indexOf(' ');
		if (indexOfSpace != -1) {
			languageName = languageName.substring(0, indexOfSpace);
		}
		String key = languageName + userId;
		keyboard = keyboardCache.get(key);
		int xmlResId = params.xmlResource;
		// A cached letter keyboard is reused as it was filled on creation; later letterRows or
		// accents for the same key are not reapplied.
		if (keyboard == null) {
			keyboard = createKeyboard(xmlResId);
			fillKeys(keyboard, languageName, params.letterRows, params.accents);
			keyboardCache.put(key, keyboard);
		}
		symbolKeyboard = keyboardCache.get("symbol" + userId);
		if (symbolKeyboard == null) {
			symbolKeyboard = createKeyboard(R.xml.keyboard_symbol);
		}
		keyboardCache.put("symbol" + userId, symbolKeyboard);
		// Refilled on each call; after the first fill its placeholder codes are already replaced,
		// so this mainly updates the space label to the current language.
		fillKeys(symbolKeyboard, languageName, params.symbolRows, params.accents);
		keyboardView.setKeyboard(keyboard);
		this.currentParams = params;
	}

	/**
	 * Same placeholder filling as in InputKeyboardController, except that keys with accents also
	 * get the popup layout resource.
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
						key.popupResId = R.xml.popup;
					}
				} else if (key.codes[0] == 32) {
					key.label = languageName;
				}
			}
		}
	}

	public static void applyImeAction(FontyKeyboardView keyboardView, Resources resources, int actionId) {
		Keyboard keyboard = keyboardView.getKeyboard();
		Keyboard.Key imeActionKey = null;
		// the last key with the enter code is used
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes != null && key.codes[0] == 10) {
				imeActionKey = key;
			}
		}
		if (imeActionKey != null) {
			// The mask keeps the action bits plus IME_FLAG_NO_ENTER_ACTION, so a set no-enter flag
			// never matches an action case: IME_ACTION_SEARCH with that flag gives 0x40000003,
			// which falls to the default return icon.
			switch (actionId & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
				case EditorInfo.IME_ACTION_GO:
					imeActionKey.iconPreview = null;
					imeActionKey.icon = null;
					imeActionKey.label = "Go";
					break;
				case EditorInfo.IME_ACTION_NEXT:
					imeActionKey.iconPreview = null;
					imeActionKey.icon = null;
					imeActionKey.label = "Next";
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					// The search and default cases set an icon and clear the label, but leave
					// iconPreview as it was.
					imeActionKey.icon = resources.getDrawable(R.drawable.ic_search);
					imeActionKey.label = null;
					break;
				case EditorInfo.IME_ACTION_SEND:
					imeActionKey.iconPreview = null;
					imeActionKey.icon = null;
					imeActionKey.label = "Send";
					break;
				default:
					imeActionKey.icon = resources.getDrawable(R.drawable.ic_keyboard_return_black_24dp);
					imeActionKey.label = null;
					break;
			}
		}
	}

}
