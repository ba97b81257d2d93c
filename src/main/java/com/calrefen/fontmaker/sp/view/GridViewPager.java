/*
 * Pages a font's glyphs through a ViewPager, one TableView per page, all drawing from a single
 * TableShare that holds the paints, the loaded font and the grid geometry. The constructor builds
 * the paints and registers with EventBus. A "model" PropertyChangeEvent hands over a font through
 * setFontBase, which sets the page count, lays out the grid, fetches font metrics for the cell
 * bounds, and then refreshes the page views and the adapter. computeLayout turns the measured size
 * into the column count, row spacing and text sizes, and runs again on every size change.
 * Detaching unregisters from the bus and drops the font and activity references.
 */
package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.beans.PropertyChangeEvent;

@Deprecated
public class GridViewPager extends ViewPager {
	/**
	 * Handed to every TableView through setShare; computeLayout fills its geometry fields and
	 * setFontBase fills its font and metrics.
	 */
	public TableShare share = new TableShare();

	/**
	 * Set from the font's glyph number, or 1 when the font is null.
	 */
	public int glyphCount = 0;

	/**
	 * While true, onSizeChanged records each new size for computeLayout and the page views.
	 */
	private boolean sizeTracking = true;

	private int measuredWidth = 0;

	private int measuredHeight = 0;

	private float textSize;

	public GridPagerAdapter pageAdapter = new GridPagerAdapter(this);

	/**
	 * Indexed by page and grown by updateTables; it can stay longer than share.pageCount after a
	 * font with fewer pages.
	 */
	public TableView[] tableViews = new TableView[0];

	public GridViewPager(Context context) {
		super(context);
		share.glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		share.glyphPaint.setStyle(Paint.Style.STROKE);
		share.glyphPaint.setStrokeJoin(Paint.Join.ROUND);
		share.glyphPaint.setStrokeCap(Paint.Cap.ROUND);
		share.glyphPaint.setColor(Color.BLACK);
		share.glyphPaint.setStrokeWidth(1f);

		share.sketchPaint = new Paint(share.glyphPaint);
		share.sketchPaint.setColor(Color.rgb(103, 16, 161));
		share.sketchPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		share.cellPaint = new Paint(share.glyphPaint);
		share.cellPaint.setStrokeWidth(1f);
		share.cellPaint.setTextSize(27f);
		share.cellPaint.setTextAlign(Paint.Align.CENTER);

		share.borderPaint = new Paint(share.glyphPaint);
		share.borderPaint.setColor(Color.WHITE);
		share.borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The context must be a MainActivity; any other context fails this cast with a
		// ClassCastException.
		share.activity = (MainActivity) context;

		// Paints copied from glyphPaint above took its STROKE style, and cellPaint keeps it;
		// labelPaint and textPaint are copied below, so they inherit FILL_AND_STROKE.
		share.glyphPaint.setColor(Color.BLACK);
		share.glyphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		share.selectedBorderPaint = new Paint(share.borderPaint);
		share.selectedBorderPaint.setColor(getResources().getColor(R.color.gridSelectedColor));
		share.selectedBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		share.labelPaint = new Paint(share.glyphPaint);
		share.labelPaint.setTextSize(100f);
		share.labelPaint.setTextAlign(Paint.Align.CENTER);
		share.labelPaint.setColor(Color.rgb(225, 225, 225));
		share.labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		share.labelPaint.setStrokeWidth(1);

		share.backgroundPaint = new Paint();
		share.backgroundPaint.setColor(Color.rgb(244, 244, 244));
		share.backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		share.textPaint = new Paint(share.glyphPaint);
		share.textPaint.setStrokeWidth(1f);
		share.textPaint.setTextSize(32f);
		share.textPaint.setTextAlign(Paint.Align.CENTER);
		share.textPaint.setColor(Color.rgb(255, 107, 107));

		setClipToPadding(false);
		// The 8dp side padding is also used as the page margin.
		// computeLayout subtracts it twice from the width.
		share.sidePadding = DensityUtils.dpToPxX(8);
		setPadding(share.sidePadding, 0 , share.sidePadding, 0);
		setPageMargin(share.sidePadding);
		EventBus.getDefault().register(this);
	}

	public void setFontBase(FontEditorJS fontBase) {
		share.font = fontBase;
		if (share.font != null) {
			glyphCount = fontBase.getGlyphNumber();
			fontBase.setParameters(getWidth(), getHeight());
			// Uses itemsPerPage from an earlier computeLayout, because layout for this font only
			// runs on the next line. For example, 45 glyphs at 20 per page give 45/20+1 = 3 pages.
			share.pageCount = glyphCount / share.itemsPerPage + 1;
			computeLayout();
			View rootView = getRootView();
			float unusedTableWidth = rootView.getWidth();
			// The metrics are computed against the root view's full width and its height less 56dp
			// and 48dp, not against the pager's own size.
			float unusedTableHeight = ((float)rootView.getHeight()) - (DensityUtils.dpToPxY(56) + DensityUtils.dpToPxY(48));
			share.metrics = fontBase.getFontParameters4(share.bounds, unusedTableWidth, unusedTableHeight);
			// Page views are refreshed first, so pageCount and tableViews are current when the
			// adapter is attached and notified.
			updateTables();
			setAdapter(pageAdapter);
			pageAdapter.notifyDataSetChanged();
		} else {
			glyphCount = 1;
		}
	}

