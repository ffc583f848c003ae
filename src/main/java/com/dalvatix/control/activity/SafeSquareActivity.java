/*
 * Shows the watch's list of safe areas and lets the user add, edit or delete them. processLogic
 * fetches the list from "/safe/list", and its callback stores the beans in squareList and hands
 * them to the adapter. Tapping a row, or the title button once the watch's current location
 * arrives, opens SafeSquareMapActivity under SHOW_MAP, and onActivityResult reloads the list when
 * it returns. A long press shows a confirm dialog that posts to "/safe/del" and reloads on
 * success. The location request's callback reports back only through the handler, as Messages with
 * what 1 or 2.
 */
package com.dalvatix.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvatix.control.adapter.SafeSquareAdapter;
import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.bean.LocationBean;
import com.dalvatix.model.bean.SafeSquareBean;
import com.dalvatix.model.engine.MainEngine;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.LocationParser;
import com.dalvatix.model.parser.SafeSquareParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SafeSquareActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{

	private TextView comment_title_tv;
	
	private LinearLayout ll_title_right_button;
	
	private ListView lv_safesquare;
	
	private SafeSquareAdapter safeSquareAdapter;
	
	private ArrayList<SafeSquareBean> squareList;
	
	/**
	 * Request code shared by both map launches; onActivityResult reloads the list for it whatever
	 * resultCode comes back.
	 */
	private final int SHOW_MAP = 10;
	
	
	/**
	 * Built by the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity. It receives what 1 carrying a LocationBean or null, or what 2 carrying a
	 * message text.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LocationBean locationBean = (LocationBean) msg.obj;
				// A null obj arrives when init_callback got null params and sent an empty what 1.
				if(locationBean != null){
					// 通知地图界面现在位置
					Intent intent = new Intent(SafeSquareActivity.this,SafeSquareMapActivity.class);
					// A new area gets an empty id, a fixed name, the watch's position and a
					// default radius of "300", while row taps pass the stored area's own values.
					intent.putExtra("id", "");
					intent.putExtra("latitude", locationBean.getLatitude());
					intent.putExtra("longitude", locationBean.getLongitude());
					intent.putExtra("name", "安全区域");
					intent.putExtra("memo", locationBean.getMemo());
					intent.putExtra("radius", "300");
					startActivityForResult(intent, SHOW_MAP);
				}else{
					ToastUtil.show(SafeSquareActivity.this, "获取位置失败");
				}
				break;
			case 2:
				ToastUtil.show(SafeSquareActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
			
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the current-location request; the toast shows at once, before any reply, and the
		// map opens later from the handler.
		case R.id.ll_title_right_button:
			init_childInfo();
			ToastUtil.show(context, "手表定位中...");
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		comment_title_tv.setText("安全区域");
		ll_title_right_button = findViewById(R.id.ll_title_right_button);
		
		lv_safesquare = findViewById(R.id.lv_safesquare);
		safeSquareAdapter = new SafeSquareAdapter(context);
		lv_safesquare.setAdapter(safeSquareAdapter);
		lv_safesquare.setOnItemLongClickListener(this);
		lv_safesquare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is read only when the list is loaded and non-empty. It indexes
				// squareList directly, which matches the rows because callback gives the adapter
				// that same list.
				if(squareList != null 
						&& squareList.size() != 0
						)
				if(position >= 0 ){
					SafeSquareBean squareBean = squareList.get(position);
					if(squareBean != null && context != null){
						// 通知地图界面现在位置
						Intent intent = new Intent(SafeSquareActivity.this,SafeSquareMapActivity.class);
						intent.putExtra("id", squareBean.getId());
						intent.putExtra("latitude", squareBean.getLatitude());
						intent.putExtra("longitude", squareBean.getLongitude());
						intent.putExtra("name", squareBean.getName());
						intent.putExtra("memo", squareBean.getMemo());
						intent.putExtra("radius", squareBean.getRadius());
						startActivityForResult(intent, SHOW_MAP);
					}
				}
				
				
			}
		});
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.safe_square_layout);
		// Registers this screen in the application's activity list.
		MychildrenApplication.getInstance().addActivity(this);
	}

	@Override
	protected void processLogic() {
		// Sends the client version, uuid and watch id. This runs again after every return from the
		// map screen and after each successful delete.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/safe/list";
		vo.context = context;
		vo.jsonParser = new SafeSquareParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		
		super.getDataFromServer(vo, callback,true);
		
	}

	@Override
	protected void setListener() {
		ll_title_right_button.setOnClickListener(this);
		
	}
	
	public void back(View view) {
		back();
	}
	@Override
	protected void back() {
		super.back();
		// peekDecorView returns null if the window has no decor yet; in that case there is no
		// keyboard to hide.
		View decorView = getWindow().peekDecorView();
		if(decorView != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0); 
		}
		finish();
	}
	
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			if (returnObj != null) {
				// If the reply lacks "squares", squareList becomes null and row taps are ignored,
				// while the adapter keeps showing its previous rows.
				squareList = (ArrayList<SafeSquareBean>) returnObj.get("squares");
				if(squareList != null){
					safeSquareAdapter.setDataList(squareList);
				}
			}
		}

	};
	

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Reloads so edits or additions made on the map screen appear.
		if(reqCode == SHOW_MAP){
			processLogic();
		}
	}
	
	public void  init_childInfo() {
		// Unlike the list and delete requests, this goes straight through MainEngine with
		// init_callback instead of getDataFromServer.
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/loc/current";
		info_vo.context = SafeSquareActivity.this;
		info_vo.jsonParser = new LocationParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("watchid", Util.getWid(this));
		MainEngine.getInstance().getData(info_vo, init_callback);
	}

	MainEngine.MyICallBack<HashMap<String, Object>> init_callback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		public void onTaskFinish(HashMap<String, Object> params) {
			// The callback never touches views itself; every outcome becomes a Message for the
			// handler.
			Message message = new Message();
			if (params == null) {
				handler.sendEmptyMessage(1);
			} else {
				Object result = params.get("code");
				// Code "1" is success; any other code shows the server's "txt" or, when that is
				// empty, a default failure text.
				if (result.equals("1")) {
					LocationBean locationBean = (LocationBean) params.get("bean");
					// A reply whose latitude or longitude is empty is treated as a failure, so the
					// map is never opened without coordinates.
					if(TextUtils.isEmpty(locationBean.getLatitude()) || TextUtils.isEmpty(locationBean.getLongitude())){
						message.what = 2;
						message.obj = "获取位置信息失败";
						handler.sendMessage(message);
					}else{
						message.what = 1;
						message.obj = locationBean;
						handler.sendMessage(message);	
					}
				}else{
					message.what = 2;
					if(TextUtils.isEmpty((String)params.get("txt"))){
						message.obj = "获取位置信息失败";
					}else{
						message.obj = params.get("txt");
					}
					handler.sendMessage(message);	
				}
			}
		}
	};
	
	
	@SuppressLint("InflateParams") 
	private void showDelDialog(final int position) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog_two_button, null);
		final TextView tv_title = dialogView.findViewById(R.id.tv_title);
		final TextView tv_value = dialogView.findViewById(R.id.tv_value);
		final TextView tv_ok = dialogView.findViewById(R.id.tv_ok);
		final TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
		tv_title.setText("提醒");
		tv_value.setText("安全区域删除后，将不再有效。您是否确定要删除该安全区域？");
		tv_ok.setText("删除");
		// The area is the row pressed, taken now: a reload before confirmation cannot change it.
		final SafeSquareBean squareBean = (SafeSquareBean) safeSquareAdapter.getItem(position);
		final AlertDialog dialog = new AlertDialog.Builder(SafeSquareActivity.this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(dialogView);
		// Fixes the dialog width at 250dp converted to pixels and lets the height wrap its
		// content. setContentView and setLayout come after show(), once the dialog window exists.
		window.setLayout(Util.dip2px(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes by the id of the bean captured when the dialog opened.
				postDelete(squareBean.getId());
				dialog.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private DataCallback<HashMap<String, Object>> delcallback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {
			// Only code "1" triggers a reload; any other reply changes nothing on screen.
			String code = (String) returnObj.get("code");
			if(code != null && "1".equals(code)){
				processLogic();
			}
			
			
		}
	};
	
	private void postDelete(String id){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/safe/del";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		// The delete request carries the area's id in place of the watch id that the list and
		// location requests send.
		vo.requestDataMap.put("id", id);
		
		super.getDataFromServer(vo, delcallback,true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		showDelDialog(position);
		// Returning true consumes the long press, so the row's click handler does not also open
		// the map.
		return true;
	}
}
