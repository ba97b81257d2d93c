/*
 * Holds one glyph grid cell, sizing the glyph's height and the letter label's width to the glyph
 * size, and forwards clicks on the whole cell to the selector.
 */
package garteto.recent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphView;

public final class GlyphViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public GlyphView glyphView;
    public TextView letterView;
    GlyphSelector selector;

    public GlyphViewHolder(View itemView, int glyphSize) {
        super(itemView);
        this.glyphView = (GlyphView) itemView.findViewById(R.id.glyph);
        this.glyphView.getLayoutParams().height = glyphSize;
        this.letterView = (TextView) itemView.findViewById(R.id.letter);
        this.letterView.getLayoutParams().width = glyphSize;
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int adapterPosition = this.getAdapterPosition();
        // getAdapterPosition is negative while the holder has no current position, so such clicks,
        // and clicks before a selector is set, are dropped.
        if (this.selector != null && adapterPosition >= 0) {
            this.selector.select(adapterPosition);
        }
    }
}
