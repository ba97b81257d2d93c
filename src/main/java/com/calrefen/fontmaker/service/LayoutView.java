/*
 * Bare view used only to draw a prepared text Layout onto a canvas; layout must be set before
 * draw.
 */
package com.calrefen.fontmaker.service;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;

final class LayoutView extends View {

    Layout layout;

    public LayoutView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        layout.draw(canvas);
    }
}
