// Stand-in for the SlidingMenu library (side menu): holds the content and a behind view; showMenu
// slides the content right to show the behind view, showContent (or a tap on the content) hides it
// and calls the close listener. A hidden behind view is still laid out, as under the real library.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		void onClose();
	}

	private View content;
	private View behind;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view);
	}

	public void setMenu(View view) {
		if (behind != null) {
			removeView(behind);
		}
		behind = view;
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	/** The stand-in has only the left menu. */
	public void setMode(int mode) {
	}

	/** The stand-in opens the menu only through showMenu, never by a swipe. */
	public void setTouchModeAbove(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (behind != null) {
			behind.getLayoutParams().width = width;
			behind.requestLayout();
		}
	}

	/** The stand-in does not fade the menu. */
	public void setFadeDegree(float degree) {
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/**
	 * Shows the menu at once; the library's showMenu slides it open with an animation.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		content.setTranslationX(behindWidth);
	}

	public void showContent() {
		if (behind != null && behind.getVisibility() == View.VISIBLE) {
			behind.setVisibility(View.INVISIBLE);
			content.setTranslationX(0);
			if (closeListener != null) {
				closeListener.onClose();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return behind != null && behind.getVisibility() == View.VISIBLE && ev.getX() >= behindWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
