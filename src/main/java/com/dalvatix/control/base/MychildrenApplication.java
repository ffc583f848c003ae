/*
 * Sets up the process at start: it installs the crash handlers and fills static device fields that
 * other code reads directly. These are the IMEI, the IMSI, the Wi-Fi MAC without colons, and the
 * app id and vv strings from resources. It also keeps a list of activities registered through
 * addActivity, so exit can finish them all before ending the process.
 */
package com.dalvatix.control.base;

import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvatix.utils.CrashHandler;
import com.dalvatix.utils.Util;
import com.dratavan.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.LinkedList;
import java.util.List;

public class MychildrenApplication extends Application {
    /**
     * These static fields start as "00" and are replaced in onCreate. The getters below yield an
     * empty string, not "00", when the device gives no value.
     */
    public static String imei = "00";//手机的imei
    public static String imsi = "00";//手机的IMSI
    public static String macAddress = "00";
    public static String vv = "00";
    public static String appid = "1";
    private static MychildrenApplication instance;

    /**
     * Filled only by addActivity. Entries are never removed, so exit also calls finish on
     * activities that are already gone.
     */
    private List<Activity> mList = new LinkedList<Activity>();

    /**
     * Returns the object stored by onCreate. Only when called before onCreate has run does it
     * construct a new one here.
     */
    public static MychildrenApplication getInstance() {
        if (instance == null) {
            instance = new MychildrenApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this running application from here on.
        instance = this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        initCrashReport();
        imei = getImei();
        imsi = getImsi();
        appid = getString(R.string.appid);
        macAddress = getMacAddress();
        vv = getResources().getString(R.string.vv);
    }

    /**
     * 上报异常错误,需要找平台申请appid
     */
    private void initCrashReport() {
        // Configures the crash reporter with a channel, the app version from Util and a report
        // delay of 5000.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(
                getApplicationContext());
        strategy.setAppChannel("TBJY");
        strategy.setAppVersion(Util.getVersion(getApplicationContext()));
        strategy.setAppReportDelay(5000);
        CrashReport.initCrashReport(getApplicationContext(),
                "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * 添加Activity到Activity列表中 *
     */
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * 退出应用程序 *
     */
    public void exit() {
        // System.exit sits in finally, so the process ends even when finishing an activity throws.
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    // 低内存的时候执行
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }


    public String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // A null or empty id becomes an empty string, so callers never get null.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }

    public String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // A null or empty subscriber id becomes an empty string, as with getImei.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * 获取mac地址
     */
    private String getMacAddress() {
        String macSerial = null;
        String line = "";
        try {
            // Reads the wlan0 address file through a shell cat and keeps only the first line of
            // its output, trimmed.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(reader);

            // Stops at the first non-null line, or when readLine returns null at end of output.
            for (; null != line; ) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only a value containing a colon is kept, with all colons removed: 01:23:45:67:89:ab
        // becomes 0123456789ab. A value that is empty, has no colon, or follows an exception gives
        // an empty string.
        if (!TextUtils.isEmpty(macSerial) && macSerial.contains(":")) {
            macSerial = macSerial.replace(":", "");
        } else {
            macSerial = "";
        }
        return macSerial;
    }

}
