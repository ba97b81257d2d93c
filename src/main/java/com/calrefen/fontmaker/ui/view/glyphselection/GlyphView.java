/*
 * Draws one glyph outline in a cell and lays a selection drawable over it when the view is
 * selected. The outline comes either from the first character of a string, rendered with the
 * monospace paint, or from a ready Path. Text paths are built at the origin and centred on the
 * first draw, and setEdited and setColor pick the outline colour.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.palabs.fonty.R;

@SuppressLint("AppCompatCustomView")
public class GlyphView extends View {
    private Paint paint;
    /**
     * True while a text path still sits at the origin and must be offset in onDraw.
     */
    private boolean needsCentering;
    private Path path;
    private Drawable selectedBackground;

    public GlyphView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        needsCentering = false;
        selectedBackground = getResources().getDrawable(R.drawable.glyph_selected_background);
    }

    public GlyphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        needsCentering = false;
        selectedBackground = getResources().getDrawable(R.drawable.glyph_selected_background);
    }

    public void setText(String text) {
        if (text != null) {
            path = new Path();
            paint.setTextAlign(Paint.Align.CENTER);
            // Outlines only the first char, centred horizontally on x = 0 with its baseline at y =
            // 0, so the text must not be empty.
            paint.getTextPath(text, 0, 1, 0.0F, 0.0F, path);
            paint.setColor(getResources().getColor(R.color.colorHint));
            needsCentering = true;
        }

    }

    public void setPath(Path path) {
        // setText(null) changes nothing, so this only swaps the path and cancels pending centring;
        // the paint keeps its colour.
        setText(null);
        this.path = path;
        needsCentering = false;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path != null) {
            // A path built from text is moved to the canvas centre once
            if (needsCentering) {
                int px = canvas.getWidth() / 2;
                // Baseline is the centre minus half of (descent + ascent); ascent is negative, so
                // with ascent -20 and descent 6 on a 100 px canvas it lands at 50 + 7 = 57.
                int py = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2.0F);
                path.offset(px, py);
                needsCentering = false;
            }

            canvas.drawPath(path, paint);
        }

        // Drawn after the path, so the selection drawable sits on top of the glyph.
        if (this.isSelected()) {
            selectedBackground.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            selectedBackground.draw(canvas);
        }

    }

    /**
     * Null gives the same hint colour that setText uses; true and false pick between the accent
     * and main text colours.
     */
    public void setEdited(Boolean edited) {
        if (edited == null) {
            paint.setColor(getResources().getColor(R.color.colorHint));
        } else if (edited) {
            paint.setColor(getResources().getColor(R.color.colorAccent));
        } else {
            paint.setColor(getResources().getColor(R.color.mainText));
        }

    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
}
