/*
 * Finishes GlyphGrid's height animations by state. After a collapse to the strip it puts
 * glyphSelection back in one row. After an expand it replaces the fixed animated height with
 * MATCH_PARENT, so the grid follows later parent resizes.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.animation.Animator;
import android.view.ViewGroup;

final class GridAnimationListener
        implements Animator.AnimatorListener
{
    private GlyphGrid grid;

    GridAnimationListener(GlyphGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (grid.isLinear()) {
            grid.glyphSelection.setLinear();
        } else if (grid.isGrid()) {
            grid.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            grid.requestLayout();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
