package com.dalvatix.other.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A wheel picker: shows the current item (with the label) between two lines and two neighbours
 * above and below; dragging or flinging turns it, and it settles on the nearest item.
 */
public class WheelView extends View {

	/**
	 * Items shown in full; onDraw draws one more on each side for those partly scrolled in.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector detector;
	private WheelAdapter adapter;
	private String label;
	private boolean cyclic;
	private int currentItem;
	// How far (px) the items are moved down from their resting place; kept within half an item.
	private int offset;
	private int lastScrollY;
	private boolean touching;

	public WheelView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// 36 dp per item; the view is five items tall.
		itemHeight = (int) (36 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF1AAD19);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or settling, so the finger takes over from the current
				// position.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current one, so its negation is the
				// downward move.
				drag((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The scroller starts at 0, so lastScrollY is reset for computeScroll to turn
				// positions into deltas; the huge bounds leave only friction to stop it.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		currentItem = index;
		offset = 0;
		invalidate();
	}

	/**
	 * Changes while the wheel is dragged, flung or settling.
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves the items down by dy px, stepping the current item each half item. */
	private void drag(int dy) {
		int n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0) {
			return;
		}
		// E.g. itemHeight 72: offset 30 plus dy 50 is 80, above 36, so the previous item becomes
		// current and offset becomes 8.
		offset += dy;
		int half = itemHeight / 2;
		while (offset > half) {
			// Without cycling the first item is an end stop: offset is held at half an item and
			// any fling stops.
			if (!cyclic && currentItem == 0) {
				offset = half;
				scroller.forceFinished(true);
				break;
			}
			// Moving items down brings the previous item to the centre; adding n keeps the modulus
			// non-negative.
			currentItem = (currentItem - 1 + n) % n;
			offset -= itemHeight;
		}
		while (offset < -half) {
			if (!cyclic && currentItem == n - 1) {
				offset = -half;
				scroller.forceFinished(true);
				break;
			}
			currentItem = (currentItem + 1) % n;
			offset += itemHeight;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// computeScroll holds off settling only while a finger is down; UP and CANCEL clear this.
		touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		detector.onTouchEvent(event);
		// Schedules a draw, so computeScroll runs and can start settling after release.
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		// Called from draw; drag invalidates, so each step schedules the next until the scroller
		// ends.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			drag(y - lastScrollY);
			lastScrollY = y;
		} else if (offset != 0 && !touching) {
			// settle on the nearest item
			lastScrollY = 0;
			// Scrolls by -offset over 200 ms. Since offset is within half an item, this reaches
			// offset 0 without changing the current item.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (80 * getResources().getDisplayMetrics().density);
		// 80 dp wide and five items tall, unless the parent's specs dictate otherwise.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, linePaint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, linePaint);
		int n = adapter == null ? 0 : adapter.getItemsCount();
		if (n == 0) {
			return;
		}
		// Shift from the row centre to the baseline, so text is centred vertically.
		float base = -(paint.descent() + paint.ascent()) / 2;
		// Two items on each side are visible; one more is drawn because an offset of up to half an
		// item shows part of it.
		int around = VISIBLE_ITEMS / 2 + 1;
		for (int i = -around; i <= around; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Wraps negatives too; e.g. index -1 with 12 items gives 11.
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			String text = adapter.getItem(index);
			// The label is appended only to the centre item.
			if (i == 0 && label != null) {
				text += label;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(text, cx, cy + i * itemHeight + offset + base, paint);
		}
	}
}
