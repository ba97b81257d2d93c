/*
 * Toggles the selection bit of the glyph cell under a single tap, redraws the view and calls its
 * click listener; assignView must set the view before any tap arrives.
 */
package com.calrefen.fontmaker.sp.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GlyphTapListener extends GestureDetector.SimpleOnGestureListener {

    private GlyphSetView view;

    public static GlyphSetView assignView (GlyphTapListener listener, GlyphSetView view) {
        listener.view = view;
        return view;
    }

    GlyphTapListener () {
    }

    @Override
    public boolean onSingleTapUp (MotionEvent e) {
        boolean processed = false;

        float tapX = e.getX ();
        float tapY = e.getY ();

        int columns = view.columns;
        // E.g. tapY 130, rowHeight 50 and 4 columns put the tap in row 2, which starts at index 8;
        // tapX 70 with cellWidth 30 adds 2, giving 10.
        int rowStart = (((int) (tapY / view.rowHeight)) * columns);
        int i = rowStart + (int) (tapX / view.cellWidth);

        if (i < view.glyphCount && view.isEnabled ()) {
            view.selectedGlyphs.flip (i);
            processed = true;

            view.invalidate ();
            if (view.clickListener != null)
                view.clickListener.onClick (view);
        }
        return processed;
    }
}
