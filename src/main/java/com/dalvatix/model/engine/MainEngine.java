/*
 * Runs network requests and image downloads on the inherited executor and hands results back
 * through MyICallBack. getDatas posts the outcome to a MyHandler made on the calling thread, which
 * closes the shared progress dialog, toasts failures and calls back only for code "1". getData and
 * getBitmap call back directly on the worker thread, and a code of "888" opens LoginActivity.
 */
package com.dalvatix.model.engine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.maps.model.Marker;
import com.dalvatix.control.activity.LoginActivity;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.BaseStrategyHandler;
import com.dalvatix.utils.Constants;
import com.dalvatix.utils.NetUtil;
import com.dalvatix.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class MainEngine extends BaseStrategyHandler {

	public interface MyICallBack<T> {
		public void onTaskFinish(T t);
	}

	/**
	 * Created on the first getInstance call and reused afterwards, so the progress dialog field is
	 * shared by every caller.
	 */
	private static MainEngine instance = null;

	ProgressDialog progressDialog = null;

	private MySubHandler subhandler;

	public static MainEngine getInstance() {
		if (instance == null) {
			instance = new MainEngine();
		}
		return instance;
	}
     
	/**
	 * When status is true a progress dialog is shown before the request; MyHandler closes it
	 * whatever the outcome.
	 */
	public void getDatas(final RequestVo reqVo, MyICallBack<HashMap<String, Object>> myICallBack, boolean status) {

		if (status) {
			showProgressDialog(reqVo);
		}

		// Built on the calling thread, so it uses that thread's looper and handleMessage runs
		// there; the caller needs a thread with a looper.
		final MyHandler handler = new MyHandler(reqVo, myICallBack);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, Object> hashmap = null;
				if (NetUtil.hasNetwork(reqVo.context)) {
					hashmap = NetUtil.post(reqVo);
					// code 888：未绑定手表，跳转登录
					if(hashmap!=null&&("888").equals(hashmap.get("code"))){
						msg.what = Constants.NEED_BIND;
						handler.sendMessage(msg);
						return;
					}
					msg.what = Constants.SUCCESS;
					msg.obj = hashmap;
					handler.sendMessage(msg);
				} else {
					msg.what = Constants.NET_FAILED;
					msg.obj = hashmap;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * No dialog and no filtering: the callback runs on the worker thread with the raw map,
	 * possibly null, and is skipped entirely when offline.
	 */
	public void getData(final RequestVo reqVo,
			MyICallBack<HashMap<String, Object>> myICallBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.hasNetwork(reqVo.context)) {
					HashMap<String, Object> hashmap = NetUtil.post(reqVo);
					if (hashmap != null && ("888").equals(hashmap.get("code"))) {
						Message msg = new Message();
						msg.what = Constants.NEED_BIND;
						// MySubHandler runs on the main looper, so this worker thread goes on to the callback.
						subhandler = new MySubHandler(reqVo);
						subhandler.sendMessage(msg);
					}
					// Reached for code "888" too, so the callback receives the same map while the
					// login screen is opened.
					myICallBack.onTaskFinish(hashmap);
				}
			}
		});
	}

	// 获取图片bitmap
	public void getBitmap(final Context context, final String url,
			MyICallBack<HashMap<String, Object>> myICallBack,final Marker marker) {
		// The callback gets a map with the given marker under "marker" and the downloaded bitmap,
		// possibly null, under "bitmap", on the worker thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {

				if (NetUtil.hasNetwork(context)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
                    Bitmap bitmap=getBitmap(url);
                    map.put("marker", marker);
                    map.put("bitmap",bitmap);
					myICallBack.onTaskFinish(map);
				}
			}
		});
	}
    
	class MyHandler extends Handler {
		private MyICallBack callBack;
		private RequestVo reqVo;

		public MyHandler(RequestVo reqVo, MyICallBack myICallBack) {
			this.callBack = myICallBack;
			this.reqVo = reqVo;

		}

		@Override
		public void handleMessage(Message msg) {
			// Closed first for every message type, so success, failure and NEED_BIND all dismiss
			// the dialog.
			closeProgressDialog();
			if (msg.what == Constants.SUCCESS) {
				if (msg.obj != null && !((HashMap<String, Object>) msg.obj).isEmpty()) {
					// Only code "1" reaches the callback; otherwise "txt" is shown unless empty or
					// the literal "null", e.g. code "0" with txt "null" shows the generic toast.
					if (!((HashMap<String, Object>) msg.obj).get("code").equals("1")) {
						String restext = (String) ((HashMap<String, Object>) msg.obj).get("txt");
						if (!TextUtils.isEmpty(restext)&& !restext.equals("null")) {
							ToastUtil.show(reqVo.context, restext);
						} else {
							ToastUtil.show(reqVo.context, "获取数据失败，稍后重试");
						}
					} else {

						callBack.onTaskFinish(msg.obj);
					}
				} else {
					ToastUtil.show(reqVo.context, "获取数据失败，稍后重试");
				}
			} else if (msg.what == Constants.NET_FAILED) {
				Toast.makeText(reqVo.context, "获取数据失败，稍后重试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == Constants.NEED_BIND) {
				Intent intent = new Intent(reqVo.context, LoginActivity.class);
				reqVo.context.startActivity(intent);
				Toast.makeText(reqVo.context, "未绑定手表", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class MySubHandler extends Handler {
		private RequestVo reqVo;

		public MySubHandler(RequestVo reqVo) {
			// Bound to the main looper because it is created on an executor thread, which may have
			// no looper of its own.
			super(Looper.getMainLooper());
			this.reqVo = reqVo;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.NEED_BIND) {
				Intent intent = new Intent(reqVo.context, LoginActivity.class);
				reqVo.context.startActivity(intent);
				Toast.makeText(reqVo.context, "未绑定手表", Toast.LENGTH_SHORT).show();

			}
		}

	}

	protected void showProgressDialog(RequestVo reqVo) {
		// The cast means a non-null context must be an Activity; a null context skips the dialog.
		if ((Activity) reqVo.context == null) {
			return;
		}
		// At most one dialog exists; while it is set, further calls leave it as is.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(reqVo.context);
			progressDialog.setTitle("加载");
			progressDialog.setMessage("加载中");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	/**
	 * Downloads with a GET and a 5000 ms connect timeout; only an HTTP 200 body is decoded, and
	 * any other status or a caught exception returns null.
	 */
	public  static Bitmap getBitmap(String path){
		  
		Bitmap bitmap = null;
		try {  
		    URL url = new URL(path);  
		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		    conn.setRequestMethod("GET");  
		    conn.setConnectTimeout(5000);  
		    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)  
		    {  
		       InputStream inputStream = conn.getInputStream();  
		       bitmap = BitmapFactory.decodeStream(inputStream);  
		       inputStream.close();
		    }  
		    conn.disconnect();
		} catch (MalformedURLException e) {  
		    e.printStackTrace();  
		} catch (ProtocolException e) {  
		    e.printStackTrace();  
		} catch (IOException e) {  
		    e.printStackTrace();  
		}  

		return bitmap;
	}
}
