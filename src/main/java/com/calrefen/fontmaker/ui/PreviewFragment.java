/*
 * Shows a preview screen where the user types text in a font loaded from a file and adjusts its
 * size. onCreate reads the font path and a letters string from the arguments. onActivityCreated
 * runs after onCreateView has inflated the layout; it looks up the views, loads the typeface,
 * fills a horizontal strip through LettersAdapter and wires up the size seek bar. The text size is
 * always the seek bar progress plus 12sp, and the progress is saved to the "font_size" preferences
 * when a drag ends so it is restored next time. The soft keyboard is forced open during setup and
 * hidden in onPause.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.palabs.fonty.R;

import garteto.recent.LettersAdapter;

public class PreviewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_FONT_PATH = "fontPath";
    private static final String ARG_LETTERS = "letters";

    private Typeface typeface;

    private SeekBar sizeSeekBar;

    private RecyclerView lettersRecycler;
    private LettersAdapter letterAdapter;
    EditText editText;
    TextView sizeText;

    private String fontPath;
    private String letters;

    public PreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editText = (EditText) getView().findViewById(R.id.preview_edit_text);
        sizeSeekBar = (SeekBar) getView().findViewById(R.id.size_seek_bar);
        sizeText = (TextView) getView().findViewById(R.id.size_text_view);
        lettersRecycler = (RecyclerView)getView().findViewById(R.id.preview_letters_recycler);

        // With no saved value, progress defaults to 12, which gives 24sp on first use.
        int progress =
                getActivity().getSharedPreferences("font_size", Context.MODE_PRIVATE).getInt("progress", 12);

        sizeSeekBar.setProgress(progress);

        // setTextSize with a single argument is in sp, so progress 0 still gives a readable 12sp.
        editText.setTextSize(progress + 12);
        sizeText.setText(progress+12+"");

        {
            try {
                // Any exception while loading, such as a missing or invalid font file, falls back
                // to MONOSPACE so the preview still shows text.
                typeface = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                typeface = Typeface.MONOSPACE;
            }
        }
        editText.requestFocus();
        editText.setTypeface(typeface);

        letterAdapter = new LettersAdapter(56, typeface, editText, letters);
        // Tells the RecyclerView that adapter changes do not change its own size, which lets it
        // skip relayout of the strip.
        lettersRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        lettersRecycler.setLayoutManager(layoutManager);
        lettersRecycler.setAdapter(letterAdapter);


        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same +12 offset as the initial setup, so the label and the field always
                // agree.
                editText.setTextSize(progress + 12);
                sizeText.setText(progress+12+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, so each gesture causes one preference write
                // instead of one per progress step.
                SharedPreferences.Editor editor =
                        getActivity().getSharedPreferences("font_size", Context.MODE_PRIVATE).edit();
                editor.putInt("progress", seekBar.getProgress());
                editor.apply();
            }
        });


        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which onPause does.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.preview_toolbar);

        toolbar.setNavigationIcon(R.drawable.close_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing delegates to the activity's back handling, so the host decides what
                // leaving the preview does.
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fontPath = getArguments().getString(ARG_FONT_PATH);
            letters = getArguments().getString(ARG_LETTERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ui_fragment_preview, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard opened by the forced show in onActivityCreated; without this it would
        // stay up after the fragment leaves.
        inputManager.hideSoftInputFromWindow(editText
                .getWindowToken(), 0);
    }
}
