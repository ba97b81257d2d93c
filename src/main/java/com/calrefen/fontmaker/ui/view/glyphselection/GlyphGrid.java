/*
 * Hosts the glyph picker above the editor and moves it between three states: hidden, a one-row
 * strip and a full-height grid. setFontBase builds the children (the GlyphSelectionView, a
 * LensView used in stylish mode, and an overlay with a shadow and a drop-down button) and
 * subscribes to the EventBus. expand and collapse step the state up or down, change widgets on
 * editorFragment, and animate either the view's height or its translationY. When a height
 * animation ends, GridAnimationListener finishes it based on the state set before it started. A
 * "selectGlyph" event collapses an open grid and moves the selection highlight.
 */
package com.calrefen.fontmaker.ui.view.glyphselection;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.ui.EditorFragment;

import java.beans.PropertyChangeEvent;

import garteto.recent.GlyphAdapter;
import garteto.recent.GlyphRenderTask;
import garteto.recent.GlyphSelector;

import nickrout.lenslauncher.ui.LensView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class GlyphGrid extends LinearLayout {
    /**
     * When true, opening the grid shows lensView instead of switching glyphSelection into grid
     * layout; only setStylish changes it.
     */
    private boolean stylish;
    /**
     * Read by GridAnimationListener, which resets it to the linear layout when a collapse
     * animation ends.
     */
    public GlyphSelectionView glyphSelection;
    private ImageButton dropDownButton;
    private FontEditorJS fontBase;
    private EditorFragment editorFragment;
    private LensView lensView;
    // 0 = hidden, 1 = linear strip, 2 = expanded grid
    private int state = 1;

    /**
     * Strip height taken on the first expand or hide and used as the target when collapsing the
     * grid; zero means not yet taken, so later calls keep the first value.
     */
    private int savedHeight = 0;
    /**
     * Parent height taken on the first expand and used as the grid's target height; like
     * savedHeight it is only read while still zero.
     */
    private int parentHeight = 0;

    public GlyphGrid(Context context) {
        super(context);
    }


    public GlyphGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlyphGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses the fragment's activity as context and keeps the fragment for expand and collapse; only
     * this constructor sets editorFragment, the others leave it null.
     */
    public GlyphGrid(final EditorFragment editorFragment) {
        this(editorFragment.getActivity());
        this.editorFragment = editorFragment;
    }

    /**
     * Creates every child view. It must run before expand, collapse, setStylish or onChange,
     * because they all use these views. A repeated call replaces the views of the previous one,
     * and the isRegistered check stops it from registering with the bus twice.
     */
    public final void setFontBase(FontEditorJS fontBase) {
        this.fontBase = fontBase;
        removeAllViews();

        this.setOrientation(VERTICAL);
        this.setBackgroundColor(Color.TRANSPARENT);


        glyphSelection = new GlyphSelectionView(getContext());
        glyphSelection.setLinear();
        // Asked for before the adapter exists; GlyphSelectionView stores it and applies it once
        // its first nonzero size builds the adapter.
        glyphSelection.setSelectedPosition(0);
        glyphSelection.setFontBase(this.fontBase);
        addView(glyphSelection, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        lensView = new LensView(getContext());

        // The lens keeps the full size but stays GONE until stylish expansion.
        addView(lensView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
        lensView.setVisibility(View.GONE);

        Resources res = getResources();


        // The overlay stacks the shadow strip and the drop-down button in one FrameLayout placed
        // below the glyph row.
        FrameLayout overlay = new FrameLayout(getContext());
        addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        View shadow = new View(getContext());
        shadow.setBackground(getResources().getDrawable(R.drawable.background_shadow));
        overlay.addView(shadow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.space_8dp)));


        dropDownButton = new ImageButton(getContext());
        dropDownButton.setImageResource(R.drawable.ic_drop_down);
        dropDownButton.setColorFilter(Color.BLACK);

        int padding = res.getDimensionPixelSize(R.dimen.space_8dp);
        GradientDrawable dropDownBack = new GradientDrawable();

        dropDownBack.setColor(getResources().getColor(R.color.editorArrowColor));

        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom corners round; 1000 px far exceeds the 24dp height, giving a pill-shaped bottom.
        dropDownBack.setCornerRadii(new float[]{0, 0, 0, 0, 1000, 1000, 1000, 1000});

        // Inset 8dp on the left, right and bottom but not the top, so the coloured shape is
        // narrower than the 48dp touch area and meets the strip above.
        InsetDrawable insetDrawable = new InsetDrawable(dropDownBack, padding, 0, padding, padding);
        dropDownButton.setBackground(insetDrawable);
        FrameLayout.LayoutParams ddParams = new FrameLayout.LayoutParams(
                res.getDimensionPixelSize(R.dimen.space_48dp),
                res.getDimensionPixelSize(R.dimen.space_24dp)
        );
        ddParams.gravity = Gravity.RIGHT;
        dropDownButton.setLayoutParams(ddParams);
        overlay.addView(dropDownButton);

        // The view holds this listener until its adapter exists, then hands it over.
        glyphSelection.setOnItemSelectedListener(new GlyphSelector(this));

        dropDownButton.setOnClickListener(new DropDownClickListener(this));

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * From hidden it slides the strip back into view and stops; from linear it opens the grid; in
     * grid state it does nothing. Opening also clears the editor's selection, hides the brush bar
     * and paste button, and calls switchToNextView(1) before the height animation to parentHeight
     * starts.
     */
    public final void expand() {
        if (isHidden()) {
            state = 1;
            dropDownButton.setVisibility(View.VISIBLE);
            // Starts one full height above its resting place; translationY moves only the drawing,
            // so the layout height stays as it was.
            animateTranslationY(-getHeight(), 0.0f);
            return;
        }
        if (isLinear()) {
            editorFragment.resetSelection();
            editorFragment.brushBar.setVisibility(View.INVISIBLE);
            editorFragment.pasteSelectorButton.setVisibility(View.INVISIBLE);
            editorFragment.dismissPasteTooltip();

            if (savedHeight == 0) {
                savedHeight = getHeight();
            }

            if (parentHeight == 0) {
                parentHeight = ((View) getParent()).getHeight();
            }

            // The state must change before the animation starts, because GridAnimationListener
            // reads it at the end to choose between MATCH_PARENT and the linear layout.
            state = 2;
            if (stylish) {
                glyphSelection.setVisibility(View.GONE);

                // The lens gets the adapter only when lensView.hasGridAdapter() returns false.
                if (!lensView.hasGridAdapter()) {
                    lensView.setGridAdapter(glyphSelection.glyphAdapter);
                }
                lensView.setVisibility(View.VISIBLE);
                lensView.invalidate();
            } else {
                glyphSelection.setGrid();
            }
            dropDownButton.setVisibility(View.GONE);
            editorFragment.switchToNextView(1);
            animateHeight(this, parentHeight, animationListener);
        }
    }

    /**
     * Steps one state down. From the grid it returns to the strip by animating the height back to
     * savedHeight. From the strip, or when already hidden, it slides up by its own height and the
     * state becomes hidden.
     */
    public final void collapse() {
        if (isGrid()) {
            state = 1;
            if (stylish) {
                lensView.setVisibility(View.GONE);
                lensView.invalidate();
                glyphSelection.setVisibility(View.VISIBLE);
            }
            dropDownButton.setVisibility(View.VISIBLE);
            // In non-stylish mode glyphSelection keeps its grid layout during the shrink;
            // GridAnimationListener switches it to linear when the animation ends.
            animateHeight(this, savedHeight, animationListener);
            editorFragment.switchToNextView(0);
        } else {
            if (savedHeight == 0) {
                savedHeight = getHeight();
            }
            state = 0;
            // Put back to a single row so that a later expand from hidden reveals the strip, not a
            // grid.
            glyphSelection.setLinear();
            animateTranslationY(0.0f, -getHeight());
        }
    }

    /**
     * One listener serves both expand and collapse, since it chooses what to do from the state
     * when the animation ends.
     */
    private Animator.AnimatorListener animationListener = new GridAnimationListener(this);

    /**
     * Renders positions 0 to codePoints.length - 1 in a new task, e.g. {0, 99} for 100 code
     * points; it needs glyphSelection's adapter, which exists only after the view's first nonzero
     * size.
     */
    public final void loadAllGlyphs() {
        GlyphAdapter adapter = glyphSelection.glyphAdapter;
        (new GlyphRenderTask(adapter)).execute(new Integer[]
                {0, adapter.codePoints.length - 1});
    }

    public final boolean isGrid() {
        return state == 2;
    }

    public final boolean isLinear() {
        return state == 1;
    }

    public final boolean isHidden() {
        return state == 0;
    }

    /**
     * Switches the visible content right away, whatever the current state: true shows the lens
     * with the adapter attached, false puts glyphSelection into grid layout and hides the lens.
     * The flag then decides what later expand and collapse toggle.
     */
    public final void setStylish(boolean stylish) {
        if (stylish) {
            glyphSelection.setVisibility(View.GONE);

            if (!lensView.hasGridAdapter()) {
                lensView.setGridAdapter(glyphSelection.glyphAdapter);
            }
            lensView.setVisibility(View.VISIBLE);
            lensView.invalidate();
        } else {
            glyphSelection.setGrid();
            glyphSelection.invalidate();
            glyphSelection.setVisibility(View.VISIBLE);
            lensView.setVisibility(View.GONE);
        }
        this.stylish = stylish;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dropDownButton.setOnClickListener(null);
        glyphSelection.setOnItemSelectedListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles "selectGlyph" events whose new value is the chosen adapter position: it closes an
     * open grid or lens, moves the highlight, then re-renders the previously selected cell's glyph
     * and refreshes that item. Other property names are ignored.
     */
    @Subscribe
    public final void onChange(PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case "selectGlyph":
                // A visible lens covers stylish mode and a grid layout manager covers the plain
                // grid; either one leads to collapse.
                if (lensView.getVisibility() == View.VISIBLE) {
                    collapse();
                } else if (glyphSelection.getLayoutManager() instanceof GridLayoutManager) {
                    collapse();
                }
                // Unboxed directly, so the event's new value must be a non-null Integer.
                int position = (Integer) event.getNewValue();
                int oldPosition = glyphSelection.getSelectedPosition();
                glyphSelection.setSelectedPosition(position);
                // Skipped when nothing was selected (-1) or the same cell is chosen again; e.g.
                // moving from 3 to 7 re-renders glyph 3.
                if (oldPosition >= 0 && oldPosition != position) {
                    GlyphAdapter adapter = glyphSelection.glyphAdapter;
                    adapter.renderGlyph(oldPosition);
                    adapter.notifyItemChanged(oldPosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return isGrid();
    }


    /**
     * Animates the layout height from the current height to h over 200 ms with deceleration;
     * HeightUpdateListener writes each intermediate value into the layout params.
     */
    private void animateHeight(View view, int h, Animator.AnimatorListener listener) {
        ValueAnimator slideAnimator = ValueAnimator.ofInt(view.getHeight(), h);

        slideAnimator.addUpdateListener(new HeightUpdateListener(view));
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.setDuration(200L);
        if (listener != null) {
            slideAnimator.addListener(listener);
        }
        slideAnimator.start();
    }

    /**
     * Changes only the drawn position, over 200 ms and with no listener, so callers set the state
     * before starting it.
     */
    private void animateTranslationY(float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", from, to);
        animator.setDuration(200L);
        animator.start();
    }
}
