/*
 * Turns a single tap on a glyph table into a glyph index and stores it as the shared selection. It
 * saves the page and index to the activity's private preferences, redraws the table and posts the
 * table on the default EventBus.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.greenrobot.eventbus.EventBus;

final class TableTapListener extends GestureDetector.SimpleOnGestureListener {

    private TableView table;
    private int postEvents = 0;

    TableTapListener(TableView table) {
        super();
        this.table = table;
        this.postEvents = 1;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        boolean result = true;
        float x = e.getX();
        float y = e.getY();

        int firstVisibleIndex = table.pageIndex * table.itemsPerPage;
        int columns = table.columns;

        int rowIndex = (int) (y / table.rowHeight);
        // Row-major index counted from the page start. With page 2, 20 items per page, 4 columns,
        // 100-px rows and 80-px cells, a tap at (170, 250) gives row 2, column 2 and index 40 + 8
        // + 2 = 50.
        int index = firstVisibleIndex + rowIndex * columns;

        int columnIndex = (int) (x / table.cellWidth);
        index += columnIndex;

        // Taps past the last glyph return false and leave the selection unchanged.
        if (index < table.glyphCount) {
            table.share.selectedIndex = index;
            table.share.activity.getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .putInt("GV_PID", table.pageIndex)
                    .putInt("GV_GID", index)
                    .apply();
            table.invalidate();
            if (postEvents == 1)
                EventBus.getDefault().post(table);
        } else
            result = false;

        return result;
    }
}
