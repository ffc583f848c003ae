/*
 * Base for screens that fixes the setup order of subclasses, reports page start, end and time to
 * MobclickAgent, and runs server requests off the main thread. getDataFromServer builds a
 * BaseHandler on the calling thread and queues a BaseTask on the ThreadPoolManager pool. The task
 * posts a message with what set to 1, 2 or 3. The handler then closes the progress dialog and
 * either shows an error toast, opens LoginActivity, or hands a successful response map to the
 * caller's DataCallback. resetCurrentUserRole uses the same path to store the user's role and name
 * in the children preferences.
 */
package com.dalvatix.control.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dalvatix.control.activity.LoginActivity;
import com.dalvatix.model.parser.CurrentUserRoleParser;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.utils.Log;
import com.dalvatix.utils.NetUtil;
import com.dalvatix.utils.ThreadPoolManager;
import com.dalvatix.utils.ToastUtil;
import com.dalvatix.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public abstract class BaseActivity extends Activity implements android.view.View.OnClickListener {

    protected Context context;
    protected ProgressDialog progressDialog;//progressdialog用于显示正在获取数据

    /**
     * OnCreate 这里完成控件的初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Holds the application context rather than the activity, and resetCurrentUserRole puts it
        // into each request it builds.
        context = this.getApplicationContext();
        // Runs after requestWindowFeature because window features must be requested before content
        // is set, which subclasses do in loadViewLayout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(BaseActivity.this.getClass().getSimpleName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaseActivity.this.getClass().getSimpleName()); // 统计页面，在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }


    /**
     * The hooks run in a fixed order: the layout first so findViewById can find views, then
     * listeners on those views, then processLogic, which may start requests.
     */
    private void initView() {
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * 发送请求的方法
     */
    protected void getDataFromServer(RequestVo reqVo, DataCallback callBack, boolean showstatus) {
        // The handler is built further down with no looper argument, so it binds to the calling
        // thread and handleMessage later runs there. Calling from a thread with no looper makes
        // that constructor throw.
        if (showstatus) {
            showProgressDialog();
        }
        BaseHandler handler = new BaseHandler(callBack, reqVo);
        //子线程
        BaseTask taskThread = new BaseTask(reqVo, handler);
        //启动线程
        threadPoolManager.addTask(taskThread);
    }

    /**
     * 显示进度对话框
     */
    protected void showProgressDialog() {
        // The dialog is only created while the screen is not finishing; if it is finishing and no
        // dialog exists yet, nothing is shown.
        if (!isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog == null) {
            return;
        }
        // An existing dialog is reused, so this title and message replace any text set earlier by
        // the two-argument overload.
        progressDialog.setTitle("加载");
        progressDialog.setMessage("加载中");
        progressDialog.show();
    }

    /**
     * 显示进度对话框
     */
    protected void showProgressDialog(String title, String msg) {
        // Same reuse and finishing rule as the no-argument version, but with the caller's text.
        if (!isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog == null) {
            return;
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    protected void closeProgressDialog() {
        try {
            // Skipped while finishing. A dismiss on a window that is no longer attached throws
            // IllegalArgumentException, which is logged instead of crashing the screen.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Pool that runs each BaseTask queued by getDataFromServer.
     */
    private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

    /**
     * 加载任务
     */
    class BaseTask implements Runnable {
        private RequestVo reqVo;
        private Handler handler;

        public BaseTask(RequestVo reqVo, Handler handler) {
            this.reqVo = reqVo;
            this.handler = handler;
        }

        /**
         * Runs on a pool thread and reports through the handler. what is 2 with no network (obj
         * stays null), 3 when the response map has code "888" (no obj), and 1 otherwise, with the
         * map as obj, which may be null.
         */
        public void run() {
            HashMap<String, Object> hashmap = null;
            Message msg = new Message();
            if (NetUtil.hasNetwork(BaseActivity.this)) {
                hashmap = NetUtil.post(reqVo);
                if (hashmap != null && "888".equals(hashmap.get("code"))) {
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return;
                }
                msg.what = 1;
                msg.obj = hashmap;
                handler.sendMessage(msg);
            } else {
                msg.what = 2;
                msg.obj = hashmap;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 加载handler
     */
    class BaseHandler extends Handler {
        private DataCallback callBack;
        private RequestVo reqVo;

        public BaseHandler(DataCallback callBack, RequestVo reqVo) {
            this.callBack = callBack;
            this.reqVo = reqVo;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs for every outcome, so a dialog opened by getDataFromServer is closed on errors
            // too.
            closeProgressDialog();
            if (msg.what == 1) {// 1.数据返回成功
                // A null or empty map gets the generic failure toast, and the callback is not
                // called.
                if (msg.obj == null || ((HashMap) msg.obj).isEmpty()) {
                    ToastUtil.show(BaseActivity.this, "获取数据失败，稍后重试");
                } else {
                    // 2.判定后台返回的状态
                    if (!((HashMap) msg.obj).get("code").equals("1")) {
                        // Any code other than the string "1" counts as a failure. Its txt is
                        // shown, or the generic message when txt is empty or the literal text
                        // null.
                        String restext = (String) ((HashMap) msg.obj).get("txt");
                        if (TextUtils.isEmpty(restext) || restext.equals("null")) {
                            ToastUtil.show(BaseActivity.this, "获取数据失败，稍后重试");
                        } else {
                            ToastUtil.show(BaseActivity.this, restext);
                        }
                    } else {// 成功
                        // Only this branch reaches the callback, and always with isSuccess true,
                        // so callers get no call on any failure.
                        callBack.processData(msg.obj, true);
                    }
                }
            } else if (msg.what == 2) {
                Toast.makeText(BaseActivity.this, "获取数据失败，稍后重试", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                // Message 3 opens LoginActivity on top of this screen without finishing it.
                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                startActivity(intent);
                Toast.makeText(BaseActivity.this, "未绑定手表", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 几个抽象的方法，子类依据自己的行为定制
     */
    protected abstract void loadViewLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();

    protected abstract void onClickEvent(View v);

    /**
     * Called by onKeyDown for the back key. It is empty here, so unless a subclass overrides it,
     * the back key is consumed and does nothing.
     */
    protected void back() {

    }

    /**
     * 回调借口
     */
    public interface DataCallback<T> {
        /**
         * The first argument is the response HashMap from msg.obj, passed through without a type
         * check.
         */
        public void processData(T returnObj, boolean isSuccess);
    }

    // 获取当前用户角色后回调
    private DataCallback<HashMap<String, Object>> role_callback = new DataCallback<HashMap<String, Object>>() {
        @Override
        public void processData(HashMap<String, Object> returnObj, boolean isSuccess) {
            // 获取成功的信息
            String role = (String) returnObj.get("role");
            // Stores role under the key role and name under cname in the children preferences.
            // commit writes them synchronously before returning.
            String name = (String) returnObj.get("name");
            SharedPreferences sp = getSharedPreferences("children", MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putString("role", role);
            et.putString("cname", name);
            et.commit();
        }
    };

    // 重新获取当前用户角色
    protected void resetCurrentUserRole() {
        // Requests /user/role with the app version, uuid and watch id from Util, shows no progress
        // dialog, and leaves the saving to role_callback.
        RequestVo vo = new RequestVo();
        vo.requestUrl = "/user/role";
        vo.context = context;
        vo.jsonParser = new CurrentUserRoleParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("v", Util.getVersion(this));
        vo.requestDataMap.put("uuid", Util.getUuid(this));
        vo.requestDataMap.put("watchid", Util.getWid(this));
        getDataFromServer(vo, role_callback, false);
    }

    /**
     * The back key is always consumed here and routed to back(). All other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;

    }
}
