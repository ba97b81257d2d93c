/*
 * Grid of SVG thumbnails backed by its own SvgThumbnailAdapter. When its width changes it
 * recomputes the column count and passes the resulting cell width to the adapter, where new view
 * holders read it.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import java.util.ArrayList;

public class SvgGridView extends RecyclerView
{
	private Context context;
	private SvgThumbnailAdapter adapter;

	private int columnCount = 3;
	private int itemSpacing = DensityUtils.dpToPxX(6.0F);


	public SvgGridView(Context context)
	{
		super(context);
		this.context = context;
		setLayoutManager(new GridLayoutManager(context, columnCount));
		adapter = new SvgThumbnailAdapter(context);
		setAdapter(adapter);
		setHasFixedSize(true);
	}

	public void setColumnNumber(int columnNumber) {
		setLayoutManager(new GridLayoutManager(context, columnNumber));
		this.columnCount = columnNumber;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			int singleItemSize = DensityUtils.dpToPxX(56.0F);
			// Integer division picks the count: at 3 px per dp, w = 1080 gives 1080 / (168 + 36) =
			// 5 columns and an itemSize of 1080 / 5 = 216.
			int colCount = Math.round(w / (singleItemSize + itemSpacing * 2));
			setColumnNumber(colCount);
			adapter.itemSize = w / columnCount;
		}
	}

	public void setData(ArrayList<String> items) {
		// The list is kept by reference, so when the adapter drops items that fail to load it
		// removes them from this same object.
		adapter.items = items;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		adapter.listener = listener;
	}

}
