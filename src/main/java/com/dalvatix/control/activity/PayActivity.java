/*
 * Shows a renewal order for the watch's SIM card and starts payment by one of two paths.
 * loadViewLayout reads type, money, time, purpose and an end date from the intent and builds the
 * package name, description and new end date. findViewById then fills the labels with these values
 * and with the stored mobile number. The pay buttons set the type field and ask the server for an
 * order id. The callback reads that same field to either open WapActivity with the id or build,
 * sign and send a WeChat PayReq.
 */
package com.dalvatix.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.parser.IdBaseParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.wx.MD5;
import com.dalvatix.utils.Log;
import com.dalvatix.utils.Util;
import com.dratavan.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayActivity extends BaseActivity {
	private static final String TAG = "PayActivity";
	private TextView comment_title_tv;

	private String rechargeType;
	private String money;
	private String time;
	private String purpose;
	private String endTime;

	// 商品描述
	private String name;
	// 套餐描述
	private String desc;

	/**
	 * 微信API
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * One request object is reused across payments; genPayReq overwrites each field before
	 * sendPayReq sends it.
	 */
	PayReq req;
	StringBuffer sb;

	private TextView tv_package;
	private TextView tv_cost;
	private TextView tv_mobile;
	private TextView tv_time;
	private TextView tv_money;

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

		tv_package = findViewById(R.id.tv_package);
		// name and desc are set in loadViewLayout; a type or time outside the handled cases leaves
		// them null.
		tv_package.setText(name);
		tv_cost = findViewById(R.id.tv_cost);
		tv_cost.setText(desc);
		tv_mobile = findViewById(R.id.tv_mobile);
		SharedPreferences preferences = this.getSharedPreferences(
				"children", Context.MODE_PRIVATE);
		// Empty string when no mobile number has been stored in the "children" preferences.
		String mobile = preferences.getString("mobile", "");
		tv_mobile.setText(mobile);
		tv_time = findViewById(R.id.tv_time);

		tv_money = findViewById(R.id.tv_money);
		tv_money.setText(money + "元");

	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.paylist_layout);

		MychildrenApplication.getInstance().addActivity(this);
		req = new PayReq();
		sb = new StringBuffer();
		rechargeType = getIntent().getStringExtra("type");
		money = getIntent().getStringExtra("money");
		time = getIntent().getStringExtra("time");
		purpose = getIntent().getStringExtra("purpose");
		endTime = getIntent().getStringExtra("endtime1");

		// Types A and B extend the end date. Type C keeps endTime as given and later shows a fixed
		// label instead.
		if (!"C".equals(rechargeType)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				Date date = sdf.parse(endTime);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Example: for an end date in month M and time "3", adding 4 months lands in month
				// M+4, and setting the day to 0 rolls back to the last day of month M+3.
				calendar.add(Calendar.MONTH, Integer.valueOf(time) + 1);
				calendar.set(Calendar.DATE, 0);

				endTime = sdf.format(calendar.getTime());
			} catch (ParseException e) {
				System.err.println(e.getMessage());
			}

		}

		
		
		// The same view that findViewById looks up later; for type C its text is replaced below.
		TextView textView = findViewById(R.id.tv_time);
		textView.setText(endTime);

		if (rechargeType.equals("A")) {
			name = "幼童套餐(月主叫时间30分钟)";
			if (time.equals("12")) {
				desc = "1年年费共156元";
			} else if (time.equals("1")) {
				desc = "1个月套餐共13元";
			} else if (time.equals("3")) {
				desc = "3个月套餐共39元";
			}
		} else if (rechargeType.equals("B")) {
			name = "学生套餐(月主叫时间100分钟)";

			if (time.equals("12")) {
				desc = "1年年费共360元";
			} else if (time.equals("1")) {
				desc = "1个月套餐共30元";
			} else if (time.equals("3")) {
				desc = "3个月套餐共90元";
			}
		} else if (rechargeType.equals("C")) {
			// Example: time "3" gives 4*3 = 12, and the appended "0" makes it 120 minutes; desc
			// becomes "30元".
			name = "语音包 X " + time + " (" + 4 * Integer.valueOf(time)
					+ "0分钟主叫时长)";
			desc = (Integer.valueOf(time) * 10) + "元";

			TextView tv_des = findViewById(R.id.tv_desc);
			tv_des.setText("应付费用");

			textView.setText("长期有效");

			TextView tv_meal = findViewById(R.id.tv_meal_desc);
			tv_meal.setText("通话时长为手表主叫时长，语音包长期有效，不会在次月清零");
		}

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	public void wxpay(View view) {
		// type is a field because the asynchronous callback reads it to choose the payment path;
		// "1" leads to the WeChat request.
		type = "1";
		getPayOrderId();
	}

	public void zfbpay(View view) {
		type = "2";
		getPayOrderId();
	}

	private String type;

	/**
	 * 获取微信或支付宝支付订单号
	 */
	private void getPayOrderId() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "/pay/createorder";
		requestVo.context = context;
		requestVo.jsonParser = new IdBaseParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("v", Util.getVersion(this));
		requestVo.requestDataMap.put("uuid", Util.getUuid(this));
		requestVo.requestDataMap.put("watchid", Util.getWid(this));
		// paytype tells the server which path was chosen; money, time and purpose are sent exactly
		// as they came from the intent.
		requestVo.requestDataMap.put("paytype", type);
		requestVo.requestDataMap.put("money", money);
		requestVo.requestDataMap.put("time", time);
		requestVo.requestDataMap.put("purpose", purpose);
		super.getDataFromServer(requestVo, callback, true);
	}

	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean fromCache) {
			String code = (String) returnObj.get("code");
			// A missing code, or any code other than "1", ends processing without telling the
			// user.
			if (TextUtils.isEmpty(code) || !code.equals("1"))
				return;
			// "2" hands the server's id to WapActivity, while "1" uses the same id as the prepay
			// id.
			if (type.equals("2")) {
				String id = (String) returnObj.get("id");
				Intent intent = new Intent(PayActivity.this, WapActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				intent.putExtra("time", time);
				intent.putExtra("money", money);
				startActivity(intent);
			}
			if (type.equals("1")) {
				String tid = (String) returnObj.get("id");
				genPayReq(tid);
				sendPayReq();
			}
		}
	};

	public void back(View view) {
		this.back();
	}

	protected void back() {
		super.back();
		this.finish();
	}

	/**
	 * 生成签名串：按顺序以 key=value& 拼接参数，末尾拼接 key=商户密钥，再做 MD5
	 * 
	 * @param params 参与签名的参数
	 * @return 签名
	 */
	private String genAppSign(List<NameValuePair> params) {
		// Appends name=value& for each param in list order, then key= followed by the API key, and
		// hashes the result. For example, [appid=a, noncestr=n] becomes
		// "appid=a&noncestr=n&key=…". The list order therefore decides the signature; genPayReq
		// adds the names in alphabetical order.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
			Log.e(params.get(i).getName(), params.get(i).getValue());

		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_PAY_API_KEY");

		// Also appended to the activity-wide sb field, which grows with each payment attempt.
		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		Log.e("orion", appSign);
		return appSign;
	}

	private String genNonceStr() {
		// Hashing 16 fresh random bytes gives every request a new nonce.
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return MD5.getMessageDigest(seed);
	}

	private long genTimeStamp() {
		// Seconds since the epoch, not milliseconds.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 生成微信支付请求
	 * 
	 * @param tid 预支付订单号
	 */
	private void genPayReq(String tid) {
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = tid;
		// packageValue wraps the same id, as in "prepay_id=" followed by the id.
		req.packageValue = "prepay_id=" + tid;
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// Signing comes last because it reads the fields set above; changing any of them
		// afterwards would leave the sign out of date.
		req.sign = genAppSign(signParams);
	}

	/**
	 * 微信支付
	 */
	private void sendPayReq() {
		// Sends whatever genPayReq last stored in req.
		msgApi.sendReq(req);
	}

}
