package com.calrefen.fontmaker.sp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.palabs.fonty.R;

/**
 * @brief This class holds the reference for the TextView's those displays name and id of the languages
 */

public final class LanguageViewHolder extends RecyclerView.ViewHolder {

    // Store TextView and ProgressBar that holds the language information
    public TextView idView;
    public TextView nameView;
    public ProgressBar progressBar;

    // Sets the reference to the above UI elements
    public LanguageViewHolder (View itemView) {
        super (itemView);


        nameView = (TextView) itemView.findViewById (R.id.language);
        idView = (TextView) itemView.findViewById (R.id.language_id);
        progressBar = (ProgressBar) itemView.findViewById (R.id.glyphPercentage);
    }
}
