/*
 * Renders the glyphs of an inclusive position range, given as two Integers to execute, off the
 * main thread, refreshing each cell as it finishes.
 */
package garteto.recent;

import android.os.AsyncTask;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * This classes handling the background rendering and updating the glyph grid
 */
public final class GlyphRenderTask extends AsyncTask {
    private GlyphAdapter adapter;

    @Override
    protected final Object doInBackground(final Object[] params) {
        final Integer[] range = (Integer[]) params;
        int position = range[0];
        // Cancellation is checked before each glyph, so a glyph already rendering still completes.
        while (position <= range[1]) {
            if (isCancelled()) {
                break;
            }
            this.adapter.renderGlyph(position);
            this.publishProgress(new Integer[] { position });
            ++position;
        }
        return null;
    }

    /**
     * Runs only when the range was not cancelled; the cast assumes a SimpleItemAnimator, and
     * change animations are turned off before the full refresh.
     */
    @Override
    protected final void onPostExecute(final Object o) {
        ((SimpleItemAnimator) this.adapter.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onProgressUpdate(final Object[] array) {
        this.adapter.notifyItemChanged(((Integer[]) array)[0]);
    }

    public GlyphRenderTask(final GlyphAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
