/*
 * Shows and changes a watch's positioning pattern. processLogic prepares a reusable setpattern
 * request in vo and fetches the current pattern with getpattern, and Init_callback marks the
 * matching radio. Each modeN handler writes its pattern into vo's map, records it in status,
 * updates the radios at once and sends the request. callback then saves status under "mode" in the
 * "children" preferences and closes the screen.
 */
package com.dalvatix.control.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.PatternParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

public class FrequencyActivity extends BaseActivity {
	private TextView comment_title_tv;
	private ImageView iv_radio1;
	private ImageView iv_radio2;
	private ImageView iv_radio3;
	/**
	 * Built once in processLogic. Each mode tap overwrites its "pattern" key, so processLogic must
	 * run before any tap.
	 */
	RequestVo vo;
	/**
	 * Last pattern tapped; callback stores whatever it holds when the response arrives.
	 */
	private String status;

	// 模式返回
	private DataCallback<HashMap<String, Object>> Init_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean flag) {
			String pattern = (String) returnObj.get("pattern");
			if (!TextUtils.isEmpty(pattern)) {
				if (pattern.equals("1")) {
					updateUI(1);
				}
				if (pattern.equals("2")) {
					updateUI(2);
				}
				if (pattern.equals("3")) {
					updateUI(3);
				}
				if (pattern.equals("4")) {
					updateUI(4);
				}
			}
		}
	};

	/**
	 * Runs without looking at returnObj or flag: it toasts, saves status as "mode" and finishes.
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean flag) {
			ToastUtil.show(FrequencyActivity.this, "设置成功");
			SharedPreferences sp = context.getSharedPreferences("children",
					MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("mode", status);
			et.commit();
			finish();
		}
	};

	/**
	 * Radios respond through mode1 to mode4, not through this listener.
	 */
	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		iv_radio1 = findViewById(R.id.iv_radio1);
		iv_radio2 = findViewById(R.id.iv_radio2);
		iv_radio3 = findViewById(R.id.iv_radio3);
		comment_title_tv.setText("定位频率");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.frequency_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		vo = new RequestVo();
		vo.requestUrl = "/watch/setpattern";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		// 请求获取定位设置
		RequestVo init_vo = new RequestVo();
		init_vo.requestUrl = "/watch/getpattern";
		init_vo.context = context;
		init_vo.jsonParser = new PatternParser();
		init_vo.requestDataMap = new HashMap<String, String>();
		init_vo.requestDataMap.put("watchid", Util.getWid(this));
		init_vo.requestDataMap.put("v", Util.getVersion(this));
		init_vo.requestDataMap.put("uuid", Util.getUuid(this));
		// Only the read request is sent here; vo waits for a tap.
		super.getDataFromServer(init_vo, Init_callback, true);
	}

	@Override
	protected void setListener() {
	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}

	public void mode1(View view) {
		vo.requestDataMap.put("pattern", "1");
		status = "1";
		updateUI(1);
		super.getDataFromServer(vo, callback, true);
	}

	public void mode2(View view) {
		vo.requestDataMap.put("pattern", "2");
		status = "2";
		updateUI(2);
		super.getDataFromServer(vo, callback, true);
	}

	public void mode3(View view) {
		vo.requestDataMap.put("pattern", "3");
		status = "3";
		updateUI(3);
		super.getDataFromServer(vo, callback, true);
	}

	/**
	 * updateUI(4) falls to the default branch, so all three radios show as normal.
	 */
	public void mode4(View view) {
		vo.requestDataMap.put("pattern", "4");
		status = "4";
		updateUI(4);
		super.getDataFromServer(vo, callback, true);
	}

	/**
	 * Resets all three images, then checks one. Any value other than 1, 2 or 3 leaves none
	 * checked.
	 */
	private void updateUI(int type) {
		iv_radio1.setImageResource(R.drawable.radiobutton_normal);
		iv_radio2.setImageResource(R.drawable.radiobutton_normal);
		iv_radio3.setImageResource(R.drawable.radiobutton_normal);
		switch (type) {
		case 1:
			iv_radio1.setImageResource(R.drawable.radiobutton_checked);
			break;
		case 2:
			iv_radio2.setImageResource(R.drawable.radiobutton_checked);
			break;
		case 3:
			iv_radio3.setImageResource(R.drawable.radiobutton_checked);
			break;
		default:
			break;
		}
	}
}
