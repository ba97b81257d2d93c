/*
 * Adapts numbered PNG files in a folder under the app's cache directory to a RecyclerView. Each
 * bind decodes position.png into a square SvgGridItemView and wires the cell's click to
 * itemSelectedListener. The public fields itemCount, itemSize and itemSelectedListener are read at
 * bind and count time, so they must be set before the list lays out.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

/**
 * Grid of square SvgGridItemView cells showing the images stored under the cache folder dir,
 * one per position. Only the first itemCount positions are shown.
 */
public final class SvgGridAdapter extends RecyclerView.Adapter<SvgGridAdapter.ItemHolder> {
    /**
     * Returned by getItemCount, so files numbered at or past this count are never decoded.
     */
    public int itemCount;
    /**
     * Width and height in pixels given to every cell when it is bound.
     */
    public int itemSize;
    /**
     * May stay null; taps are then ignored.
     */
    public SvgItemSelectedListener itemSelectedListener;
    private Context context;
    private File dir;

    static final class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(SvgGridItemView view) {
            super(view);
        }
    }

    public SvgGridAdapter(Context context, String dir) {
        this.context = context;
        // The folder name is resolved under the cache directory, so "svg" maps to a subfolder
        // named svg there.
        this.dir = new File(context.getCacheDir(), dir);
    }

    /** Where the image of the cell at position is stored. */
    public File getItemFile(int position) {
        // Position 3 maps to 3.png inside dir.
        return new File(dir, position + ".png");
    }

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new SvgGridItemView(context));
    }

    @Override
    public final void onBindViewHolder(final ItemHolder holder, int position) {
        SvgGridItemView view = (SvgGridItemView) holder.itemView;
        view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        // The file is decoded on every bind; decodeFile returns null for a missing or unreadable
        // file, and that null is what the cell receives.
        view.setBitmap(BitmapFactory.decodeFile(getItemFile(position).getPath()));
        view.invalidate();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time rather than captured at bind,
                // so it follows later moves in the adapter.
                if (itemSelectedListener != null)
                    itemSelectedListener.onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }
}
