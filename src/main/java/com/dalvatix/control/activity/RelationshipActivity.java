/*
 * Lets the user state their relationship to a child, either from fixed buttons or from a typed
 * name, and sends it to the server. Depending on the launching intent, the request either binds a
 * watch or changes an existing relation. processLogic builds one shared request object, vo, and
 * every choice handler fills in its "relationship" entry and sends it. A separate image path picks
 * or takes a photo, crops it, uploads it as base64 and then sets the returned URL as the user's
 * face image. startPhotoZoom records cropPath, and onActivityResult later reads that file.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.db.Watch;
import com.dalvatix.control.db.WatchDAO;
import com.dalvatix.model.parser.CommonParser;
import com.dalvatix.model.parser.RegistOneParser;
import com.dalvatix.model.parser.UploadParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.others.Bimp;
import com.dalvatix.other.others.FileUtils;
import com.dalvatix.utils.ImageUtils;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RelationshipActivity extends BaseActivity {

	private TextView comment_title_tv;

	private ImageView iv1, iv2;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * camera, gallery and crop results apart.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private PopupWindow popupWindow;
	private Button take_pic, get_pic, cancle_bt;
	private View popupWindowView;
	/**
	 * Set by photo() to the file the camera is told to write to, and handed to the crop step when
	 * the camera returns.
	 */
	private Uri photoUri;
	/**
	 * Path where the cropped image is read back, set by startPhotoZoom before each crop is
	 * launched.
	 */
	private String cropPath="";
	private String path="";
	String nickname;

	String from = "";
	String authcode = "";
	String watchid = "";
	
	/**
	 * Last relationship value sent; set_callback returns it to the caller and stores it locally.
	 */
	private String relationship="";

	@Override
	protected void findViewById() {
		comment_title_tv = findViewById(R.id.comment_title_tv);
		iv1 = findViewById(R.id.iv1);
		iv2 = findViewById(R.id.iv2);
		comment_title_tv.setText("我的宝贝");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.relationship_layout);
		MychildrenApplication.getInstance().addActivity(this);

		// These extras decide which request processLogic builds: from chooses bind versus update,
		// and authcode is sent only for a bind.
		from = getIntent().getStringExtra("from");
		authcode = getIntent().getStringExtra("authcode");
		watchid = getIntent().getStringExtra("watchid");
		

	}

	@Override
	protected void processLogic() {

		// This object is built once and reused by every choice handler, so those handlers need
		// processLogic to have run first; each choice overwrites the same "relationship" key
		// before sending.
		vo = new RequestVo();
		vo.context = context;
		vo.jsonParser = new RegistOneParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("watchid", watchid);
		vo.requestDataMap.put("v", Util.getVersion(this));
		vo.requestDataMap.put("uuid", Util.getUuid(this));

		// The "cap" entry binds a watch with its authcode through /watch/bind and answers to
		// bind_callback. Any other entry updates the relation through /user/setrelation with an
		// empty memo and answers to set_callback.
		if (from.equals("cap")) {
			vo.requestDataMap.put("authcode", authcode);
			vo.requestUrl = "/watch/bind";
		} else {
			vo.requestUrl = "/user/setrelation";
			vo.requestDataMap.put("memo", "");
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
		finish();
	}

	@Override
	protected void onClickEvent(View v) {

	}

	/**
	 * Opens an input dialog for a custom relationship name and sends it through the same shared
	 * request when OK passes the checks.
	 */
	public void other(View view) {

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_input, null);
		TextView tv_title = v.findViewById(R.id.title_tv);

		TextView tv_ok = v.findViewById(R.id.tv_ok);

		final EditText etname = v.findViewById(R.id.ev_value);

		TextView tv_cancel = v.findViewById(R.id.tv_cancel);

		tv_title.setText("我是宝贝的");

		final AlertDialog dialog = new AlertDialog.Builder(RelationshipActivity.this)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(v);
		dialog.show();
		Window window = dialog.getWindow();
		// Sets the dialog width to Util.dip2px of 250, with the height wrapping its content.
		window.setLayout(Util.dip2px(RelationshipActivity.this, 250), LayoutParams.WRAP_CONTENT);

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nickname = etname.getText().toString().trim();

				// The limit counts GBK bytes, not characters: eight Chinese characters at 2 bytes
				// each give 16 and pass, nine give 18 and are rejected, and 16 ASCII letters pass.
				// If the charset is unsupported, length stays 0 and the check passes.
				int length = 0;
				try {
					length = nickname.getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(nickname)) {
					if (length > 16) {

						ToastUtil.show(RelationshipActivity.this, "昵称长度不能多于16个字符");

						return;
					}

					// Valid input is sent with the same callback choice as the fixed buttons; the
					// dialog stays open until a callback finishes the activity or the user
					// cancels.
					vo.requestDataMap.put("relationship", nickname);
					
					relationship=nickname;
					
					if (from.equals("cap")) {

						getDataFromServer(vo, bind_callback, true);

					} else {
						getDataFromServer(vo, set_callback, true);
					}

				} else {
					// Empty or whitespace-only input is cleared and rejected with a toast, leaving
					// the dialog open for another try.
					nickname = "";
					ToastUtil.show(RelationshipActivity.this, "输入内容不能为空");

				}

			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void pic(View view) {

		getImg();
	}

	/**
	 * The four preset handlers differ only in the radio index and the fixed relationship string
	 * they send.
	 */
	public void fa(View view) {
		
		updateUI(1);
		
		vo.requestDataMap.put("relationship", "爸爸");
		relationship="爸爸";
		if (from.equals("cap")) {

			super.getDataFromServer(vo, bind_callback, true);

		} else {
			super.getDataFromServer(vo, set_callback, true);
		}
	}

	public void ma(View view) {

		updateUI(2);
		
		vo.requestDataMap.put("relationship", "妈妈");
		relationship="妈妈";
		if (from.equals("cap")) {

			super.getDataFromServer(vo, bind_callback, true);

		} else {
			super.getDataFromServer(vo, set_callback, true);

		}
	}

	public void faf(View view) {

		// updateUI marks only indices 1 and 2, so the two grandparent choices clear both radio
		// images rather than checking one.
		updateUI(3);
		vo.requestDataMap.put("relationship", "爷爷");
		relationship="爷爷";
		if (from.equals("cap")) {

			super.getDataFromServer(vo, bind_callback, true);

		} else {
			super.getDataFromServer(vo, set_callback, true);

		}
	}

	public void mam(View view) {

		updateUI(4);

		vo.requestDataMap.put("relationship", "奶奶");
		relationship="奶奶";
		if (from.equals("cap")) {

			super.getDataFromServer(vo, bind_callback, true);

		} else {
			super.getDataFromServer(vo, set_callback, true);
		}
	}

	/**
	 * Resets both radio images first so that at most one shows as checked.
	 */
	private void updateUI(int i) {

		iv1.setImageResource(R.drawable.radiobutton_normal);
		iv2.setImageResource(R.drawable.radiobutton_normal);

		switch (i) {
		case 1:
			iv1.setImageResource(R.drawable.radiobutton_checked);
			break;

		case 2:
			iv2.setImageResource(R.drawable.radiobutton_checked);
			break;

		default:
			break;
		}

	}

	private void getImg() {
		if (this != null) {

			popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popuwindow, null);
			// The popup fills the screen and takes focus; it offers camera, gallery and cancel,
			// and each result path dismisses it in onActivityResult.
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// A background drawable is set because PopupWindow on older platforms needs one before
			// outside touches or the back key can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			take_pic = popupWindowView.findViewById(R.id.take_pic);
			get_pic = popupWindowView.findViewById(R.id.get_pic);
			cancle_bt = popupWindowView.findViewById(R.id.cancle_bt);
			cancle_bt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}

				}
			});
			get_pic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(i, RESULT_LOAD_IMAGE);
				}
			});

			take_pic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
				}
			});

			if (popupWindow != null) {
				popupWindow.showAtLocation(take_pic, Gravity.BOTTOM,
						0, 0);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PICTURE:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// The camera writes to the EXTRA_OUTPUT file and may return no data, so the crop uses
			// the saved photoUri instead of the result intent.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(photoUri);
			}
			break;
		case RESULT_LOAD_IMAGE:// 图库选图片之后
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Gallery picks carry the chosen image's URI in the result intent, so both the intent
			// and its URI are checked before cropping.
			if (resultCode == RESULT_OK && null != data) {
				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (resultCode == RESULT_OK) {
				// The cropped image is read from cropPath, which startPhotoZoom set before launching
				// the crop. The returned intent is never read: a crop given an output file may
				// return none.
				Bitmap bitmap = Bimp.getLocalBitmap(cropPath);
				if (bitmap != null) {
					setPicToView(bitmap);
				}
			}

			break;

		}
	}

	/**
	 * First step of the avatar chain: the bitmap is encoded to a base64 string and posted to
	 * /sys/upload, and upload_callback takes over with the returned URL.
	 */
	private void setPicToView(Bitmap photo) {

		String base64 = ImageUtils.bitmapToString(photo);

		RequestVo info_vo = new RequestVo();
		info_vo.requestUrl = "/sys/upload";
		info_vo.context = context;
		info_vo.jsonParser = new UploadParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("filebase64", base64);
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));

		super.getDataFromServer(info_vo, upload_callback, true);

	}

	/**
	 * Starts the camera only when external storage is mounted; otherwise file stays null and
	 * nothing is launched or shown. The file name is the current time in milliseconds, so each
	 * capture gets a new file.
	 */
	public void photo() {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String sdcardState = Environment.getExternalStorageState();
			String sdcardPathDir = Environment.getExternalStorageDirectory()
					.getPath() + "/tempImage/";
			File file = null;

			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".JPEG");
			}
			if (file != null) {
				path = file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(RelationshipActivity.this, "无法打开相机");
		}
	}

	private void startPhotoZoom(Uri uri) {
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String timestamp = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			// cropPath is the location read back on CUT_PHOTO_REQUEST_CODE, and imageUri is the
			// location the crop activity is told to write to.
			cropPath = FileUtils.SDPATH + timestamp + ".JPEG";
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + timestamp
					+ ".JPEG");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// The 55:68 aspect matches the 440 by 544 output, since both scale by 8 (55×8=440,
			// 68×8=544), so the crop is not distorted.
			intent.putExtra("aspectX", 55);
			intent.putExtra("aspectY", 68);
			// 输出时图片的分辨率
			intent.putExtra("outputX", 440);
			intent.putExtra("outputY", 544);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("noFaceDetection", false);
			// With return-data false the crop result is expected in the output file rather than as
			// a bitmap in the intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	RequestVo vo;

	private DataCallback<HashMap<String, Object>> bind_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			// A missing "code" makes code null, which TextUtils.isEmpty treats as empty, so the
			// response counts as failure; only the exact string "1" counts as success.
			String code = (String) returnObj.get("code");

			if (!TextUtils.isEmpty(code) && code.equals("1")) {

				ToastUtil.show(RelationshipActivity.this, "绑定成功");

				// The bound watch id is saved under "wid" in the "children" preferences, and
				// commit writes it synchronously before MainActivity starts.
				SharedPreferences sp = context.getSharedPreferences(
						"children", MODE_PRIVATE);
				Editor et = sp.edit();
				et.putString("wid", watchid);

				et.commit();

				resetCurrentUserRole();

				Intent intent = new Intent(RelationshipActivity.this,
						MainActivity.class);

				startActivity(intent);
				finish();

			} else {
				ToastUtil.show(RelationshipActivity.this, "绑定失败");

			}

		}

	};

	
	

	/**
	 * Handles the update path: on success it returns the new relationship to the caller and
	 * updates the local Watch record keyed by watchid.
	 */
	private DataCallback<HashMap<String, Object>> set_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			String code = (String) returnObj.get("code");

			if (!TextUtils.isEmpty(code) && code.equals("1")) {

				ToastUtil.show(RelationshipActivity.this, "修改成功");
				
				Intent intent = new Intent();
				intent.putExtra("relationship", relationship);
				Watch watch = new Watch();
				watch.setRelationship(relationship);
				watch.setWatchid(watchid);
				WatchDAO.getInstance(context).update(watch);
				// Result code 0 is Activity.RESULT_CANCELED, so the caller has to read the
				// "relationship" extra without relying on RESULT_OK.
				RelationshipActivity.this.setResult(0, intent);

				RelationshipActivity.this.finish();

			} else {
				ToastUtil.show(RelationshipActivity.this, "修改失败");
			}

		}

	};

	
	
	
	
	/**
	 * Second step of the avatar chain: a non-empty "url" from the upload is sent to /user/setinfo
	 * as faceurl, and info_callback handles the reply; an empty or missing URL stops the chain
	 * with a toast.
	 */
	private DataCallback upload_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			String url = (String) returnObj.get("url");

			if (!TextUtils.isEmpty(url)) {

				RequestVo info_vo = new RequestVo();
				info_vo.requestUrl = "/user/setinfo";
				info_vo.context = context;
				info_vo.jsonParser = new CommonParser();
				info_vo.requestDataMap = new HashMap<String, String>();
				info_vo.requestDataMap.put("v", Util.getVersion(RelationshipActivity.this));
				info_vo.requestDataMap.put("uuid", Util.getUuid(RelationshipActivity.this));
				info_vo.requestDataMap.put("faceurl", url);

				getDataFromServer(info_vo, info_callback, true);

			} else {
				ToastUtil.show(RelationshipActivity.this, "上传失败");
			}

		}

	};

	/**
	 * Last step of the avatar chain, which only confirms the face update to the user.
	 */
	private DataCallback info_callback = new DataCallback<HashMap<String, Object>>() {

		@Override
		public void processData(HashMap<String, Object> returnObj,
				boolean isSuccess) {

			// BaseHandler runs this only when the server accepted the update (code "1"); a refusal
			// shows the server's text instead.
			ToastUtil.show(RelationshipActivity.this, "上传成功");

		}

	};

}
