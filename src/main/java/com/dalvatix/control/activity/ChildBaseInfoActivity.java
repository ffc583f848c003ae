/*
 * Shows one child's profile, keyed by the watch id passed in the intent, and lets users whose role
 * is "2" edit it. processLogic reads the profile from the local WatchDAO cache when the id is
 * there; otherwise it requests "/child/getinfo", and getinfo_callback writes the reply to the
 * cache. Both paths end in updateUI. Each edit entry point opens a text dialog or a wheel dialog,
 * and its OK button calls getUpdateInfo. That method posts one changed field and records it in
 * updateWatch, and info_callback then closes the dialog, shows a toast, refreshes the view and
 * saves updateWatch locally. Interests instead return from InterestsActivity through
 * onActivityResult and are only shown and stored locally.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.db.Watch;
import com.dalvatix.control.db.WatchDAO;
import com.dalvatix.model.bean.BabyInfoBean;
import com.dalvatix.model.parser.BabyInfoParser;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.widget.ArrayWheelAdapter;
import com.dalvatix.other.widget.NumericWheelAdapter;
import com.dalvatix.other.widget.WheelView;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 宝贝基本信息界面
 * 
 */
public class ChildBaseInfoActivity extends BaseActivity {

	private TextView comment_title_tv;
	private TextView tv_name;
	private TextView tv_birth;
	private TextView tv_sex;
	private TextView tv_height;
	private TextView tv_weight;
	private TextView tv_grade;
	private TextView tv_interests;
	private TextView tv_memo;
	
	/**
	 * These edit markers double as the permission switch: each update method opens its editor only
	 * while the matching marker is VISIBLE, so when the markers are GONE, taps do nothing.
	 */
	private TextView tv_name_edit;
	private TextView tv_birth_edit;
	private TextView tv_sex_edit;
	private TextView tv_height_edit;
	private TextView tv_weight_edit;
	private TextView tv_grade_edit;
	private TextView tv_interests_edit;
	private TextView tv_memo_edit;
	
	/**
	 * nickNameStr pre-fills the name dialog with the last name submitted on this screen, and it
	 * starts empty; the other strings record the last value chosen for their field.
	 */
	private String nickNameStr = "";
	private String birthDayStr = "";
	private String sexStr = "";
	private String heightStr = "";
	private String weightStr = "";
	private String gradeStr = "";
	private String interestsStr  = "";
	
	/**
	 * Read from the "watchid" intent extra; it keys the cache lookup, every server request and
	 * every local update.
	 */
	private String watchid;
	
	/**
	 * A null bean leaves the screen and cache untouched. The watch id is set after updateUI
	 * because only the DAO update needs it.
	 */
	private DataCallback<HashMap<String, Object>> getinfo_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			BabyInfoBean bean = (BabyInfoBean) returnObj.get("bean");