	public final void updateTables() {
		// A larger array replaces the old one, so after growth every page view is created afresh;
		// when the count shrinks, the longer array stays and the extra views are left untouched.
		if (share.pageCount > tableViews.length) {
			tableViews = new TableView[share.pageCount];
		}
		for (int i = 0; i < share.pageCount; i++) {
			if (tableViews[i] == null) {
				tableViews[i] = new TableView(share.activity);
				tableViews[i].setTag("tableView");
			} else {
				// Existing views are reused and redrawn rather than rebuilt.
				tableViews[i].invalidate();
			}
			// Every view, new or reused, gets the current size, page index and share again.
			tableViews[i].setPageSize(measuredWidth, measuredHeight);
			tableViews[i].setPageIndex(i);
			tableViews[i].setShare(share);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeTracking) {
			measuredWidth = w;
			measuredHeight = h;
		}
		// Runs whether or not the size was recorded, so geometry is rebuilt from the last tracked
		// measurement.
		computeLayout();
	}

	private void computeLayout() {
		int sizeX = getWidth();
		int sizeY = getHeight();
		// Skipped until the view has a nonzero size; the font parameters at the end are still
		// updated.
		if (sizeX > 0 && sizeY > 0) {
			int padX = share.sidePadding * 2;
			sizeX = measuredWidth - padX;
			sizeY = measuredHeight;

			// Columns are about 64dp wide. For example, a 1048px width with 64dp at 128px gives
			// round(8.19) = 8 columns, each 1048/8 = 131px, and that value is also used for the
			// label height and offset.
			share.columns = Math.round((float) sizeX / DensityUtils.dpToPxX(64));
			share.labelHeight = sizeX / share.columns;
			share.labelOffset = share.labelHeight;

			int offset = DensityUtils.dpToPxX(8);
			int gap = DensityUtils.dpToPxX(24);
			share.rowHeight = offset;
			share.topPadding = offset;
			share.gap = gap;

			// One row is the label offset plus the row height, gap and top padding. With a 131px
			// cell and 8dp, 24dp and 8dp at 16px, 48px and 16px, a row is 211px.
			float rowHeight = share.rowHeight + share.gap + share.topPadding + share.labelOffset;
			// Counts the rows that fit in the height less one offset, rounded to the nearest whole
			// row, so the rows can fall short of the height or exceed it.
			int rowCount = Math.round((sizeY - offset) / rowHeight);
			// spread the height left over by the rows across paddings and gap
			float spare = (sizeY - rowCount * rowHeight) / rowCount;
			float correction;
			// A negative spare means the rounded rows overflow. Subtracting one more pixel makes
			// each truncated share shrink at least as much as its fraction: for example, a spare
			// of -3 gives (int)(-0.6-1) = -1 instead of 0.
			if (spare >= 0f) {
				correction = 0f;
			} else {
				correction = 1f;
			}
			// The spare is split 20% to the row height, 20% to the top padding and 60% to the gap.
			share.rowHeight += (int) (spare * 0.2f - correction);
			share.topPadding += (int) (spare * 0.2f - correction);
			share.gap = (int) (spare * 0.6f - correction) + share.gap;
			rowHeight = share.rowHeight + share.gap + share.topPadding + share.labelOffset;
			share.itemsPerPage = share.columns * rowCount;
			// cellSpacing is the adjusted full row pitch, and itemsPerPage counts the whole grid
			// cells on one page.
			share.cellSpacing = rowHeight;

			// Picks a text size that fits the gap with 2px to spare; extraSpacing sizes the label
			// text to the label offset.
			share.textSize = FontEditorJS.getTextSize4Height(share.gap - 2f);
			share.extraSpacing = FontEditorJS.getTextSize4Height(share.labelOffset);

			// Cell bounds one pixel inside the cell size; setFontBase passes them to
			// getFontParameters4.
			share.bounds = new RectF(0, 0, share.labelHeight - 1f, share.labelOffset - 1f);
			share.labelPaint.setTextSize(share.extraSpacing);
			share.labelPaint.setTypeface(Typeface.MONOSPACE);

			// Cell text is a fixed 2.4mm tall whatever the cell size.
			textSize = DensityUtils.mmToPxY(2.4f);
			share.cellPaint.setTextSize(textSize);
			share.cellPaint.setLinearText(true);
		}
		if (share.font != null) {
			share.font.setParameters(measuredWidth, measuredHeight);
		}
	}

	@Subscribe
	public void onChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		switch (property) {
			// Only the "model" property is acted on; a null new value clears the font through the
			// else branch of setFontBase.
			case "model":
				setFontBase((FontEditorJS)event.getNewValue());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered in the constructor; a pager attached again after a detach registers again.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering first stops further events; the page views and the share then let go of
		// the font and activity.
		EventBus.getDefault().unregister(this);
		for (TableView view : tableViews) {
			if (view != null) {
				view.font = null;
			}
		}
		share.font = null;
		share.activity = null;
	}
}
