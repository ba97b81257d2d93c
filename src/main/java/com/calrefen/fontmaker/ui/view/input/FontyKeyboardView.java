/*
 * Draws and manages a custom soft keyboard on top of the framework KeyboardView, painting every
 * key itself in onDraw with a shared key background, either the user typeface or the default one,
 * and tinted icons. setKeyboard finds the keys by first code (space, -10 and -15), sizes both
 * paints from the key height and, for RowKeyboard layouts, squeezes rows that are wider than the
 * last measured width. A popup instance registers itself in its parent's popupChildren through
 * setPopupParent, and the parent then turns a touch-down into handleBack while any such child is
 * shown. The hint on the -15 key is driven by ShakeListener writing shakeOffset and the phase
 * fields, which onDraw uses for one frame and then resets.
 */
package com.calrefen.fontmaker.ui.view.input;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArraySet;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.palabs.fonty.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.support.graphics.drawable.VectorDrawableCompat;

public class FontyKeyboardView extends KeyboardView {

    /**
     * Set through setEditedCharacters; drawLabel draws any label contained in this string in the
     * accent colour.
     */
    private String editedCharacters = "";
    /**
     * A 4x5 colour matrix in which red, green and blue each become the same weighted sum of the
     * input channels, giving gray, while alpha is scaled to 0.3 of its value. It backs grayFilter,
     * which set_F1_Enabled and set_F2_Enabled use to show a key as disabled.
     */
    private float[] grayMatrix = new float[]{
            0.213f, 0.715f, 0.072f, 0, 0,
            0.213f, 0.715f, 0.072f, 0, 0,
            0.213f, 0.715f, 0.072f, 0, 0,
            0, 0, 0, 0.3f, 0};
    public ColorMatrixColorFilter grayFilter;
    private Drawable commentIcon;
    private Drawable extensionIcon;
    private Drawable keyBackground;
    private Drawable spaceBackground;
    private Keyboard.Key[] keys;
    public Keyboard.Key spaceKey;
    private Keyboard.Key f1Key;
    private Keyboard.Key f2Key;
    private Drawable handIcon;
    private Drawable touchIcon;
    private Paint circlePaint;
    /**
     * The user typeface. mainPaint holds either this or Typeface.DEFAULT depending on
     * toggleTypeface, and popups copy the current choice in setPopupOffset.
     */
    public Typeface typeface = Typeface.DEFAULT;
    private Paint mainPaint;
    private Paint secondaryPaint;
    private int[] pressedState = new int[]{android.R.attr.state_pressed};
    private int[] emptyState = new int[0];
    private boolean symbolFlag = false;
    /**
     * Null on the main keyboard and set on popup instances by setPopupParent; onTouchEvent uses
     * null to tell the main keyboard apart.
     */
    private FontyKeyboardView popupParent;
    /**
     * Stays -1 until onSizeChanged runs; setKeyboard fits rows to it only when it is positive, so
     * a keyboard set before the first layout keeps its XML widths.
     */
    public int width = -1;
    /**
     * -10000 means no hint frame is pending. ShakeListener writes each animated value here, and
     * onDraw draws one hint frame and puts -10000 back.
     */
    int shakeOffset = - 10000;
    /**
     * 1 draws the rotating hand icon; any other value draws the touch icon and circle.
     * ShakeListener sets 2 when the Y animator starts.
     */
    int shakePhase;
    ShakeListener shakeListener;
    ValueAnimator shakeXAnimator, shakeYAnimator;
    AnimatorSet shakeSet;
    boolean f2Enabled = true;
    /**
     * Counts how many more times the hint may run. ShakeListener lowers it each time the touch
     * bounce ends, and StartShakeRunnable starts nothing once it reaches zero.
     */
    int shakeRepeats = 2;
    /**
     * Popup views registered by setPopupParent; as a set, registering the same popup twice keeps
     * one entry.
     */
    private Set<View> popupChildren;

    /**
     * 1000 means no circle is growing. onDraw restarts it at 30 and grows it one pixel per frame
     * until it passes the key height plus 10.
     */
    int circleRadius = 1000;
    /**
     * Toggled by ShakeListener on every animator repeat; onDraw starts a new circle only while it
     * is 1.
     */
    int shakeRepeatPhase = 1;

