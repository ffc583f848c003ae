package com.dalvatix.control.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratavan.R;

/**
 * Update offer: title, HTML content, confirm and cancel. A forced update (setIsAtOnce) has no
 * cancel and cannot be dismissed by back or outside taps.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	public interface OnUpdateClickListener {
		void onConfirmClick();

		void onCancelClick();
	}

	private TextView tv_title;
	private TextView tv_message;
	private View btn_cancel;
	private View v_line;
	private OnUpdateClickListener listener;

	public UpdateDialog(Context context) {
		super(context);
		// Must come before setContentView; the platform rejects it once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		tv_title = findViewById(R.id.tv_title);
		tv_message = findViewById(R.id.tv_message);
		btn_cancel = findViewById(R.id.btn_cancel);
		v_line = findViewById(R.id.v_line);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * content is a CharSequence so styled text, such as parsed HTML, keeps its spans.
	 */
	public void setData(String title, CharSequence content) {
		tv_title.setText(title);
		tv_message.setText(content);
	}

	/**
	 * True hides cancel and its separator line and ignores back and outside taps; false restores
	 * all three.
	 */
	public void setIsAtOnce(boolean isAtOnce) {
		btn_cancel.setVisibility(isAtOnce ? View.GONE : View.VISIBLE);
		v_line.setVisibility(isAtOnce ? View.GONE : View.VISIBLE);
		setCancelable(!isAtOnce);
	}

	public void setOnUpdateClickListener(OnUpdateClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first in both cases; any view other than btn_confirm counts as cancel.
		dismiss();
		if (v.getId() == R.id.btn_confirm) {
			listener.onConfirmClick();
		} else {
			listener.onCancelClick();
		}
	}
}
