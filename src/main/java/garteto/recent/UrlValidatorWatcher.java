/*
 * Checks a URL field after every change with an Apache Commons UrlValidator limited to http and
 * https, records the result in its own slot of the shared ValidationState and shows an error icon
 * at the field's end while the text is invalid. The constructor registers it as a listener and
 * marks its slot valid, so an untouched field never blocks the view.
 */
package garteto.recent;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.palabs.fonty.R;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * A simple TextWatcher for URL text fields; empty text or a valid http/https URL counts as valid.
 */
public final class UrlValidatorWatcher implements TextWatcher {
    private ValidationState state;
    private UrlValidator validator;
    private TextView textView;
    private Drawable errorIcon;

    public UrlValidatorWatcher(final ValidationState state, final TextView textView) {
        this.state = state;
        this.validator = new UrlValidator(new String[]{ "http", "https" });
        textView.addTextChangedListener(this);
        this.textView = textView;
        this.errorIcon = this.textView.getContext().getResources().getDrawable(R.drawable.indicator_input_error);
        state.watchers[state.count] = this;
        state.watcherValid[state.count] = true;
        ++state.count;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        String url = charSequence.toString().trim();
        if (url.length() == 0 || url.startsWith("http://") || url.startsWith("https://"));
        else {
            url = new StringBuilder().append("http://").append(url).toString();
        }
        // Blank or whitespace-only text counts as valid, since url was trimmed before this length
        // check.
        final boolean b = url.length() == 0 || this.validator.isValid(url);
        int i = 0;
        final Object tag = this.state.view.getTag(this.state.view.getId());
        // This slot is set, then the view is enabled only if all slots are valid; nothing here
        // changes unless the tag check passes, while the icon below is updated either way.
        if (this.state.tag == null || (tag != null && tag.equals(this.state.tag))) {
            int j;
            for (j = 0; j < this.state.count; ++j) {
                if (this.state.watchers[j] == this) {
                    this.state.watcherValid[j] = b;
                    break;
                }
            }
            j = 1;
            while (i < this.state.count) {
                j &= (this.state.watcherValid[i] ? 1 : 0);
                ++i;
            }
            this.state.view.setEnabled(j != 0);
            this.state.view.setAlpha((j != 0) ? 1.0f : 0.3f);
        }
        Drawable errorIcon = this.errorIcon;
        if (b) {
            errorIcon = null;
        }
        this.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }
}
