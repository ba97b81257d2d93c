/*
 * Appends one parsed font to the end of the adapter's list on the UI thread, then notifies the
 * insertion at the old size, which is the new item's index (e.g. 3 fonts give index 3).
 */
package garteto.recent;

import garteto.model2.FontInfo;

final class AddFontRunnable implements Runnable {
    private FontInfo font;
    private RecentFontsAdapter adapter;

    AddFontRunnable(RecentFontsAdapter adapter, FontInfo font) {
        this.adapter = adapter;
        this.font = font;
    }

    @Override
    public final void run() {
        int size = this.adapter.fonts.size();
        this.adapter.fonts.add(this.font);
        this.adapter.notifyItemInserted(size);
    }
}
