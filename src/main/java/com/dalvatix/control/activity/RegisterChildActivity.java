/*
 * Lets the user set a child's name and face picture during registration, then moves on to
 * RegisterRelActivity. Tapping the face opens a bottom popup. The camera or picker result goes
 * through onActivityResult to a system crop, whose file is read, sent as base64 to /sys/upload,
 * and the returned address is saved with /child/setinfo as faceurl before it is shown in the face
 * view. Submitting a name posts /child/setinfo with that name, or skips the request when the name
 * is empty. The fields localUrl, watchid, photoUri and cropPath carry state between these
 * asynchronous steps, so each step reads what an earlier one wrote.
 */
package com.dalvatix.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvatix.control.base.BaseActivity;
import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.control.view.CircleImageView;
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

/**
 * 注册：设置孩子昵称和头像
 */
public class RegisterChildActivity extends BaseActivity {

    private EditText et_name;
    private CircleImageView iv_face;
    private Button take_pic;
    private Button get_pic;
    private Button cancle_bt;
    /**
     * Recreated on each tap of the face image; every result branch in onActivityResult dismisses
     * it if it still exists.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Request codes 1 here, 2 for the crop and 0 for the camera tell the three returns apart in
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 0x1;
    private static final int CUT_PHOTO_REQUEST_CODE = 0x2;
    /**
     * Set by photo before the camera starts and read back when TAKE_PICTURE returns, because the
     * camera writes the picture to this file instead of returning it.
     */
    private Uri photoUri;
    private static final int TAKE_PICTURE = 0x0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face:
                getImg();
                break;
        }
    }

    private String childName;
    RequestVo info_vo;
    /**
     * Read once in loadViewLayout and sent as watchid with both setinfo requests.
     */
    private String watchid;
    /**
     * Full address of the uploaded face, shost plus url. It stays null until an upload succeeds
     * and is passed on as the localUrl extra either way.
     */
    private String localUrl;
    private DataCallback new_info_callback = new DataCallback<HashMap<String, Object>>() {
        @Override
        public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
            // Opens the relationship step whatever isSuccess says, forwarding the face address if
            // an upload has already set it.
            Intent intent = new Intent(RegisterChildActivity.this, RegisterRelActivity.class);
            intent.putExtra("localUrl", localUrl);
            startActivity(intent);
        }
    };
    
	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		et_name = findViewById(R.id.et_name);
		iv_face = findViewById(R.id.iv_face);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.registerchild_layout);
		MychildrenApplication.getInstance().addActivity(this);
		watchid = Util.getWid(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		iv_face.setOnClickListener(this);
	}
	
	public void commit(View view){
		// An empty name skips the server call and opens the next step at once; otherwise the next
		// step opens from new_info_callback after the request returns.
		childName = et_name.getText().toString();
		if(TextUtils.isEmpty(childName)){
			Intent intent = new Intent(this, RegisterRelActivity.class);
			intent.putExtra("localUrl", localUrl);
			startActivity(intent);
		}else{
			getUpdateInfo(childName);
		}
	}
	/**
	 * Sends only the name; every other profile field, faceurl included, goes as an empty string.
	 * The upload path does the reverse and sends faceurl with an empty name.
	 */
	private void getUpdateInfo(String nickname) {
		info_vo = new RequestVo();
		info_vo.requestUrl = "/child/setinfo";
		info_vo.context = context;
		info_vo.jsonParser = new CommonParser();
		info_vo.requestDataMap = new HashMap<String, String>();
		info_vo.requestDataMap.put("watchid", watchid);
		info_vo.requestDataMap.put("v", Util.getVersion(this));
		info_vo.requestDataMap.put("uuid", Util.getUuid(this));
		info_vo.requestDataMap.put("birthday", "");
		info_vo.requestDataMap.put("sex", "");
		info_vo.requestDataMap.put("height", "");
		info_vo.requestDataMap.put("weight", "");
		info_vo.requestDataMap.put("grade", "");
		info_vo.requestDataMap.put("faceurl", "");
		info_vo.requestDataMap.put("name", nickname);
		super.getDataFromServer(info_vo, new_info_callback, true);
	}
	
	public void back(View view) {
		back();
	}

	@Override
	protected void back() {
		super.back();
		finish();
	}
	

	/**
     * 获取图片方式
     */
    private void getImg() {
        if (RegisterChildActivity.this != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupWindowView = layoutInflater.inflate(R.layout.popuwindow, null);
            // FILL_PARENT in both directions with focusable true makes the popup cover the window
            // and take input while it is shown.
            popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, true);

            // A background drawable is set so that, on older Android versions, Back and touches
            // outside the content can dismiss the popup.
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
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // Before KitKat the picker uses ACTION_GET_CONTENT, and from KitKat on it uses
                    // ACTION_OPEN_DOCUMENT. Either way the chosen image comes back as
                    // data.getData() under RESULT_LOAD_IMAGE.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    }
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                }
            });


            take_pic.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    photo();
                }
            });
            if (popupWindow != null) {
                // Placed at the bottom with zero offsets. It stays up until Cancel, an outside
                // touch or a result branch in onActivityResult dismisses it.
                popupWindow.showAtLocation(take_pic, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch dismisses the popup first, so it closes even when the user backed out of the
        // camera, picker or crop.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The crop starts with photoUri only when the camera returned a photo.
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(photoUri);
                }
                break;
            case RESULT_LOAD_IMAGE:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // A cancelled picker or a result without a Uri leaves the face unchanged and
                // starts no crop.
                if (resultCode == RESULT_OK && data != null) {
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
                // With return-data false the crop result is the file at cropPath written through
                // EXTRA_OUTPUT. data is used only as a sign that the crop finished.
                if (data != null) {
                    // A null bitmap, for example when no crop file was written, ends here and no
                    // upload is made.
                    Bitmap bitmap = Bimp.getLocalBitmap(cropPath);
                    if (bitmap != null) {
                        setPicToView(bitmap);
                    }
                }
                break;
        }
    }


    private DataCallback upload_callback = new DataCallback<HashMap<String, Object>>() {
        @Override
        public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
            String url = (String) returnObj.get("url");
            String shost = (String) returnObj.get("shost");
            // localUrl is set only when the upload answered a url.
            if(!TextUtils.isEmpty(url)){
            	// For shost S and url U, localUrl becomes S followed by U for display, while the
            	// request below sends only U as faceurl.
            	localUrl = shost+url;
            	RequestVo info_vo = new RequestVo();
        		info_vo.requestUrl = "/child/setinfo";
        		info_vo.context = context;
        		info_vo.jsonParser = new CommonParser();
        		info_vo.requestDataMap = new HashMap<String, String>();
        		info_vo.requestDataMap.put("watchid", watchid);
        		info_vo.requestDataMap.put("v", Util.getVersion(RegisterChildActivity.this));
        		info_vo.requestDataMap.put("uuid", Util.getUuid(RegisterChildActivity.this));
        		info_vo.requestDataMap.put("name", "");
        		info_vo.requestDataMap.put("birthday", "");
        		info_vo.requestDataMap.put("sex", "");
        		info_vo.requestDataMap.put("height", "");
        		info_vo.requestDataMap.put("weight", "");
        		info_vo.requestDataMap.put("grade", "");
        		info_vo.requestDataMap.put("faceurl", url);
        		// Chains a second request; the face view is refreshed only in info_callback, after
        		// this request returns.
        		getDataFromServer(info_vo, info_callback, true);
            }else{
            	ToastUtil.show(RegisterChildActivity.this, "保存失败");
            }
        }
        
    };
    private DataCallback info_callback = new DataCallback<HashMap<String, Object>>() {
    	@Override
    	public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
    		// Shows success and loads the face from localUrl without checking isSuccess.
    		ToastUtil.show(RegisterChildActivity.this, "保存成功");
    		Util.getImgFromService(iv_face, localUrl);
    	}
    	
    };
    private void setPicToView(Bitmap photo) {
        // ImageUtils turns the cropped bitmap into a base64 string, which is posted as filebase64;
        // upload_callback handles the answer.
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

    private String path = "";
    public void photo() {
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String sdcardState = Environment.getExternalStorageState();
            // The photo goes into a tempImage folder on external storage, named by
            // System.currentTimeMillis so each capture gets a new file.
            String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
            File file = null;
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                file = new File(sdcardPathDir + System.currentTimeMillis() + ".JPEG");
            }
            // When storage is not mounted, file stays null and the camera is not started, so the
            // tap has no visible effect.
            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String cropPath = "";
    private void startPhotoZoom(Uri uri) {
        try {
            // The crop file is named by the time to the second, with the hour in 12-hour form
            // because of hh.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
            String timestamp = sDateFormat.format(new Date());
            if (!FileUtils.isFileExist("")) {
                FileUtils.createSDDir("");

            }
            // cropPath is stored in the field before the crop starts, because the
            // CUT_PHOTO_REQUEST_CODE branch reads the bitmap from it.
            cropPath = FileUtils.SDPATH + timestamp + ".JPEG";
            Uri imageUri = Uri.fromFile(new File(cropPath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // The aspect 55:68 and the output size 440 x 544 agree, since 440 / 55 = 8 and 544 /
            // 68 = 8, so the output keeps the crop frame's ratio.
            intent.putExtra("aspectX", 55);
            intent.putExtra("aspectY", 68);
            intent.putExtra("outputX", 440);
            intent.putExtra("outputY", 544);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("noFaceDetection", false);
            // With return-data false the crop writes its result to imageUri instead of putting a
            // bitmap in the result Intent.
            intent.putExtra("return-data", false);
            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
