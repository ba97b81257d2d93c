/*
 * Supplies the two pages of the new-font wizard and stores the views it creates in the parent
 * WizardFragment's fields, keeping none of them here. Page 0 is a language picker built for the
 * fragment's font path. Page 1 inflates the font-info form and fills it from the fonty preferences
 * and a suggested sketch name. It also attaches validators that share one controller for the next
 * button, and sets up a tappable license notice. Each page object is the view itself: it is added
 * to the container when created and removed in destroyItem.
 */
package com.calrefen.fontmaker.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sp.view.LanguageSelectView;
import com.calrefen.fontmaker.sp.view.WizardNavigator;

import java.util.Objects;

import garteto.recent.TitleValidator;
import garteto.recent.UrlValidatorWatcher;
import garteto.recent.ValidationState;

public final class WizardPagerAdapter extends PagerAdapter {

    public final WizardFragment fragment;

    WizardPagerAdapter(WizardFragment parent) {
        this.fragment = parent;
    }

    public final int getCount() {
        // instantiateItem handles only positions 0 and 1, matching this count.
        return 2;
    }

    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = null;
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());

        switch (position) {
            case 0:
                // A new picker is created each time the pager builds page 0, replacing the one
                // stored on the fragment.
                fragment.languageSelectView = new LanguageSelectView(fragment.getActivity(), fragment.fontPath, true);

                view = fragment.languageSelectView;
                fragment.languageSelectView.setOnItemDoubleTapListener(new WizardNavigator(this));
                break;

            case 1:
                view = (ViewGroup) inflater.inflate(R.layout.ui_page_set_font_info, container, false);

                fragment.subtitle = (TextView) view.findViewById(R.id.language_view);
                fragment.fontNameInput = (EditText) view.findViewById(R.id.title_edit_text);
                fragment.authorInput = (EditText) view.findViewById(R.id.author_edit_text);
                fragment.contactInput = (EditText) view.findViewById(R.id.contact_edit_text);

                // populate with stored preferences
                fragment.prefs = fragment.getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);
                String author = fragment.prefs.getString("author", "");
                fragment.authorInput.setText(author);

                // The controller must exist before the validators below, because each one is given
                // it; it is built around the fragment's next button.
                fragment.nextButtonController = new ValidationState(fragment.nextButton, "Page2");

                // The name field starts with a sketch name the activity derives from Fonty.
                fragment.fontNameInput.setText(((MainActivity)fragment.getActivity()).uniqueSketchName("Fonty"));
                // The name validator gets the name list from FontEditorJS. The author validator
                // gets no list and a flag that is true only when a stored author was found, so an
                // empty stored author passes false.
                new TitleValidator(Objects.requireNonNull(fragment.nextButtonController), FontEditorJS.getNameList(), true).attach(fragment.fontNameInput);

                new TitleValidator(Objects.requireNonNull(fragment.nextButtonController), null, !author.isEmpty()).attach(fragment.authorInput);
                new UrlValidatorWatcher(Objects.requireNonNull(fragment.nextButtonController), fragment.contactInput);

                fragment.contactInput.setText(fragment.prefs.getString("contact", ""));




                // This span goes only on the extended license text and opens the license page in a
                // browser through a VIEW intent.
                final ClickableSpan clsLicenseSpan = new ClickableSpan() {
                    public final void onClick(View v) {
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://scripts.sil.org/cms/scripts/page.php?site_id=nrsi&id=OFL"));
                        fragment.startActivity(browserIntent);
                    }

                    public final void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the default link styling from the superclass but turns off the
                        // underline.
                        ds.setUnderlineText(false);
                    }
                };

                final TextView licenseTextTv = (TextView) view.findViewById(R.id.license_text_view);
                // The text is copied as a plain string, so any styling it had in the layout is
                // dropped from the span.
                fragment.licenseSpan = new SpannableString(licenseTextTv.getText().toString());
                // Tapping swaps the short license text for the extended one. The span covers the
                // ten characters before the last one, so for a 50-character text it covers 39 to
                // 49.
                fragment.licenseSpan.setSpan(new ClickableSpan() {
                    public final void onClick(View v) {
                        fragment.licenseSpan = new SpannableString(fragment.getResources().getString(R.string.font_info_license_extended));
                        // The offsets are fixed, so the link covers characters 79 through 96 of
                        // the extended string and must stay in step with that resource.
                        fragment.licenseSpan.setSpan(clsLicenseSpan, 79, 97, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        licenseTextTv.setText(fragment.licenseSpan);
                        // Without LinkMovementMethod the TextView would not pass taps to its
                        // clickable spans.
                        licenseTextTv.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    public final void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, fragment.licenseSpan.length() - 11, fragment.licenseSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                licenseTextTv.setText(fragment.licenseSpan);
                licenseTextTv.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
        // The view added here is the same object returned as the page key.
        container.addView(view);
        return view;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be removed from the container directly.
        container.removeView((View) object);
    }
}
