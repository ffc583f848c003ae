/*
 * Gathers unrelated static helpers. Many of them read or write a single key, either in the private
 * "children" SharedPreferences file or through PreferencesUtils; the rest compare dates, check
 * installed packages and phone-number format, convert dp and px, hash a file with MD5, and crop,
 * round, scale or overlay bitmaps. Logout is the one flow that ties them together:
 * exitLoginClearCache empties the WatchDAO store, blanks the uuid, wid, cname and role keys that
 * the getters here read back, and stops the push service. The class itself keeps no fields, so
 * values are shared between calls only through the preference files.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalvatix.control.db.WatchDAO;
import com.igexin.sdk.PushManager;
import com.dratavan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {

	/**
	 * 是否是今天
	 * 
	 * @param strTime
	 * @param strFormat
	 * @return
	 */
	public static boolean isToday(String strTime, String strFormat) {
		// Returns true only when year, month and day of month all equal today's, both taken from
		// the default Calendar. A ParseException falls through to false. For example, with format
		// "yyyy-MM-dd", a string for today gives true and one for yesterday gives false.
		try {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			Date now = new Date();
			// 格式串无效时抛出 java.lang.IllegalArgumentException，此处不捕获
			Date compareDate = (new SimpleDateFormat(strFormat)).parse(strTime);
			cal1.setTime(now);
			cal2.setTime(compareDate);
			if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
					&& cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		} catch (ParseException e) {
		}
		return false;
	}

	/**
	 * The int entry is keyed by the uuid still logged in. This works because getUuid runs before
	 * commit, so it reads the old value even though uuid is blanked in the same editor.
	 */
	public static void exitLoginClearCache(Context context) {
		WatchDAO.getInstance(context).removeAll();

		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt(getUuid(context), 0);
		et.putString("uuid", "");
		et.putString("wid", "");
		et.putString("cname", "");
		et.putString("role", "");

		/**
		 * 推送
		 */
		PushManager.getInstance().stopService(context);
		// This one synchronous commit writes all five edits together, after the push service has
		// been stopped.
		et.commit();
	}

	/**
	 * Copies every installed package name into a list and tests membership. A null package list
	 * leaves the list empty, so the result is false.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);

		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		return pName.contains(packageName);
	}

	public static boolean isShowUninstall(Context c) {
		SharedPreferences sp = c.getSharedPreferences("children", Context.MODE_PRIVATE);
		// Defaults to true until setShowUninstall has written a value.
		return sp.getBoolean("uninstall", true);
	}

	public static void setShowUninstall(Context c, boolean isShowUninstall) {
		SharedPreferences sp = c.getSharedPreferences("children", Context.MODE_PRIVATE);
		sp.edit().putBoolean("uninstall", isShowUninstall).commit();
	}

	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";//"[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。		
		// Null or empty input is rejected before matching. matches() requires the whole string to
		// fit, so exactly 11 digits pass: "13000000000" matches, while a 12-digit string does not.
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}

	public static String getFrom() {
		return "TBJY";
	}

	public static String getHost(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		// Returns "" when no host has been stored yet.
		return sp.getString("host", "");
	}

	public static void setHost(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		sp.edit().putString("host", value).commit();
	}

	public static String getLastRegisterPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("last_register_phone", "");
	}

	public static void setLastRegisterPhone(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		sp.edit().putString("last_register_phone", value).commit();
	}

	public static String getUuid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		// Returns "" both when nothing was ever stored and after exitLoginClearCache has blanked
		// it.
		return sp.getString("uuid", "");
	}

	public static String getAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("account", "");
	}

	public static String getMode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("mode", "");
	}

	public static String getMobile(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("mobile", "");
	}

	public static String getWid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("wid", "");
	}

	/**
	 * 获取手表的运营商信息
	 * @param context
	 * @param watchid
	 * @return	运营商编号，未设置时为 1
	 */
	public static int getTelecomsOperator(Context context, String watchid) {
		// The key is watchid followed by "telecomsOperator", so each watch keeps its own value;
		// watchid "w1" reads key "w1telecomsOperator".
		return PreferencesUtils.getInt(context, watchid + "telecomsOperator", 1);
	}

	/**
	 * 设置手表的运营商信息
	 * @param context
	 * @param watchid
	 * @param telecomsOperator 运营商编号
	 */
	public static void setTelecomsOperator(Context context, String watchid, int telecomsOperator) {
		PreferencesUtils.putInt(context, watchid + "telecomsOperator", telecomsOperator);
	}

	public static String getWatchName(Context context) {
		return PreferencesUtils.getString(context, "watchname", "");
	}

	public static void setWatchName(Context context, String name) {
		// The literal text "null" is stored as "", so that text never reaches getWatchName through
		// this setter.
		PreferencesUtils.putString(context, "watchname", "null".equals(name) ? "" : name);
	}

	public static String getCname(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("cname", "");
	}

	public static String getRole(Context context) {
		SharedPreferences sp = context.getSharedPreferences("children", Context.MODE_PRIVATE);
		return sp.getString("role", "");
	}

	/**
	 * 得到手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel() {
		return Build.MODEL; // 手机型号
	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @return
	 */
	public static String getVersion(Context context) {

		try {
			// Looks up this app's own package. Any failure is logged and the fixed fallback text
			// is returned instead of throwing.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "版本号未知";
		}

	}

	public static void getImgFromService(final ImageView iv, final String url) {
		// A null or empty URL shows the bundled face drawable; any other URL is handed to
		// ImageUtils to load.
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(R.drawable.face);
		} else {
			ImageUtils.displayImage(iv, url);
		}
	}

	//判断设备是否装有SD卡
	public static boolean hasSDCard() {
		String SDState = Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED; every other state, read-only included, gives false.
		return Environment.MEDIA_MOUNTED.equals(SDState);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole pixel: 3dp
		// at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 5px at density 1.5 is 3.33 + 0.5, which gives
		// 3.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returns null if opening, mapping or hashing throws. The stream is closed in finally on every
	 * path.
	 */
	public static String getMd5ByFile(File file) {
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Maps the whole file read-only, from offset 0 to file.length(), and feeds that buffer
			// straight into the digest.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 keeps the 16 digest bytes non-negative. %032x pads with leading zeros so
			// the hex text is always 32 characters, even when the first bytes are zero.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * 圆形图片
	 * 
	 * @param bitmap
	 * @param pwidth
	 * @param pheight
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int pwidth, int pheight) {
		// Crops the centred square whose side is the shorter edge, masks it to a circle, then
		// scales that square to pwidth by pheight.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Portrait or square input: trims equal bands from top and bottom. For example, 100x160
		// gives top 30, bottom 130, a 100x100 output and radius 50.
		if (width <= height) {
			roundPx = width / 2;
			top = (height - width) / 2;
			bottom = top + width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			// Landscape input: trims equal bands from the left and right. For example, 160x100
			// gives left 30, right 130 and radius 50.
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// A square rectangle whose corner radius is half its side draws a full disc; this opaque
		// shape becomes the mask.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap's pixels only where the disc was drawn, so the corners outside
		// it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		// Separate factors let the output size differ per axis. A 100px square sent to 50x80 gets
		// 0.5 and 0.8, which stretches the circle into an ellipse.
		float scaleWidth = ((float) pwidth) / width;
		float scaleHeight = ((float) pheight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(output, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(resizedBitmap).getBitmap();
	}

	/**
	 * 合成图片
	 * 
	 * @param background
	 * @param foreground
	 * @param f_x
	 * @param f_y
	 * @return
	 */
	public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground, int f_x, int f_y) {
		// A null background returns null. The result takes the background's size, so any part of
		// the foreground drawn at f_x, f_y beyond its edges is cut off.
		if (background == null) {
			return null;
		}

		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();

		int fgWidth = foreground.getWidth();
		int fgHeight = foreground.getHeight();
		// create the new blank bitmap 创建一个新的BitMap

		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newbmp);

		// draw bg into
		cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入bg
		// draw fg into
		cv.drawBitmap(foreground, f_x, f_y, null);// 在 f_x，f_y 坐标开始画入fg

		cv.save();// 保存
		cv.restore();// 恢复
		return newbmp;
	}

}
