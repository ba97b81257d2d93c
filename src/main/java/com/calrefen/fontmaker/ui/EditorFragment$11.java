package com.calrefen.fontmaker.ui;

/**
 * Closes the tooltip 5 s after it is shown; pasteTooltip is the most recently created one.
 */
final class EditorFragment$11 implements Runnable {
    private EditorFragment fragment;

    EditorFragment$11(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.pasteTooltip.dismiss();
    }
}
