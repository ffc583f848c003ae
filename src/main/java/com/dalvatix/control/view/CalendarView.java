package com.dalvatix.control.view;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Month grid starting on the current month: a row of weekday names, then up to six weeks.
 * Tapping a day reports its date (midnight); clickLeftMonth/clickRightMonth turn the month.
 */
public class CalendarView extends View {

	/**
	 * Called with the tapped day at 00:00:00.000 in the default time zone.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Always the first of the shown month at midnight. Day 1 exists in every month, so adding or
	 * subtracting months never rolls over, and firstColumn reads that day's weekday.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Read once at construction; only its year, month and day are used, to mark today.
	 */
	private final Calendar today = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClickListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
	}

	public void clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for six sevenths of the width as height, which the parent's height spec may
		// override.
		setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
	}

	/**
	 * Column of the 1st in a row starting on Sunday, 0..6; e.g. a month starting on Wednesday
	 * gives 4 - 1 = 3.
	 */
	private int firstColumn() {
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven equal rows: the weekday header, then six week rows. That is enough for any month,
		// since the last cell is at most 6 + 31 - 1 = 36, in the sixth week row.
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		paint.setTextSize(cellH * 0.45f);
		// Baseline that centres the text vertically in a cell; it is added to each row's top.
		float base = cellH / 2 - (paint.descent() + paint.ascent()) / 2;
		paint.setColor(0xFF888888);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), base, paint);
		}
		boolean thisMonth = month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& month.get(Calendar.MONTH) == today.get(Calendar.MONTH);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			// Cell counted from the first week row; with firstColumn 3, day 1 is cell 3 (column 3)
			// and day 31 is cell 33 (column 5, fifth week row).
			int cell = firstColumn() + d - 1;
			boolean isToday = thisMonth && d == today.get(Calendar.DAY_OF_MONTH);
			paint.setColor(isToday ? 0xFF1AAD19 : 0xFF333333);
			canvas.drawText(String.valueOf(d), cellW * (cell % 7 + 0.5f), cellH * (cell / 7 + 1) + base, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) (event.getX() * 7 / getWidth());
			// Row 0 is the weekday header, so it becomes -1 and is rejected below.
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			// Inverse of the cell number used in onDraw.
			int day = row * 7 + col - firstColumn() + 1;
			// Rejects the header, a touch exactly at the right edge, and the blank cells before
			// the 1st and after the last day.
			if (row >= 0 && col < 7 && day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				// A copy, so month stays on day 1.
				Calendar c = (Calendar) month.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				listener.OnItemClick(c.getTime());
			}
		}
		// Consuming every event, including ACTION_DOWN, is what makes the view receive the later
		// ACTION_UP.
		return true;
	}
}
