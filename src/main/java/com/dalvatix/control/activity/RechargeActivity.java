/*
 * Shows the watch's current service details and offers four renewal choices. processLogic posts
 * the watch id to /pay/payinfo, and the callback fills the child's photo, name, end date, counts
 * and times, while also parsing the end date into endtime1. Each recharge button sends a fixed
 * type, money and time to PayListActivity together with a new end date one or two years past
 * endtime1, or past today if none was read. The two arrow views show or hide the rows of their
 * package.
 */
package com.dalvatix.control.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.CircleImageView;
import com.dalvatix.model.parser.RechargeParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RechargeActivity extends BaseActivity {
	private TextView comment_title_tv;

	private TextView tv_jg156;
	private TextView tv_jg312;
	private TextView tv_jg360;
	private TextView tv_jg720;
	private TextView tv_phone;
	private CircleImageView civ_face;
	private TextView tv_childname;
	private TextView tv_endtime;
	private TextView tv_protectday;
	private TextView tv_locations;
	private TextView tv_warnnum;
	private TextView tv_watchtime;
	private TextView tv_mobiletime;
	private TextView tv_calltime;
	private ImageView iv_down1;
	private ImageView iv_down2;
	private LinearLayout ll_aoneyear;
	private LinearLayout ll_atwoyear;
	private LinearLayout ll_boneyear;
	private LinearLayout ll_btwoyear;
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("手表SIM卡续费");
		
		tv_phone= findViewById(R.id.tv_phone);
		// ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
		// CALL_PHONE permission.
		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				startActivity(myIntent);
			}
		});
		ll_aoneyear = findViewById(R.id.ll_aoneyear);
		ll_atwoyear = findViewById(R.id.ll_atwoyear);
		ll_boneyear = findViewById(R.id.ll_boneyear);
		ll_btwoyear = findViewById(R.id.ll_btwoyear);
		civ_face = findViewById(R.id.civ_face);
		tv_childname = findViewById(R.id.tv_childname);
		tv_endtime = findViewById(R.id.tv_endtime);
		tv_protectday = findViewById(R.id.tv_protectday);
		tv_locations = findViewById(R.id.tv_locations);
		tv_warnnum = findViewById(R.id.tv_warnnum);
		tv_watchtime = findViewById(R.id.tv_watchtime);
		tv_mobiletime = findViewById(R.id.tv_mobiletime);
		tv_jg360 = findViewById(R.id.tv_jg360);
		// ORing in the strike-through flag keeps the paint's existing flags, so the old prices are
		// crossed out without losing anti-aliasing or other settings.
		tv_jg360.getPaint().setFlags(tv_jg360.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_jg720 = findViewById(R.id.tv_jg720);
		tv_jg720.getPaint().setFlags(tv_jg720.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_jg156 = findViewById(R.id.tv_jg156);
		tv_jg156.getPaint().setFlags(tv_jg156.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_jg312 = findViewById(R.id.tv_jg312);
		tv_jg312.getPaint().setFlags(tv_jg312.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		iv_down1 = findViewById(R.id.iv_down1);
		iv_down2 = findViewById(R.id.iv_down2);
		iv_down1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAButton(v);
			}
		});
		iv_down2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetBButton(v);
			}
		});
		tv_calltime= findViewById(R.id.tv_calltime);

	}

	/**
	 * Both A rows switch together, decided only by the one-year row; if it is GONE both become
	 * VISIBLE, otherwise both become GONE.
	 */
	public void resetAButton(View view){
		if(ll_aoneyear.getVisibility() == View.GONE){
			ll_aoneyear.setVisibility(View.VISIBLE);
			ll_atwoyear.setVisibility(View.VISIBLE);
		}else {
			ll_aoneyear.setVisibility(View.GONE);
			ll_atwoyear.setVisibility(View.GONE);
		}
	}

	public void resetBButton(View view){
		if(ll_boneyear.getVisibility() == View.GONE){
			ll_boneyear.setVisibility(View.VISIBLE);
			ll_btwoyear.setVisibility(View.VISIBLE);
		}else {
			ll_boneyear.setVisibility(View.GONE);
			ll_btwoyear.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.recharge_layout);
		MychildrenApplication.getInstance().addActivity(this);

	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/pay/payinfo";
		vo.context = context;
		vo.jsonParser = new RechargeParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, callback, true);
	}

	/**
	 * Assumes the parser always returns a map; only code "1" updates the views, and isSuccess is
	 * not checked.
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			String code = (String) returnObj.get("code");
			if(!TextUtils.isEmpty(code) && code.equals("1")){
				Util.getImgFromService(civ_face, (String)returnObj.get("faceurl"));
				tv_childname.setText((String)returnObj.get("name"));
				tv_endtime.setText("服务截止日期："+(String)returnObj.get("endtime"));
				// Reuses the raw end date text; if it fails to parse, endtime1 stays null and
				// renewals count from today.
				endtime1 = convertToDate((String)returnObj.get("endtime"));
				tv_protectday.setText((String)returnObj.get("protectday"));
				tv_locations.setText((String)returnObj.get("locationnum") + "次");
				tv_warnnum.setText((String)returnObj.get("warnnum") + "次");
				if(returnObj.get("watchtime") != null)
					tv_watchtime.setText(String.valueOf(Integer.parseInt(returnObj.get("watchtime").toString()) / 60 + "分钟"));
				tv_mobiletime.setText((String)returnObj.get("mobiletime")+"次");
				if(returnObj.get("curwatchtime") != null) {
					tv_calltime.setText(String.valueOf(Integer.parseInt(returnObj.get("curwatchtime").toString()) / 60) + "分钟");
				}
			}
		}
	};

	@Override
	protected void setListener() {
	}
	// Null until the reply brings an end date convertToDate can read; a renewal then counts from today.
	private Date endtime1;
	/**
	 * Parses with the same yyyy.MM.dd pattern that convertToString writes; a ParseException is
	 * printed and null is returned instead of being thrown.
	 */
	public static Date convertToDate(String text) {
		DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		Date date = null;
		try {
			date = df.parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * The extras match the type, money and time keys PayListActivity reads; the new end date is
	 * one year past endtime1, or one year from now if it is null.
	 */
	public void rechargeA1(View view){
		Intent intent = new Intent(this, PayListActivity.class);
		intent.putExtra("type", "A");
		intent.putExtra("money", "300");
		intent.putExtra("time", "12");
		Calendar ca = Calendar.getInstance();
		if(endtime1 != null) ca.setTime(endtime1);
		// Calendar.add moves only the year field, except that a leap-day date is clamped to the
		// last day of February in a year without one.
		ca.add(Calendar.YEAR, 1);
		intent.putExtra("endtime1", convertToString(ca.getTime()));
		startActivity(intent);
	}
	/**
	 * Writes yyyy.MM.dd, so the endtime1 extra is in the same form the server's end date is shown
	 * and parsed in.
	 */
	public static String convertToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		return df.format(date);
	}
	/**
	 * Same as rechargeA1 with money "500", time "24" and two years added.
	 */
	public void rechargeA2(View view){
		Intent intent = new Intent(this, PayListActivity.class);
		intent.putExtra("type", "A");
		intent.putExtra("money", "500");
		intent.putExtra("time", "24");
		Calendar ca = Calendar.getInstance();
		if(endtime1 != null) ca.setTime(endtime1);
		ca.add(Calendar.YEAR, 2);
		intent.putExtra("endtime1", convertToString(ca.getTime()));
		startActivity(intent);
	}
	/**
	 * Package B for one year: type "B", money "120" and time "12", sent to PayListActivity.
	 */
	public void rechargeB1(View view){
		Intent intent = new Intent(this, PayListActivity.class);
		intent.putExtra("type", "B");
		intent.putExtra("money", "120");
		intent.putExtra("time", "12");
		Calendar ca = Calendar.getInstance();
		if(endtime1 != null) ca.setTime(endtime1);
		ca.add(Calendar.YEAR, 1);
		intent.putExtra("endtime1",convertToString(ca.getTime()));
		startActivity(intent);
	}
	/**
	 * Package B for two years: money "200", time "24", with two years added to the end date.
	 */
	public void rechargeB2(View view){
		Intent intent = new Intent(this, PayListActivity.class);
		intent.putExtra("type", "B");
		intent.putExtra("money", "200");
		intent.putExtra("time", "24");
		Calendar ca = Calendar.getInstance();
		if(endtime1 != null) ca.setTime(endtime1);
		ca.add(Calendar.YEAR, 2);
		intent.putExtra("endtime1", convertToString(ca.getTime()));
		startActivity(intent);
	}
	public void back(View view){
		back();
	}

	/**
	 * Opens HelpActivity with a fixed id extra of "07".
	 */
	public void help(View view){
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("id", "07");
		startActivity(intent);
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
}
