/*
 * Full-screen dialog that collects title, author, contact and script language for a new font, then
 * opens the editor for it. Validators attached in onActivityCreated report to one ValidationState
 * bound to the OK button, and the OK handler checks the fields once more before acting. On OK the
 * handler picks a free name, saves author and contact to the "fonty" preferences, hands the
 * settings to the activity's fontEditor and pushes an EditorFragment over the fragment named by
 * parentTag before dismissing itself. Its onDestroy re-enables the buttons of MainFragment, which
 * disabled them when it showed this dialog.
 */
package com.calrefen.fontmaker.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.FontMetadata;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import garteto.analytics.Analytics;
import garteto.recent.PopupListAdapter;
import garteto.recent.TitleValidator;
import garteto.recent.UrlValidatorWatcher;
import garteto.recent.ValidationState;

import java.util.ArrayList;
import java.util.Objects;

public class NewFragment extends DialogFragment {

    private TextView toolbarTitle;
    private ImageButton okButton;
    private Toolbar toolbar;

    private LinearLayout languageSelectArea;
    ImageButton languageSelectButton;
    TextView languageTextView;
    EditText titleEdit;
    EditText  contactEdit;
    /**
     * Tag of the fragment that opened this dialog; the editor is later shown over the fragment
     * found by this tag.
     */
    String parentTag;
    TextView languageIdView;

    SharedPreferences prefs;
    EditText authorEdit;

    ListPopupWindow languagePopup;
    /**
     * Position in languages of the last picked entry; starts at 0 and is used to preselect that
     * row when the popup opens again.
     */
    int selectedLanguageIndex;

    /**
     * Same list and order as the popup adapter, so a popup position indexes it directly.
     */
    ArrayList<FontMetadata> languages;
    SpannableString licenseText;



