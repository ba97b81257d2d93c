package com.calrefen.fontmaker.service;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * A strip of equal-width swatches, one per palette color. Touching picks a swatch, and releasing
 * applies it.
 */
final class ColorBarView extends View implements View.OnTouchListener {
    private FontyInputService service;
    private Rect bounds = new Rect();
    private Paint paint = new Paint();
    private int viewWidth;
    private int viewHeight;
    int selectedIndex = -1;
    private int colorCount;

    ColorBarView(final FontyInputService service) {
        super(service);
        this.service = service;
        // Fixed at construction, so colorPalette must not change length afterwards.
        colorCount = service.colorPalette.length;
        setOnTouchListener(this);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // Rounded width, for example 1080 px / 7 colors = 154.29, which rounds to 154. The last
        // swatch then ends at 1078.
        int columnWidth = Math.round((float) viewWidth / colorCount);

        for (int i = 0; i < colorCount; i++) {
            bounds.top = 0;
            bounds.bottom = viewHeight - 1;
            bounds.left = i * columnWidth;
            bounds.right = bounds.left + columnWidth;
            paint.setColor(service.colorPalette[i]);
            canvas.drawRect(bounds, paint);
            if (selectedIndex == i) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(bounds.left + bounds.width() / 2, viewHeight / 2, bounds.width() / 4, paint);
                // Keys are tinted while the selected swatch is drawn. styleNames needs at least as
                // many entries as there are key image children.
                final int keyCount = service.styleGrid.getChildCount();
                for (int j = 0; j < keyCount; j++) {
                    char flag = service.styleNames[j].charAt(0);
                    ImageView imageView = (ImageView) service.styleGrid.getChildAt(j);
                    // Keys marked '&' take the swatch color at 20% alpha. Unmarked keys take the
                    // matching contrast color.
                    if (flag == '&') {
                        imageView.setColorFilter(service.colorPalette[i]);
                        imageView.setAlpha(0.2f);
                    }
                    else if(flag == '@')
                    {
                        // keys marked with '@' keep their own colors
                    }
                    else
                        imageView.setColorFilter(service.colorFilters[i]);
                }
                service.styleGrid.invalidate();
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            event.getY();
            // Maps x to a column using the rounded width onDraw gives each swatch. For example,
            // x = 500 with 1080/7 = 154 gives index 3. Touches past either end keep to the end
            // swatches.
            selectedIndex = Math.max(0, Math.min(colorCount - 1, (int) (x / Math.round((float) viewWidth / colorCount))));
            invalidate();

        } else {
            // Up or cancel commits the choice only while the popup is showing, so a repeated
            // release does not reapply it.
            if (service.colorPopup.isShowing()) {
                service.colorPopup.dismiss();
                service.selectColor(selectedIndex);
            }
        }
        return true;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Highlights the service's current color each time the strip is attached.
        selectedIndex = service.selectedColorIndex;
    }

}
