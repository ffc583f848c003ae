/*
 * Drives the watch settings screen: it loads the watch's volume and do-not-disturb state from the
 * server, sends changes back, checks for an app update and installs it, and opens the other
 * settings screens. loadViewLayout sets the layout and starts both fetches. Their callbacks store
 * the results in currentVolume and quiet_status and then move the seek bar or post to a Handler
 * that redraws the toggle icon. quiet_status is shared state: commitQuiet reads it to choose the
 * value to send, and it changes only when the server confirms. The update path runs update, then
 * update_callback, then updatePackage, and then getPackage, which downloads on a worker thread and
 * installs only a verified package.
 */
package com.dalvatix.control.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.UpdateDialog;
import com.dalvatix.model.bean.UpdateBean;
import com.dalvatix.model.engine.MainEngine;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.GetVoiceParser;
import com.dalvatix.model.parser.QuietParser;
import com.dalvatix.model.parser.UpdateParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.DownLoadDateManager;
import com.dalvatix.utils.NetUtil;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity {

	/**
	 * Shows quiet_status: button_on for "1" and button_off for "0".
	 */
	private ImageView iv_right_quiet;
	/**
	 * These rows and rl_quite are shown only for role "2".
	 */
	private LinearLayout ll_quite_div,ll_ring,ll_ring_div;
	private RelativeLayout rl_quite;

	/**
	 * Ranges from 0 to maxVolume; its progress is sent to the server as the volume level.
	 */
	private SeekBar sound;
	/**
	 * Built in updatePackage, shown in getPackage, and passed to the downloader so it can report
	 * progress.
	 */
	ProgressDialog pd;

	/**
	 * Holds "0" or "1" from the server, or null until the first successful quiet-state fetch.
	 */
	String quiet_status;
	/**
	 * Written by show() from the "children" preferences.
	 */
	boolean select_status;

	/**
	 * Cleared after the first successful volume fetch.
	 */
	private boolean blnInit = true;
	/**
	 * On code "1", parses "level" and moves the seek bar; for example, "4" puts the thumb at 4 of
	 * 6.
	 */
	private DataCallback<HashMap<String, Object>> getVoiceCallback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> data, boolean isSuccess) {
			if (data != null && data.get("code").equals("1")) {
				currentVolume = Integer.parseInt(data.get("level").toString());
				sound.setProgress(currentVolume);
				blnInit = false;
			}

		}
	};

	/**
	 * Sends the level only on ACTION_UP, so a drag produces one request with the final position
	 * instead of one per move. Returning false lets the SeekBar still handle the touch and move
	 * its thumb.
	 */
	private View.OnTouchListener touchLis = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				setVoice();
				break;
			default:
				break;
			}
			return false;
		}
	};
	AudioManager mAudioManager;
	/**
	 * The seek bar maximum, so levels run from 0 to 6.
	 */
	int maxVolume = 6;
	int currentVolume = 0;

	/**
	 * Created during activity construction on the main thread, so messages posted from the network
	 * callbacks are handled there. Message 0 shows a failure toast and message 1 redraws the icon.
	 */
	private Handler quietStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(SetActivity.this, "获取失败");
				break;
			case 1:

				// Any value other than "0" or "1" leaves the icon as it was.
				if ("0".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_off);
				}

				if ("1".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_on);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Messages 1 and 2 act the same: the icon follows quiet_status and a success toast is shown.
	 */
	private Handler commitQuietHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtil.show(SetActivity.this, "设置失败");
				break;
			case 1:
				if ("0".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_off);
				}

				if ("1".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_on);
				}
				ToastUtil.show(SetActivity.this, "设置成功");
				break;
			case 2:
				if ("0".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_off);
				}

				if ("1".equals(quiet_status)) {
					iv_right_quiet.setImageResource(R.drawable.button_on);
				}

				ToastUtil.show(SetActivity.this, "设置成功");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks for the watch's current volume; the reply goes to getVoiceCallback.
	 */
	protected void getVoice() {

		// 请求的数据
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/watch/getvoice";
		vo.context = context;
		vo.jsonParser = new GetVoiceParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		super.getDataFromServer(vo, getVoiceCallback, true);
	}

	@Override
	protected void onClickEvent(View v) {

		switch (v.getId()) {

		}

	}

	/**
	 * Called only on success: quiet_status takes the toggled value the server accepted, which
	 * selects message 1 (now "0") or 2 (now "1"). Any code other than "1" posts 0.
	 */
	MainEngine.MyICallBack<HashMap<String, Object>> commitQuietCallback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params.get("code").equals("1")) {
				// Mirrors commitQuiet's choice: a status of "1" becomes "0", and anything else,
				// including null, becomes "1". For example, "1" was sent as "0", becomes "0" here,
				// and message 1 then shows button_off.
				quiet_status = "1".equals(quiet_status) ? "0" : "1";
				if (quiet_status.equals("0")) {
					Message msg = new Message();
					msg.what = 1;
					commitQuietHandler.sendMessage(msg);

				} else {

					Message msg = new Message();
					msg.what = 2;
					commitQuietHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 0;
				commitQuietHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * On success the server's "type" becomes the local status. On failure it posts what 2, which
	 * quietStateHandler has no case for, so nothing is shown.
	 */
	MainEngine.MyICallBack<HashMap<String, Object>> getQuietCallback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> params) {
			if (params.get("code").equals("1")) {
				// The server's "type" is stored as a string, so the handler can compare it with
				// "0" and "1".
				quiet_status = params.get("type").toString();

				Message msg = new Message();
				msg.what = 1;
				quietStateHandler.sendMessage(msg);

			} else {

				Message msg = new Message();
				msg.what = 2;
				quietStateHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void findViewById() {

		// 免打扰的状态
		iv_right_quiet = findViewById(R.id.iv_right_quiet);

		ll_ring_div = findViewById(R.id.ll_ring_div);
		ll_ring = findViewById(R.id.ll_ring);
		ll_quite_div = findViewById(R.id.ll_quite_div);
		rl_quite = findViewById(R.id.rl_quite);

		// Rows for other roles are set to GONE, so they take up no space in the layout.
		if ("2".equals(Util.getRole(this))) {

			ll_ring_div.setVisibility(View.VISIBLE);
			ll_ring.setVisibility(View.VISIBLE);

			ll_quite_div.setVisibility(View.VISIBLE);
			rl_quite.setVisibility(View.VISIBLE);

		} else {

			ll_ring_div.setVisibility(View.GONE);
			ll_ring.setVisibility(View.GONE);

			ll_quite_div.setVisibility(View.GONE);
			rl_quite.setVisibility(View.GONE);
		}

		sound = this.findViewById(R.id.sound);
		// The maximum is set before the progress, so the progress falls within 0 to 6.
		sound.setMax(maxVolume);
		sound.setProgress(currentVolume);
		sound.setOnTouchListener(touchLis);
	}

	@Override
	protected void loadViewLayout() {
		// The layout is set before the requests start, because their callbacks update views in it.
		setContentView(R.layout.right_menu);
		MychildrenApplication.getInstance().addActivity(this);
		// Unlike getQuiet, this fetch does not check for a bound watch first.
		getVoice();
		getQuiet();// 获取免打扰状态
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	public void suggest(View v) {
		Intent intent = new Intent(this, SuggestActivity.class);
		startActivity(intent);
	}

	public void about(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void right_info(View v) {
		Intent intent = new Intent(this, WarningSetActivity.class);
		startActivity(intent);
	}

	/**
	 * 定位频率
	 * 
	 * @param v
	 */
	public void right_location(View v) {

		// An empty or null watch id means no watch is bound.
		if (TextUtils.isEmpty(Util.getWid(this))) {
			ToastUtil.show(this, "请首先绑定手表");
		} else {

			Intent intent = new Intent(this, FrequencyActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 读取当前手表的 select_status
	 */
	public void show(View v) {

		if (TextUtils.isEmpty(Util.getWid(this))) {
			ToastUtil.show(this, "请首先绑定手表");
		} else {

			// The key joins the uuid and the watch id, so each account and watch pair keeps its
			// own flag.
			SharedPreferences favorite = this.getSharedPreferences("children", MODE_PRIVATE);
			select_status = favorite.getBoolean(Util.getUuid(this) + Util.getWid(this), false);

		}

	}
	
	/**
	 * 手表免打扰
	 * 
	 * @param v
	 */
	public void showQuiet(View v) {

		if (TextUtils.isEmpty(Util.getWid(this))) {
			ToastUtil.show(this, "请首先绑定手表");
		} else {

			// commitQuiet repeats the bound-watch check itself.
			commitQuiet(v);

		}

	}


/**
 * Sends the opposite of the current quiet state to the server. The local state is left alone until
 * commitQuietCallback reports success.
 */
public void commitQuiet(View v) {

	if (TextUtils.isEmpty(Util.getWid(this))) {
		ToastUtil.show(this, "请首先绑定手表");
	} else {

		// 2、请求数据
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/quiet";// 地址
		info_vo.context = this;// 上下文
		info_vo.jsonParser = new CommonParser();// 解析器
		info_vo.requestDataMap = new HashMap<String, String>();// map
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("watchid", Util.getWid(this));

		// The request carries the toggled status, so an unknown status (null before the first
		// fetch returns) is sent as "1"; quiet_status takes it only once the server accepts it.
		String type;
		// Example: if the status is "1", the request sends "0"; if it is "0" or null, the request
		// sends "1".
		if ("1".equals(quiet_status)) {
			type = "0";
		} else {
			type = "1";

		}

		info_vo.requestDataMap.put("type", type);

		MainEngine.getInstance().getDatas(info_vo, commitQuietCallback, true);

	}

}

/**
 * 获取免打扰
 */

public void getQuiet() {

	// Stores the result through getQuietCallback, which then redraws the toggle icon.
	if (TextUtils.isEmpty(Util.getWid(this))) {
		ToastUtil.show(this, "请首先绑定手表");
	} else {
		// 2、请求数据
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/watch/quietstate";// 地址
		info_vo.context = this;// 上下文
		info_vo.jsonParser = new QuietParser();// 解析器
		info_vo.requestDataMap = new HashMap<String, String>();// map
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("watchid", Util.getWid(this));

		// The reply is handled by getQuietCallback.
		MainEngine.getInstance().getDatas(info_vo, getQuietCallback, false);
	}

}
	

	/**
	 * The update row is made clickable again once a successful reply comes, with a bean or not.
	 */
	MainEngine.MyICallBack<HashMap<String, Object>> update_callback = new MainEngine.MyICallBack<HashMap<String, Object>>() {

		@Override
		public void onTaskFinish(HashMap<String, Object> params) {

			UpdateBean bean = (UpdateBean) params.get("bean");

			// Re-enabled before the bean is checked, so the row works again even when no update is
			// offered.
			SetActivity.this.findViewById(R.id.rl_update).setClickable(true);
			if (bean != null) {
				updatePackage(bean);
			}

		}
	};

	/**
	 * update操作
	 * 
	 * @param v
	 */
	public void update(View v) {
		// Disabled so repeated taps cannot start overlapping update checks; update_callback
		// enables it again.
		SetActivity.this.findViewById(R.id.rl_update).setClickable(false);

		// 2、请求数据
		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/sys/update";// 地址
		info_vo.context = this;// 上下文
		info_vo.jsonParser = new UpdateParser();// 解析器
		info_vo.requestDataMap = new HashMap<String, String>();// map
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		// The request also carries the "from" value.
		info_vo.requestDataMap.put("from", Util.getFrom());

		MainEngine.getInstance().getDatas(info_vo, update_callback, false);
	}

	/**
	 * 更新提示
	 * 
	 * @param updatebean
	 */
	private void updatePackage(final UpdateBean updatebean) {
		// Update type "2" and update type "1" both prepare the progress dialog and show a confirm
		// dialog. Type "1" also calls setIsAtOnce(true). Any other type shows a toast instead.
		if (updatebean.getUpdatetype().equals("2")) {

			// Only prepared here; it is shown in getPackage after the user confirms.
			pd = new ProgressDialog(SetActivity.this);// 进度条对话框
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 横向的
			pd.setMessage(Html.fromHtml(updatebean.getContent()));
			pd.setCancelable(false);// 是否可以按回退键取消
			pd.setCanceledOnTouchOutside(false);// 设置点击屏幕其他位置不消失
			pd.setIndeterminate(false);// 设置能否显示进度

			final UpdateDialog uploadDialog = new UpdateDialog(SetActivity.this);
			uploadDialog.show();
			uploadDialog.setData(updatebean.getTitle(), Html.fromHtml(updatebean.getContent()));
			uploadDialog.setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
				// Confirming starts the download; cancelling does nothing.
				@Override
				public void onConfirmClick() {
					getPackage(updatebean);
				}

				@Override
				public void onCancelClick() {
				}
			});
		} else if (updatebean.getUpdatetype().equals("1")) {

			pd = new ProgressDialog(SetActivity.this);// 进度条对话框
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 横向的
			pd.setMessage(Html.fromHtml(updatebean.getContent()));
			pd.setCancelable(false);// 是否可以按回退键取消
			pd.setCanceledOnTouchOutside(false);// 设置点击屏幕其他位置不消失
			pd.setIndeterminate(false);// 设置能否显示进度
			// 提示有更新
			final UpdateDialog uploadDialog = new UpdateDialog(SetActivity.this);
			uploadDialog.show();
			uploadDialog.setData(updatebean.getTitle(), Html.fromHtml(updatebean.getContent()));
			// This call is the only difference from the type "2" branch.
			uploadDialog.setIsAtOnce(true);
			uploadDialog.setOnUpdateClickListener(new UpdateDialog.OnUpdateClickListener() {
				@Override
				public void onConfirmClick() {
					getPackage(updatebean);
				}

				@Override
				public void onCancelClick() {

				}
			});

		} else {
			ToastUtil.show(this, "目前安装包为最新状态");
		}
	}

	// 下载更新包并安装
	private void getPackage(final UpdateBean updatebean) {
		// Returns before the dialog is shown, so no progress dialog appears without a network.
		if (!NetUtil.hasNetwork(this)) {// 判断网络
			ToastUtil.show(this, "网络异常，稍后重试");
			return;
		}
		// The download runs on a worker thread while the dialog shows progress. Failures are
		// reported through downloadHandler so the toast appears on the main thread.
		pd.show();

		new Thread() {

			@Override
			public void run() {
				File file = DownLoadDateManager.downfile(updatebean.getDownloadurl(), pd);
				// Dismissed whether or not the download produced a file.
				pd.dismiss();
				// 比较md5，判断
				String fileMd5 = Util.getMd5ByFile(file);
				String expectedMd5 = updatebean.getFmd5();
				// Installs only when all checks pass: a file exists, the expected MD5 is non-empty
				// and equals the file's MD5, and the package is signed like this app. If any check
				// fails, message 0 is sent.
				if (file != null && !TextUtils.isEmpty(expectedMd5) && fileMd5.equals(expectedMd5)
						&& isSignedAsInstalledApp(file)) {

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Opening the file with the APK MIME type passes it to the system package
					// installer.
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					downloadHandler.sendEmptyMessage(0); // 下载更新包失败
				}
			}
		}.start();
	}

	// 安装包须与当前应用包名相同且签名一致
	private boolean isSignedAsInstalledApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing the signatures as sets means their order does not matter.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Message 0 shows a fixed failure text; messages 2 and 9 show the text carried in msg.obj.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2:
				ToastUtil.show(SetActivity.this, msg.obj.toString());
				break;
			case 0:
				ToastUtil.show(SetActivity.this, "下载更新包失败");
				break;
			case 9:
				ToastUtil.show(SetActivity.this, msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Success changes nothing on screen, so the seek bar keeps the position the user chose. Any
	 * other code shows a failure toast.
	 */
	private DataCallback<HashMap<String, Object>> setVoiceCallback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> hashMap, boolean isSuccess) {
			String code = (String) hashMap.get("code");

			if (code.equals("1")) {

			} else {
				ToastUtil.show(context, "设置失败");
			}
		}

	};

	/**
	 * Sends the thumb's current position; for example, a thumb at 3 sends level "3".
	 */
	protected void setVoice() {

		// 请求的数据
		RequestVo vo = new RequestVo();
		vo.requestUrl = "/watch/setvoice";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));
		vo.requestDataMap.put("watchid", Util.getWid(this));
		vo.requestDataMap.put("level", String.valueOf(sound.getProgress()));
		super.getDataFromServer(vo, setVoiceCallback, false);
	}

	public void questions(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	public void map(View v) {
		Intent intent = new Intent(this, OfflineMapActivity.class);
		startActivity(intent);
	}

	public void exit(View v) {

		// Login data is cleared before the login screen opens, and finish() keeps Back from
		// returning here.
		Util.exitLoginClearCache(context);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void back(View v) {
		back();
	}

	protected void back() {
		// Runs the base class's back handling, then closes this screen.
		super.back();
		finish();

	}

	public void goback(View view) {
		// Opens the watch screen and closes this one.
		Intent intent = new Intent(this, OpenWatchActivity.class);
		startActivity(intent);
		finish();
	}

}
