/*
 * Builds a vertical language picker in code. It holds an optional horizontal grid of the selected
 * language's letters drawn in the given font file, a search card whose text filters the language
 * list, column headers, and the language list itself. In grid mode the LanguageAdapter also
 * receives the letter grid; otherwise it gets null in its place. A global-layout listener shrinks
 * the list while the soft keyboard covers part of the window, using the list height captured just
 * after the first layout. Double taps go to a WizardNavigator that callers supply through
 * setOnItemDoubleTapListener.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.constraint.UiUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import garteto.recent.LettersAdapter;

public class LanguageSelectView extends LinearLayout {
	/**
	 * Only onDoubleTap acts; the other callbacks return false.
	 */
	GestureDetector gestureDetector;
	TextView emptyMessage;
	public LanguageAdapter languageAdapter;
	RecyclerView listRecycler;
	/**
	 * Pixels between the screen bottom and the bottom of the visible window frame, recomputed on
	 * every global layout; zero when the frame reaches the screen bottom.
	 */
	int keyboardHeight;
	/**
	 * List height from the first layout pass, set by the runnable posted in the constructor; zero
	 * until that runs.
	 */
	int recyclerHeight;
	WizardNavigator doubleTapListener;
	boolean gridMode;

	private RecyclerView gridRecycler;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public final void onGlobalLayout() {
			Rect r = new Rect();
			LanguageSelectView.this.getWindowVisibleDisplayFrame(r);
			DisplayMetrics metrics = LanguageSelectView.this.getResources().getDisplayMetrics();
			// For example, a 1920px screen whose visible frame ends at 1100 gives 820px of
			// keyboard, so a 1500px list shrinks to 680px.
			LanguageSelectView.this.keyboardHeight = metrics.heightPixels - r.bottom;
			if (LanguageSelectView.this.keyboardHeight > 0) {
				LanguageSelectView.this.listRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LanguageSelectView.this.recyclerHeight - LanguageSelectView.this.keyboardHeight));
			} else {
				// With no keyboard, the list goes back to filling the remaining space.
				LanguageSelectView.this.listRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

		}
	};

	public LanguageSelectView(Context context, String fontPath, boolean gridMode) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.gridMode = gridMode;
		// Layout transitions are off so that resizes from the keyboard listener are not animated.
		setLayoutTransition(null);
		// Children are added top to bottom in this order: grid, empty message, search card,
		// headers, list.
		gridRecycler = new RecyclerView(context);
		addView(gridRecycler);
		emptyMessage = new TextView(context);
		emptyMessage.setVisibility(GONE);
		addView(emptyMessage);
		CardView searchBox = new CardView(context);
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxX(48));
		layoutParams.setMargins(DensityUtils.dpToPxX(8), DensityUtils.dpToPxX(16), DensityUtils.dpToPxX(8), DensityUtils.dpToPxX(8));
		searchBox.setLayoutParams(layoutParams);
		int cornerRadius = getResources().getDimensionPixelSize(R.dimen.card_corner_radius);
		searchBox.setRadius(cornerRadius);
		addView(searchBox);
		ImageView lens = new ImageView(context);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		lens.setPadding(DensityUtils.dpToPxX(16), DensityUtils.dpToPxX(12), DensityUtils.dpToPxX(24), DensityUtils.dpToPxX(12));
		lens.setImageResource(R.drawable.ic_search);
		lens.setLayoutParams(layoutParams);
		searchBox.addView(lens);
		EditText searchField = new EditText(context);
		searchField.setSingleLine(true);
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.setHint("Search");
		// The 64dp left inset keeps typed text clear of the lens in the same card, which takes
		// 16dp plus 24dp of padding plus its icon width.
		searchField.setPadding(DensityUtils.dpToPxX(64), 0, 0, 0);
		searchField.setBackground(null);
		searchBox.addView(searchField);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence str, int i, int i1, int i2) {
			}

			@Override
			public final void onTextChanged(CharSequence str, int i, int i1, int i2) {
				// Refilters on every edit, including deletions down to an empty string.
				languageAdapter.filter(str.toString());
			}

			@Override
			public final void afterTextChanged(Editable str) {
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public final boolean onDoubleTap(MotionEvent e) {
				// Throws a NullPointerException if no navigator was set through
				// setOnItemDoubleTapListener before the first double tap.
				doubleTapListener.goToNextPage();
				return false;
			}

			public final void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

			public final boolean onDown(MotionEvent e) {
				return false;
			}

			public final boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
		FrameLayout categoryContainer = new FrameLayout(context);
		categoryContainer.setPadding((int) UiUtils.dpToPx(12f, context), (int) UiUtils.dpToPx(24f, context), 0, (int) UiUtils.dpToPx(8f, context));
		addView(categoryContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView columnHeader = new TextView(context);
		columnHeader.setText(R.string.coverage);
		columnHeader.setTextSize(12f);
		columnHeader.setTextColor(getResources().getColor(R.color.colorHint));
		columnHeader.setGravity(Gravity.LEFT);
		TextView languageHeader = new TextView(context);
		languageHeader.setText(R.string.language);
		languageHeader.setTextSize(12f);
		// Both headers sit in one FrameLayout, and the 60dp left padding places the language title
		// to the right of the coverage title on the same line.
		languageHeader.setPadding((int) UiUtils.dpToPx(60f, context), 0, 0, 0);
		languageHeader.setTextColor(getResources().getColor(R.color.colorHint));
		languageHeader.setGravity(Gravity.LEFT);
		categoryContainer.addView(columnHeader);
		categoryContainer.addView(languageHeader);

		listRecycler = new RecyclerView(context);
		addView(listRecycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The list's own size does not depend on its contents, so filtering does not lay out the
		// parent again; only the keyboard listener changes its height.
		listRecycler.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(VERTICAL);
		listRecycler.setLayoutManager(linearLayoutManager);

		if (gridMode) {
			gridRecycler.setBackgroundColor(Color.WHITE);
			// Two rows of letters scroll sideways in a 112dp strip. The empty message reuses the
			// same params, so it takes the same strip when there are no letters.
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UiUtils.dpToPx(112f, context));
			gridRecycler.setLayoutParams(params);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
			gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
			gridRecycler.setLayoutManager(gridLayoutManager);
			gridRecycler.setPadding(0, DensityUtils.dpToPxX(16), 0, 0);
			emptyMessage.setBackgroundColor(Color.WHITE);
			emptyMessage.setLayoutParams(params);
			emptyMessage.setGravity(Gravity.CENTER);
			languageAdapter = new LanguageAdapter(this, fontPath, context, gridRecycler);
			listRecycler.setAdapter(languageAdapter);
			Typeface typeface = null;
			// If the font file fails to load, or loading yields null, the default typeface is used
			// instead.
			try {
				typeface = Typeface.createFromFile(fontPath);
			} catch (Exception ex) {
				// do nothing
			}
			if (typeface == null) {
				typeface = Typeface.DEFAULT;
			}
			// Reads the letters of the adapter's initially selected language; an empty string
			// hides the grid and shows the message instead.
			String letters = languageAdapter.languages[languageAdapter.selectedPosition].letters;
			if (!letters.equals("")) {
				gridRecycler.setVisibility(VISIBLE);
				emptyMessage.setVisibility(GONE);
			} else {
				gridRecycler.setVisibility(GONE);
				emptyMessage.setText("No " + languageAdapter.languageName + " letters available");
				emptyMessage.setVisibility(VISIBLE);
			}
			// The adapter is set even while the grid is hidden, with the letters reordered by
			// LanguageAdapter.orderLetters.
			gridRecycler.setAdapter(new LettersAdapter(40, typeface, null, LanguageAdapter.orderLetters(letters)));
		} else {
			// Without grid mode, the grid recycler stays in the layout but gets no layout manager
			// or adapter here.
			languageAdapter = new LanguageAdapter(this, fontPath, context, null);
			listRecycler.setAdapter(languageAdapter);
		}
		// Posted so the height is read after the list's first layout rather than in the
		// constructor, where it would still be zero.
		listRecycler.post(new Runnable() {
			@Override
			public void run() {
				recyclerHeight = listRecycler.getHeight();
			}
		});
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		// An observer that is no longer alive cannot take listeners, so keyboard tracking is
		// skipped in that case.
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
		}
	}

	public void setOnItemDoubleTapListener(WizardNavigator listener) {
		doubleTapListener = listener;
	}
}
