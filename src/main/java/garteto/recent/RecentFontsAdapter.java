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

/**
 * Card list of the sketch files in folderPath. Each item listener checks actionsEnabled and clears
 * it, so further taps are ignored until a dialog, task or delayed runnable sets it true again.
 */
public final class RecentFontsAdapter extends RecyclerView.Adapter {
    /**
     * -1 until an item is opened. It is then set to the item used for settings or editing, and to
     * 0 after a refresh.
     */
    public volatile int clickedPosition;
    public MainFragment fragment;
    public Vector<FontInfo> fonts;
    public String folderPath;
    private int thumbWidth;
    /**
     * True while LoadFontsTask runs. It is volatile because SketchOpenTask reads it from its
     * background thread.
     */
    public volatile boolean loading;
    volatile boolean actionsEnabled;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        FontItemViewHolder fontitemviewholder = (FontItemViewHolder) viewholder;
        FontInfo fontinfo = fonts.get(fontitemviewholder.getAdapterPosition());
        fontitemviewholder.titleView.setText(fontinfo.name);
        Typeface typeface = Typeface.MONOSPACE;
        Bitmap bitmap = null;
        // If decoding fails, bitmap stays null and the card shows no preview. If the crop throws,
        // the whole decoded bitmap is kept.
        try {
            int l = fontinfo.imageBytes.length;
            bitmap = BitmapFactory.decodeByteArray(fontinfo.imageBytes, 0, l);
            // The preview is cropped to the width of the list item
            int width = this.thumbWidth;
            // For example, with thumbWidth 1000 a 1200px preview is cut to 1000px and an 800px one
            // is kept whole. If thumbWidth is 0 or less, createBitmap throws and the uncropped
            // bitmap is used.
            if (bitmap.getWidth() <= width) {
                width = bitmap.getWidth();
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
        } catch (Exception unused) {
        }
        fontitemviewholder.previewImage.setImageBitmap(bitmap);
        // The preview and share buttons share one listener, which tells them apart by the clicked
        // view. The card and the edit button share the edit listener.
        fontitemviewholder.moreButton.setOnClickListener(new ItemMenuClickListener(this, fontitemviewholder, fontinfo));
        PreviewClickListener previewClickListener = new PreviewClickListener(this, fontitemviewholder, fontinfo);
        fontitemviewholder.previewButton.setOnClickListener(previewClickListener);
        EditClickListener editClickListener = new EditClickListener(this, fontitemviewholder, fontinfo);
        fontitemviewholder.editButton.setOnClickListener(editClickListener);
        fontitemviewholder.itemCard.setOnClickListener(editClickListener);
        fontitemviewholder.shareButton.setOnClickListener(previewClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        View inflate = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.ui_preview_recycler_item, viewgroup, false);
        // Recomputed for each new holder as the parent width minus 16dp in pixels. Binding always
        // happens after this, so the crop never sees the initial 0.
        this.thumbWidth = viewgroup.getWidth() - DensityUtils.dpToPxX(16.0f);
        return new FontItemViewHolder(inflate);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewholder) {
        FontItemViewHolder fontitemviewholder = (FontItemViewHolder) viewholder;
        super.onViewRecycled(fontitemviewholder);
        // Clearing these stops a recycled holder from keeping the old bitmap or listeners that
        // hold the old FontInfo.
        fontitemviewholder.previewImage.setImageBitmap(null);
        fontitemviewholder.editButton.setOnClickListener(null);
        fontitemviewholder.previewButton.setOnClickListener(null);
        fontitemviewholder.shareButton.setOnClickListener(null);
        fontitemviewholder.moreButton.setOnClickListener(null);
        fontitemviewholder.itemCard.setOnClickListener(null);
    }

    public RecentFontsAdapter(MainFragment fragment, String folderPath) {
        this.clickedPosition = -1;
        this.thumbWidth = 0;
        this.loading = false;
        this.actionsEnabled = true;
        this.fragment = fragment;
        // Folder that LoadFontsTask lists for .skf files.
        this.folderPath = folderPath;
        this.fonts = new Vector<>();
    }

    /**
     * The background thread of SketchOpenTask calls this.
     */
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

    /**
     * New entries go to the top, and the list scrolls there so the entry is visible.
     */
    public final void addFont(FontInfo fontinfo) {
        this.fonts.add(0, fontinfo);
        notifyItemInserted(0);
        this.fragment.previewRecycler.scrollToPosition(0);
    }

    public final void loadFonts(Vector<FontInfo> vector, String folder, String sortOrder) {
        // Only "dateModified" sorts, newest first. Any other sortOrder keeps the order listFiles returns.
        File[] afile = new File(folder).listFiles(new SketchFileFilter());
        // A missing or unreadable folder lists nothing, and nothing is added.
        if (afile == null) {
            return;
        }
        switch (sortOrder) {
            case "dateModified":
                Arrays.sort(afile, new NewestFirstComparator());
                break;
            default:
                break;
        }
        int i1 = 0;
        for (File file : afile) {
            FontInfo fontinfo = FontInfo.fromSketchFile(file.getAbsolutePath());
            // Unparsable files are skipped and do not advance i1.
            if (fontinfo != null) {
                vector.add(fontinfo);
                notifyItemInserted(i1);
                i1++;
            }
        }
    }
}
