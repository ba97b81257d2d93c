package com.calrefen.fontmaker.sp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;

import java.util.BitSet;

/**
 * Grid of glyph thumbnails; each cell is a label band over a glyph box. The view height is fixed
 * in the constructor from the glyph count.
 */
public class GlyphSetView extends CardView {

	/**
	 * reference to {@link FontEditorJS} which is used to display ALL glyphs on grid
	 */
	public FontEditorJS fontEditor;
	/**
	 * pen Stroke
	 */
	private Paint strokePaint = new Paint();
	/**
	 * number of glyphs in the font
	 */
	public int glyphCount = 0;
	/**
	 * number Of displayed Cells
	 */
	private int cellCount;

	/**
	 * detects gestures on the grid
	 */
	public GestureDetector gestureDetector;
	/**
	 * gesture listener bound to this view
	 */
	public GlyphTapListener gestureListener;
	public OnClickListener clickListener;

	/**
	 * draw the main Glyph using this Paint Object
	 */
	private Paint penPaint;
	/**
	 * the default background of a Cell
	 */
	private Paint unselectedCellPaint;
	/**
	 * the background of a Selected Cell
	 */
	private Paint selectedCellPaint;

	/**
	 * backdrop representations of each Glyph
	 */
	private Paint backdropTextPaint = new Paint();

	/**
	 * reused path of the currently drawn glyph
	 */
	private Path scratchPath = new Path();

	/**
	 * extension path drawn over the selected glyphs
	 */
	public Path extPath = new Path();
	/**
	 * available width of the view, given on creation
	 */
	private int availableWidth = 0;
	/**
	 * font units/side of the Cell
	 */
	private int unitsPerCell;
	/**
	 * how many units high is the glyphs
	 */
	private int glyphUnits;
	/**
	 * scales & aligns the glyphs to fit the displayed Cells
	 */
	private Matrix scaleMatrix = new Matrix();

	/**
	 * draw this Path on the glyph with index = {@link #pathIndex}
	 */
	public Path customPath = new Path();
	/**
	 * marks the selected glyphs
	 */
	public BitSet selectedGlyphs = new BitSet();

	/**
	 * helper Variable, when the view was last drawn
	 */
	private long lastDrawTime = 0;
	/**
	 * helper dimenzion vars
	 */
	int columns;
	float cellWidth;

	/**
	 * scale from font units to the cell size on screen
	 */
	private float pathScale;
	/**
	 * height/Width of the actual Glyph on the screen
	 */
	private float glyphHeight;

	//cell dimension vars
	private float topPadding;

	private float bottomPadding;
	private float labelHeight;
	private RectF cellRect = new RectF();
	private RectF cellInnerRect = new RectF();

	float rowHeight;

