/*
 * Runs the glyph switch described by a PropertyChangeEvent, choosing between changeGlyph and
 * selectGlyph by the event's source.
 */
package com.calrefen.fontmaker.ui;

import java.beans.PropertyChangeEvent;

import nickrout.lenslauncher.ui.LensView;

/**
 * Glyph change posted by onChange; the event's new value must be an Integer index.
 */
final class GlyphChangeRunnable implements Runnable {
    private EditorFragment fragment;

    private PropertyChangeEvent evt;

    GlyphChangeRunnable(EditorFragment f, PropertyChangeEvent e) {
        fragment = f;
        evt = e;
    }

    @Override
    public void run() {
        // A change from a LensView selects directly, without the zoom animation.
        if (!(evt.getSource() instanceof LensView)) {
            // Unboxing throws if the new value is null or not an Integer.
            int newGlyphIndex = (int) evt.getNewValue();

            // Whether the switch animates is read from animateGlyphChange when this runs, not when
            // it was posted.
            fragment.changeGlyph(newGlyphIndex, fragment.animateGlyphChange);
        } else {
            fragment.selectGlyph((int) evt.getNewValue());
        }
    }
}
