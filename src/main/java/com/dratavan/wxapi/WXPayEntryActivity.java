/*
 * Shows the outcome of a WeChat payment on a result screen. On creation the activity builds a
 * WeChat API object and passes it the launching intent; later intents go the same way, and the API
 * calls back onResp. For responses of type 5, onResp turns the error code into a status text in sb
 * and posts message 0 to a handler, which writes sb into the result view.
 */
package com.dratavan.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratavan.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	String sb = null;
	private TextView result;
	private TextView id_title_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The result view is looked up after this call, but the handler's message runs only after
		// onCreate returns, so the view is set by then.
		api.handleIntent(getIntent(), this);
		result = findViewById(R.id.result);
		id_title_name = findViewById(R.id.comment_title_tv);
		id_title_name.setText("支付结果");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent this reused instance
		// was just handed.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay-by-WeChat command type
		if (resp.getType() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);

			// INFO:微信支付返回值
			int errCode = resp.errCode;
			if (!TextUtils.isEmpty(String.valueOf(errCode))) {
				// Codes other than 0, -1 and -2 leave sb unchanged, so the previous text, or null,
				// is shown.
				if (errCode == 0) {
					sb = "支付成功";

				} else if (errCode == -1) {
					sb = "支付出错";

				} else if (errCode == -2) {
					sb = "支付取消";

				}
			}
			handler.sendEmptyMessage(0);
			builder.setMessage(sb);
		}
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs on that thread's looper
	 * and can update the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			result.setText(sb);
			super.handleMessage(msg);
		}
	};

}