			if (bean != null) {
			Watch watch = new Watch();
			
			watch.setName(bean.getName());
			watch.setBirthday(bean.getBirthday());
			watch.setSex(bean.getSex());
			watch.setHeight(bean.getHeight());
			watch.setWeight(bean.getWeight());
			watch.setGrade(bean.getGrade());
			watch.setInterests(bean.getInterests());
			updateUI(watch);
			watch.setWatchid(watchid);
			WatchDAO.getInstance(context).update(watch);
			}

		}
	};
	/**
	 * These three fields are shared between the dialog builders, getUpdateInfo and info_callback.
	 * mAlertDialog holds whichever dialog was shown last, and updateWatch holds only the field
	 * being changed.
	 */
	RequestVo info_vo;
	AlertDialog mAlertDialog;
	Watch updateWatch = null;
	private DataCallback<HashMap<String, Object>> info_callback = new DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// The OK handlers never dismiss their dialog themselves, so this dismissal is what
			// closes an edit dialog once the server answers.
			if(mAlertDialog!=null&&mAlertDialog.isShowing()){
				mAlertDialog.dismiss();
			}
			String code = (String) returnObj.get("code");
			// Only the code "1" counts as success; a missing or empty code falls to the failure
			// toast.
			if(!TextUtils.isEmpty(code)&&code.equals("1")){
				ToastUtil.show(ChildBaseInfoActivity.this, "修改成功");
			}else{
				ToastUtil.show(ChildBaseInfoActivity.this, "修改失败");
			}
			// This runs after either toast. Because updateWatch carries only the edited field and
			// updateUI skips null fields, only that one label changes.
			updateUI(updateWatch);
			updateWatch.setWatchid(watchid);
			WatchDAO.getInstance(context).update(updateWatch);
		}
	};
	
	/**
	 * Wheel position 0 of sex is sent as "1", which updateUI shows as the first label; grade
	 * labels are sent as their text.
	 */
	String[] sex = {"男","女"};
	String[] grade = {"小班","中班","大班","一年级","二年级","三年级","四年级","五年级","六年级"};
	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		tv_name = findViewById(R.id.tv_name);
		tv_birth = findViewById(R.id.tv_birth);
		tv_sex = findViewById(R.id.tv_sex);
		tv_height = findViewById(R.id.tv_height);
		tv_weight = findViewById(R.id.tv_weight);
		tv_grade = findViewById(R.id.tv_grade);
		tv_interests = findViewById(R.id.tv_interests);
		
		comment_title_tv.setText("我的宝贝");
		
		tv_name_edit = findViewById(R.id.tv_name_edit);
		tv_birth_edit = findViewById(R.id.tv_birth_edit);
		tv_sex_edit = findViewById(R.id.tv_sex_edit);
		tv_height_edit = findViewById(R.id.tv_height_edit);
		tv_weight_edit = findViewById(R.id.tv_weight_edit);
		tv_grade_edit = findViewById(R.id.tv_grade_edit);
		tv_interests_edit = findViewById(R.id.tv_interests_edit);
		
		// Only role "2" gets the edit markers, which enables editing through the visibility checks
		// in the update methods.
		if("2".equals(Util.getRole(context))){
			tv_name_edit.setVisibility(View.VISIBLE);
			tv_birth_edit.setVisibility(View.VISIBLE);
			tv_sex_edit.setVisibility(View.VISIBLE);
			tv_height_edit.setVisibility(View.VISIBLE);
			tv_weight_edit.setVisibility(View.VISIBLE);
			tv_grade_edit.setVisibility(View.VISIBLE);
			tv_interests_edit.setVisibility(View.VISIBLE);
		}else{
			tv_name_edit.setVisibility(View.GONE);
			tv_birth_edit.setVisibility(View.GONE);
			tv_sex_edit.setVisibility(View.GONE);
			tv_height_edit.setVisibility(View.GONE);
			tv_weight_edit.setVisibility(View.GONE);
			tv_grade_edit.setVisibility(View.GONE);
			tv_interests_edit.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.child_base_info_layout);
		MychildrenApplication.getInstance().addActivity(this);
		// getStringExtra returns null when the extra is absent, so watchid is null in that case.
		watchid = getIntent().getStringExtra("watchid");
	}

	@Override
	protected void processLogic() {
		// A cached profile is shown without any network request.
		if(WatchDAO.getInstance(context).exist(watchid)){
			Watch watch = WatchDAO.getInstance(context).query(watchid);
			updateUI(watch);
		}else{
			RequestVo vo = new RequestVo();
			vo.requestUrl = "/child/getinfo";
			vo.context = context;
			vo.jsonParser = new BabyInfoParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("watchid", watchid);
			// The version and uuid parameters go with every request built in this file.
			vo.requestDataMap.put("v", Util.getVersion(this));
			vo.requestDataMap.put("uuid", Util.getUuid(this));
			super.getDataFromServer(vo, getinfo_callback, true);
		}
	}
	
	/**
	 * Each label changes only when its field is neither null nor empty, so a partly filled Watch
	 * updates just those labels. Sex "1" shows the first label and any other value shows the
	 * second. Height and weight get unit suffixes appended.
	 */
	private void updateUI(Watch watch){
		if (!"".equals(watch.getName()) && watch.getName() != null) {
			tv_name.setText(watch.getName());
		}
		if (!"".equals(watch.getBirthday()) && watch.getBirthday() != null) {
			tv_birth.setText(watch.getBirthday());
		}
		if (!"".equals(watch.getSex()) && watch.getSex() != null) {
			tv_sex.setText(watch.getSex().equals("1") ? "男" : "女");
		}
		if (!"".equals(watch.getHeight()) && watch.getHeight() != null) {
			tv_height.setText(watch.getHeight()+"厘米");
		}
		if (!"".equals(watch.getWeight()) && watch.getWeight() != null) {
			tv_weight.setText(watch.getWeight()+"公斤");
		}
		if (!"".equals(watch.getGrade()) && watch.getGrade() != null) {
			tv_grade.setText(watch.getGrade());
		}
		if (!"".equals(watch.getInterests()) && watch.getInterests() != null) {
			tv_interests.setText(watch.getInterests());
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		// peekDecorView can return null before the window has a decor view; the keyboard is hidden
		// only when one exists.
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
		finish();
	}
	
	/**
	 * The type codes 1 to 6 passed by these methods select the field in getUpdateInfo and the
	 * wheel setup in getSingleWheel.
	 */
	public void updateName(View view){
		if(tv_name_edit.getVisibility() == View.VISIBLE){
		getDialog("宝贝的名字", 1);
		}
	}
	
	public void updateAge(View view){
		if(tv_birth_edit.getVisibility() == View.VISIBLE){
		// The birthday uses the three-wheel date picker rather than the single wheel.
		getWheel("宝贝的生日", 2);
		}
	}
	public void updateSex(View view){
		if(tv_sex_edit.getVisibility() == View.VISIBLE){
		getSingleWheel("宝贝的性别", 3);
		}
	}
	
	public void updateHeight(View view){
		if(tv_height_edit.getVisibility() == View.VISIBLE){
		getSingleWheel("宝贝的身高", 4);
		}
	}
	public void updateWeight(View view){
		if(tv_weight_edit.getVisibility() == View.VISIBLE){
		getSingleWheel("宝贝的体重", 5);
		}
	}
	
	public void updateGrade(View view){
		if(tv_grade_edit.getVisibility() == View.VISIBLE){
		getSingleWheel("宝贝的年级", 6);
		}
	}
	
	public void updateInterests(View view){
		if(tv_interests_edit.getVisibility() == View.VISIBLE){
			Intent intent = new Intent(this,InterestsActivity.class);
			// Request code 0 is the one onActivityResult matches.
			startActivityForResult(intent, 0);
		}
	}
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case 0:
			// data is null when InterestsActivity finishes without setting a result intent. In
			// that case the interests stay as they were.
			if(data!=null){
				interestsStr = data.getStringExtra("interests");
				Watch watch = new Watch();
				watch.setWatchid(watchid);
				watch.setInterests(interestsStr);
				updateUI(watch);
				WatchDAO.getInstance(context).update(watch);
			}
			break;
		default:
			break;
		}
	}
	public void updateMemo(View view){
		
	}
	/**
	 * Every call makes a fresh updateWatch, sends all profile fields as empty strings and then
	 * overwrites the one chosen by type. For example, type 4 with "80" sends height=80 with the
	 * rest empty, so the label then reads 80 plus the centimetre suffix. A type outside 1 to 6
	 * sends every field empty.
	 */
	private void getUpdateInfo(int type,String value){
		updateWatch = new Watch();
		info_vo = new RequestVo();
		info_vo.requestUrl = "/child/setinfo";
		info_vo.context = context;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("watchid", watchid);
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("name","");
		info_vo.requestDataMap.put("birthday", "");
		info_vo.requestDataMap.put("sex", "");
		info_vo.requestDataMap.put("height", "");
		info_vo.requestDataMap.put("weight", "");
		info_vo.requestDataMap.put("grade", "");
		info_vo.requestDataMap.put("faceurl", "");
		switch (type) {
		case 1:
			info_vo.requestDataMap.put("name", value);
			nickNameStr = value;
			updateWatch.setName(value);
			break;
		case 2:
			info_vo.requestDataMap.put("birthday", value);
			birthDayStr = value;
			updateWatch.setBirthday(value);
			break;
		case 3:
			info_vo.requestDataMap.put("sex", value);
			// value is the 1-based wheel index from getSingleWheel. It is never null here, but any
			// value other than "1" is treated as 女.
			if(value.equals("1")){
				sexStr = "男";
			}else{
				sexStr = "女";
			}
			updateWatch.setSex(value);
			break;
		case 4:
			info_vo.requestDataMap.put("height", value);
			heightStr = value;
			updateWatch.setHeight(value);
			break;
		case 5:
			info_vo.requestDataMap.put("weight", value);
			weightStr = value;
			updateWatch.setWeight(value);
			break;
		case 6:
			info_vo.requestDataMap.put("grade", value);
			gradeStr = value;
			updateWatch.setGrade(value);
			break;
		default:
			break;
		}
		super.getDataFromServer(info_vo, info_callback, true);
	}
	/**
	 * The dialog is not cancelable, so only the cancel button or info_callback closes it; the type
	 * is passed straight through to getUpdateInfo.
	 */
	private void getDialog(String title,final int type){
		View layout = getLayoutInflater().inflate(R.layout.dialog_input, null);
		final EditText etname = layout.findViewById(R.id.ev_value);
		etname.setText(nickNameStr);
		TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
		final TextView tv_ok = layout.findViewById(R.id.tv_ok);
		TextView title_tv = layout.findViewById(R.id.title_tv);
		title_tv.setText(title);
		mAlertDialog = new AlertDialog.Builder(this).setView(layout)
				.setCancelable(false).show();
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length is measured in GBK bytes. A Chinese character takes two bytes and an
				// ASCII letter one, so the 16 limit allows 8 Chinese characters or 16 Latin
				// letters. If GBK is unsupported, length stays 0 and the check passes.
				String nickname = etname.getText().toString().trim();
				int length = 0;
				try {
					length = nickname.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Input that is empty after trimming is rejected before the length rule applies.
				if (!TextUtils.isEmpty(nickname)) {
					if(length>16){
						ToastUtil.show(
								ChildBaseInfoActivity.this,
								"长度不能多于16个字符");
					}else{
						
						getUpdateInfo(type, nickname);}
				} else {
					ToastUtil.show(
							ChildBaseInfoActivity.this,
							"输入内容不能为空");
				}
			}

		});
	}
	private void getWheel(String title,final int type){
		View layout = getLayoutInflater().inflate(R.layout.wheel_input, null);
		LinearLayout ll = layout.findViewById(R.id.ll);
		TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
		TextView tv_ok = layout.findViewById(R.id.tv_ok);
		TextView title_tv = layout.findViewById(R.id.title_tv);
		title_tv.setText(title);
		final WheelView year = new WheelView(this);
		// All three wheels share these 90dp-wide params and sit side by side in ll.
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
				Util.dip2px(this, 90), LinearLayout.LayoutParams.WRAP_CONTENT);
		year.setLayoutParams(params);
		final WheelView month = new WheelView(this);
		month.setLayoutParams(params);
		final WheelView day = new WheelView(this);
		day.setLayoutParams(params);
		ll.addView(year);
		ll.addView(month);
		ll.addView(day);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		mAlertDialog = new AlertDialog.Builder(this).setView(layout)
				.setCancelable(false).show();

		// The current year is taken in GMT+8. The year wheel runs from 1801 to that year, and
		// index year minus 1801 selects its last item, the current year.
		Time time = new Time("GMT+8");
		time.setToNow();
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1801,
				time.year);
		year.setAdapter(numericWheelAdapter);
		year.setCurrentItem(time.year - 1801);
		// Month and day wrap around; the day range is fixed at 1 to 31 whatever month is chosen.
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		day.setCyclic(true);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The "%02d" format zero-pads month and day, so month 3 and day 7 give the
					// year followed by "-03-07".
					String date = year.getAdapter().getItem(year.getCurrentItem()) +"-"+
					month.getAdapter().getItem(month.getCurrentItem())+"-"+
					day.getAdapter().getItem(day.getCurrentItem());
 					getUpdateInfo(type, date);
					
			}

		});
	}
	/**
	 * One wheel spans the width minus 90dp margins, and its adapter depends on type. Type 4 covers
	 * heights 50 to 150, where index 30 preselects 80. Type 5 covers weights 10 to 70, where index
	 * 10 preselects 20. Types 3 and 6 use the sex and grade arrays, starting at the first entry.
	 */
	private void getSingleWheel(String title,final int type){
		View layout = getLayoutInflater().inflate(R.layout.wheel_input, null);
		LinearLayout ll = layout.findViewById(R.id.ll);
		TextView tv_cancel = layout.findViewById(R.id.tv_cancel);
		TextView tv_ok = layout.findViewById(R.id.tv_ok);
		TextView title_tv = layout.findViewById(R.id.title_tv);
		title_tv.setText(title);
		final WheelView wheel = new WheelView(this);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.dip2px(this, 90), Util.dip2px(this, 0), Util.dip2px(this, 90), Util.dip2px(this, 0));
		wheel.setLayoutParams(params);
		ll.addView(wheel);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		mAlertDialog = new AlertDialog.Builder(this).setView(layout)
				.setCancelable(false).show();

		if (type == 4) {
			NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(50, 150);
			wheel.setAdapter(numericWheelAdapter);
			wheel.setLabel("cm");
			wheel.setCurrentItem(30);
		}
		if (type == 5) {
			NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(10,
					70);
			wheel.setAdapter(numericWheelAdapter);
			wheel.setLabel("kg");
			wheel.setCurrentItem(10);
		}
		if (type == 3) {
			wheel.setAdapter(new ArrayWheelAdapter<String>(sex));
		}
		if (type == 6) {
			wheel.setAdapter(new ArrayWheelAdapter<String>(grade));
		}
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					String value ="";
					if(type!=3){
					// Other types send the displayed item text; for example, height at index 30
					// sends "80" and grade sends its label.
					value = wheel.getAdapter().getItem(wheel.getCurrentItem());
					}else{
						// sex is sent as 1-based index into the sex array
						value = wheel.getCurrentItem()+1+"";
					}
					getUpdateInfo(type, value);
			}

		});
	}
}
