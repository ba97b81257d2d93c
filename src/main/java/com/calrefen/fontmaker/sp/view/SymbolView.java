/*
 * Draws one glyph of a font model over a guide layer: origin and baseline lines, ascent and
 * descent lines and an optional grid, all placed from metrics the font computes for the view's
 * size. It is driven by EventBus PropertyChangeEvents: "model" installs the font through
 * setFontBase, "selectGlyph" loads a glyph outline and redraws, and the other names set scale,
 * translation and pivot. Metrics are recomputed whenever the size changes and a font is set;
 * nothing is drawn while no glyph index is selected. Other code can copy the current outline and
 * fill paint through fillGlyphPath and fillPaint.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;


public class SymbolView extends View {
    FontEditorJS font;
    public Drawable icon;

    private int width;
    private int height;
    private Paint strokePaint = new Paint();
    /**
     * -1 means no glyph is selected and onDraw draws nothing; setFontBase sets it to 0.
     */
    int selectedIndex = -1;
    private Paint labelPaint = new Paint();
    private float baseline;
    private float originX;
    private float ascentY;
    private float descentY;
    private float unitsPerEm;
    /**
     * Filled by the font's fillFontParameters; entries are read back as Float under the keys base,
     * origin, ascent, descent, unitsPerEm and scale, so a missing key or another type throws.
     */
    private Hashtable<Object, Object> metrics;
    private Paint gridPaint;
    private Path ascentPath;
    private Path descentPath;
    private boolean showGrid;
    /**
     * Grid spacing; starts at 100, then updateMetrics sets it to a tenth of unitsPerEm.
     */
    private short gridYStep;
    private short gridXStep;

    public SymbolView (Context context) {
        super (context);
        metrics = new Hashtable<>();
        showGrid = true;
        gridYStep = gridXStep = 100;
        showGlyph = true;

        // Paint to draw path
        strokePaint = new Paint (Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setStyle (Paint.Style.STROKE);
        strokePaint.setStrokeJoin (Paint.Join.ROUND);
        strokePaint.setStrokeCap (Paint.Cap.ROUND);
        strokePaint.setColor (Color.BLACK);
        strokePaint.setStrokeWidth (2);

        // The guide, label and grid paints are copied from strokePaint before its style and color
        // change below, so they keep the black STROKE setup with round joins and caps.
        guidePaint = new Paint (strokePaint);
        guidePaint.setColor (Color.rgb (138, 172, 218));
        guidePaint.setStrokeWidth (DensityUtils.dpToPxX (1));

        labelPaint = new Paint (strokePaint);
        labelPaint.setTypeface (Typeface.MONOSPACE);
        labelPaint.setTextAlign (Paint.Align.LEFT);

        ascentPath = new Path ();
        descentPath = new Path ();

        gridPaint = new Paint (strokePaint);
        gridPaint.setStrokeWidth (DensityUtils.dpToPxX (.5f));
        gridPaint.setColor (Color.rgb (209, 209, 209));

        // Paint to render background glyphs

        strokePaint.setStyle (Paint.Style.FILL_AND_STROKE);
        // From here strokePaint fills glyph outlines in the hint color; setColor and
        // setDrawingAlpha change it later.
        strokePaint.setColor (getResources ().getColor (R.color.colorHint));

        // Subscribing at construction lets events arrive before the view is first attached.
        EventBus.getDefault ().register (this);
    }

    @Override
    protected void onSizeChanged (int w, int h, int ow, int oh) {
        super.onSizeChanged (w, h, ow, oh);

        // Zero sizes are skipped so metrics are never computed for a view that has not been laid
        // out.
        if (w > 0 && h > 0) {
            width = w;
            height = h;
            updateMetrics ();
        }
    }

    /**
     * Passes the view size to the font, reads back the baseline, origin, ascent and descent
     * positions, rebuilds the two guide lines across the full width and sizes label text to the
     * ascent-to-descent span; does nothing while no font is set.
     */
    private void updateMetrics () {
        if (font != null) {
            font.setParameters (width, height);
            font.fillFontParameters (metrics, null);
            baseline = (float) metrics.get ("base");
            originX = (float) metrics.get ("origin");
            ascentY = (float) metrics.get ("ascent");
            descentY = (float) metrics.get ("descent");
            unitsPerEm = (float) metrics.get ("unitsPerEm");
            float scale = (float) metrics.get ("scale");

            // rewind clears the previous line, so each path holds exactly one segment after every
            // call.
            ascentPath.rewind ();
            ascentPath.moveTo (0, ascentY);
            ascentPath.lineTo (width, ascentY);
            descentPath.rewind ();
            descentPath.moveTo (0, descentY);
            descentPath.lineTo (width, descentY);

            // E.g. unitsPerEm 2048 gives a step of 204 once truncated to short.
            gridXStep = gridYStep = (short) (unitsPerEm / 10);

            labelPaint.setTextSize (FontEditorJS.getTextSize4Height (descentY - ascentY));
        }
    }

    @Override
    public void onDraw (Canvas canvas) {
        if (selectedIndex >= 0) {
            // The guide color turns red only for the origin and baseline lines and is restored
            // before the ascent and descent lines are drawn.
            int fillColor = guidePaint.getColor ();
            guidePaint.setColor (Color.rgb (248, 125, 125));
            canvas.drawLine (originX, 0, originX, height, guidePaint);
            canvas.drawLine (0, baseline, width, baseline, guidePaint);
            guidePaint.setColor (fillColor);

            canvas.drawPath (ascentPath, guidePaint);
            canvas.drawPath (descentPath, guidePaint);

            if (showGrid) {
                Paint paint = this.gridPaint;

                // Four loops step outward from the origin and baseline in each direction until the
                // view edge; i starts at 1 so no grid line overdraws the origin or baseline. E.g.
                // originX 250 and step 100 give lines at 150 and 50 to the left.
                for (int i = 1; originX - gridXStep * i > 0; ++i)
                    canvas.drawLine (originX - gridXStep * i, 0, originX - gridXStep * i, height, paint);


                for (int i = 1; baseline + gridYStep * i < height; ++i)
                    canvas.drawLine (0, baseline + gridYStep * i, width, baseline + gridYStep * i, paint);


                for (int i = 1; originX + gridXStep * i < width; ++i)
                    canvas.drawLine (originX + gridXStep * i, 0, originX + gridXStep * i, height, paint);


                for (int i = 1; baseline - gridYStep * i > 0; ++i)
                    canvas.drawLine (0, baseline - gridYStep * i, width, baseline - gridYStep * i, paint);
            }


            if (showGlyph) {
                Path glyph = this.glyphPath;
                if (glyph != null && !glyph.isEmpty ())
                    canvas.drawPath (glyph, strokePaint);
            }
        }
    }


    private Paint guidePaint;


    /**
     * Installs a font, recomputes metrics for the current size and selects index 0 so onDraw
     * starts drawing; the outline itself stays unchanged until selectGlyph runs.
     */
    public void setFontBase (FontEditorJS font) {
        if (this.font != null)
            font.setParameters (getWidth (), getHeight ());


        this.font = font;

        updateMetrics ();
        selectedIndex = 0;
    }

    /**
     * Asks the font for the glyph's display path at the view size; when that is null or empty, the
     * text outline of the glyph's code point, drawn with labelPaint at the origin and baseline, is
     * used instead.
     */
    public final void selectGlyph (int glyphIndex) {
        selectedIndex = glyphIndex;
        glyphPath = font.getDisplayGlyphSVGPath (width, height, glyphIndex);

        if (glyphPath == null || glyphPath.isEmpty ()) {
            char[] chars = Character.toChars (font.getCodePoint (glyphIndex));
            // The font may have returned null, so a new path is made before the text outline is
            // written into it.
            if (glyphPath == null)
                glyphPath = new Path ();
            glyphPath.rewind ();
            labelPaint.getTextPath (chars, 0, 1, originX, baseline, glyphPath);
            glyphPath.close ();
        }

    }

    /**
     * Current outline, replaced by selectGlyph and copied out by fillGlyphPath.
     */
    public Path glyphPath = new Path ();
    public boolean showGlyph;

    public void setColor (int color) {
        strokePaint.setColor (color);
    }

    public void setDrawingAlpha (int alpha) {
        strokePaint.setAlpha (alpha);
    }


    public void setShowGlyph (boolean show) {
        showGlyph = show;
    }

    /**
     * Copies the current outline into the caller's path and returns that same path.
     */
    public final Path fillGlyphPath (Path path) {
        path.set (glyphPath);
        return path;
    }

    public final void fillPaint (Paint paint) {
        paint.set (strokePaint);
    }


    /**
     * Dispatches on the property name and ignores unknown names; each new value must be a
     * FontEditorJS, Integer or Float matching the cast in its case, or a ClassCastException is
     * thrown. Only "selectGlyph" calls invalidate here.
     */
    @Subscribe
    public void onChange (PropertyChangeEvent event) {
        switch (event.getPropertyName ()) {
            case "model":
                setFontBase ((FontEditorJS) event.getNewValue ());
                break;
            case "selectGlyph":
                selectGlyph ((int) event.getNewValue ());
                invalidate ();
                break;
// In case of View common parameters
            case "viewSx":
                setScaleX ((float) event.getNewValue ());
                break;
            case "viewSy":
                setScaleY ((float) event.getNewValue ());
                break;
            case "view_xt":
                setTranslationX ((float) event.getNewValue ());
                break;
            case "view_yt":
                setTranslationY ((float) event.getNewValue ());
                break;
            case "view_xp":
                setPivotX ((float) event.getNewValue ());
                break;
            case "view_yp":
                setPivotY ((float) event.getNewValue ());
                break;
        }
    }


    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow ();
        // Registered in the constructor; a view attached again after a detach registers again.
        if (!EventBus.getDefault ().isRegistered (this))
            EventBus.getDefault ().register (this);
    }

    /**
     * After detach the font is dropped and no events arrive; setFontBase must run again before
     * selectGlyph.
     */
    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
        EventBus.getDefault ().unregister (this);
        font = null;
    }


}
