/*
 * Grid-style RecyclerView that owns an SvgGridAdapter, created with the directory name "bitmaps".
 * It passes the item size, item count and selection listener to the adapter by writing the
 * adapter's fields directly. It starts with three columns and recomputes the column count whenever
 * its width changes, based on a 48dp cell plus 6dp spacing on each side.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

public class SvgGridView extends RecyclerView {

    private String bitmapDir = "bitmaps";

    public SvgGridAdapter adapter;

    private Context context;

    private int columnCount = 3;

    private int itemSpacing = DensityUtils.dpToPx(6);

    public SvgGridView(Context context) {
        super(context);
        this.context = context;
        setLayoutManager(new GridLayoutManager(context, columnCount));
        adapter = new SvgGridAdapter(context, bitmapDir);
        this.setAdapter(adapter);
    }

    public void setColumnNumber(int cols) {
        setLayoutManager(new GridLayoutManager(context, cols));
        columnCount = cols;
    }

    public void setItemCount(int count) {
        adapter.itemCount = count;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            setColumnNumber(Math.round(w/(DensityUtils.dpToPx(48) + itemSpacing * 2)));
            adapter.itemSize = w/columnCount;
        }
    }

    public void setOnItemSelectedListener(SvgItemSelectedListener listener) {
        adapter.itemSelectedListener = listener;
    }

}