	/**
	 * unitsPerEm spans the cell width and unitsPerEmH the glyph height; availableWidth is in
	 * pixels.
	 */
	public GlyphSetView(Context context, int unitsPerEm, int unitsPerEmH, int availableWidth) {
		super(context);
		unitsPerCell = unitsPerEm;
		glyphUnits = unitsPerEmH;
		this.availableWidth = availableWidth;

		this.gestureListener = new GlyphTapListener();

		GlyphTapListener.assignView(gestureListener, this);

		this.gestureDetector = new GestureDetector(context, gestureListener);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(1.0f);

		//drawing Fill Paint
		penPaint = new Paint(strokePaint);
		penPaint.setColor(Color.BLACK);
		penPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		//default UNSELECTED Box Paint
		unselectedCellPaint = new Paint(strokePaint);
		unselectedCellPaint.setColor(Color.WHITE);
		unselectedCellPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		//SELECTED Cell Paint
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectedCellPaint = new Paint(unselectedCellPaint);
		selectedCellPaint.setColor(getResources().getColor(R.color.gridSelectedColor));
		selectedCellPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		//backdrop text
		backdropTextPaint = new Paint(strokePaint);
		backdropTextPaint.setTextSize(100.0f);
		backdropTextPaint.setTextAlign(Paint.Align.CENTER);
		backdropTextPaint.setColor(Color.rgb(225, 225, 225));
		backdropTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		backdropTextPaint.setStrokeWidth(1.0f);

		cellBackgroundPaint = new Paint();
		cellBackgroundPaint.setColor(Color.rgb(244, 244, 244));
		cellBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		//index Text Paint
		indexPaint = new Paint(strokePaint);
		indexPaint.setStrokeWidth(1);
		indexPaint.setTextSize(32f);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		indexPaint.setColor(Color.rgb(255, 107, 107));

		//get the fontEditor from Parent and the glyphNumber
		fontEditor = ((MainActivity) getContext()).fontEditor;
		glyphCount = fontEditor.getGlyphNumber();

		int actualWidth = this.availableWidth;
		// Needs room for at least one 48dp column, since the next line divides by columns.
		columns = ((int) (actualWidth / (float) DensityUtils.dpToPxX(48.0f)));
		// Integer division: width 1080 with 48dp = 144px gives 7 columns of 154px, 1078 in total.
		cellWidth = actualWidth / columns;

		actualWidth = Math.round(columns * cellWidth);
		// Pixels per font unit: cellWidth 154 and unitsPerEm 1000 give 0.154, so a glyph 1000
		// units high is 154px.
		pathScale = cellWidth / this.unitsPerCell;
		glyphHeight = pathScale * this.glyphUnits;

		this.scaleMatrix.setScale(pathScale, pathScale);

		glyphCount = fontEditor.getGlyphNumber();
		int cellHeight = DensityUtils.dpToPxX(8.0f);
		int labelMinHeight = DensityUtils.dpToPxX(24.0f);
		topPadding = cellHeight;
		bottomPadding = cellHeight;
		labelHeight = labelMinHeight;

		//rr suma height intre elem, adu laolta si imparte la celule

		float targetHeight = glyphHeight + (topPadding + labelHeight + bottomPadding);
		// Rounds up: 26 glyphs in 7 columns need 4 rows.
		int rows = (glyphCount / columns) + ((glyphCount % columns) > 0 ? 1 : 0);

		float realHeight = rows * targetHeight;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(actualWidth, (int) realHeight);
		this.setLayoutParams(params);

		// Rows that fit the height after one 8dp margin. Leftover space is spread 20/20/60 over
		// top padding, bottom padding and label.
		float remainingRealSpace = realHeight - cellHeight;
		int visibleRows = Math.round(remainingRealSpace / targetHeight);
		float remainingProgress = (realHeight - visibleRows * targetHeight);
		float visibleDelta = remainingProgress / visibleRows;

		// For a negative share, subtracting 1 before the cast rounds away from zero: -2.4 becomes
		// -3.
		topPadding += ((int) (0.20f * visibleDelta - (visibleDelta >= 0.0f ? 0.0f : 1.0f)));
		bottomPadding += ((int) (0.20f * visibleDelta - (visibleDelta >= 0.0f ? 0.0f : 1.0f)));
		labelHeight += ((int) (0.60f * visibleDelta - (visibleDelta >= 0.0f ? 0.0f : 1.0f)));

		// May exceed glyphCount; cells past the last glyph are drawn as padding.
		cellCount = (visibleRows * columns);

		// Uses the adjusted paddings, so it can differ from the targetHeight used for the view
		// height.
		rowHeight = topPadding + labelHeight + bottomPadding + glyphHeight;
		indexPaint.setTextSize(FontEditorJS.getTextSize4Height(labelHeight - 2.0f));  //2px padding
		backdropTextPaint.setTextSize(FontEditorJS.getTextSize4Height(glyphHeight));
		backdropTextPaint.setTypeface(Typeface.MONOSPACE);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}


	/*
		select/deselect all glyphs
	 */
	public void setAllSelected(final boolean state) {
		// Covers indices 0..glyphCount-1; nothing changes when there are no glyphs.
		selectedGlyphs.set(0, glyphCount, state);
		this.invalidate();
	}



	/**
	 * HELPER paints  === variables
	 */
	private Paint cellBackgroundPaint;
	private Paint indexPaint;
	private int pathIndex = -1;


