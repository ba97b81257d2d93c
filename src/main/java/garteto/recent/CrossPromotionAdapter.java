/*
 * The list is kept as passed, not copied, so changes to it show only after the RecyclerView is
 * notified. onCreateViewHolder inflates ui_cross_prom_item, onBindViewHolder fills a holder from
 * the item at its position, and open turns a tap into an ACTION_VIEW intent.
 */
package garteto.recent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.palabs.fonty.R;

import garteto.model.CrossPromotionItem;

import java.util.ArrayList;

/**
 * Cards of the cross-promotion items the settings fetch stores: icon, title and text. Try (or the
 * card) opens the item's action_url, or the store page of its bundle id when there is no url or
 * nothing handles it.
 */
public final class CrossPromotionAdapter extends RecyclerView.Adapter<CrossPromViewHolder> {
    private ArrayList<CrossPromotionItem> items;
    private Activity activity;

    public CrossPromotionAdapter(ArrayList<CrossPromotionItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final CrossPromViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_cross_prom_item, parent, false);
        return new CrossPromViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CrossPromViewHolder holder, int position) {
        // Both click listeners are set again on every bind, so a recycled holder always opens the
        // item it now shows.
        final CrossPromotionItem item = items.get(position);
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        // Glide ties the load to the activity's lifecycle and replaces any load still pending on a
        // recycled image view.
        Glide.with(activity).load(item.iconUrl).into(holder.image);
        View.OnClickListener tryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        };
        holder.tryButton.setOnClickListener(tryListener);
        holder.card.setOnClickListener(tryListener);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    void open(CrossPromotionItem item) {
        // If no app handles actionUrl, the exception is swallowed and the store fallback runs;
        // after a successful start, return skips the fallback.
        if (!TextUtils.isEmpty(item.actionUrl)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.actionUrl)));
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        if (!TextUtils.isEmpty(item.bundleId)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.bundleId)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.bundleId)));
            }
        }
    }
}
