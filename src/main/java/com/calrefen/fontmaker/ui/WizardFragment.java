/*
 * Full-screen two-page dialog that sets up a new font. Page 0 picks a language. Page 1 collects
 * font name, author and contact; its tick button writes them to the activity's font editor and to
 * preferences, opens an EditorFragment over the fragment tagged parentTag, and dismisses the
 * wizard. onActivityCreated wires the pager, toolbar and next button. A page-change listener swaps
 * the title, icons and the next button's click handler on every page change, so the button's
 * action depends on the current page. fontNameInput, subtitle, languageSelectView,
 * nextButtonController and prefs are not assigned in this class and must be set before page 1 is
 * shown or onPause runs.
 */
package com.calrefen.fontmaker.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sp.view.LanguageSelectView;
import garteto.recent.ValidationState;
import garteto.analytics.Analytics;

public class WizardFragment extends DialogFragment
{
    private ViewPager pager;
    ImageButton nextButton;
    TextView titleView;
    Toolbar toolbar;
    EditText fontNameInput;
    EditText authorInput;
    EditText contactInput;
    LanguageSelectView languageSelectView;
    TextView subtitle;
    SpannableString licenseSpan;
    String fontPath;
    String parentTag;
    ValidationState nextButtonController;
    SharedPreferences prefs;

    public WizardFragment()
    {
        // Required empty public constructor
    }

    public static ViewPager getPager(WizardFragment fragment)
    {

        return fragment.pager;
    }

