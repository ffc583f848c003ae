/*
 * Shows the stored server host in a text field. When the button is pressed, it saves the edited
 * host and opens the loading screen.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.utils.Util;
import com.dratavan.R;

public class Setting extends BaseActivity {

	EditText et;
	Button in;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		et = findViewById(R.id.et);
		et.setText(Util.getHost(context));

		in = findViewById(R.id.in);
		in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are removed before the host is saved. This screen
				// stays open, so Back returns to it.
				String host = et.getText().toString().trim();
				Util.setHost(context, host);

				startActivity(new Intent(Setting.this, LoadingActivity.class));

			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

}
