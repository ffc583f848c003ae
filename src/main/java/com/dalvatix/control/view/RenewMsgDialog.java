package com.dalvatix.control.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvatix.utils.PreferencesUtils;
import com.dratavan.R;

/**
 * Renewal reminder. Showing it records the time under "last_renew_msg_time", which MainActivity
 * reads to show at most one reminder a day.
 */
public class RenewMsgDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_message;
	private TextView tv_time;

	public RenewMsgDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView; the platform rejects it once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_renew_msg);
		tv_title = findViewById(R.id.tv_title);
		tv_message = findViewById(R.id.tv_message);
		tv_time = findViewById(R.id.tv_time);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// The time is saved only after the dialog has been shown, on every call, at second
		// precision in local time.
		super.show();
		PreferencesUtils.putString(getContext(), "last_renew_msg_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * time is displayed as given; it is not the time saved by show.
	 */
	public void setData(String title, String content, String time) {
		tv_title.setText(title);
		tv_message.setText(content);
		tv_time.setText(time);
	}
}