    /**
     * The values travel as arguments and are read back in onCreate, so they survive the fragment
     * being recreated.
     */
    public static WizardFragment newInstance(String parent,String fntPath) {
        WizardFragment fragment = new WizardFragment();
        Bundle args = new Bundle();
        args.putString("fontPath", fntPath);
        args.putString("parentTag", parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        pager = (ViewPager) getView().findViewById(R.id.wizard_pager);
        pager.setEnabled(false);
        pager.setAdapter(new WizardPagerAdapter(this));
        titleView = (TextView) getView().findViewById(R.id.toolbar_title);
        titleView.setText(R.string.page_title_choose_language);
        nextButton = (ImageButton) getView().findViewById(R.id.next_page);
        toolbar = (Toolbar) getView().findViewById(R.id.custom_toolbar);
        toolbar.setNavigationIcon(R.drawable.close_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // From page 1 the navigation icon returns to page 0; from page 0 it closes the
                // wizard.
                if (WizardFragment.getPager(WizardFragment.this).getCurrentItem() == 1)
                    WizardFragment.getPager(WizardFragment.this).setCurrentItem(0, true);
                else
                    dismiss();
            }
        });
        nextButton.setImageResource(R.drawable.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WizardFragment.getPager(WizardFragment.this).setCurrentItem(1, true);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    case 0:
                        titleView.setText(R.string.page_title_choose_language);
                        toolbar.setNavigationIcon(R.drawable.close_btn);
                        nextButton.setImageResource(R.drawable.next_btn);
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1f);
                        nextButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WizardFragment.getPager(WizardFragment.this).setCurrentItem(1, true);
                            }
                        });
                        // A tag keyed by the button's own id marks the page: null on page 0,
                        // "Page2" on page 1. The validation block below compares it with
                        // nextButtonController.tag.
                        nextButton.setTag(nextButton.getId(), null);
                        break;
                    case 1:
                        nextButton.setTag(nextButton.getId(), "Page2");
                        titleView.setText(R.string.page_title_create_font);
                        subtitle.setText(languageSelectView.languageAdapter.languageName);
                        toolbar.setNavigationIcon(R.drawable.back_button);
                        nextButton.setImageResource(R.drawable.tick_btn);

                        nextButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The tick acts only when name and author are non-blank and show
                                // no error; contact is optional. Otherwise the tap does nothing.
                                if (fontNameInput.getError() == null
                                        && authorInput.getError() == null
                                        && !fontNameInput.getText().toString().trim().equals("")
                                        && !authorInput.getText().toString().trim().equals(""))
                                {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(fontNameInput.getWindowToken(), 0);
                                    int i = 0;
                                    String nm = null;
                                    String index = "";
                                    // Tries the name, then "name 0", "name 1", and so on, up to
                                    // 10000 attempts, until no sketch with that name exists.
                                    // Example: if "Foo" exists and "Foo 0" does not, the loop ends
                                    // with i = 2 and nm = "Foo 0".
                                    do
                                    {
                                        nm = fontNameInput.getText().toString().trim() + index;
                                        index = " " + i;
                                        i++;
                                    }
                                    while (((MainActivity) getActivity()).sketchExists(nm) && i < 10000);
                                    // i == 1 means the name as typed was free. Otherwise the free
                                    // variant is put in the field and the user must tap again.
                                    if (i == 1)
                                    {
                                        ((MainActivity) getActivity()).fontEditor.setOutFontName(nm);
                                        String contact = contactInput.getText().toString().trim();
                                        if (!contact.isEmpty() && !contact.startsWith("http"))
                                        {
                                            contact = "http://" + contact;
                                        }
                                        SharedPreferences.Editor editPref = prefs.edit();
                                        // The author is saved to preferences as typed, but trimmed
                                        // when passed to the font editor.
                                        editPref.putString("author", authorInput.getText().toString());
                                        editPref.putString("contact", contact);
                                        editPref.apply();
                                        String language = languageSelectView.languageAdapter.languageName;
                                        ((MainActivity) getActivity()).fontEditor.setCodePointBlock(LanguageSamples.getLanguageCodePoints(language));
                                        ((MainActivity) getActivity()).fontEditor.setLanguageName(LanguageSamples.toLanguageKey(language));
                                        ((MainActivity) getActivity()).fontEditor.setAuthorName(authorInput.getText().toString().trim());
                                        ((MainActivity) getActivity()).fontEditor.setContactInfo(contact);
                                        // This local shadows the fontPath field, so the editor
                                        // opens the activity's path, not the argument.
                                        String fontPath = ((MainActivity) getActivity()).fontPath;
                                        EditorFragment editor = EditorFragment.newInstance(fontPath, language, true, "0", "");
                                        // A target fragment, when one is set, is dismissed along
                                        // with the wizard.
                                        if (getTargetFragment() != null)
                                            ((DialogFragment) getTargetFragment()).dismiss();
                                        MainFragment.showFragmentWithBackStack(editor,
                                                getActivity().getFragmentManager().findFragmentByTag(parentTag),
                                                "Editor");
                                        // The wizard dismisses itself 50 ms after the editor is
                                        // shown, not within this click.
                                        getView().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                WizardFragment.this.dismiss();
                                            }
                                        }, 50);
                                        Analytics.track(Analytics.EVENT_CREATE_FONT);
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), "You can use following name instead", Toast.LENGTH_SHORT).show();
                                        fontNameInput.setText(nm);
                                    }
                                }
                            }
                        });
                        // Runs on entering page 1. The button is enabled only when every one of
                        // the first count validity flags is true, and with count 0 it
                        // stays enabled. A disabled button is drawn at 0.3 alpha.
                        ValidationState state = nextButtonController;
                        Object tag = state.view.getTag(state.view.getId());
                        // Only revalidate while the button carries the tag this state belongs to
                        if (state.tag != null && (tag == null || !tag.equals(state.tag)))
                            break;
                        boolean valid = true;
                        for (int i = 0; i < state.count; i++)
                            valid &= state.watcherValid[i];
                        state.view.setEnabled(valid);
                        state.view.setAlpha(valid ? 1f : 0.3f);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            fontPath = getArguments().getString("fontPath");
            parentTag = getArguments().getString("parentTag");
        }
        // STYLE_NO_FRAME drops the dialog frame, so the layout and the custom theme supply all
        // chrome.
        setStyle(STYLE_NO_FRAME, R.style.CustomAlertDialogChild);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ui_fragment_wizard, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
            // both need API 21 or later.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the keyboard whenever the wizard is paused, using fontNameInput's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fontNameInput.getWindowToken(), 0);
    }
}
