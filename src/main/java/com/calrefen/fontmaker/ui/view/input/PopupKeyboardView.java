/*
 * Draws a popup keyboard's labelled keys in a caller-supplied typeface and key background,
 * highlighting keys whose label appears in the edited text. Each onDraw searches for a text size
 * that fills two thirds of the second key's height in both the user and default typefaces. It then
 * paints each labelled key's background in the active, pressed or normal state and draws the
 * label.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.palabs.fonty.R;

public class PopupKeyboardView extends KeyboardView {
    private Paint paint;

    /**
     * Still null when initPaint runs, so paint starts with the platform default typeface until
     * setTypeface is called.
     */
    private Typeface typeface;
    private Drawable keyBackground;
    private String editedText;

    private int[] pressedState = new int[]{android.R.attr.state_pressed};
    private int[] activeState = new int[]{android.R.attr.state_active};
    private int[] emptyState = new int[0];

    public PopupKeyboardView(Context context) {
        super(context, null);
        initPaint();
    }

    public PopupKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PopupKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.mainText));
        // Without this typeface, Paint falls back to the platform default when drawing.
        paint.setTypeface(typeface);

        setPreviewEnabled(false);


    }

    public void setKeyBackground(Drawable background) {
        keyBackground = background;
        invalidate();
    }

    public void setTypeface(Typeface userTypeface) {
        typeface = userTypeface;

        paint.setTypeface(userTypeface);

        invalidate();
    }

    public void setEdited(String value) {
        editedText = value;

        invalidate();
    }

    public void setCharacters(String characters) {

        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {

        // Needs at least two keys. height is computed in int arithmetic before widening to float,
        // so a key height of 50 gives 33, not 33.3.
        float height = getKeyboard().getKeys().get(1).height * 2 / 3;
        Paint userTypefacePaint = new Paint();
        Paint defaultTypefacePaint = new Paint();

        // The size search steps by 2 px from 2 until the taller line height of the user and
        // default typefaces reaches height. Example: if 28 px first reaches it, textSize leaves the loop
        // as 30. The search runs on every draw.
        int textSize = 2;

        userTypefacePaint.setTypeface(typeface);
        Paint.FontMetrics fm0, fm1;
        do {
            userTypefacePaint.setTextSize(textSize);
            fm0 = userTypefacePaint.getFontMetrics();
            defaultTypefacePaint.setTextSize(textSize);
            fm1 = defaultTypefacePaint.getFontMetrics();
            textSize += 2;
        } while ((Math.max(fm0.bottom - fm0.top, fm1.bottom - fm1.top) < (height)));

        // the last size tried is the first one that fills the key height
        paint.setTextSize(textSize - 2);
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (key.label != null) {
                String keyLabel = key.label.toString();

                if (keyBackground != null) {
                    // The edited highlight takes priority over the pressed state, and an empty
                    // label never counts as edited.
                    if (editedText != null && keyLabel != null && !keyLabel.equals("") && editedText.contains(keyLabel)) {
                        keyBackground.setState(activeState);
                        keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                        keyBackground.draw(c);

                    } else if (key.pressed) {
                        keyBackground.setState(pressedState);
                        keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                        keyBackground.draw(c);
                    } else {
                        keyBackground.setState(emptyState);
                        keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                        keyBackground.draw(c);
                    }

                }
                // Each label is drawn at two thirds of the key height; keys without a label draw
                // neither background nor text.
                c.drawText(keyLabel, key.x + key.width / 2,
                        key.y + key.height * 2 / 3, this.paint);

            }
        }

    }
}
