/*
 * Drives the glyph strip's three states from one button, choosing the branch by what glyphGrid
 * reports and restyling the button with the two backgrounds EditorSetupRunnable builds. The checks
 * run in the order hidden, linear, grid, so one click takes at most one branch; a state matching
 * none of them does nothing.
 */
package com.calrefen.fontmaker.ui;

import android.view.View;

import com.calrefen.fontmaker.sp.view.GlyphDrawable;
import com.calrefen.fontmaker.sp.view.SymbolView;
import garteto.analytics.Analytics;

/**
 * The button cycles the glyph strip: hidden to expanded, linear to collapsed with the glyph drawn
 * as the container foreground, grid to collapsed.
 */
final class CollapseClickListener implements View.OnClickListener {
    private EditorFragment fragment;

    CollapseClickListener(EditorFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        if (fragment.glyphGrid.isHidden()) {
            // Going from hidden to expanded gives the button the collapse look.
            fragment.collapseButton.setBackground(fragment.collapseBackground);
            // The top padding of a third of the height and the 180° rotation match the collapse
            // background.
            fragment.collapseButton.setPadding(0, fragment.collapseButton.getHeight() / 3, 0, 0);
            fragment.collapseButton.setRotation(180f);
            // Removes the glyph icon that the linear branch puts on the container.
            fragment.glyphContainer.setForeground(null);
            fragment.glyphGrid.expand();
            Analytics.track(Analytics.GRID_EXPAND);
        } else if (fragment.glyphGrid.isLinear()) {
            // Padding and rotation are reset to suit the round expand background.
            fragment.collapseButton.setPadding(0, 0, 0, 0);
            fragment.collapseButton.setBackground(fragment.expandBackground);
            fragment.collapseButton.setRotation(0f);
            SymbolView symbolView = fragment.symbolView;
            // A new GlyphDrawable is made on every collapse from linear and kept on symbolView.
            symbolView.icon = new GlyphDrawable(symbolView);
            fragment.glyphContainer.setForeground(symbolView.icon);
            fragment.glyphGrid.collapse();
            Analytics.track(Analytics.GRID_COLLAPSE);
        } else if (fragment.glyphGrid.isGrid()) {
            // From grid only the grid changes; the button keeps its current look.
            fragment.glyphGrid.collapse();
            Analytics.track(Analytics.GRID_HIDE);
        }
    }
}
