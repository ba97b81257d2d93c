/*
 * Records which keys belong to each layout row while the framework parses the keyboard XML, so
 * FontyKeyboardView can resize a row's keys together.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.ArrayMap;

import com.palabs.fonty.R;

import java.util.ArrayList;

public final class RowKeyboard extends Keyboard {

    /**
     * Keys are added under their parent row, so that row's entry must already exist when its keys
     * are created.
     */
    ArrayMap<Row, ArrayList<Key>> rowKeys;

    public RowKeyboard(Context context, int xmlLayoutResId) {
        // The mode id decides which XML rows the framework keeps for this keyboard.
        super(context, xmlLayoutResId, R.integer.keyboard_with_language);
    }

    @Override
    protected final Row createRowFromXml(Resources res, XmlResourceParser parser) {
        Row row = super.createRowFromXml(res, parser);
        // The framework constructor calls this before this class's field initializers would run,
        // so the map is created lazily here.
        if (rowKeys == null) rowKeys = new ArrayMap<>();
        rowKeys.put(row, new ArrayList<Key>());
        return row;
    }

    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                         XmlResourceParser parser) {

        Key key = super.createKeyFromXml(res, parent, x, y, parser);
        rowKeys.get(parent).add(key);
        return key;
    }
}
