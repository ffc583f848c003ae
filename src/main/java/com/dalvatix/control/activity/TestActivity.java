/*
 * Plain activity whose click handler does nothing.
 */
package com.dalvatix.control.activity;

import android.app.Activity;
import android.view.View;

public class TestActivity extends Activity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