	/**
	 * @param canvas draws every Cell Element.
	 *               Every Cell contains a thumbnailGlyph representing a font Character
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		this.lastDrawTime = System.currentTimeMillis();
		//DRAW EVERY CELL
		for (int i = 0; i < cellCount; i++) {
			//cells past the last glyph are drawn empty, except at the start of a row
			boolean realCell = true;
			if (i >= glyphCount) {
				if (i % columns == 0)
					continue;
				realCell = false;
			}

			//compute the current row BasePoint
			float currentRowCutoff = (i % cellCount) / columns;

			cellRect.set(
					cellWidth * (i % columns),
					rowHeight * currentRowCutoff,
					cellWidth * (i % columns) + cellWidth,
					currentRowCutoff * rowHeight + rowHeight);

			int codePoint;
			if (realCell)
				codePoint = fontEditor.getCodePoint(i);
			else
				codePoint = 32; //SPACE

			cellInnerRect.set(cellRect);
			// Row 0 keeps top 0, and the next line makes its band topPadding + labelHeight tall,
			// so its bottom lines up with the other rows.
			cellInnerRect.top = cellInnerRect.top + (cellRect.top == 0.0f ? 0.0f : topPadding);
			cellInnerRect.bottom = (cellInnerRect.top == 0.0f ? topPadding : cellInnerRect.top) + labelHeight;
			canvas.drawRect(cellInnerRect, cellBackgroundPaint);

			// The label is the character itself, centered 3px above the descent; padding cells
			// show a space.
			canvas.drawText(String.valueOf(Character.toChars(codePoint)), (cellInnerRect.right + cellInnerRect.left) / 2f, cellInnerRect.bottom - indexPaint.descent() - 3, indexPaint);


			//DRAW Cell BORDERS
			cellInnerRect.set(cellRect.left + 1, cellInnerRect.bottom + bottomPadding + 1, cellRect.right - 1, cellRect.bottom - 1);
			canvas.drawRoundRect(cellInnerRect, 10.0f, 10.0f, (!selectedGlyphs.get(i) ? unselectedCellPaint : selectedCellPaint));

			//START EXECUTING BODY OF REAL CELLS
			if ((!realCell))
				continue;




			//DRAW the ACTUAL CHARACTER COMING FROM GLYPHBUFFER
			Path glyphPath = this.scratchPath;

			// scratchPath is shared by all cells and transformed in place once filled.
			if (pathIndex != i) {
				fontEditor.getPenPath(i, glyphPath);

			} else {
				//show the custom path for this index
				glyphPath.set(this.customPath);
			}
			// Reset for each cell because setExtPath also changes scaleMatrix. postTranslate
			// applies after scaling, so the offset is in pixels.
			this.scaleMatrix.reset();
			this.scaleMatrix.setScale(pathScale, pathScale);
			this.scaleMatrix.postTranslate(cellInnerRect.left, cellInnerRect.top);
			glyphPath.transform(scaleMatrix);

			//if selected, draw PLUS extension
			if (selectedGlyphs.get(i)) {
				canvas.save();
				canvas.clipRect(cellInnerRect);
				// extPath is already scaled. The offset is undone after drawing so it stays
				// cell-relative, and the clip keeps it inside the box.
				extPath.offset(cellInnerRect.left, cellInnerRect.top);
				canvas.drawPath(extPath, penPaint);
				extPath.offset(-cellInnerRect.left, -cellInnerRect.top);
				canvas.restore();
			}

			// Drawn after the extension so the glyph stays on top.
			canvas.drawPath(glyphPath, penPaint);

		}
		Log.i("SMAIN", "TIME TO DRAW = " + (System.currentTimeMillis() - this.lastDrawTime));
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the event, whatever the detector returns.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		this.clickListener = listener;
	}

	/**
	 * @param path the extension path drawn over selected glyphs, scaled to the cell size
	 */
	public void setExtPath(Path path) {
		// Replaces extPath with path scaled from font units to cell pixels, and onDraw adds the
		// per-cell offset. Nothing is invalidated here.
		extPath.rewind();
		this.scaleMatrix.setScale(pathScale, pathScale);
		extPath.set(path);
		extPath.transform(this.scaleMatrix);
	}

	/**
	 * @param index index of the glyph to show the path on
	 * @param path  path drawn instead of the glyph with index = {@link #pathIndex}; the glyph is marked selected
	 */
	public void setPath4Index(int index, Path path) {
		// Does not invalidate; the path shows on the next redraw.
		this.pathIndex = index;
		customPath.rewind();
		customPath.addPath(path);
		selectedGlyphs.set(index);
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

	}
}
