/*
 * Shows and edits the do-not-disturb setting. On start it fetches the user's config from
 * /user/getconfig, then sets the switch image and the hour range from the reply's disturb, start
 * and end values. Tapping the switch while disturb is "1" sends disturb "0" with empty hours.
 * Otherwise, as when the time row is tapped, it opens an hour-range dialog whose OK button sends
 * disturb "1" with the chosen hours. The disturb field mirrors the last known on/off state, and
 * the switch handler reads it to decide which way to go.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.SetParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.widget.NumericWheelAdapter;
import com.dalvatix.other.widget.WheelView;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.HashMap;

/**
 * 免打扰
 */
public class WarningSetActivity extends BaseActivity{
	 private TextView comment_title_tv;
	 private ImageView iv_disturb;
	 private TextView tv_disturb_time;
	 /**
	  * Last known switch state: "1" means on; anything else counts as off, whether null before the
	  * config reply or "" after switching off.
	  */
	 String disturb;
	protected void findViewById() {
		comment_title_tv=findViewById(R.id.comment_title_tv);
		iv_disturb=findViewById(R.id.iv_disturb);
		tv_disturb_time=findViewById(R.id.tv_disturb_time);
		comment_title_tv.setText("免打扰设置");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.warning_set_layout);
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		RequestVo init_vo = new RequestVo();
		init_vo.requestUrl = "/user/getconfig";
		init_vo.context = context;
		init_vo.jsonParser = new SetParser();
		// Every request on this screen carries the app version and the user's uuid; SetParser
		// turns the config reply into the map read by Init_callback.
		init_vo.requestDataMap = new HashMap<String, String>();
		init_vo.requestDataMap.put("v",Util.getVersion(this));
		init_vo.requestDataMap.put("uuid",Util.getUuid(this));
		super.getDataFromServer(init_vo, Init_callback, true);	
	}
	 private BaseActivity.DataCallback<HashMap<String, Object>> Init_callback = new BaseActivity.DataCallback<HashMap<String, Object>>() {
			@Override
			public void processData(HashMap<String, Object> returnObj,boolean isSuccess) {
				disturb=(String) returnObj.get("disturb");
				String start=(String) returnObj.get("start");
				String end=(String) returnObj.get("end");
				// Only the exact string "1" turns the switch image on; a missing, empty or other
				// value shows it off.
				if(!TextUtils.isEmpty(disturb)&&disturb.equals("1")){
					iv_disturb.setImageResource(R.drawable.button_on);
				}else{
					
					iv_disturb.setImageResource(R.drawable.button_off);
				  }
				// The hour label is rewritten only when both ends are present, e.g. start "22" and
				// end "07" give "22点到07点"; otherwise the label keeps its current text.
				if(!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(end)){
					tv_disturb_time.setText(start+"点到"+end+"点");
				}
				
			}};
	@Override
	protected void setListener() {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}
	/**
	 * Click target for the layout's back control; back() runs the base class's handling and then
	 * finishes this activity.
	 */
	public void back(View v){
		back();
	}
	@Override
	protected void back() {
		super.back();
		this.finish();
	}
   
    public void disturb(View v){
		// Turning off sends disturb "0" with empty start, end and trail, then resets the field to
		// "" so that the next tap opens the time dialog.
		if(!TextUtils.isEmpty(disturb)&&disturb.equals("1")){
			UpdateSet("0","","","");
			iv_disturb.setImageResource(R.drawable.button_off);
			disturb="";
		}else{
			getWheel();
		 }
	}
	/**
	 * Tapping the time row opens the picker whether the switch is on or off; confirming the picker
	 * turns the switch on.
	 */
	public void disturb_time(View v){
		getWheel();
	}
   /**
    * The disturb parameter shadows the field, so the request map gets the argument rather than the
    * activity's state. Both callers pass an empty trail.
    */
   private void UpdateSet(String disturb,String start,String end,String trail){
	RequestVo init_vo = new RequestVo();
	init_vo.requestUrl = "/user/setconfig";
	init_vo.context = context;
	init_vo.jsonParser = new CommonParser();
	init_vo.requestDataMap = new HashMap<String, String>();
	init_vo.requestDataMap.put("v",Util.getVersion(this));
	init_vo.requestDataMap.put("uuid",Util.getUuid(this));	
	init_vo.requestDataMap.put("disturb",disturb);
	init_vo.requestDataMap.put("start",start);
	init_vo.requestDataMap.put("end",end);
	init_vo.requestDataMap.put("trail",trail);	
	super.getDataFromServer(init_vo, update_callback, true);
	}
	private BaseActivity.DataCallback<HashMap<String, Object>> update_callback = new BaseActivity.DataCallback<HashMap<String, Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj,boolean isSuccess) {
			// Only shows a toast; the caller has already changed the switch image and hour label
			// right after UpdateSet returned.
			ToastUtil.show(WarningSetActivity.this, "设置成功");

		}};
		/**
		 * Builds the start/end hour picker in a dialog.
		 */
		private void getWheel() {
			View outerView = getLayoutInflater().inflate(R.layout.wheel_input, null);
			LinearLayout ll=outerView.findViewById(R.id.ll);
			TextView tv_cancel=outerView.findViewById(R.id.tv_cancel);
			TextView tv_ok=outerView.findViewById(R.id.tv_ok);
			TextView title_tv=outerView.findViewById(R.id.title_tv);
			title_tv.setText("设置时间段");
			
			final WheelView startWheel = new WheelView(this);
			// One 90dp-wide LayoutParams object is shared by both wheels, and the dash TextView
			// between them uses default params.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(this,90), LinearLayout.LayoutParams.WRAP_CONTENT);
			startWheel.setLayoutParams(lp);
			final WheelView endWheel = new WheelView(this);
			endWheel.setLayoutParams(lp);
			TextView tv=new TextView(this);
			tv.setText("——");
			
			ll.setGravity(Gravity.CENTER);
			ll.addView(startWheel);
			ll.addView(tv);
			ll.addView(endWheel);
			
			// Not cancelable, so the back key and outside taps do nothing; only Cancel or OK
			// closes the dialog.
			final AlertDialog mAlertDialog =  new AlertDialog.Builder(this)
			.setView(outerView)
			.setCancelable(false)
			.show();
			
			// The start wheel is given 0 to 24 and the end wheel 1 to 24, both cyclic with the
			// %02d pattern. The start wheel opens at index 20 (60 - 40), while the end wheel keeps
			// its default item.
			startWheel.setAdapter(new NumericWheelAdapter(0, 24, "%02d"));
			startWheel.setLabel("点");
			startWheel.setCyclic(true);
			startWheel.setCurrentItem(60 - 40);
			
			endWheel.setAdapter(new NumericWheelAdapter(1, 24, "%02d")); 
			endWheel.setLabel("点");
			endWheel.setCyclic(true);
			
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
			
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Reads the adapter's label for each wheel's current index and sends disturb
					// "1" with those hours and an empty trail. It then updates the field, the
					// switch and the label locally before dismissing.
					String start=startWheel.getAdapter().getItem(startWheel.getCurrentItem());
					String end=endWheel.getAdapter().getItem(endWheel.getCurrentItem());
					UpdateSet("1",start,end,"");
					disturb="1";
					iv_disturb.setImageResource(R.drawable.button_on);
					tv_disturb_time.setText(start+"点到"+end+"点");
					mAlertDialog.dismiss();
				}
			});
			
			
		}
}
