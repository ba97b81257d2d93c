package garteto.recent;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * State holder for validation, just a struct shared by the field validators
 * (e.g. TitleValidator); the view is enabled only while all of them are valid.
 */
public final class ValidationState {
    public int count = 0;
    /** If non-null, only update view if view tag matches this */
    public String tag;
    public View view;
    /**
     * Loaded by TitleValidator.attach; null until then.
     */
    Drawable errorIcon;
    Object[] watchers;
    public boolean[] watcherValid;

    public ValidationState(final View view) {
        // Fixed room for 10 validators. Registering an eleventh throws, because each constructor
        // writes at index count.
        this.watchers = new Object[10];
        this.watcherValid = new boolean[10];
        this.view = view;
    }

    public ValidationState(final View view, final String tag) {
        this.watchers = new Object[10];
        this.watcherValid = new boolean[10];
        this.view = view;
        this.tag = tag;
    }
}
