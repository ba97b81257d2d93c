/*
 * Positions selectBar to the left of importSvgButton; it runs as a Runnable because the button's
 * width is only known after layout.
 */
package com.calrefen.fontmaker.ui;

import android.widget.RelativeLayout;

import com.palabs.fonty.R;

/**
 * Right margin is importSvgButton width + select_bar_margin + select_bar_margin_bot; bottom margin
 * is select_bar_margin_bot. For example, 48 + 8 + 16 = 72 px.
 */
final class SelectBarMarginRunnable implements Runnable {
    private EditorFragment fragment;

    SelectBarMarginRunnable(EditorFragment f) {
        fragment = f;
    }

    /**
     * Left and top margins are forced to 0, replacing whatever the layout gave.
     */
    @Override
    public void run() {
        ((RelativeLayout.LayoutParams) fragment.selectBar.getLayoutParams()).setMargins(0, 0,
                fragment.importSvgButton.getWidth() +
                        fragment.getResources().getDimensionPixelSize(R.dimen.select_bar_margin) +
                        fragment.getResources().getDimensionPixelSize(R.dimen.select_bar_margin_bot), fragment.getResources().getDimensionPixelSize(R.dimen.select_bar_margin_bot));
    }
}
