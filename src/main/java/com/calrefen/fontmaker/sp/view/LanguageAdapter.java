package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontMetadata;
import com.calrefen.fontmaker.sketch.LanguageSamples;

import java.util.ArrayList;

import garteto.recent.LettersAdapter;

/**
 * @brief This class is responsible for creating and maintaining {@code LanguageViewHolder} object. {@code LanguageViewHolder} maintains the reference to the actual
 * View that displays Language in two {@code TextView}'s. It also contains controller methods dealing will all the interactions of the {@code LanguageAdapter} object
 * with the {@code LanguageViewHolder}.
 * <p>
 * This class also maintains the reference to the recyclerview associated
 * @see LanguageViewHolder
 * @see LettersAdapter
 */
public final class LanguageAdapter extends RecyclerView.Adapter {

// ===========================================================================
// Initialize variables


    private Context context;

    final LanguageSelectView owner;


    private FontMetadata[] allLanguages;
    int selectedPosition = 0;
    FontMetadata languages[];


    private RecyclerView recyclerView;

    public String languageName;


    /**
     * The coverage list must be non-empty since entry 0 is read at once. allLanguages keeps the
     * full list as the source for filter.
     */
    public LanguageAdapter(LanguageSelectView owner, String fontPath, Context context, RecyclerView recyclerView) {
        super ();
        this.owner = owner;
        this.context = context;
        this.recyclerView = recyclerView;

        // Initializes the language samples object and stores all the languages and it's relative characters
        languages = LanguageSamples.getLanguageCoverage (fontPath);
        allLanguages = languages.clone ();
        languageName = languages[selectedPosition].familyName;
    }

    // creates the holder and inflates its layout
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ())
                .inflate (R.layout.ui_language_recycler_item, parent, false);
        return new LanguageViewHolder (view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;

        // Gets the language name and displays in TextView
        FontMetadata language = languages[languageViewHolder.getAdapterPosition ()];
        // The style appears only when it differs from the family, as in "Latin ( Extended ) ".
        if (!language.styleName.equals (language.familyName)) {
            languageViewHolder.nameView.setText (language.familyName + " ( " + language.styleName + " " + ") ");
        } else {
            languageViewHolder.nameView.setText (language.familyName);
        }

        // Gets the language id and display in TextView
        languageViewHolder.idView.setText (language.fullName);

        // Progress is reset to 0 outside grid mode because recycled holders keep their old value.
        if (owner.gridMode) {
            languageViewHolder.progressBar.setProgress (language.coverage);
        } else {
            languageViewHolder.progressBar.setProgress (0);
        }

        // Sets the background color for selected TextView and resets the color for previously selected (if any)
        if (languageViewHolder.getAdapterPosition () == selectedPosition) {
            languageViewHolder.itemView.setBackgroundColor (context.getResources ().getColor (R.color.dialogSelection));
            if (recyclerView != null) {
                LanguageAdapter languageAdapter = owner.languageAdapter;
                String letters = languageAdapter.languages[languageAdapter.selectedPosition]
                        .letters;
                // Empty letters hide the letters list and show the owner's message
                // instead.
                if (!letters.equals ("")) {
                    recyclerView.setVisibility (View.VISIBLE);
                    ((LettersAdapter) recyclerView.getAdapter ()).text = orderLetters (letters);
                    recyclerView.getAdapter ().notifyDataSetChanged ();
                    recyclerView.scrollToPosition (0);
                    owner.emptyMessage.setVisibility (View.GONE);
                } else {
                    recyclerView.setVisibility (View.GONE);
                    owner.emptyMessage.setText ("No " + languages[languageViewHolder.getAdapterPosition ()].familyName + " letters available");
                    owner.emptyMessage.setVisibility (View.VISIBLE);
                }
            }
        } else {
            languageViewHolder.itemView.setBackgroundColor (Color.TRANSPARENT);
        }

        // After filtering, selectedPosition may be past the end. The exception is swallowed and
        // languageName keeps its previous value.
        try {
            languageName = languages[selectedPosition].familyName;
        } catch (Exception e) {
        }
        // Click listener for the TextView
        languageViewHolder.nameView.setOnClickListener (new ItemClickListener (this, languageViewHolder));
        // Touch listener for the TextView
        if (owner.doubleTapListener != null) {
            languageViewHolder.nameView.setOnTouchListener (new ItemTouchListener (this));
        }
    }

    @Override
    public final int getItemCount() {

        return languages.length;
    }

    /**
     * Case-insensitive substring match on familyName; empty text restores the full list.
     * selectedPosition stays the same index, so it may now name another language.
     */
    public final void filter (String text) {
        if (text.isEmpty ()) {
            languages = allLanguages.clone ();
        } else {
            ArrayList<FontMetadata> result = new ArrayList<> ();
            text = text.toLowerCase ();
            for (int i = 0; i < allLanguages.length; i++) {
                if (allLanguages[i].familyName.toLowerCase ().contains (text)) {
                    result.add (allLanguages[i]);
                }
            }
            languages = result.toArray (new FontMetadata[result.size ()]);
        }

        notifyItemChanged (selectedPosition);
        notifyDataSetChanged ();
    }

    // For changing the order of letters
    static String orderLetters (String letters) {
        String remainingLetters = "";
        String orderedLetters = "";
        String letterOrder = "";
        for (int i = 0; i < letters.length (); i++) {
            char c = letters.charAt (i);
            if (!letterOrder.contains (Character.toString (c))) {
                letterOrder += c;
                if (Character.isLowerCase (c)) {
                    char upper = Character.toUpperCase (c);
                    if (upper != c && letters.contains (Character.toString (upper))) {
                        orderedLetters += Character.toString (upper) + Character.toString (c);
                        letterOrder += Character.toString (upper);
                    } else {
                        remainingLetters += Character.toString (c);
                    }
                } else {
                    char lower = Character.toLowerCase (c);
                    if (lower != c && letters.contains (Character.toString (lower))) {
                        orderedLetters += Character.toString (c) + Character.toString (lower);
                        letterOrder += Character.toString (lower);
                    } else {
                        remainingLetters += Character.toString (c);
                    }
                }
            }
        }
        return orderedLetters + remainingLetters;
    }
}
