/*
 * Draws a 3×3 dot grid and turns finger movement into an ordered list of cells. onTouchEvent feeds
 * each touch point, including batched history points, to crossTo. crossTo hit-tests with hitCell
 * and adds new cells through addCell and addOne, which keep pattern and drawn in step for onDraw.
 * Geometry comes from cellSize, gridLeft and gridTop, recomputed from the current size and padding
 * on every call. Callers set the display mode after checking a detected pattern, and use
 * clearPattern or disableInput to reset or freeze the grid.
 */
package com.aldaRel.ipc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码
 * A 3×3 grid of dots. A pattern is drawn by moving a finger over the dots; every dot the finger
 * crosses is added once, in order, and a dot passed over between two added dots on a straight
 * line is added as well. The listener hears of the start, each added dot, a cleared pattern and
 * the finished pattern when the finger is lifted.
 */
public class LockPatternView extends View {

	/**
	 * A dot of the grid, row and column from 0 to 2.
	 */
	public static class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Cell)) {
				return false;
			}
			Cell other = (Cell) o;
			return row == other.row && column == other.column;
		}

		@Override
		public int hashCode() {
			// Distinct for every grid cell, 0 to 8, so equal cells share a hash: row 1, column 2
			// gives 5.
			return row * 3 + column;
		}
	}

	/**
	 * Correct: the pattern as drawn. Wrong: the pattern in red.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_IDLE = 0xFFB0B0B0;
	private static final int COLOR_CORRECT = 0xFF2F96E8;
	private static final int COLOR_WRONG = 0xFFE53935;

	private OnPatternListener onPatternListener;
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * drawn[row][column] is true exactly when that cell is in pattern; it turns the repeat check
	 * into a single array read.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	/** The finger is down and drawing. */
	private boolean inProgress = false;
	/**
	 * Last touch point, used only to extend the drawn line to the finger while inProgress.
	 */
	private float touchX = -1;
	private float touchY = -1;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setStyle(Paint.Style.FILL);
		ringPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	/**
	 * Removes the pattern from the grid and goes back to the Correct mode.
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				drawn[i][j] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	public void enableInput() {
		inputEnabled = true;
	}

	/**
	 * Touches are ignored until enableInput; a pattern being drawn ends without being reported.
	 */
	public void disableInput() {
		inputEnabled = false;
		inProgress = false;
		invalidate();
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * The pattern as digits, one per dot in order: 1 to 9, row by row from the top left. "" for a
	 * null pattern.
	 */
	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (Cell cell : pattern) {
			// '1' plus the cell index: row 2, column 0 gives '1' + 6 = '7', so a left-to-right
			// sweep of the top row is "123".
			sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Square unless the parent fixed a side.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// With no height limit the height copies the width; under AT_MOST it is capped by the
			// width. A wrap_content grid given an exact width of 300 and at most 500 high becomes
			// 300 by 300.
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
		}
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	/** Side of one of the nine squares of the grid, which is centred in the view. */
	private float cellSize() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller inner side sets the grid: a 300 by 400 inner area gives squares of 100, and
		// gridTop sits 50 below the top padding. Negative sizes from large padding clamp to 0.
		return Math.max(0, Math.min(w, h)) / 3f;
	}

	private float gridLeft() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + (w - cellSize() * 3) / 2f;
	}

	private float gridTop() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return getPaddingTop() + (h - cellSize() * 3) / 2f;
	}

	private float centerX(int column) {
		return gridLeft() + cellSize() * column + cellSize() / 2f;
	}

	private float centerY(int row) {
		return gridTop() + cellSize() * row + cellSize() / 2f;
	}

	/** The dot under the point, within a little over a third of a square of its centre. */
	private Cell hitCell(float x, float y) {
		float size = cellSize();
		if (size <= 0) {
			return null;
		}
		// Casting truncates toward zero, so a point just left of or above the grid still gives 0;
		// the explicit x and y checks reject it.
		int column = (int) ((x - gridLeft()) / size);
		int row = (int) ((y - gridTop()) / size);
		if (x < gridLeft() || y < gridTop() || column > 2 || row > 2) {
			return null;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		// A radius of 0.35 of a square leaves a gap of 0.3 of a square between neighbouring hit
		// areas, so the space between dots selects nothing.
		float radius = size * 0.35f;
		if (dx * dx + dy * dy > radius * radius) {
			return null;
		}
		return new Cell(row, column);
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// A dot passed over on the way: straight across, down or diagonal, two squares apart.
			if ((dRow == 0 || Math.abs(dRow) == 2) && (dColumn == 0 || Math.abs(dColumn) == 2)) {
				int row = last.getRow() + dRow / 2;
				int column = last.getColumn() + dColumn / 2;
				if (!drawn[row][column]) {
					// The middle cell goes in before the target, keeping the order the finger
					// passed them, and the listener hears of each one separately.
					addOne(new Cell(row, column));
				}
			}
		}
		addOne(cell);
	}

	private void addOne(Cell cell) {
		drawn[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			// Each listener call gets a copy, so a listener keeping the list is not changed by
			// later cells or by clearPattern.
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch always starts over: an earlier pattern is cleared and reported as
			// cleared before the start is reported.
			boolean hadPattern = !pattern.isEmpty();
			clearPattern();
			if (hadPattern && onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			inProgress = true;
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			touchX = x;
			touchY = y;
			crossTo(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!inProgress) {
				return true;
			}
			// Historical points batched into this event are crossed in order, so a fast swipe does
			// not skip a dot between two delivered positions.
			for (int i = 0; i < event.getHistorySize(); i++) {
				crossTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			crossTo(x, y);
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!inProgress) {
				return true;
			}
			crossTo(x, y);
			inProgress = false;
			invalidate();
			if (pattern.isEmpty()) {
				if (onPatternListener != null) {
					onPatternListener.onPatternCleared();
				}
			} else if (onPatternListener != null) {
				onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// With inProgress false, after disableInput or a finished pattern, a cancel leaves the
			// shown pattern as it is.
			if (inProgress) {
				clearPattern();
				if (onPatternListener != null) {
					onPatternListener.onPatternCleared();
				}
			}
			return true;
		}
		return false;
	}

	private void crossTo(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell != null && !drawn[cell.getRow()][cell.getColumn()]) {
			addCell(cell);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = cellSize();
		if (size <= 0) {
			return;
		}
		int count = pattern.size();
		int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// the path between the dots, and on to the finger while drawing
		if (count > 0) {
			path.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = pattern.get(i);
				float cx = centerX(cell.getColumn());
				float cy = centerY(cell.getRow());
				if (i == 0) {
					path.moveTo(cx, cy);
				} else {
					path.lineTo(cx, cy);
				}
			}
			// The tail to the finger is drawn only while drawing, so a finished pattern ends at
			// its last dot.
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			pathPaint.setColor(color);
			pathPaint.setAlpha(160);
			pathPaint.setStrokeWidth(size / 10f);
			canvas.drawPath(path, pathPaint);
		}

		// the dots
		ringPaint.setStrokeWidth(Math.max(1f, size / 40f));
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float cx = centerX(column);
				float cy = centerY(row);
				if (drawn[row][column]) {
					ringPaint.setColor(color);
					canvas.drawCircle(cx, cy, size * 0.3f, ringPaint);
					dotPaint.setColor(color);
					canvas.drawCircle(cx, cy, size * 0.1f, dotPaint);
				} else {
					ringPaint.setColor(COLOR_IDLE);
					canvas.drawCircle(cx, cy, size * 0.3f, ringPaint);
					dotPaint.setColor(COLOR_IDLE);
					canvas.drawCircle(cx, cy, size * 0.08f, dotPaint);
				}
			}
		}
	}
}
