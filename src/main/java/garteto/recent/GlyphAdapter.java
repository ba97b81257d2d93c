/*
 * Supplies glyph grid cells for the code points of the editor's current language. renderGlyph
 * fills the shared paths and edited arrays one index at a time, trying the sketched glyph, then
 * the font's glyph, then a text outline of the character. GlyphRenderTask calls it off the main
 * thread and notifies this adapter, and onBindViewHolder draws a cached path or, until there is
 * one, the plain character. Clicks reach the GlyphSelector handed to each new holder.
 */
package garteto.recent;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphSelectionView;
import com.calrefen.fontmaker.ui.view.glyphselection.GlyphView;

/**
 * A class for populating the glyph selection view
 */
public final class GlyphAdapter extends RecyclerView.Adapter {
    RecyclerView recyclerView;
    public AsyncTask renderTask;
    public int selectedPosition;
    public int glyphSize;
    public Paint paint;
    public Path[] paths;
    /** true: sketched glyph, false: glyph rendered from the font, null: fallback text glyph */
    public Boolean[] edited;
    public int[] codePoints;
    private FontEditorJS fontEditor;
    public GlyphSelector selector;

    public GlyphAdapter(final FontEditorJS fontEditor) {
        // -1 means no cell is selected, since no bound position equals it.
        this.selectedPosition = -1;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fontEditor = fontEditor;
        this.codePoints = LanguageSamples.getLanguageCodePoints(fontEditor.getLanguageName());
        // Both arrays are indexed by code point position and start all null; a null path makes
        // onBindViewHolder show the plain character instead.
        this.paths = new Path[this.codePoints.length];
        this.edited = new Boolean[this.codePoints.length];
    }

    @Override
    public final int getItemCount() {
        // The recycler view is only known after onAttachedToRecyclerView; before that, or for
        // other views and layouts, the count is just the code point count.
        if (this.recyclerView instanceof GlyphSelectionView) {
            final GlyphSelectionView glyphSelectionView = (GlyphSelectionView)this.recyclerView;
            if (glyphSelectionView.getLayoutManager() instanceof GridLayoutManager) {
                int columnCount = glyphSelectionView.columnCount;
                // Rounds up to whole rows: 26 code points in 6 columns gives 4 rows plus a
                // remainder of 2, so 5 rows and 30 items, the last 4 being padding.
                int n = this.codePoints.length / columnCount;
                if (this.codePoints.length % columnCount > 0) {
                    ++n;
                }
                columnCount *= n;
                return columnCount;
            }
        }
        return this.codePoints.length;
    }

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        final GlyphViewHolder glyphViewHolder = (GlyphViewHolder)viewHolder;
        final int position = glyphViewHolder.getAdapterPosition();
        boolean selected;
        GlyphView glyphView;
        // Padding cells past the last code point are cleared and made unclickable, since a
        // recycled holder may still show an earlier glyph.
        if (position >= this.codePoints.length) {
            glyphViewHolder.itemView.setClickable(false);
            glyphViewHolder.letterView.setText(null);
            glyphViewHolder.glyphView.setText(null);
            glyphViewHolder.glyphView.setPath(null);
            glyphView = glyphViewHolder.glyphView;
            selected = false;
        }
        else {
            glyphViewHolder.itemView.setClickable(true);
            final String string = Character.toString((char)this.codePoints[position]);
            glyphViewHolder.letterView.setText(string);
            if (this.paths[position] != null) {
                glyphViewHolder.glyphView.setEdited(this.edited[position]);
                glyphViewHolder.glyphView.setPath(this.paths[position]);
            }
            else {
                glyphViewHolder.glyphView.setText(string);
            }
            glyphView = glyphViewHolder.glyphView;
            selected = (position == this.selectedPosition);
        }
        glyphView.setSelected(selected);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int n) {
        n = R.layout.ui_glyph_grid_item;
        // glyphSize must be set before holders are created because the holder sizes its views from
        // it; the selector is copied now, so a later change to the field does not reach existing
        // holders.
        final GlyphViewHolder glyphViewHolder = new GlyphViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(n, viewGroup, false), this.glyphSize);
        glyphViewHolder.selector = this.selector;
        return glyphViewHolder;
    }

    public final void renderGlyph(final int n) {
        final RectF rectF = new RectF(0.0f, 0.0f, (float)this.glyphSize, (float)this.glyphSize);
        final FontEditorJS.FntMetrics metrics = this.fontEditor.getFontParameters4(rectF, rectF.width(), rectF.height());
        Path path = this.fontEditor.getGlyphSketchInBox(n, metrics, rectF);
        if (path == null) {
            path = this.fontEditor.renderGlyphPathInBox(n, rectF, metrics);
            if (path == null) {
                // fall back to the text path of the character
                path = new Path();
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.paint.getTextPath(Character.toString((char)this.codePoints[n]), 0, 1, 0.0f, 0.0f, path);
                // The text is laid out centered on x=0 with its baseline on y=0; this shift
                // centers it in the box. For a size of 100 with ascent -40 and descent 10, the
                // offset is (50, 50 + 15) = (50, 65).
                path.offset(this.glyphSize / 2, (int)(this.glyphSize / 2 - (this.paint.descent() + this.paint.ascent()) / 2.0f));
                this.edited[n] = null;
            }
            else {
                this.edited[n] = false;
            }
        }
        else {
            this.edited[n] = true;
        }
        // An empty result leaves any earlier path in place, though the edited flag has already
        // been updated.
        if (!path.isEmpty()) {
            this.paths[n] = path;
        }
    }
}
