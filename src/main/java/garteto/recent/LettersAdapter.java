/*
 * Shows each character of text as a square cell in the given typeface, sized in dp, with one text
 * size computed in the constructor and applied at each bind. When an EditText is supplied, tapping
 * a cell replaces that field's selection with the cell's character.
 */
package garteto.recent;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

/**
 * Handles drawing grid of letters from initial string of letters,
 * optionally allows clicking to insert letter into target EditText field.
 */
public final class LettersAdapter extends RecyclerView.Adapter {
    public String text;
    private int glyphDp;
    private int itemSize;
    EditText editText;
    private Typeface typeface;
    private float textScale;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        final LetterViewHolder letterViewHolder = (LetterViewHolder) viewHolder;
        letterViewHolder.letterView.setTypeface(this.typeface);
        letterViewHolder.letterView.setText("" + this.text.charAt(letterViewHolder.getAdapterPosition()));
        letterViewHolder.letterView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPxX(this.itemSize), DensityUtils.dpToPxX(this.itemSize)));
        if (this.editText != null) {
            letterViewHolder.letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Selection indices are -1 when the field has no selection, so they are
                    // clamped to 0, and start may come after end, hence the min and max; with the
                    // cursor at 3 both are 3 and the letter is inserted there.
                    final int start = Math.max(LettersAdapter.this.editText.getSelectionStart(), 0);
                    final int end = Math.max(LettersAdapter.this.editText.getSelectionEnd(), 0);
                    LettersAdapter.this.editText.getText().replace(Math.min(start, end), Math.max(start, end), letterViewHolder.letterView.getText().toString(), 0, 1);
                }
            });
        }

        // textScale is in pixels.
        letterViewHolder.letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textScale);
    }

    @Override
    public final int getItemCount() {
        return this.text.length();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new LetterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ui_letters_recycler_item, viewGroup, false));
    }

    /**
     * context is unused; cells default to 56 dp and, with no EditText, get no click listener.
     */
    public LettersAdapter(final Context context, final Typeface typeface, final String s) {
        this(56, typeface, null, s);
    }

    public LettersAdapter(final int glyphDp, final Typeface typeface, final EditText editText, final String text) {
        this.glyphDp = glyphDp;
        this.typeface = typeface;
        this.editText = editText;
        this.text = text;
        this.itemSize = glyphDp;
        final float dpToPxX = DensityUtils.dpToPxX(this.glyphDp);
        final Paint paint = new Paint();
        paint.setTypeface(this.typeface);
        paint.setTextSize(12.0f);
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Scales the 12 px line height, measured top to bottom, up to the cell height, and keeps
        // the smaller result of the given and the default typeface so both fit. For a 168 px cell
        // and a typeface whose 12 px line spans 16 px, the size is 12 * 168 / 16 = 126 px.
        final float n = 12.0f * dpToPxX / (fontMetrics.bottom - fontMetrics.top);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(12.0f);
        final Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
        this.textScale = Math.min(n, dpToPxX * 12.0f / (fontMetrics2.bottom - fontMetrics2.top));
    }
}
