/*
 * Edits one alarm entry for a watch: its name, an hour and minute chosen on two NumberPickers, and
 * a repeat choice of 1, 2 or 3 shown as three toggle views. loadViewLayout copies name, time,
 * type, id and the edit flag from the intent into fields, and findViewById then builds the views
 * from those fields, so it depends on that order. The name dialog and the repeat views update the
 * fields. save posts them to the edit or create URL and closes the screen when the reply code is
 * "1".
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

public class ClockEditorActivity extends BaseActivity implements
		NumberPicker.Formatter {
	private TextView tv_name;
	private TextView tv_repeat1, tv_repeat2, tv_repeat3;
	private NumberPicker hourPicker, minutePicker;
	/* 对话框 */
	private AlertDialog mAlertDialog;
	/**
	 * Defaults used when the intent carries no value. time is "hour:minute" text, type holds the
	 * chosen repeat number as text, and id stays empty for a new alarm.
	 */
	private String name = "闹钟", type = "", time = "", id = "";
	/**
	 * True only when the isedit extra is exactly "1"; save uses it to choose the edit URL over the
	 * create URL.
	 */
	private boolean isEdit = false;

	@Override
	public void onClick(View view) {

	}

	@Override
	public String format(int value) {
		// Pads single digits with a zero so the pickers and the saved time show two digits: 7
		// becomes "07", while 12 stays "12".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}

		return tmpStr;
	}

	private void init() {
		// The range is set before the value, so the value set next is within 0..23.
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		// A time of "7:30" opens the pickers at 7 and 30. With no time they open at 6:00. A time
		// without a colon fails at the minute split below.
		if (time != null && !"".equals(time)) {
			hourPicker.setValue(Integer.parseInt(time.split(":")[0]));
		} else {
			hourPicker.setValue(6);
		}
		hourPicker.setFormatter(this);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		if (time != null && !"".equals(time)) {
			minutePicker.setValue(Integer.parseInt(time.split(":")[1]));
		} else {
			minutePicker.setValue(0);
		}
		minutePicker.setFormatter(this);
	}

	@Override
	protected void onClickEvent(View viewId) {

	}

	@Override
	protected void findViewById() {
		// Both pickers must be found before init runs, because init sets up both of them.
		hourPicker = findViewById(R.id.hourpicker);
		minutePicker = findViewById(R.id.minuteicker);
		minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});
		init();
		tv_name = findViewById(R.id.tv_name);
		// Shows the intent's name, or the field default when the intent has none.
		tv_name.setText(name);

		tv_repeat1 = findViewById(R.id.tv_repeat1);
		tv_repeat1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectRepeat(1);
			}
		});
		tv_repeat2 = findViewById(R.id.tv_repeat2);
		tv_repeat2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectRepeat(2);
			}
		});
		tv_repeat3 = findViewById(R.id.tv_repeat3);
		tv_repeat3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectRepeat(3);
			}
		});
		// Restores the incoming repeat type or falls back to 1. This must come after all three
		// repeat views are assigned, because selectRepeat touches each of them. A non-numeric type
		// throws.
		if (!"".equals(type)) {
			selectRepeat(Integer.parseInt(type));
		} else {
			selectRepeat(1);
		}

	}

	/**
	 * Stores num as the type that save sends, then resets all three views to gray with dark text.
	 * After that it highlights only the view matching num, in green with white text. Any other
	 * number is still stored but leaves all three gray, so type "4" would be saved with nothing
	 * highlighted.
	 */
	private void selectRepeat(int num) {
		type = String.valueOf(num);
		tv_repeat1.setBackgroundResource(R.drawable.coloc_gray_shape_bg);
		tv_repeat1.setTextColor(Color.parseColor("#333333"));
		tv_repeat2.setBackgroundResource(R.drawable.coloc_gray_shape_bg);
		tv_repeat2.setTextColor(Color.parseColor("#333333"));
		tv_repeat3.setBackgroundResource(R.drawable.coloc_gray_shape_bg);
		tv_repeat3.setTextColor(Color.parseColor("#333333"));
		if (num == 1) {
			tv_repeat1.setBackgroundResource(R.drawable.green_shape_bg);
			tv_repeat1.setTextColor(Color.parseColor("#ffffff"));
		} else if (num == 2) {
			tv_repeat2.setBackgroundResource(R.drawable.green_shape_bg);
			tv_repeat2.setTextColor(Color.parseColor("#ffffff"));
		} else if (num == 3) {
			tv_repeat3.setBackgroundResource(R.drawable.green_shape_bg);
			tv_repeat3.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	protected void loadViewLayout() {
		// Only sets the layout and copies extras here. An absent extra keeps its field default, so
		// a new alarm arrives without an id or isedit.
		setContentView(R.layout.clock_editor);

		MychildrenApplication.getInstance().addActivity(this);
		if (getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
		}
		if (getIntent().getStringExtra("time") != null) {
			time = getIntent().getStringExtra("time");
		}
		if (getIntent().getStringExtra("type") != null) {
			type = getIntent().getStringExtra("type");
		}
		if ("1".equals(getIntent().getStringExtra("isedit"))) {
			isEdit = true;
		}
		if (getIntent().getStringExtra("id") != null) {
			id = getIntent().getStringExtra("id");
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * 编辑名字
	 * 
	 * @param v
	 */
	public void editname(View v) {
		getDialog("名称");
	}

	public void save(View v) {
		// The time comes from the current picker values, not from the incoming text, so hour 6 and
		// minute 5 send "06:05". state is always "1", and id is empty for a new alarm.
		RequestVo vo = new RequestVo();
		if (isEdit) {
			vo.requestUrl = "/watch/editbell";
		} else {
			vo.requestUrl = "/watch/setbell";
		}
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("name", name);
		vo.requestDataMap.put("time", format(hourPicker.getValue()) + ":"
				+ format(minutePicker.getValue()));
		vo.requestDataMap.put("id", id);
		vo.requestDataMap.put("type", type);
		vo.requestDataMap.put("state", "1");
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, callback, true);
	}

	/**
	 * Closes the editor only when the reply code is "1". Any other code shows a failure toast and
	 * keeps the screen open for another try. A null reply does nothing.
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			if (returnObj != null) {
				if (((String) returnObj.get("code")).equals("1")) {
					ToastUtil.show(context, "保存成功");
					finish();
				} else {
					ToastUtil.show(context, "保存失败");
				}
			}
		}
	};

	/**
	 * 编辑对话框
	 * 
	 * @param title
	 */
	private void getDialog(String title) {
		// The dialog cannot be cancelled, so only its two buttons close it. mAlertDialog holds the
		// dialog most recently shown, and the listeners dismiss that one.
		View layout = getLayoutInflater().inflate(R.layout.dialog_input, null);
		final EditText etname = layout.findViewById(R.id.ev_value);
		TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
		TextView tv_ok = layout.findViewById(R.id.tv_ok);
		TextView title_tv = layout.findViewById(R.id.title_tv);
		title_tv.setText(title);
		mAlertDialog = new AlertDialog.Builder(ClockEditorActivity.this)
				.setView(layout).setCancelable(false).show();
		// Prefills the current name so the user edits it rather than typing it again.
		etname.setText(name);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The trimmed text becomes the name only once accepted: not empty, at most 4
				// characters.
				String n = etname.getText().toString().trim();
				// The length is taken after trimming, so surrounding spaces don't count; "Gym" is
				// kept and "Morning" (7) is refused.
				int length = n.length();

				if (!TextUtils.isEmpty(n)) {
					if (length > 4) {
						ToastUtil.show(ClockEditorActivity.this, "长度不能多于4个字符");
					} else {
						name = n;
						tv_name.setText(name);
						mAlertDialog.dismiss();
					}
				} else {
					ToastUtil.show(ClockEditorActivity.this, "输入内容不能为空");
				}
			}
		});
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
