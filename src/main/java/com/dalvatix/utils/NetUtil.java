/*
 * Sends a RequestVo as an HTTP POST and returns the map built by its jsonParser, or null on
 * failure. getHeader builds a query string from MychildrenApplication's device fields plus the v,
 * uuid and watchid entries of the request map. post encrypts that string with DesUtil into the
 * cipher header and encrypts the remaining map entries, as JSON, into the body. hasNetwork checks
 * for an active connection.
 */
package com.dalvatix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvatix.control.base.MychildrenApplication;
import com.dalvatix.model.vo.RequestVo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    /**
     * String concatenation turns a null v or uuid into the text null, while a null watchid becomes
     * an empty value. dafangsong carries the current time in milliseconds, so the header differs
     * on every call.
     */
    private static String getHeader(String v, String uuid, String watchid) {
        String header = "phoneImei=" + MychildrenApplication.imei + "&imsi="
                + MychildrenApplication.imsi + "&mac=" + MychildrenApplication.macAddress + "&ua="
                + Util.getPhoneModel() + "&appid=" + MychildrenApplication.appid + "&apptype=1&vv="
                + MychildrenApplication.vv + "&v=" + v + "&uuid=" + uuid + "&dafangsong="
                + System.currentTimeMillis();
        if (watchid != null) {
            header += "&watchid=" + watchid;
        } else {
            header += "&watchid=";
        }
        return header;
    }

    public static HashMap<String, Object> post(RequestVo vo) {
        DefaultHttpClient client = new DefaultHttpClient();
        String host = Util.getHost(MychildrenApplication.getInstance());
        // An empty stored host falls back to Constants.host; requestUrl is appended directly, so
        // it must start with a slash.
        String url = ("".equals(host) ? Constants.host : host).concat(vo.requestUrl);
        Log.e("requestUrl", url);
        HttpPost post = new HttpPost(url);
        HttpParams params = new BasicHttpParams();
        try {
            // 设置连接超时
            client.getParams().setIntParameter(
                    HttpConnectionParams.CONNECTION_TIMEOUT,
                    vo.requestTimeout);
            // This 5000 is replaced by the setParameter call below, so SO_TIMEOUT ends up as
            // vo.requestTimeout as well.
            client.getParams().setIntParameter(
                    HttpConnectionParams.SO_TIMEOUT, 5000);
            // 响应超时时间
            client.getParams().setParameter(
                    HttpConnectionParams.SO_TIMEOUT,
                    vo.requestTimeout);
            post.setParams(params);
            // With no request map, all three header fields are null; otherwise they come from the
            // map, which also supplies the body.
            post.setHeader(
                    "cipher",
                    DesUtil.encrypt(
                            "CIPHER_KEY_PLACEHOLDER",
                            vo.requestDataMap == null ? getHeader(null, null, null)
                                    : getHeader(vo.requestDataMap.get("v"),
                                    vo.requestDataMap.get("uuid"),
                                    vo.requestDataMap.get("watchid"))));
            HashMap<String, Object> result = null;
            if (vo.requestDataMap != null) {
                HashMap<String, String> map = vo.requestDataMap;
                JSONObject jsonObject = new JSONObject();
                try {
                    for (String key : map.keySet()) {
                        // uuid and v travel only in the encrypted header, so they are left out of
                        // the body; watchid stays in both.
                        if (!key.equals("uuid") && !key.equals("v")) {
                            jsonObject.put(key, map.get(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String transJson = jsonObject.toString();
                // the plain request body may hold credentials, so only the path is logged
                Log.e(NetUtil.class.getSimpleName(), vo.requestUrl);
                String body = DesUtil.encrypt("CIPHER_KEY_PLACEHOLDER", transJson);
                // The body is the DesUtil output of the JSON text, sent as UTF-8. When
                // requestDataMap is null no entity is set, and the POST has an empty body.
                StringEntity se = new StringEntity(body, HTTP.UTF_8);
                se.setContentEncoding(new BasicHeader("Content-Type", "application/json; charset=UTF-8"));
                se.setContentEncoding(new BasicHeader("Accept",
                        "application/json"));
                post.setEntity(se);
            }
            HttpResponse response = client.execute(post);
            // A status other than 200, a JSON parse error and the IO errors caught below all end
            // in a null return.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String jsonStr = EntityUtils.toString(
                        response.getEntity(),
                        HTTP.UTF_8);
                Log.e(NetUtil.class.getSimpleName(), jsonStr);
                try {
                    result = vo.jsonParser.parseJSON(jsonStr);
                } catch (JSONException e) {
                    Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
                }
            } else {
                Log.e("NetUtil", "请求失败");
            }
            return result;
        } catch (InterruptedIOException e) {
            Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
        } catch (ClientProtocolException e) {
            Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
        } catch (IOException e) {
            Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return null;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all, so it is checked before
        // isAvailable.
        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        }
        return true;
    }

}
