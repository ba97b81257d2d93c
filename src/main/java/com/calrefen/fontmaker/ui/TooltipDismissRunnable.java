/*
 * Dismisses the fragment's pasteTooltip when run; the field is read at run time, so whichever
 * tooltip is current then is closed.
 */
package com.calrefen.fontmaker.ui;

/**
 * Closes the tooltip 5 s after it is shown; pasteTooltip is the most recently created one.
 */
final class TooltipDismissRunnable implements Runnable {
    private EditorFragment fragment;

    TooltipDismissRunnable(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.pasteTooltip.dismiss();
    }
}