    public FontyKeyboardView(Context context) {
        this(context, null);
    }
    public FontyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initPaints();
    }
    public FontyKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initPaints();
    }
    /**
     * mainPaint draws letter labels in the user typeface, and secondaryPaint draws space and
     * mode-change labels in the default typeface, both centred on x. The comment and extension
     * icons are mutated so the colour filters set on them later do not tint other drawables loaded
     * from the same resource.
     */
    private void initPaints() {
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setColor(getResources().getColor(R.color.mainText));
        mainPaint.setTypeface(typeface);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setTextAlign(Paint.Align.CENTER);
        secondaryPaint.setColor(getResources().getColor(R.color.mainText));
        secondaryPaint.setTypeface(Typeface.DEFAULT);
        String type = (String) getTag();
        if (type != null) {
            if (type.equals("pk")) {

            }
        }

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.argb(21, 10, 10, 160));

        // The hand and touch icons are drawn only by the hint block in onDraw.
        handIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_hand_tool_24dp, null);
        touchIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_touch_app_24dp, null);

        commentIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_insert_comment_24dp, null);
        commentIcon = commentIcon.mutate();
        extensionIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_extension_dn_24dp, null);
        extensionIcon = extensionIcon.mutate();

    }

    /**
     * The transparent background leaves only the keys painted by onDraw visible, and grayFilter is
     * built once here for later reuse.
     */
    private void initView() {

        setPreviewEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        keyBackground = getResources().getDrawable(R.drawable.key_background);
        spaceBackground = getResources().getDrawable(R.drawable.key_background_space);
        grayFilter = new ColorMatrixColorFilter(new ColorMatrix(grayMatrix));

        popupChildren = new ArraySet<>();
    }

    /**
     * A full redraw is needed because onDraw upper-cases labels according to isShifted.
     */
    public final void toggleShift() {
        setShifted(!isShifted());
        invalidateAllKeys();
    }

    /**
     * Swaps mainPaint between the user typeface and the default. If the user typeface is itself
     * Typeface.DEFAULT, both branches leave the default in place.
     */
    public final void toggleTypeface() {
        if (isDefaultTypeface()) {
            mainPaint.setTypeface(typeface);
            invalidateAllKeys();
        } else {
            mainPaint.setTypeface(Typeface.DEFAULT);
            invalidateAllKeys();
        }
    }

    /**
     * Reads the paint rather than the typeface field, so it reports what is actually drawn; onDraw
     * shows the -10 key as pressed while this returns false.
     */
    public final boolean isDefaultTypeface() {
        return mainPaint.getTypeface().equals(Typeface.DEFAULT);
    }

    public void setSymbolFlag(boolean symbols) {
        symbolFlag = symbols;
    }

    public void setKeyBackground(Drawable background) {
        keyBackground = background;
        invalidateAllKeys();
    }

    /**
     * Sets both the field and the paint, so a previous toggle back to the default is cancelled.
     * Text size was computed for the old typeface and changes only when setKeyboard runs again.
     */
    public void setUserTypeface(Typeface userTypeface) {
        typeface = userTypeface;
        mainPaint.setTypeface(userTypeface);
        invalidateAllKeys();
    }

    public void setEditedCharacters(String characters) {
        editedCharacters = characters;
        invalidateAllKeys();
    }

    /**
     * Measures each typeface's line height (bottom minus top) at size 12 and scales it to height,
     * for the given typeface and for the default, returning the smaller size so neither overflows.
     * Example: height 40 and a user line height of 16 give 12*40/16 = 30; a default line height of
     * 14 gives about 34.3, so 30 is returned.
     */
    private static float computeTextSize(Typeface userTypeface, float height) {

        Paint textPaint = new Paint();
        textPaint.setTypeface(userTypeface);
        textPaint.setTextSize(12);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        float userTextSize = 12 * height / (fm.bottom - fm.top);

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(12);
        fm = textPaint.getFontMetrics();
        float defaultTextSize = 12 * height / (fm.bottom - fm.top);

        return Math.min(userTextSize, defaultTextSize);
    }

    /**
     * Long-pressing space sends -30, and a key whose first code is -101 sends -10002, to the
     * action listener; either case returns true to mark it handled. Other keys fall through to the
     * framework's popup handling.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {

        boolean result = false;
        if (popupKey.codes[0] == 32) {
            getOnKeyboardActionListener().onKey(-30, null);
            result = true;
        } else if (popupKey.codes[0] == -101) {
            getOnKeyboardActionListener().onKey(-10002, null);
            result = true;
        } else {
            result = super.onLongPress(popupKey);
        }
        return result;
    }

    /**
     * On the main keyboard, a touch-down while a registered popup is visible closes it through
     * handleBack and consumes the event, so the key under the finger is not pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (popupParent == null && event.getAction() == MotionEvent.ACTION_DOWN) {
            for (View view : popupChildren) {
                if (view.isShown()) {
                    handleBack();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setPopupParent(View v) {
        // The cast requires the parent to be a FontyKeyboardView; any other view type throws
        // ClassCastException here, before super runs.
        popupParent = (FontyKeyboardView) v;
        popupParent.popupChildren.add(this);
        Log.i("FontView PP", this + "    " + v);
        super.setPopupParent(v);
    }


    /**
     * Runs as the popup is positioned, copying the parent's current typeface choice so the popup
     * matches a toggled keyboard.
     */
    @Override
    public void setPopupOffset(int x, int y) {
        super.setPopupOffset(x, y);
        if (popupParent != null) {
            setUserTypeface(!popupParent.isDefaultTypeface()?popupParent.typeface:Typeface.DEFAULT);
        }
    }

    @Override
    public boolean handleBack() {
        return super.handleBack();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Kept for the row fitting in setKeyboard.
        width = w;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        setKeyboard(keyboard, true);
    }

    /**
     * Carries state across keyboard swaps. The new -15 key takes the previous F2 icon (commentIcon
     * the first time), and the new -10 key keeps the previous F1 icon's colour filter, so the
     * enabled or disabled tint survives.
     */
    public void setKeyboard(Keyboard keyboard, boolean attachedToWindow) {

        Drawable commentDrawable = commentIcon;
        ColorFilter colorFilter = null;
        // These values must be read before super.setKeyboard and the loop below replace f2Key and
        // f1Key.
        Drawable keyDrawable = f2Key != null ? f2Key.icon : commentDrawable;
        if (f1Key != null) colorFilter = DrawableCompat.getColorFilter(f1Key.icon);
        super.setKeyboard(keyboard);
        // Stays null when the new keyboard has no -15 key.
        f2Key = null;
        List<Keyboard.Key> keyList = keyboard.getKeys();
        keys = keyList.toArray(new Keyboard.Key[keyList.size()]);

        for (Keyboard.Key key : keys) {
            if (key.codes[0] == -10) {
                f1Key = key;
                if (f1Key.icon != null) {
                    f1Key.icon = f1Key.icon.mutate();
                    f1Key.icon.setColorFilter(colorFilter);
                }
            } else if (key.codes[0] == 32) {
                spaceKey = key;
            } else if (key.codes[0] == -15) {
                f2Key = key;
                if (f2Key.icon != null) {
                    f2Key.icon =  keyDrawable;
                }
            }
        }

        // Uses the second key when there are two or more keys, otherwise the first, so the
        // keyboard must hold at least one key. Example: a key height of 60 gives a text height of
        // 40.
        float keyHeight = (keyboard.getKeys().size() > 1 ? (keyboard.getKeys().get(1)) :
                (keyboard.getKeys().get(0))).height * 2.0f / 3.0f;

        mainPaint.setTextSize(computeTextSize(typeface, keyHeight));
        secondaryPaint.setTextSize(computeTextSize(Typeface.DEFAULT, keyHeight));

        if (keyboard instanceof RowKeyboard) {
            RowKeyboard rowKeyboard = (RowKeyboard) keyboard;

            if (width > 0) {
                // shrink rows that are wider than the view so they fit
                ArrayMap<Keyboard.Row, ArrayList<Keyboard.Key>> rowKeys = rowKeyboard.rowKeys;
                ArrayList<Keyboard.Key> keysArray;
                // Example with three 100 px keys, each with a 10 px gap, and width 280: gap sums
                // to 20 (the first key's gap is skipped), 300 + 20 > 280, widthNorm = 260/300,
                // each width becomes 86, and x runs 0, 96, 192.
                for (int i = 0, rowCount = rowKeys.size(); i < rowCount; i++) {
                    keysArray = rowKeys.valueAt(i);
                    Keyboard.Key key;
                    int gap = 0;
                    int maxWidth = 0;
                    for (int k = 0, keysCount = keysArray.size(); k < keysCount; k++) {
                        key = keysArray.get(k);
                        if (k > 0) {
                            gap += key.gap;
                        }
                        maxWidth += key.width;
                    }
                    // Rows that already fit are left untouched.
                    if (maxWidth + gap > width) {
                        float widthNorm = (float) (width - gap) / (float) maxWidth;
                        int prevKeyX = 0;
                        for (int k = 0, keysCount = keysArray.size(); k < keysCount; k++) {
                            key = keysArray.get(k);
                            key.width = (int) (key.width * widthNorm);
                            key.x = prevKeyX;
                            prevKeyX += key.width + key.gap;
                        }
                    }
                }
            }
        }
    }

    /**
     * super.onDraw is not called, so each key's look comes only from the branches below; a key
     * whose first code is -10001 is not drawn at all.
     */
    @Override
    public void onDraw(Canvas c) {

        for (Keyboard.Key key : keys) {
            if (key.codes[0] == -10001) {

            } else if (key.codes[0] == -10) {
                // The -10 key is shown pressed whenever the user typeface is active, so it reads
                // as the typeface toggle's state.
                if (!isDefaultTypeface())
                    key.pressed = true;
                else key.pressed = false;

                drawKeyBackground(c, key);


                drawIcon(c, key);
            } else if (key.codes[0] == 32) { // space key
                if (spaceBackground != null) {
                    if (key.pressed)
                        spaceBackground.setState(pressedState);
                    else {
                        spaceBackground.setState(emptyState);
                    }

                    // The space background covers only the middle half of the key height, from one
                    // quarter to three quarters.
                    spaceBackground.setBounds(key.x, key.y + key.height / 4, key.x + key.width, key.y + key.height * 3 / 4);
                    spaceBackground.draw(c);
                }
                if (key.label != null) {
                    float textSize = secondaryPaint.getTextSize();
                    // The label is drawn at two thirds of the secondary size, and textSize restores the
                    // size afterwards. Subtracting half of descent + ascent centres the text
                    // vertically.
                    secondaryPaint.setTextSize((textSize * 2) / 3);
                    int centerX = key.x + key.width / 2;
                    int centerY = (int) (key.y + key.height / 2 - (secondaryPaint.descent() + secondaryPaint.ascent()) / 2);

                    c.drawText(key.label.toString(), centerX, centerY, secondaryPaint);
                    secondaryPaint.setTextSize(textSize);
                }

            } else if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {  //symbols key
                drawKeyBackground(c, key);
                // secondaryPaint is shared with the space key, so its size is shrunk for this
                // label and restored afterwards.
                String text = symbolFlag ? "ABC" : "?123";
                float textSize = secondaryPaint.getTextSize();
                secondaryPaint.setTextSize((textSize * 2) / 3);
                drawLabel(c, key, text, secondaryPaint);
                secondaryPaint.setTextSize(textSize);
            } else if (key.label != null) {
                drawKeyBackground(c, key);
                // Labels are upper-cased while shifted and drawn with mainPaint, which holds
                // whichever typeface toggleTypeface last chose.
                drawLabel(c, key, isShifted() ? key.label.toString().toUpperCase() : key.label.toString(), mainPaint);
            } else if (key.icon != null) {
                drawKeyBackground(c, key);

                drawIcon(c, key);
            } else {
                drawKeyBackground(c, key);
            }
        }
        // Drawn over the -15 key, so f2Key must be set. In phase 1, shakeOffset is a rotation in
        // degrees about the key's bottom centre; otherwise it is a vertical pixel offset for the
        // touch icon.
        if (shakeOffset != - 10000) {
            c.save();

            int centerX = f2Key.x + f2Key.width / 2;
            int centerY = f2Key.y + f2Key.height / 2;
            if (shakePhase == 1) {
                handIcon.setBounds(centerX - handIcon.getIntrinsicWidth() / 2,
                        centerY - handIcon.getIntrinsicHeight() / 2,
                        centerX + handIcon.getIntrinsicWidth() / 2,
                        centerY + handIcon.getIntrinsicHeight() / 2);
                c.rotate(shakeOffset, centerX, f2Key.y + f2Key.height);
                handIcon.draw(c);
            } else {
                // A circle starts at radius 30 only when the offset has passed below -8 during
                // repeat phase 1 and no circle is already growing.
                if (shakeOffset < -8 && shakeRepeatPhase == 1 && circleRadius == 1000) {
                    circleRadius = 30;
                }
                // Each frame grows the circle one pixel, then resets it to 1000 once the radius
                // reaches the key height plus 10.
                if (circleRadius < f2Key.height + 10) {
                    c.drawCircle(centerX, centerY, circleRadius, circlePaint);
                    circleRadius++;
                } else {
                    circleRadius = 1000;
                }
                touchIcon.setBounds(centerX - handIcon.getIntrinsicWidth() / 2,
                        shakeOffset + centerY,
                        centerX + handIcon.getIntrinsicWidth() / 2,
                        centerY + handIcon.getIntrinsicHeight() + shakeOffset);
                touchIcon.draw(c);
            }


            c.restore();
            // Resetting here means a redraw with no new animator update draws no hint.
            shakeOffset = - 10000;
        }
    }

    /**
     * The baseline sits at two thirds of the key height.
     */
    private void drawLabel(Canvas c, Keyboard.Key key, String text, Paint paint) {
        if (text != null) {

            int centerX = key.x + key.width / 2;
            int centerY = key.y + key.height * 2 / 3;

            // Only mainPaint's colour is changed and then set back to mainText, so the accent
            // appears only when mainPaint is the paint passed in.
            if (editedCharacters.contains(text)) {
                mainPaint.setColor(getResources().getColor(R.color.colorAccent));
                c.drawText(text, centerX, centerY, paint);
                mainPaint.setColor(getResources().getColor(R.color.mainText));
            } else {
                c.drawText(text, centerX, centerY, paint);
            }
        }
    }

    /**
     * Scales the icon to fit within half the key's width and half its height while keeping its
     * aspect ratio, then centres it. Example: a 120x80 key and a 24x24 icon give factors 2.5 and
     * about 1.67; the smaller gives a 40x40 icon.
     */
    private void drawIcon(Canvas c, Keyboard.Key key) {
        int width = key.icon.getIntrinsicWidth();
        int height = key.icon.getIntrinsicHeight();

        float scaleFactorX = key.width / 2.0f / width;
        float scaleFactorY = key.height / 2.0f / height;
        float scaleFactor = Math.min(scaleFactorY, scaleFactorX);
        width = (int) (width * scaleFactor);
        height = (int) (height * scaleFactor);
        Drawable icon = key.icon;
        icon.setBounds(key.x + key.width / 2 - width / 2,
                key.y + key.height / 2 - height / 2,
                key.x + key.width / 2 + width / 2,
                key.y + key.height / 2 + height / 2);

        // When the current keyboard has no -15 key, each drawn icon has its filter cleared, so
        // gray tints are not shown.
        if (f2Key == null) {
            key.icon.setColorFilter(null);
        }

        key.icon.draw(c);
    }

    /**
     * One drawable serves every key, so its state and bounds are set again before each draw.
     */
    private void drawKeyBackground(Canvas c, Keyboard.Key key) {
        if (keyBackground != null) {
            if (key.pressed)
                keyBackground.setState(pressedState);
            else {
                keyBackground.setState(emptyState);
            }

            keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            keyBackground.draw(c);
        }
    }

    /**
     * Requires setKeyboard to have found a -10 key with an icon; otherwise f1Key or its icon is
     * null and this throws.
     */
    public void set_F1_Enabled(boolean flag) {
        Log.i("CodeFont", flag + " Kb = " + FontyKeyboardView.this.hashCode());
        if (flag) {
            f1Key.icon.setColorFilter(null);

        } else {
            f1Key.icon.setColorFilter(grayFilter);

        }
    }

    public void set_F2_Enabled(boolean flag) {

        if (flag) {
            f2Key.icon.setColorFilter(null);

        } else {
            f2Key.icon.setColorFilter(grayFilter);

        }
        // f2Enabled also decides whether StartShakeRunnable starts the hint.
        f2Enabled = flag;
    }

    /**
     * true selects commentIcon and false extensionIcon. Nothing is invalidated, so the change
     * appears at the next redraw, and setKeyboard carries this icon over to the next keyboard's
     * -15 key.
     */
    public void set_F2_icon(boolean flag) {
        f2Key.icon = flag ? commentIcon : extensionIcon;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the hint so no animator keeps driving a detached view.
        stopShakeAnimation();
    }

    /** The hints a key can show; only F2 has one. */
    public enum Shake { SHAKE_F2 }

    public final void startShakeAnimation(Shake shake) {
        // post queues the runnable on the view's UI thread message queue, so it runs after the
        // current work finishes.
        post(new StartShakeRunnable(this));
    }

    public final void stopShakeAnimation() {
        post(new StopShakeRunnable(this));
    }
}
