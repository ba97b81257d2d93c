/*
 * View holder for one thumbnail. It sizes its ImageView from the adapter's itemSize and padding,
 * and forwards taps to the adapter's listener with the item at its current position.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

public final class SvgViewHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener, View.OnLongClickListener
{
	private SvgThumbnailAdapter adapter;

	public SvgViewHolder(SvgThumbnailAdapter adapter, ImageView view) {
		super(view);
		this.adapter = adapter;

		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The cell is itemSize wide and itemSize minus twice padding tall, with padding as a
		// margin on every side: itemSize 216 and padding 18 give a 216 by 180 view.
		int size = adapter.itemSize;

		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(size, size - adapter.padding * 2);
		childParams.setMargins(adapter.padding, adapter.padding, adapter.padding, adapter.padding);
		view.setPadding(DensityUtils.dpToPxX(3.0F), DensityUtils.dpToPxX(3.0F), DensityUtils.dpToPxX(3.0F), DensityUtils.dpToPxX(3.0F));
		view.setLayoutParams(childParams);
		view.setBackground(adapter.context.getResources().getDrawable(R.drawable.grid_selector));
	}

	@Override
	public void onClick(View view)
	{
		// Debuggable builds also show the tapped position; adapter.context must be a MainActivity
		// for this cast.
		if (0 != (((MainActivity)adapter.context).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			Toast.makeText(view.getContext(), "Clicked Position = " +
					getAdapterPosition(), Toast.LENGTH_SHORT).show();
		}

		// getAdapterPosition is negative while the holder has no valid position, such as just
		// after a removal, so those taps are ignored.
		if (adapter.listener != null && getAdapterPosition() >= 0) {
			adapter.listener.onItemSelected(getAdapterPosition(), adapter.items.get(getAdapterPosition()));
		}
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (adapter.listener != null && getAdapterPosition() >= 0) {
			int pos = getAdapterPosition();
			String item = adapter.items.get(getAdapterPosition());
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
