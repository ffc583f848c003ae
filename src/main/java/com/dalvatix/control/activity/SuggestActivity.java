/*
 * Collects a feedback category and text and posts them to /sys/feedback. The radio group's
 * listener keeps the chosen category in reason as "1" to "6". The send button, wired in
 * setListener, checks the text and calls postInfo. The callback closes the screen when the server
 * answers with code "1".
 */
package com.dalvatix.control.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

public class SuggestActivity extends BaseActivity {
	
	private TextView tv_send, comment_title_tv;
	private EditText et_content;
	private RadioGroup radiogroup;
	/**
	 * Starts at "1", so feedback sent without touching the radio group goes as category 1.
	 */
	private String reason = "1";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Only a completely empty box is refused; text made only of spaces is still sent.
			if("".equals(et_content.getText().toString())){
				ToastUtil.show(context, "请输入内容");
				return;
			}
			postInfo(reason,et_content.getText().toString());
			break;
		}
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("意见反馈");
		tv_send = findViewById(R.id.tv_send);
		et_content =findViewById(R.id.et_content);
		radiogroup = findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				// An id outside radio1 to radio6 leaves reason unchanged.
				switch (radioButtonId) {
				case R.id.radio1:
					reason = "1";
					break;
				case R.id.radio2:
					reason = "2";
					break;
				case R.id.radio3:
					reason = "3";
					break;
				case R.id.radio4:
					reason = "4";
					break;
				case R.id.radio5:
					reason = "5";
					break;
				case R.id.radio6:
					reason = "6";
					break;
				}
			}
		});
		// The radio group takes focus when the screen opens, so the text field does not start
		// focused.
		radiogroup.setFocusable(true);
		radiogroup.setFocusableInTouchMode(true);
		radiogroup.requestFocus();
        radiogroup.requestFocusFromTouch();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.suggest_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
	}
	
	private void postInfo(String type,String content){
		RequestVo feedbackVo = new RequestVo();
		feedbackVo.requestUrl = "/sys/feedback";
		feedbackVo.context = context;
		feedbackVo.jsonParser = new CommonParser();
		feedbackVo.requestDataMap = new HashMap<String, String>();
		feedbackVo.requestDataMap.put("v", Util.getVersion(this));
		feedbackVo.requestDataMap.put("uuid", Util.getUuid(this));
		feedbackVo.requestDataMap.put("type", type);
		feedbackVo.requestDataMap.put("content", content);
		super.getDataFromServer(feedbackVo, callback, true);
	}
	  /**
     * 
     * 提交网络模块回调方法。
     */
    private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// Only the string "1" counts as success and closes the screen. Any other code, or no
			// code at all, shows the failure toast and keeps the text for another try.
			String code = (String) returnObj.get("code");
			if("1".equals(code)){
				ToastUtil.show(context, "操作成功");
				finish();
			}else{
				ToastUtil.show(context, "操作失败");
			}
		}

    };

	@Override
	protected void setListener() {
		tv_send.setOnClickListener(this);
	}
	
	public void back(View view) {
		back();
	}
	
	@Override
	protected void back(){
		super.back();
		// peekDecorView returns null while the window has no decor view, so the keyboard is hidden
		// only when there is a window token to hide it from.
		View decorView = SuggestActivity.this.getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0); 
		}
		finish();
	}
}
