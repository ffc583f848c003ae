/*
 * Shows a renewal order summary built from intent extras and then starts a payment for it.
 * loadViewLayout reads the type, money, time and endtime1 extras and picks the package and fee
 * texts; findViewById only copies those fields into the views, so it depends on loadViewLayout
 * having filled them. wxpay and zfbpay record a pay type and call getPayOrderId, which posts the
 * order to /pay/createorder. On reply code "1", the callback either opens WapActivity with the
 * returned id (type "2") or fills, signs and sends the shared PayReq through msgApi (type "1").
 */
package com.dalvatix.control.activity;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayListActivity extends BaseActivity {
	private TextView comment_title_tv;
	private TextView tv_package;
	private TextView tv_cost;
	private TextView tv_time;
	private TextView tv_money;
	/**
	 * Created once in loadViewLayout and refilled by genPayReq on every WX payment, so sendPayReq
	 * always sends the latest filled request.
	 */
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Collects a copy of every signing string built by genAppSign; it is appended to on each
	 * payment and never cleared here.
	 */
	StringBuffer sb;
	private String name;
	private String desc;
	private String money;
	private String time;
	/**
	 * Holds "1" or "2" from the last button tapped; the callback reads it only when the reply
	 * arrives, so it decides which payment branch runs for that order.
	 */
	private String type;
	private String endTime;
	private static final String TAG = "PayActivity";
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
		//套餐内容
		tv_package.setText(name);
		tv_cost = findViewById(R.id.tv_cost);
		//套餐费用
		tv_cost.setText(desc);
		tv_time = findViewById(R.id.tv_time);
		//购买时间
		tv_time.setText(endTime);
		tv_money = findViewById(R.id.tv_money);
		//总金额
		tv_money.setText(money + "元");

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.paylist_layout);
		MychildrenApplication.getInstance().addActivity(this);
		req = new PayReq();
		sb = new StringBuffer();
		String rechargeType = getIntent().getStringExtra("type");
		money = getIntent().getStringExtra("money");
		time = getIntent().getStringExtra("time");
		// rechargeType comes straight from the intent and must not be null. Any value other than
		// "A" takes the second package, and any time other than "12" gets the two-year fee text;
		// for example type "A" with time "12" yields the 360 text.
		if(rechargeType.equals("A")){
			name = "幼童套餐(月主叫时间100分钟)";
			if(time.equals("12")){
				desc = "1年年费共360元";
			}else {
				desc = "2年年费共720元";
			}
		}else {
			name = "儿童套餐(月主叫时间30分钟)";
			if(time.equals("12")){
				desc = "1年年费共156元";
			}else {
				desc = "2年年费共312元";
			}
		}
		// Already formatted as yyyy.MM.dd by RechargeActivity, so it is shown unchanged.
		endTime = getIntent().getStringExtra("endtime1");

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	}

	/**
	 * 微信支付
	 * @param view
	 */
	public void wxpay(View view){
		type = "1";
		getPayOrderId();
	}

	/**
	 * 支付宝支付
	 * @param view
	 */
	public void zfbpay(View view){
		type = "2";
		getPayOrderId();
	}

	/**
	 * Assumes the parser always returns a map; isSuccess is not checked, and any code other than
	 * "1" or an empty code leaves the screen as it is.
	 */
	private DataCallback<HashMap<String, Object>> callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			String code = (String) returnObj.get("code");
			if(!TextUtils.isEmpty(code) && code.equals("1")){
				// type holds only one value, so at most one of these two branches runs.
				if(type.equals("2")){
					String id = (String) returnObj.get("id");
					Intent intent = new Intent(PayListActivity.this, WapActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", type);
					intent.putExtra("time", time);
					intent.putExtra("money", money);
					startActivity(intent);
				}
				if(type.equals("1")){
					String id = (String) returnObj.get("id");
					// The returned id is used as the prepay id; the request must be signed before
					// it is sent.
					genPayReq(id);
					sendPayReq();
				}
			}
		}
	};

	/**
	 * Sends the version, uuid, watch id, the pay type chosen by the button and the money and time
	 * extras; the server reply goes to callback.
	 */
	private void getPayOrderId(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/pay/createorder";
		vo.context = context;
		vo.jsonParser = new IdBaseParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("paytype", type);
		vo.requestDataMap.put("money", money);
		vo.requestDataMap.put("time", time);
		super.getDataFromServer(vo, callback, true);
	}
	public void back(View view){
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
	/*
	 * 生成微信支付请求的签名
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
			Log.e(params.get(i).getName(), params.get(i).getValue());
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");

		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes());
		Log.e("orion", appSign);

		return appSign;
	}

	/**
	 * Digest of a random integer from 0 to 9999, giving a 32-character hex nonce.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Whole seconds since the epoch, because the request takes a seconds timestamp, not
	 * milliseconds.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
	private void genPayReq(String prepayId) {

		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayId;
		req.packageValue = "prepay_id=" + prepayId;
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// Pairs are added in ascending name order, which genAppSign keeps as given; the sign is
		// computed last so it covers every field set above.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);

	}
	private void sendPayReq() {
		msgApi.sendReq(req);
	}
}
