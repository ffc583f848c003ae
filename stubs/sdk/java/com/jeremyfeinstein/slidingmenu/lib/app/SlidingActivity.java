// Stand-in for the SlidingMenu library (activity with a side menu): its content view and behind
// view both live in one SlidingMenu, so findViewById finds the views of either.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		menu.setContent(getLayoutInflater().inflate(layoutResID, menu, false));
		super.setContentView(menu);
	}

	public void setBehindContentView(int layoutResID) {
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}
}
