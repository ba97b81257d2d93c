/*
 * Links the keyboard's search field to the service. A tap on the field's right-hand drawable opens
 * the font list, reloading it first when the service reports a change. Edits enable or gray out
 * the send button, toggle the hint and move the extension popup when the line count changes. The
 * service field must be set before any callback runs.
 */
package com.calrefen.fontmaker.service;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class SearchFieldWatcher implements TextWatcher, View.OnTouchListener {
    FontyInputService service;
    private int lastLineCount = 0;

    SearchFieldWatcher() {
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        final EditText editText = (EditText) view;
        Drawable clear = editText.getCompoundDrawables()[2];
        if (clear != null) {
            // Counts only a release inside the drawable's width at the right edge; for width 600,
            // right padding 20 and a 48 px icon, x must exceed 532.
            if (event.getAction() == MotionEvent.ACTION_UP && clear.isVisible() && event.getX() > editText.getWidth() - editText.getPaddingRight() - clear.getIntrinsicWidth()) {
                // FontLoadTask shows the popup itself once loading ends.
                if(service.updateFontsChanged())
                    new FontLoadTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"URL"});
                    else
                        service.showPopup(service.getFontList(), service.getPopupBounds());
            }
        }
        // Returning false leaves the event to the EditText for its normal handling.
        return false;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        // Saved so afterTextChanged can tell whether the edit changed the line count.
        lastLineCount = service.extensionInput.getLineCount();

    }
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final Drawable drawable = service.sendButton.getBackground();

        // Text of only whitespace counts as empty.
        if (editable.toString().trim().length() == 0) {
            service.sendButton.setEnabled(false);
            drawable.setColorFilter(service.keyboardView.grayFilter);
            service.extensionHint.setVisibility(View.VISIBLE);
        } else {
            service.sendButton.setEnabled(true);
            drawable.setColorFilter(null);
            service.extensionHint.setVisibility(View.INVISIBLE);
        }

        if (service.extensionInput.getLineCount() != lastLineCount) {
            // After 30 ms the popup's top is set 150 pixels above the bar's screen y; -1 keeps its
            // width and height.
            service.extensionBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.extensionBar.getLocationOnScreen(service.locationBuffer);
                    service.extensionPopup.update(0, service.locationBuffer[1] - 150, -1, -1);
                }
            }, 30);
        }

    }

}
