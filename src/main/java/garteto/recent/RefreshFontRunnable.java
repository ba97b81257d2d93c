/*
 * Updates the list on the UI thread after a sketch file was saved, renamed or replaced. It does
 * nothing once the fragment is detached or being removed. Otherwise it drops the old path's row if
 * that file is gone, then re-reads the current file and moves it to the top.
 */
package garteto.recent;

import garteto.model2.FontInfo;

import java.io.File;

final class RefreshFontRunnable implements Runnable {
    private RecentFontsAdapter adapter;
    private String path;
    private String newPath;

    RefreshFontRunnable(RecentFontsAdapter adapter, String path, String newPath) {
        this.adapter = adapter;
        this.path = path;
        this.newPath = newPath;
    }

    @Override
    public final void run() {
        if (!this.adapter.fragment.isDetached() && !this.adapter.fragment.isRemoving()) {
            // Drop the entry of the old file once it no longer exists
            if (this.path != null) {
                // A same-path refresh skips this and is handled below.
                if (!this.path.equals(this.newPath)) {
                    File file = new File(this.path);
                    if (!file.exists()) {
                        int position = this.adapter.findPosition(this.path);
                        if (position != -1) {
                            this.adapter.fonts.remove(position);
                            this.adapter.notifyItemRemoved(position);
                        }
                    }
                }
            }
            // Re-read the current file and put it at the top
            if (new File(this.newPath).exists()) {
                // E.g. renaming A.skf to B.skf removes A's row above and puts B first here.
                int position = this.adapter.findPosition(this.newPath);
                if (position != -1) {
                    this.adapter.fonts.remove(position);
                    this.adapter.notifyItemRemoved(position);
                }
                // If parsing fails the row stays removed, yet clickedPosition is still set to 0.
                FontInfo font = FontInfo.fromSketchFile(this.newPath);
                if (font != null) {
                    this.adapter.addFont(font);
                }
                this.adapter.clickedPosition = 0;
            }
        }
    }
}
