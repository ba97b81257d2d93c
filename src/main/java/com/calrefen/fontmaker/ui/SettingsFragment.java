/*
 * Shows a settings screen for one font project's title, author and contact fields, with the
 * language shown but locked. newInstance packs the values into the argument bundle, onCreate
 * unpacks them into fields, and onActivityCreated fills and wires the views once the layout
 * exists. All three edit fields and the OK button share one ValidationState, and the OK listener
 * gets this fragment plus the starting values. When the fragment is destroyed after a save, it
 * pushes the result back to the target fragment captured at setup.
 */
package com.calrefen.fontmaker.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.FontMetadata;
import garteto.recent.TitleValidator;
import garteto.recent.UrlValidatorWatcher;
import garteto.recent.ValidationState;
import garteto.model2.FontInfo;

import java.util.ArrayList;

/**
 * The fields title, author and contact must be non-null by onActivityCreated, since each is
 * trimmed there.
 */
public class SettingsFragment extends Fragment {

    private String title;
    private String author;
    private String language;
    private String contact;

    private TextView languageText;
    private TextView licenceText;
    private TextView languageId;

    private LinearLayout languageSelectArea;
    private ImageButton languageSelectBtn;
    EditText titleEdit;
    EditText authorEdit;
    EditText contactEdit;
    SharedPreferences sharedPreferences;
    private ImageButton okButton;
    Fragment targetFragment;
    public FontInfo project;

    public String outName;

    boolean edited = false; // Set once the settings were saved, so the target fragment is updated on destroy

    /**
     * Creates a settings fragment for the given sketch properties.
     *
     * @param title       Font title.
     * @param authorName  Author name.
     * @param licence     Licence.
     * @param language    Language.
     * @param contactInfo Contact info.
     * @return A new instance of SettingsFragment.
     */
    public static SettingsFragment newInstance(String title, String authorName,
                                               String licence, String language, String contactInfo) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("auth", authorName);
        args.putString("lic", licence);
        args.putString("lng", language);
        args.putString("cct", contactInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored in a field so other code holding this fragment can use the same private "fonty"
        // preferences.
        sharedPreferences = getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);

        okButton = getView().findViewById(R.id.ok_button);
        // The same ValidationState instance goes to every validator below and is built around the
        // OK button.
        ValidationState validationState = new ValidationState(okButton);

        titleEdit = getView().findViewById(R.id.title_edit_text);
        // Copies the global name list so removing the current title does not change the shared
        // list. The title is then not counted as a clash with itself. The removal uses the
        // untrimmed title and drops only the first exact match.
        ArrayList<String> currentAllNameList = new ArrayList<>(FontEditorJS.getNameList());
        currentAllNameList.remove(title);
        TitleValidator titleValidator = new TitleValidator(validationState, currentAllNameList, true);
        // The trimmed value both fills the field and becomes the baseline given to the OK
        // listener, so "  Foo " is shown and compared as "Foo".
        final String currentTitle = title.trim();
        titleEdit.setText(currentTitle);
        titleValidator.attach(titleEdit);

        authorEdit = getView().findViewById(R.id.author_edit_text);
        // Passing null instead of a name list means the author is checked without any
        // duplicate-name list.
        TitleValidator authorValidator = new TitleValidator(validationState, null, true);
        final String currentAuthor = author.trim();
        authorEdit.setText(currentAuthor);
        authorValidator.attach(authorEdit);

        contactEdit = getView().findViewById(R.id.contact_edit_text);
        final String currentContact = contact.trim();
        contactEdit.setText(currentContact);
        contactEdit.setSingleLine();
        new UrlValidatorWatcher(validationState, contactEdit);

        languageSelectBtn = getView().findViewById(R.id.language_select_btn);
        languageSelectArea = getView().findViewById(R.id.language_select_area);
        languageText = getView().findViewById(R.id.language_text_view);
        languageId = getView().findViewById(R.id.language_id);
        licenceText = getView().findViewById(R.id.license_text_view);

        // The language code is kept as given. The looked-up full name fills languageId, or it is
        // blanked when the lookup returns null.
        FontMetadata curLang = LanguageSamples.getLanguage(language);

        if (curLang != null)
            languageId.setText(curLang.fullName);
        else
            languageId.setText("");
        languageText.setText(language);

        Toolbar topToolbar = getView().findViewById(R.id.custom_toolbar);
        Activity activity = getActivity();
        android.support.constraint.UiUtils.setBackButton(topToolbar, new BackClickListener(activity));

        // Language cannot be changed here. The picker button and licence text are hidden, and the
        // area is disabled and drawn at half opacity.
        languageSelectBtn.setVisibility(View.GONE);
        licenceText.setVisibility(View.GONE);
        languageText.setTextColor(getResources().getColor(R.color.secondaryTextGrey));
        languageText.setEnabled(false);
        languageSelectArea.setEnabled(false);
        languageSelectArea.setAlpha(.5f);

        // Captured here because onDetach clears it, and onDestroy runs before onDetach, so it
        // still holds the target then.
        targetFragment = getTargetFragment();

        okButton.setOnClickListener(new SettingsOkClickListener(this, currentTitle, currentAuthor, currentContact));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields stay null, and the trims in onActivityCreated then depend
        // on that.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            author = getArguments().getString("auth");
            language = getArguments().getString("lng");
            contact = getArguments().getString("cct");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ui_fragment_new, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An editor target only gets the trimmed title text, while a main-list target re-imports
        // the project. That path needs the public fields project and outName to have been set
        // before destruction.
        if (targetFragment != null && edited) {
            if (targetFragment instanceof EditorFragment) {
                EditorFragment editorFragment = ((EditorFragment) targetFragment);
                String titleStr = titleEdit.getText().toString().trim();
                editorFragment.fontTitleView.setText(titleStr);
            } else if (targetFragment instanceof MainFragment) {
                MainFragment mainFragment = ((MainFragment) targetFragment);
                mainFragment.importFont(project.filePath, outName);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        targetFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the title field's window token to hide the keyboard for the whole window, so
        // titleEdit must already be bound by onActivityCreated.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    }
}