    /**
     * The caller's tag travels in the arguments so that it is restored with the fragment; onCreate
     * reads it back into parentTag.
     */
    public static NewFragment newInstance(String tag) {
        NewFragment fragment = new NewFragment ();
        Bundle args = new Bundle ();
        args.putString ( "parentTag", tag );

        fragment.setArguments ( args );
        return fragment;
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated ( savedInstanceState );
        toolbarTitle = (TextView)getView ().findViewById( R.id.toolbar_title );
        toolbarTitle.setText(R.string.page_title_create_font);
        okButton = (ImageButton) getView ().findViewById(R.id.ok_button);
        languageSelectButton = (ImageButton)getView ().findViewById( R.id.language_select_btn );
        languageSelectArea = (LinearLayout) getView ().findViewById(R.id.language_select_area);
        languageTextView = (TextView)getView ().findViewById( R.id.language_text_view );
        languageIdView = (TextView)getView ().findViewById( R.id.language_id );
        toolbar = (Toolbar) getView ().findViewById( R.id.custom_toolbar );
        toolbar.setNavigationIcon( R.drawable.back_button);
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss ();
            }
        } );

        titleEdit = (EditText)getView ().findViewById( R.id.title_edit_text );
        authorEdit = (EditText)getView ().findViewById( R.id.author_edit_text );
        contactEdit = (EditText)getView ().findViewById( R.id.contact_edit_text );



        // The same two keys, "author" and "contact", are written back in the OK handler, so the
        // next new font starts with the last values entered.
        prefs = getActivity ().getSharedPreferences( "fonty",
                Context.MODE_PRIVATE );
        String author = prefs.getString( "author", "" );
        authorEdit.setText(author);
        // One state object wraps okButton and is shared by all three validators below.
        ValidationState validationState = new ValidationState(okButton);

        // The title is checked against FontEditorJS.getNameList(); the author validator gets no
        // list, and its last argument is true only when a stored author name exists.
        TitleValidator titleValidator = new TitleValidator(Objects.requireNonNull ( validationState ),  FontEditorJS.getNameList(), true);
        // The default title comes from the activity's uniqueSketchName with base "Fonty" and is
        // set before the validator is attached.
        titleEdit.setText(((MainActivity)getActivity ()).uniqueSketchName("Fonty"));

        titleValidator.attach(titleEdit);
        new TitleValidator(Objects.requireNonNull ( validationState ), null, !author.isEmpty()).attach(authorEdit);
        new UrlValidatorWatcher( Objects.requireNonNull ( validationState ), contactEdit );
        contactEdit.setText(prefs.getString("contact", ""));


        // Span used in the extended license text: tapping it opens the license page through an
        // ACTION_VIEW intent; updateDrawState drops the default underline.
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {


                //Open browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("http://scripts.sil.org/cms/scripts/page.php?site_id=nrsi&id=OFL");
                browserIntent.setData( uri);
                startActivity(browserIntent);


            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        final TextView licenseText1 = (TextView)getView ().findViewById( R.id.license_text_view );
        // Copied into a SpannableString because spans cannot be attached to the plain text read
        // from the view.
        licenseText = new SpannableString(licenseText1.getText().toString());
        ClickableSpan licenseExpansion = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // Tapping the short text's link replaces it with the extended resource string and
                // makes its characters 79 to 97 open the license page; these offsets are fixed, so
                // editing that string means moving them too.
                licenseText = new SpannableString(getResources().getString(R.string.font_info_license_extended));
                licenseText.setSpan(clickableSpan, 79, 97, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                licenseText1.setText (licenseText);
                // LinkMovementMethod is what passes taps on to ClickableSpan objects; without it
                // neither link would react.
                licenseText1.setMovementMethod(LinkMovementMethod.getInstance());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
            }
        };
        // Makes the characters from length-11 up to, but not including, length-1 clickable; for a
        // 120-character text that is 109 to 118, leaving the last character out.
        licenseText.setSpan(licenseExpansion, licenseText.length() - 11, licenseText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenseText1.setText(licenseText);
        licenseText1.setMovementMethod(LinkMovementMethod.getInstance());


        languages = LanguageSamples.getLanguages();
        Resources resources = getResources ();
        languagePopup = new ListPopupWindow(getActivity());
        PopupListAdapter listAdapter = new PopupListAdapter ( languages,(getActivity ()) );
        listAdapter.showLanguageCode = true;
        languagePopup.setAnchorView( languageTextView);
        languagePopup.setAdapter(listAdapter);
        languagePopup.setModal(true);
        // Width is measured from the adapter's items so the widest entry fits; height is the
        // screen height less a fixed offset.
        languagePopup.setWidth( android.support.constraint.UiUtils.measureContentWidth( getActivity (), listAdapter ) );
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        languagePopup.setHeight(metrics.heightPixels - resources.getDimensionPixelSize( R.dimen.dropdown_height_offset));
        languagePopup.setOnItemClickListener( new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                            // The displayed family name is what the OK handler later reads to look
                            // up code points and the language key, so it must match the names
                            // LanguageSamples knows.
                            languagePopup.dismiss ();
                            languageTextView.setText(languages.get (position).familyName);
                            languageIdView.setText(languages.get (position).fullName );
                            selectedLanguageIndex = position;
            }
        });

        // Before Lollipop a separate background and offset set is used; offsets are negated so the
        // popup is shifted by those dimensions.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            languagePopup.setBackgroundDrawable(resources.getDrawable(R.drawable.popup_background_v19));
            languagePopup.setHorizontalOffset(-resources.getDimensionPixelSize(R.dimen.dropdown_horizontal_offset_v19));
            languagePopup.setVerticalOffset(-resources.getDimensionPixelSize(R.dimen.dropdown_vertical_offset_v19));
        }else {
            languagePopup.setBackgroundDrawable(resources.getDrawable(R.drawable.popup_background));
            languagePopup.setHorizontalOffset(-resources.getDimensionPixelSize(R.dimen.dropdown_horizontal_offset));
            languagePopup.setVerticalOffset(-resources.getDimensionPixelSize(R.dimen.dropdown_vertical_offset));
        }
        languagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The click listener toggles the button on show and this toggles it back on
                // dismiss, so its selected state follows whether the popup is open.
                languageSelectButton.setSelected(!languageSelectButton.isSelected());
            }
        });
        languageSelectButton.setOnClickListener(languageClickListener);
        languageSelectArea.setOnClickListener( languageClickListener );





        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                    // Re-checked here because the button can be tapped whatever the validators
                    // show: any field error or a blank title or author makes the tap do nothing.
                    if (titleEdit.getError() != null || authorEdit.getError() != null || titleEdit.getText().toString().trim().equals("") || authorEdit.getText().toString().trim().equals("")) {
                        return;
                    }
                    InputMethodManager imm = ( InputMethodManager ) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE );
                    // Hides the keyboard before either outcome, the renamed title or the editor
                    // transition.
                    imm.hideSoftInputFromWindow( titleEdit.getWindowToken(), 0 );
                    String baseName, currentName = "";
                    int counter = 0;
                    // first try the plain title, then "title 0", "title 1", ...
                    do {
                        baseName = titleEdit.getText().toString().trim();
                        // counter++ returns the old value: the first pass (0) uses the plain
                        // title, the second uses "title 0" (counter now 2, 2-2=0), the third
                        // "title 1" and so on. The loop stops at the first name that does not
                        // exist or once counter reaches 10000.
                        currentName = baseName + (counter++ == 0 ? "" : " " + (counter - 2));

                    } while (((MainActivity)getActivity ()).sketchExists(currentName) && counter < 10000);
                    // counter is 1 only if the plain title was free. Otherwise the free variant is
                    // placed in the title field with a toast, and the user must press OK again to
                    // use it.
                    if (counter != 1) {

                        Toast.makeText ( getActivity (), "You can use following name instead !", Toast.LENGTH_SHORT ).show ();
                        titleEdit.setText(currentName);

                    } else {
                        ((MainActivity)getActivity ()).openFont(currentName);
                        String contact = contactEdit.getText().toString().trim();
                        if (!contact.isEmpty() && !contact.startsWith("http"))
                            contact = "http://" + contact;
                        SharedPreferences.Editor e = prefs.edit();
                        // The author is saved untrimmed but passed to the editor trimmed.
                        e.putString("author", authorEdit.getText().toString());
                        e.putString("contact", contact);
                        e.apply ();
                        // The visible language name drives both the code point block and the
                        // language key sent to the editor.
                        String languageName = languageTextView.getText().toString();
                        ((MainActivity)getActivity ()).fontEditor.setCodePointBlock(LanguageSamples.getLanguageCodePoints(languageName));
                        ((MainActivity)getActivity ()).fontEditor.setLanguageName(LanguageSamples.toLanguageKey(languageName));
                        ((MainActivity)getActivity ()).fontEditor.setAuthorName(authorEdit.getText().toString().trim());
                        ((MainActivity)getActivity ()).fontEditor.setContactInfo(contact);
                        EditorFragment fragment = EditorFragment.newInstance(((MainActivity)getActivity ()).fontPath, languageName, true, "0", "");
                        // A target fragment, when one was set, is another dialog that is closed
                        // along with this one.
                        if (getTargetFragment() != null) {
                            DialogFragment target = (DialogFragment) getTargetFragment();
                            target.dismiss();
                        }
                        // Pushed over the parent found by parentTag; showFragmentWithBackStack
                        // skips the push if another transition happened within the last 1000 ms or
                        // an "Editor" fragment is already present.
                        MainFragment.showFragmentWithBackStack(fragment, getActivity ().getFragmentManager().findFragmentByTag(parentTag), "Editor");
                        // Runs the transaction now so the editor is in place before this dialog
                        // goes away.
                        getActivity ().getFragmentManager().executePendingTransactions();

                        // Dismissing 50 ms later, on the view's message queue, lets the editor
                        // transition start first.
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 50);
                        Analytics.logEvent(Analytics.EVENT_NEW_FONT);
                    }
                }

        } );
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate ( savedInstanceState );
        // Without arguments parentTag stays null.
        if(getArguments () !=null) {
            parentTag = getArguments ().getString( "parentTag" );

        }
        // No frame plus the custom theme; onStart then makes the window full screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomAlertDialogChild);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ui_fragment_new, container, false);

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart ();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Full screen hides the status bar; on Lollipop and later the window also paints the
        // system bar background in colorPrimaryDark.
        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources ().getColor( R.color.colorPrimaryDark ));

        }

    }

    @Override
    public void onPause(){
        super.onPause ();
        InputMethodManager imm = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        // Closes the keyboard when the dialog leaves the foreground so it is not left showing over
        // the next screen.
        imm.hideSoftInputFromWindow( titleEdit.getWindowToken(), 0 );

    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Counterpart of MainFragment setting clickEnabled to false when it showed this dialog;
        // its buttons work again once the dialog is destroyed.
        MainFragment.enableClicks ();
    }

    /**
     * Shared by the arrow button and the whole language row, so a tap on either opens the list.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            languageSelectButton.setSelected(!languageSelectButton.isSelected());
            languagePopup.show ();
            // The list view exists only after show(), so these params must be
            // set after that call.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.popup_list_margin);
            layoutParams.setMargins( 0, margin, 0, margin );
            languagePopup.getListView().setLayoutParams(layoutParams);
            // Scrolls the list to the last chosen entry, or to the first one if none was chosen
            // yet.
            languagePopup.setSelection(selectedLanguageIndex);

        }
    };


}
