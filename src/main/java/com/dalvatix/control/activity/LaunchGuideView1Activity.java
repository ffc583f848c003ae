package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dratavan.R;

/**
 * The first-run guide, page by page (a tap or a fling); the last page goes on to FirstActivity.
 */
public class LaunchGuideView1Activity extends BaseActivity {
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private ViewFlipper viewpager;
	private LinearLayout ll, ll_welcome;
	private GestureDetector detector;

	@Override
	public void onClick(View v) {
		if (viewpager.getDisplayedChild() < PAGES.length - 1) {
			viewpager.showNext();
			showPage();
		}
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		viewpager = findViewById(R.id.viewpager);
		ll = findViewById(R.id.ll);
		ll_welcome = findViewById(R.id.ll_welcome);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.launch_guide_view1_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		for (int page : PAGES) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(page);
			viewpager.addView(iv);
			ll.addView(new ImageView(this));
		}
		showPage();
	}

	@Override
	protected void setListener() {
		viewpager.setOnClickListener(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int page = viewpager.getDisplayedChild();
				if (velocityX < 0 && page < PAGES.length - 1) {
					viewpager.showNext();
				} else if (velocityX > 0 && page > 0) {
					viewpager.showPrevious();
				}
				showPage();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Marks the current page's dot; the last page shows the way in. */
	private void showPage() {
		int page = viewpager.getDisplayedChild();
		for (int i = 0; i < ll.getChildCount(); i++) {
			((ImageView) ll.getChildAt(i)).setImageResource(i == page ? R.drawable.guide_yes : R.drawable.guide_no);
		}
		ll_welcome.setVisibility(page == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	public void next(View view) {
		startActivity(new Intent(this, FirstActivity.class));
		finish();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
