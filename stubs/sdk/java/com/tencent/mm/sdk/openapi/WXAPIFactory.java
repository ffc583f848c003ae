// Stand-in for the WeChat SDK (WeChat link factory): every request sent is recorded in SENT; a
// share is reported sent; a pay request is answered, as WeChat would, by starting the app's
// .wxapi.WXPayEntryActivity with a pay answer: -2 (not paid) unless a test called answerPaid(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	/** Every request sent to the stand-in, oldest first (for tests). */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();
	private static boolean paid;

	/** For tests only: whether a pay request is answered paid (0) instead of not paid (-2). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	// The context is kept, not used, here: callers create the link while their activity is
	// not yet attached.
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			// Always true here; the SDK's sendReq returns false when WeChat is not installed.
			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				if (req instanceof PayReq) {
					Intent intent = new Intent().setClassName(context,
							context.getPackageName() + ".wxapi.WXPayEntryActivity");
					intent.putExtra("wx_resp_type", 5);
					intent.putExtra("wx_resp_errcode", paid ? 0 : -2);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx_resp_type")) {
					return false;
				}
				final int type = intent.getIntExtra("wx_resp_type", 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra("wx_resp_errcode", -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
