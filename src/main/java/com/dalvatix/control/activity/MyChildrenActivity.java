/*
 * Shows the child profile screen for the bound watch and routes its buttons: child info, QR code,
 * plan purchase, relationship, remote shutdown, unbind and face-photo change. Most actions first
 * check watchid, which comes from Util.getWid when the layout loads, and show a bind-first toast
 * when it is empty. Profile data reaches mWatch in one of two ways: from the local WatchDAO, or
 * from /child/getinfo through init_rel_callback, which also writes it back to the DAO. A new face
 * photo goes from the camera or gallery to the crop activity, is uploaded as base64 to
 * /sys/upload, and the returned url is saved with /child/setinfo before the profile is reloaded.
 * Activity results come back through onActivityResult and are told apart by the request codes
 * passed to startActivityForResult.
 */
package com.dalvatix.control.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.db.Watch;
import com.dalvatix.control.db.WatchDAO;
import com.dalvatix.control.view.CircleImageView;
import com.dalvatix.model.bean.BabyInfoBean;
import com.dalvatix.model.parser.BabyInfoParser;
import com.dalvatix.model.parser.CommonParser;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MyChildrenActivity extends BaseActivity {
	private CircleImageView civ_face;
	private TextView comment_title_tv;
	private TextView relaship_tv;
	/**
	 * Holds the last profile parsed from /child/getinfo; init_rel_callback copies it into mWatch.
	 */
	private BabyInfoBean bean;
	LinearLayout ll2;
	LinearLayout ll3;
	private RelativeLayout ll_pic;
	/**
	 * Set once in loadViewLayout. When it is empty, info, code, recharge, relation, unbind and
	 * picture stop at a toast, and the close dialog still opens, but shutdown() runs the same
	 * check before sending anything.
	 */
	String watchid;
	@Override
	public void onClick(View v) {
	}
	@Override
	protected void onStart() {
		super.onStart();

	}



	@Override
	protected void findViewById() {
		comment_title_tv=findViewById(R.id.comment_title_tv);
		relaship_tv=findViewById(R.id.relaship_tv);
		civ_face=findViewById(R.id.civ_face);
		comment_title_tv.setText("我的宝贝");
		ll_pic=findViewById(R.id.ll_pic);
		ll2 = findViewById(R.id.ll2);
		ll3 = findViewById(R.id.ll3);
		// Role "2" shows the photo row and the ll2 and ll3 rows, and any other role hides all
		// three. The same role is refused in unbind.
		if(Util.getRole(MyChildrenActivity.this).equals("2")){
			ll_pic.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
		}else{
			ll_pic.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts as a blank Watch. InitRel either replaces it with the DAO copy or fills it through
	 * updateWatch. code() reads its QR url, so that value is only present after one of those paths
	 * has run.
	 */
	Watch mWatch=new Watch();
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.mychildren);
		MychildrenApplication.getInstance().addActivity(this);
		watchid=Util.getWid(MyChildrenActivity.this);
	}
	@Override
	protected void processLogic() {
		// InitRel writes into relaship_tv and civ_face, so those views must already be bound by
		// findViewById when this runs.
		InitRel();
	}

	@Override
	protected void setListener() {
	}
	@Override
	protected void onClickEvent(View v) {

	}
	public void back(View v) {
		back();
	}
	public void info(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			Intent intent=new Intent(MyChildrenActivity.this,ChildBaseInfoActivity.class);
			intent.putExtra("watchid",watchid);
			startActivity(intent);
		}
	}
	public void code(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			Intent intent=new Intent(MyChildrenActivity.this,QrcodeActivity.class);
			// The QR url comes from mWatch rather than a fresh request, so it reflects whatever
			// InitRel last loaded.
			intent.putExtra("qrcodeurl",mWatch.getQrcodeurl());
			startActivity(intent);
		}
	}
	public void recharge(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			Intent intent=new Intent(MyChildrenActivity.this,MealActivity.class);
			intent.putExtra("watchid",watchid);
			startActivity(intent);
		}
	}
	public void relation(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			Intent i=new Intent(MyChildrenActivity.this,RelationshipActivity.class);
			// from and authcode are sent as empty strings. Request code 10 is the one
			// onActivityResult handles to show the returned relationship.
			i.putExtra("from","");
			i.putExtra("authcode","");
			i.putExtra("watchid",watchid);
			startActivityForResult(i, 10);
		}
	}
	public void close(View v){
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_two_button, null);
		TextView tv_title=view.findViewById(R.id.tv_title);
		TextView tv_value=view.findViewById(R.id.tv_value);
		TextView tv_ok=view.findViewById(R.id.tv_ok);
		TextView tv_cancel=view.findViewById(R.id.tv_cancel);
		tv_title.setText("关机提醒");
		tv_value.setText("手表即将关机，关机后手机端无法获得手表位置信息，手表将失去联系，确认关机？");
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom view is set on the window after show(), because AlertDialog installs its own
		// content when it is first shown and would replace a view set earlier. The width is 250 dp
		// converted to pixels.
		Window window=dialog.getWindow();
		window.setContentView(view);
		window.setLayout(Util.dip2px(MyChildrenActivity.this, 250), LayoutParams.WRAP_CONTENT);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes here, so one confirmation sends one close request.
				dialog.dismiss();
				MyChildrenActivity.this.shutdown();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private void shutdown() {
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			RequestVo vo=new RequestVo();
			vo.requestUrl="/watch/close";
			vo.context=context;
			vo.jsonParser=new CommonParser();
			vo.requestDataMap=new HashMap<String, String>();
			vo.requestDataMap.put("v", Util.getVersion(MyChildrenActivity.this));
			vo.requestDataMap.put("uuid", Util.getUuid(MyChildrenActivity.this));
			vo.requestDataMap.put("watchid",watchid);
			// The reply from /watch/close is handled by close_callback.
			super.getDataFromServer(vo,close_callback,true);
		}
	}
	private DataCallback<HashMap<String, Object>> close_callback=new DataCallback<HashMap<String,Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// Shows the success toast for every reply delivered here and changes no state.
			ToastUtil.show(MyChildrenActivity.this,"远程关机成功");
		}
	};
	public void unbind(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			// Role "2" gets a refusal toast and no request is sent. This is the same role that
			// sees the photo rows.
			if(Util.getRole(MyChildrenActivity.this).equals("2")){
				ToastUtil.show(MyChildrenActivity.this,"您的身份是管理员不能解除绑定");
			}else{
				RequestVo vo=new RequestVo();
				vo.requestUrl="/watch/cancelbind";
				vo.context=context;
				vo.jsonParser=new CommonParser();
				vo.requestDataMap=new HashMap<String, String>();
				vo.requestDataMap.put("v", Util.getVersion(MyChildrenActivity.this));
				vo.requestDataMap.put("uuid", Util.getUuid(MyChildrenActivity.this));
				vo.requestDataMap.put("watchid",watchid);
				super.getDataFromServer(vo,unbind_callback,true);
			}
		}
	}
	private DataCallback<HashMap<String, Object>> unbind_callback=new DataCallback<HashMap<String,Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			ToastUtil.show(MyChildrenActivity.this,"解除绑定成功");
			// The "wid" preference is cleared and the DAO row removed before MainActivity starts.
			// commit writes synchronously, so both are done before the next screen opens.
			SharedPreferences sp=getSharedPreferences("children",Context.MODE_PRIVATE);
			SharedPreferences.Editor et=sp.edit();
			et.putString("wid","");
			et.commit();
			WatchDAO.getInstance(context).remove(watchid);
			Intent i=new Intent(MyChildrenActivity.this,MainActivity.class);
			startActivity(i);
			// Finishing removes this screen, so going back from MainActivity does not land on the
			// unbound watch.
			finish();
		}
	};
	public void picture(View v){
		if (TextUtils.isEmpty(watchid)) {
			ToastUtil.show(MyChildrenActivity.this,"请首先绑定手表");
		}else{
			getImg();
		}
	}
	/** * 拍照 */
	private static final int TAKE_PICTURE = 0;
	/**  * 打开相册  */ 
	private static final int RESULT_LOAD_IMAGE = 1;
	/**  * 打开图片剪切  */
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private Button cancle_bt,take_pic,get_pic;
	private void getImg() {
		if (MyChildrenActivity.this != null) {
			popupWindowView = ((LayoutInflater) getSystemService(
					LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuwindow, null);
			// true makes the popup focusable.
			popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			take_pic = popupWindowView.findViewById(R.id.take_pic);
			get_pic = popupWindowView.findViewById(R.id.get_pic);
			cancle_bt = popupWindowView.findViewById(R.id.cancle_bt);
			cancle_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			get_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each open method returns false once it has launched an activity, which ends
					// the && chain. The gallery picker is tried first, then a file-browser
					// chooser, and only if both throw ActivityNotFoundException is the install
					// hint shown. The if body is empty; all the work happens in the calls.
					if(openPhotosNormal(RESULT_LOAD_IMAGE)&&openPhotosBrowser(RESULT_LOAD_IMAGE)&&openPhotosFinally()){	
					}
				}  
			});
			take_pic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
				}
			});
			if (popupWindow != null) {
				popupWindow.showAtLocation(take_pic, Gravity.BOTTOM, 0, 0);
			}
		}
	}
	private Uri photoUri;
	private String path="";
	private String cropPath="";
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) {
		// This case uses the photoUri that photo() stored before it launched the camera. A
		// cancelled camera wrote no file, so nothing is cropped.
		case TAKE_PICTURE:
			// Camera, gallery and crop results each dismiss the popup first, so it closes even
			// when the user cancelled.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (resultCode == RESULT_OK) {
				startPhotoZoom(photoUri);
			}
			break;
		case RESULT_LOAD_IMAGE:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// The picked image arrives as data.getData(); without it no crop is started.
			if (resultCode == RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					startPhotoZoom(selectedImage);
				}				
			} 
			break;
		// The cropped image is read from cropPath, the file name startPhotoZoom set before it
		// launched the crop. The returned data is not read: a crop given an output file may
		// return none.
		case CUT_PHOTO_REQUEST_CODE:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (resultCode == RESULT_OK) {
				// If no file exists at cropPath, no bitmap is returned and nothing is uploaded.
				Bitmap bitmap = Bimp.getLocalBitmap(cropPath);
				if (bitmap != null) {
					setPicToView(bitmap);
				}
			}
			break;
		case 10:
			// Request code 10 comes from relation(). The returned relationship is shown whenever
			// the extra is present, without checking resultCode.
			if (data != null) {
				String relationship = data.getStringExtra("relationship");
				if (relationship != null) {
					relaship_tv.setText(relationship);
				}
			}
			break;
		}
	}

	/**
	 * Returns true when no app handled ACTION_PICK, telling the caller to try the next way; false
	 * means the picker was launched.
	 */
	private boolean openPhotosNormal(int actResultCode) {
		boolean result = true;
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(openAlbumIntent, actResultCode);
			result = false;
		} catch (ActivityNotFoundException e) {
			result = true;
		}
		return result;
	}
	/**
	 * Uses the same return sense as openPhotosNormal. The toast is shown before the attempt
	 * because this is only reached after the gallery failed.
	 */
	private boolean openPhotosBrowser(int requestCode) {
		boolean result = true;
		ToastUtil.show(MyChildrenActivity.this,"没有相册软件，运行文件浏览器");
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(openAlbumIntent, null);
		try {
			startActivityForResult(wrapperIntent, requestCode);
			result = false;
		} catch (ActivityNotFoundException e) {
			result = true;
		}
		return result;
	}
	/**
	 * Last step of the chain: shows the install hint and returns false.
	 */
	private boolean openPhotosFinally() {
		ToastUtil.show(MyChildrenActivity.this,"您的系统没有文件浏览器或则相册支持,请安装！");
		return false;	

	}
	/** 
	 * 上传裁剪之后的图片数据  */
	private void setPicToView(Bitmap photo) {
		// The whole cropped bitmap is encoded as one base64 string in the filebase64 field, and
		// upload_callback receives the returned url.
		String base64=ImageUtils.bitmapToString(photo);
		RequestVo info_vo=new RequestVo();
		info_vo.requestUrl="/sys/upload";
		info_vo.context=context;
		info_vo.jsonParser=new UploadParser();
		info_vo.requestDataMap=new HashMap<String, String>();
		info_vo.requestDataMap.put("filebase64",base64);
		info_vo.requestDataMap.put("v", Util.getVersion(MyChildrenActivity.this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(MyChildrenActivity.this));
		super.getDataFromServer(info_vo,upload_callback,true);	
	}
	private DataCallback<HashMap<String, Object>> upload_callback=new DataCallback<HashMap<String,Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			// A missing or empty url shows the failure toast. Otherwise a second request stores
			// the url as faceurl.
			String url = (String) returnObj.get("url");
			if (!TextUtils.isEmpty(url)) {
				RequestVo info_vo=new RequestVo();
				info_vo.requestUrl="/child/setinfo";
				info_vo.context=context;
				info_vo.jsonParser=new CommonParser();
				info_vo.requestDataMap=new HashMap<String, String>();
				info_vo.requestDataMap.put("watchid",watchid);
				info_vo.requestDataMap.put("v", Util.getVersion(MyChildrenActivity.this));
				info_vo.requestDataMap.put("uuid", Util.getUuid(MyChildrenActivity.this));
				// The other profile fields go out as empty strings; only faceurl carries a value.
				info_vo.requestDataMap.put("name", "");
				info_vo.requestDataMap.put("birthday", "");
				info_vo.requestDataMap.put("sex", "");
				info_vo.requestDataMap.put("height", "");
				info_vo.requestDataMap.put("weight", "");
				info_vo.requestDataMap.put("grade", "");
				info_vo.requestDataMap.put("faceurl",url);
				MyChildrenActivity.this.getDataFromServer(info_vo,info_callback,true);

			} else {
				ToastUtil.show(MyChildrenActivity.this,"上传失败");
			}
		}
	};
	private DataCallback<HashMap<String, Object>> info_callback=new DataCallback<HashMap<String,Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			ToastUtil.show(MyChildrenActivity.this,"上传成功");
			// Setting Refresh makes InitRel reload from /child/getinfo instead of the local copy,
			// so the new face url is fetched and shown.
			Refresh=true;
			InitRel();
		}
	}; 
	int selector=0;
	int count=0;
	/**
	 * Only info_callback sets this. Once it is true, every later InitRel call takes the server
	 * path.
	 */
	private boolean Refresh=false;
	private void InitRel(){
		// The profile is fetched from the server when iscache returns true for this watch or after
		// an upload. Otherwise the stored Watch is shown directly, with no request.
		if(WatchDAO.getInstance(MyChildrenActivity.this).iscache(watchid)||Refresh){
			RequestVo info_vo=new RequestVo();
			info_vo.requestUrl="/child/getinfo";
			info_vo.context=context;
			info_vo.jsonParser=new BabyInfoParser();
			info_vo.requestDataMap=new HashMap<String, String>();
			info_vo.requestDataMap.put("watchid", Util.getWid(MyChildrenActivity.this));
			info_vo.requestDataMap.put("v", Util.getVersion(MyChildrenActivity.this));
			info_vo.requestDataMap.put("uuid", Util.getUuid(MyChildrenActivity.this));
			super.getDataFromServer(info_vo,init_rel_callback,true);
		}else {
			// This replaces mWatch with the DAO's object, so anything set on the previous instance
			// is dropped.
			mWatch=WatchDAO.getInstance(MyChildrenActivity.this).query(watchid);
			relaship_tv.setText(mWatch.getRelationship());
			Util.getImgFromService(civ_face,mWatch.getFaceurl());
		}
	}
	private DataCallback<HashMap<String, Object>> init_rel_callback=new DataCallback<HashMap<String,Object>>() {
		@Override
		public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
			bean=(BabyInfoBean) returnObj.get("bean");	
			// A reply without a bean, or with a null relationship, leaves mWatch and the views
			// unchanged.
			if (bean!=null) {
				if (bean.getRelationship()!=null) {
					updateWatch(bean);
					relaship_tv.setText(mWatch.getRelationship());
					Util.getImgFromService(civ_face,mWatch.getFaceurl());		
				}
			}			
		}
	}; 
	/**
	 * Copies each profile field from the bean into mWatch under this screen's watchid, then writes
	 * it through WatchDAO.update so the next InitRel without a refresh can show it without a
	 * request.
	 */
	private void updateWatch(BabyInfoBean bean) {
		mWatch.setWatchid(watchid);
		mWatch.setBirthday(bean.getBirthday());
		mWatch.setBlue(bean.getBlue());
		mWatch.setFaceurl(bean.getFaceurl());
		mWatch.setGrade(bean.getGrade());
		mWatch.setHeight(bean.getHeight());
		mWatch.setInterests(bean.getInterests());
		mWatch.setMemo(bean.getMemo());
		mWatch.setName(bean.getName());
		mWatch.setQrcodeurl(bean.getQrcodeurl());
		mWatch.setRelationship(bean.getRelationship());
		mWatch.setSex(bean.getSex());
		mWatch.setWeight(bean.getWeight());
		WatchDAO.getInstance(MyChildrenActivity.this).update(mWatch);
	}

	public void photo() {
		try {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String state = Environment.getExternalStorageState();
			String sdcardPathDir=Environment.getExternalStorageDirectory().getPath()+"/tempImage/";
			File file = null;
			// A file is created only when external storage is mounted. Otherwise file stays null
			// and the camera is not launched, with no toast shown.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// 已经成功安装  
				// 获得安装卡的路径
				File fileDir=new File(sdcardPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// A millisecond timestamp in the name keeps successive shots from overwriting each
				// other.
				file = new File(sdcardPathDir+ System.currentTimeMillis() + ".JPEG");
			}
			if (file != null) {
				// This stores into the field this.path. sdcardPathDir above only builds the
				// folder name.
				this.path=file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			} 
		} catch (Exception e) {
			// Any exception from creating the folder or launching the camera is caught and
			// reported as a camera-open failure.
			e.printStackTrace();
			ToastUtil.show(MyChildrenActivity.this,"无法打开相机");
		}
	}


	/**  
	 * 开始剪切图片  
	 * @param uri  
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			// The timestamp from this pattern, fourteen digits, names the crop file, and cropPath
			// and the output uri both use it.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String timestamp = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			cropPath = FileUtils.SDPATH+timestamp+".JPEG";
			Uri imageUri = Uri.parse("file:///sdcard/formats/" + timestamp+".JPEG"); // 照片命名 
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// Equal aspect values give a square crop box, and outputX and outputY ask for a 544 by
			// 544 pixel result.
			intent.putExtra("aspectX", 55);// 裁剪框比例  
			intent.putExtra("aspectY", 55);
			intent.putExtra("outputX", 544); // 输出图片大小 
			intent.putExtra("outputY", 544); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("noFaceDetection", false);
			// return-data false asks the crop activity to write to EXTRA_OUTPUT instead of
			// returning the bitmap in the intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			// If the folder cannot be created, the IOException is only logged and no crop starts,
			// so the chosen image is dropped.
			e.printStackTrace();
		}
	}
	@Override
	protected void back() {
		// back(View) from the layout also ends here. finish closes this screen after the base
		// class's back handling.
		super.back();
		finish();
	}
}
