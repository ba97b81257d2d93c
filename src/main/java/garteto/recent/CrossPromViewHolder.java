/*
 * Caches the image, title, text, try button and card views of one cross-promotion list item, found
 * once by id when the holder is created so binding code can set them directly.
 */
package garteto.recent;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.palabs.fonty.R;

final class CrossPromViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;
    public TextView text;
    public ImageButton tryButton;
    public CardView card;

    public CrossPromViewHolder(View itemView) {
        super(itemView);
        this.image = (ImageView) itemView.findViewById(R.id.cross_prom_item_image);
        this.title = (TextView) itemView.findViewById(R.id.cross_prom_item_title);
        this.text = (TextView) itemView.findViewById(R.id.cross_prom_item_text);
        this.tryButton = (ImageButton) itemView.findViewById(R.id.cross_prom_item_try_button);
        // If the inflated layout lacks any of these ids, findViewById leaves that field null.
        this.card = (CardView) itemView.findViewById(R.id.cardView);
    }
}
