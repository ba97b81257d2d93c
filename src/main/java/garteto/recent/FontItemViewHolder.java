/*
 * Looks up the buttons, title, preview image and card of one recent-font list item once, so that
 * an adapter can bind data to the stored views instead of searching the item layout each time the
 * row is shown.
 */
package garteto.recent;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.palabs.fonty.R;

public final class FontItemViewHolder extends RecyclerView.ViewHolder {
    public ImageButton editButton;
    public ImageButton previewButton;
    public ImageButton shareButton;
    public ImageButton moreButton;
    public TextView titleView;
    public ImageView previewImage;
    public CardView itemCard;

    /**
     * A field is null if the given view's layout lacks the matching id.
     */
    public FontItemViewHolder(View view) {
        super(view);
        this.editButton = view.findViewById(R.id.edit);
        this.previewButton = view.findViewById(R.id.preview);
        this.shareButton = view.findViewById(R.id.share);
        this.moreButton = view.findViewById(R.id.more);
        this.titleView = view.findViewById(R.id.font_title);
        this.previewImage = view.findViewById(R.id.preview_image);
        this.itemCard = view.findViewById(R.id.item);
    }
}
