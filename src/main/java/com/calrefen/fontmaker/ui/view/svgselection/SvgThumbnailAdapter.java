/*
 * Binds item strings to ImageViews by loading each one as an SVG through Glide and showing it as a
 * PictureDrawable. The owning grid sets itemSize, items and listener directly. Holders read
 * itemSize and padding when they are created and report taps through listener. An item whose SVG
 * fails to load is removed from the list, and so from whatever list was passed in.
 */
package com.calrefen.fontmaker.ui.view.svgselection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import garteto.svg.SvgDrawableTranscoder;
import garteto.svg.SvgStreamDecoder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public final class SvgThumbnailAdapter extends RecyclerView.Adapter
{
	OnItemSelectedListener listener;

	ArrayList<String> items;
	Context context;
	/**
	 * Built once in the constructor and reused for every bind: Uri to stream to SVG, transcoded to
	 * PictureDrawable, with a fade-in.
	 */
	private GenericRequestBuilder<Uri, InputStream, com.caverock.androidsvg.SVG, PictureDrawable> requestBuilder;

	/**
	 * Cell width in pixels, set by SvgGridView from its width; holders created before that read 0.
	 */
	int itemSize;
	int padding = DensityUtils.dpToPxX(6.0F);

	public SvgThumbnailAdapter(Context context)
	{
		this.context = context;

		requestBuilder = Glide.with(context)
				.using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
				.from(Uri.class)
				.as(com.caverock.androidsvg.SVG.class)
				.transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
				.sourceEncoder(new StreamEncoder())
				.cacheDecoder(new FileToStreamDecoder<>(new SvgStreamDecoder()))
				.decoder(new SvgStreamDecoder())
				.animate(android.R.anim.fade_in);

		// Starts empty so getItemCount works before setData.
		items = new ArrayList<>();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final SvgViewHolder viewHolder = (SvgViewHolder) holder;
		// Cancels any request still attached to a recycled view, so an older image cannot land in
		// it.
		Glide.clear(viewHolder.itemView);
		viewHolder.itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		String item = items.get(viewHolder.getAdapterPosition());
		Uri uri;

		if (item.startsWith("http") || item.startsWith("file:///")) {
			uri = Uri.parse(item);
		} else {
			uri = Uri.fromFile(new File(item));
		}

		requestBuilder
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.load(uri)
				.into(new ViewTarget<ImageView, PictureDrawable>((ImageView) viewHolder.itemView) {
					@Override
					public void onResourceReady(PictureDrawable pd, GlideAnimation<? super PictureDrawable> anim) {
						((ImageView) viewHolder.itemView).setImageDrawable(pd);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// The position is rechecked because the holder may have been rebound, or
						// the item removed, while loading; removing the item also changes the list
						// SvgGridView was given.
						int adapterPosition = viewHolder.getAdapterPosition();
						if (adapterPosition >= 0 && adapterPosition < items.size()) {
							// drop the item that could not be loaded
							int removedPosition = viewHolder.getAdapterPosition();
							if (items.size() > removedPosition) {
								items.remove(removedPosition);
								notifyItemRemoved(removedPosition);
							}
						}
					}
				});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView child = new ImageView(context);
		return new SvgViewHolder(this, child);
	}

}
