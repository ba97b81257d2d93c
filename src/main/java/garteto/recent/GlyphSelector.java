/*
 * Turns a tap on a grid position into a glyphSelectionChange event on the default EventBus, with
 * the grid as source and the position as new value, and records the layout type for analytics;
 * tapping the position already selected does nothing.
 */
package garteto.recent;

import android.support.v7.widget.GridLayoutManager;

import com.calrefen.fontmaker.ui.view.glyphselection.GlyphGrid;

import java.beans.PropertyChangeEvent;

import garteto.analytics.Analytics;

public class GlyphSelector
{
    public GlyphGrid grid;

    public void select(final int selectedPosition) {
        if (this.grid.glyphSelection.getSelectedPosition() == selectedPosition) {
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new PropertyChangeEvent(this.grid, "glyphSelectionChange", null, selectedPosition));
        Analytics.trackGlyphSelected((this.grid.glyphSelection.getLayoutManager() instanceof GridLayoutManager) ? "classic_grid" : "linear");
    }

    public GlyphSelector(final GlyphGrid grid) {
        super();
        this.grid = grid;
    }
}
