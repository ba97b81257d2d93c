/*
 * Restricts a title field to ASCII letters, digits, underscore, hyphen and space characters, at
 * most 48 of them, and reports its validity into a ValidationState shared with other field
 * watchers. As an InputFilter it drops disallowed characters from each edit; as a TextWatcher it
 * rechecks the whole text after each change. attach must run before edits, since both paths use
 * the field and the error icon it sets.
 */
package garteto.recent;

import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import com.palabs.fonty.R;

import java.util.ArrayList;

/**
 * Validates that the title field only contains letters A...Z, a...z,
 * 0...9, _, - and spaces, starts with a letter and is not an existing title.
 */
public final class TitleValidator implements InputFilter, TextWatcher {
    EditText editText;
    private ValidationState state;
    private int maxLength;
    private boolean allowEmpty;
    private ArrayList<String> existingTitles;

    /**
     * Registers itself in state, valid from the start if initiallyValid; false keeps the view disabled
     * until a valid edit. Whatever was assigned earlier, the constructor ends with a 48 character
     * limit and empty text disallowed.
     */
    public TitleValidator(final ValidationState state, final ArrayList<String> existingTitles, final boolean initiallyValid) {
        this.maxLength = -1;
        this.state = state;
        this.allowEmpty = true;
        this.maxLength = 48;
        this.allowEmpty = false;
        this.existingTitles = existingTitles;
        // Takes the next free slot of the shared arrays, whose capacity ValidationState sets;
        // markValid and markInvalid later find this slot by identity.
        state.watchers[state.count] = this;
        state.watcherValid[state.count] = initiallyValid;
        ++state.count;
    }

    private static boolean isAllowedChar(final char c) {
        boolean b = false;
        for (int i = 0; i < "0123456789QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm_-".length(); ++i) {
            if (c == "0123456789QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm_-".charAt(i)) {
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public final CharSequence filter(final CharSequence charSequence, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        CharSequence s = null;
        if (end > 0) {
            // A SpannableStringBuilder source is edited in place, walking backwards so a deletion
            // does not shift indices still to be checked; for "a!b" the '!' is removed, leaving
            // "ab".
            if (charSequence instanceof SpannableStringBuilder) {
                final SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder)charSequence;
                for (int i = end - 1; i >= start; --i) {
                    final char c = charSequence.charAt(i);
                    if (!isAllowedChar(c) && !Character.isSpaceChar(c)) {
                        spannableStringBuilder.delete(i, i + 1);
                    }
                }
                s = spannableStringBuilder;
            }
            else {
                // Other sources are copied without disallowed chars. If nothing is left, the edit
                // inserts nothing and the user sees a one-second error icon when the field already
                // has text, otherwise the required-field error.
                final StringBuilder sb = new StringBuilder();
                for (int j = start; j < end; ++j) {
                    final char char2 = charSequence.charAt(j);
                    if (isAllowedChar(char2) || Character.isSpaceChar(char2)) {
                        sb.append(char2);
                    }
                }
                final String string = sb.toString();
                s = string;
                if (string.equals("")) {
                    if (!this.editText.getText().toString().trim().equals("") || this.allowEmpty) {
                        this.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.state.errorIcon, null);
                        this.editText.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                TitleValidator.this.editText.setCompoundDrawables(null, null, null, null);
                            }
                        }, 1000L);
                    }
                    else {
                        this.editText.setError("This field is required", this.state.errorIcon);
                    }
                }
            }
        }
        return s;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, final int start, final int before, final int count) {
        // Checks stop at the first failure: blank text, a first char that is not a letter, then a
        // match with an existing title.
        if (s.toString().trim().equals("") && !this.allowEmpty) {
            this.editText.setError("This field is required", this.state.errorIcon);
            this.markInvalid();
        }
        else {
            this.editText.setError(null);
            // The first char comes from the untrimmed text, so a leading space fails this check.
            if (!Character.isLetter(s.toString().charAt(0))) {
                this.editText.setError("Title must start with a letter", this.state.errorIcon);
                this.markInvalid();
            }
            else {
                this.editText.setError(null);
                if (this.existingTitles != null && this.existingTitles.size() != 0) {
                    // Every non-matching title marks the field valid and a match returns at once,
                    // so it ends valid only if none match; comparison is exact, trimming only the
                    // input.
                    for (final String title : this.existingTitles) {
                        if (s.toString().trim().equals(title)) {
                            this.editText.setError("Please use another title instead", this.state.errorIcon);
                            this.markInvalid();
                            return;
                        }
                        this.editText.setError(null);
                        this.markValid();
                    }
                }
                else {
                    this.editText.setError(null);
                    this.markValid();
                }
            }
        }
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    public final void attach(final EditText editText) {
        this.editText = editText;
        // maxLength is always 48 after the constructor, so both filters are installed, the
        // character filter first, replacing any filters the field had.
        if (this.maxLength != -1) {
            editText.setFilters(new InputFilter[]{this, new InputFilter.LengthFilter(this.maxLength)});
        }
        editText.addTextChangedListener(this);
        // The icon is stored in the shared state, so every validator on it uses the one loaded by
        // the latest attach.
        this.state.errorIcon = editText.getContext().getResources().getDrawable(R.drawable.indicator_input_error);
        this.state.errorIcon.setBounds(0, 0, this.state.errorIcon.getIntrinsicWidth(), this.state.errorIcon.getIntrinsicHeight());
        // A non-empty starting text keeps the validity given to the constructor until the first
        // change.
        if (editText.getText().toString().trim().equals("") && !this.allowEmpty) {
            editText.setError("This field is required", this.state.errorIcon);
            this.markInvalid();
        }
    }

    /**
     * Sets this watcher's slot valid, then ANDs all slots: the view is enabled at full opacity
     * only when every registered watcher is valid, otherwise disabled at 0.3 alpha. With a tag
     * set, nothing changes unless the view's tag under its own id equals it.
     */
    private void markValid() {
        int i = 0;
        final Object tag = this.state.view.getTag(this.state.view.getId());
        if (this.state.tag == null || (tag != null && tag.equals(this.state.tag))) {
            int j;
            for (j = 0; j < this.state.count; ++j) {
                if (this.state.watchers[j] == this) {
                    this.state.watcherValid[j] = true;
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
    }

    /**
     * Same as markValid but clears this watcher's slot, so when the update runs the view ends
     * disabled and dimmed.
     */
    private void markInvalid() {
        int i = 0;
        final Object tag = this.state.view.getTag(this.state.view.getId());
        if (this.state.tag == null || (tag != null && tag.equals(this.state.tag))) {
            int j;
            for (j = 0; j < this.state.count; ++j) {
                if (this.state.watchers[j] == this) {
                    this.state.watcherValid[j] = false;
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
    }
}
