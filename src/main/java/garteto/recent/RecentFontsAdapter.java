/*
 * Backs the recent-fonts RecyclerView with a Vector of parsed sketches and binds each row's title,
 * cropped preview bitmap and click listeners. The listeners and tasks in this package share its
 * public state. fonts is edited through them, and actionsEnabled lets only one row action run at a
 * time. clickedPosition records the row last acted on, and loading is set while LoadFontsTask
 * runs. Fonts can be added at the top, refreshed after a file change, or loaded from a folder.
 */
package garteto.recent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.ui.MainFragment;
import garteto.model2.FontInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public final class RecentFontsAdapter extends RecyclerView.Adapter {
    /**
     * Starts at -1; set by the edit and settings actions, and to 0 by RefreshFontRunnable.
     */
    public volatile int clickedPosition;
    public MainFragment fragment;
    public Vector<FontInfo> fonts;
    public String folderPath;
    /**
     * Widest preview in pixels, taken in onCreateViewHolder as the parent width less 16 dp.
     */
    private int thumbWidth;
    public volatile boolean loading;
    /**
     * Cleared when a row action starts and set again when it ends, so taps in between are ignored.
     */
    volatile boolean actionsEnabled;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FontItemViewHolder holder = (FontItemViewHolder) viewHolder;
        FontInfo font = fonts.get(holder.getAdapterPosition());
        holder.titleView.setText(font.name);
        Typeface typeface = Typeface.MONOSPACE;
        Bitmap bitmap = null;
        try {
            // Any failure keeps what was reached: a null decode ends with no image, a failed crop
            // with the uncropped bitmap.
            bitmap = BitmapFactory.decodeByteArray(font.imageBytes, 0, font.imageBytes.length);
            // The preview is cropped to the width of the list item
            int width = this.thumbWidth;
            // E.g. with thumbWidth 1000, a 1500 px image is cut to its left 1000 px and an 800 px
            // one keeps 800; a width of 0 or less makes createBitmap throw.
            if (bitmap.getWidth() <= width) {
                width = bitmap.getWidth();
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
        } catch (Exception unused) {
        }
        holder.previewImage.setImageBitmap(bitmap);
        // New listeners are made on each bind and capture this row's font.
        holder.moreButton.setOnClickListener(new ItemMenuClickListener(this, holder, font));
        PreviewClickListener previewClickListener = new PreviewClickListener(this, holder, font);
        holder.previewButton.setOnClickListener(previewClickListener);
        EditClickListener editClickListener = new EditClickListener(this, holder, font);
        holder.editButton.setOnClickListener(editClickListener);
        holder.itemCard.setOnClickListener(editClickListener);
        // Preview and share use one listener, which tells them apart by the clicked view.
        holder.shareButton.setOnClickListener(previewClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_preview_recycler_item, parent, false);
        this.thumbWidth = parent.getWidth() - DensityUtils.dpToPxX(16.0f);
        return new FontItemViewHolder(view);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        FontItemViewHolder holder = (FontItemViewHolder) viewHolder;
        super.onViewRecycled(holder);
        // Clearing the image and listeners keeps a recycled holder from acting on its old font.
        holder.previewImage.setImageBitmap(null);
        holder.editButton.setOnClickListener(null);
        holder.previewButton.setOnClickListener(null);
        holder.shareButton.setOnClickListener(null);
        holder.moreButton.setOnClickListener(null);
        holder.itemCard.setOnClickListener(null);
    }

    public RecentFontsAdapter(MainFragment fragment, String folderPath) {
        this.clickedPosition = -1;
        this.thumbWidth = 0;
        this.loading = false;
        this.actionsEnabled = true;
        this.fragment = fragment;
        this.folderPath = folderPath;
        this.fonts = new Vector<>();
    }

    public final synchronized boolean isLoading() {
        return this.loading;
    }

    @Override
    public final int getItemCount() {
        return this.fonts.size();
    }

    /**
     * Returns the index of the first entry whose filePath equals path, or -1 if there is none.
     */
    public final int findPosition(String path) {
        int size = this.fonts.size();
        for (int i = 0; i < size; i++) {
            if (this.fonts.elementAt(i).filePath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * newPath is the current file and oldPath the previous one, which becomes the runnable's path.
     * Nothing happens if the fragment has no activity.
     */
    public final void refreshFile(String newPath, String oldPath) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new RefreshFontRunnable(this, oldPath, newPath));
        }
    }

    public final void addFont(FontInfo font) {
        this.fonts.add(0, font);
        notifyItemInserted(0);
        this.fragment.previewRecycler.scrollToPosition(0);
    }

    /**
     * Parses the sketches in folder into fontList, notifying this adapter of each insertion. The
     * notified positions count from 0, so they match fontList's indexes when it starts empty.
     */
    public final void loadFonts(Vector<FontInfo> fontList, String folder, String sortOrder) {
        // Only "dateModified" sorts, newest first. Any other sortOrder keeps the order listFiles returns.
        File[] files = new File(folder).listFiles(new SketchFileFilter());
        // A missing or unreadable folder lists nothing, and nothing is added.
        if (files == null) {
            return;
        }
        // A null sortOrder throws NullPointerException in this String switch.
        switch (sortOrder) {
            case "dateModified":
                Arrays.sort(files, new NewestFirstComparator());
                break;
            default:
                break;
        }
        int position = 0;
        for (File file : files) {
            FontInfo font = FontInfo.fromSketchFile(file.getAbsolutePath());
            // Unparsable files are skipped and do not advance position.
            if (font != null) {
                fontList.add(font);
                // E.g. files bad, B, C notify positions 0 and 1 for B and C.
                notifyItemInserted(position);
                position++;
            }
        }
    }
}
