/*
 * Holds the letter text view of one item in the letters grid, found once when the holder is
 * created.
 */
package garteto.recent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.palabs.fonty.R;

public final class LetterViewHolder extends RecyclerView.ViewHolder {
    public TextView letterView;

    public LetterViewHolder(View itemView) {
        super(itemView);
        this.letterView = (TextView) itemView.findViewById(R.id.letter);
    }
}
