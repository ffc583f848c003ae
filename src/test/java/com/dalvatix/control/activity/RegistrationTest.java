package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatix.AppTestBase;
import com.dalvatix.utils.Configs;
import com.dratavan.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.BuddyServer;

/** Registering, checking a number first, resetting the password, the child's nickname and photo. */
public class RegistrationTest extends AppTestBase {

    private static final String PHONE = "13800000001";

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This file holds the guide counter, the session uuid and the account.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("children", 0);
    }

    /** The register screen as a returning user (guide already seen) reaches it: FirstActivity, "new user". */
    private RegisterTwoActivity registerScreen() throws Exception {
        prefs().edit().putInt("count", 1).commit();
        FirstActivity first = start(FirstActivity.class);
        first.newuser(null);
        return (RegisterTwoActivity) next(first);
    }

    /** Taps "get code" and waits for the SMS the server texts. */
    private String getCode(RegisterTwoActivity reg) {
        // The code is read only after the toast, since the SMS is sent asynchronously. lastSms
        // gives null when nothing was sent.
        reg.findViewById(R.id.ll_reget).performClick();
        waitForToast("短信已发送");
        return server.lastSms(PHONE);
    }

    private int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void registerWithSmsCodeStoresSessionAndLoginAndOpensOpenWatch() throws Exception {
        RegisterTwoActivity reg = registerScreen();
        type(reg, R.id.et_phone, PHONE);
        // Once a number is typed, the get-code button takes the green background.
        assertEquals(R.drawable.green_shape_corners1,
                shadowOf(reg.findViewById(R.id.tv_reget).getBackground()).getCreatedFromResId());
        String code = getCode(reg);
        assertEquals(View.GONE, reg.findViewById(R.id.ll_reget).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_reget_time).getVisibility());
        // The countdown starts at 60. 59 and 58 are allowed for the seconds that pass before the
        // check.
        assertTrue(text(reg, R.id.tv_reget_time).matches("(60|59|58)秒"));
        type(reg, R.id.et_identifying, code);
        type(reg, R.id.et_pwd, "1234");
        reg.findViewById(R.id.tv_commit).performClick();
        assertEquals(OpenWatchActivity.class.getName(), nextIntent(reg).getComponent().getClassName());
        BuddyServer.User u = server.user(PHONE);
        assertEquals("1234", u.pwd);
        // Registering stores the session in prefs and also the credentials that automatic login
        // reads.
        assertEquals(u.uuid, prefs().getString("uuid", null));
        assertEquals(PHONE, prefs().getString("account", null));
        // what MainActivity's automatic login reads on the next start
        assertEquals(PHONE, Configs.getLoginMobile(app));
        assertEquals("1234", Configs.getLoginPassword(app));
    }

    @Test
    public void agreementTickTogglesAndLinkOpensAgreement() throws Exception {
        RegisterTwoActivity reg = registerScreen();
        ImageView tick = (ImageView) reg.findViewById(R.id.iv_agree);
        // The tick starts on. Tapping either the tick or its row toggles it, so after two taps it
        // is on again.
        tick.performClick();
        assertEquals(R.drawable.disagree, resId(tick));
        reg.findViewById(R.id.ll_agree).performClick();
        assertEquals(R.drawable.agree, resId(tick));
        reg.findViewById(R.id.tv_agreement).performClick();
        Activity agreement = next(reg);
        assertTrue(agreement instanceof AgreementActivity);
        assertEquals("注册协议", text(agreement, R.id.comment_title_tv));
        assertTrue(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.web)).getLastLoadedUrl()
                .endsWith("/zhucexieyi.html"));
        ((AgreementActivity) agreement).back(null);
        assertTrue(agreement.isFinishing());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerChecksFieldsAndAgreementBeforeSending() throws Exception {
        RegisterTwoActivity reg = registerScreen();
        View commit = reg.findViewById(R.id.tv_commit);
        // The format is checked when a code is requested. A refused number never starts the
        // countdown.
        type(reg, R.id.et_phone, "12345");
        reg.findViewById(R.id.ll_reget).performClick();
        assertEquals("手机号码格式有误", toast());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_reget).getVisibility());
        // Commit checks in this order: number, code, 4-digit password, agreement tick. Each step
        // fixes the field that was just refused so the next message shows.
        type(reg, R.id.et_phone, "");
        commit.performClick();
        assertEquals("手机号不能为空", toast());
        type(reg, R.id.et_phone, PHONE);
        commit.performClick();
        assertEquals("验证码不能为空", toast());
        type(reg, R.id.et_identifying, "1111");
        type(reg, R.id.et_pwd, "123");
        commit.performClick();
        assertEquals("填写4位的数字作为密码", toast());
        type(reg, R.id.et_pwd, "1234");
        reg.findViewById(R.id.iv_agree).performClick();
        commit.performClick();
        assertEquals("请在注册协议前面打勾", toast());
        // A refusal at any step creates no user and opens no screen.
        assertNull(server.user(PHONE));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterTwoActivity reg = registerScreen();
        type(reg, R.id.et_phone, PHONE);
        String code = getCode(reg);
        // Picks a value that always differs from the code that was sent.
        type(reg, R.id.et_identifying, code.equals("1000") ? "1001" : "1000");
        type(reg, R.id.et_pwd, "1234");
        reg.findViewById(R.id.tv_commit).performClick();
        waitForToast("验证码错误");
        assertNull(server.user(PHONE));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void registeredNumberGetsNoCode() throws Exception {
        // The server refuses a known number. No SMS goes out, no countdown starts, and the button
        // reads "重新获取".
        server.addUser(PHONE, "1234");
        RegisterTwoActivity reg = registerScreen();
        type(reg, R.id.et_phone, PHONE);
        reg.findViewById(R.id.ll_reget).performClick();
        waitForToast("该手机号已注册");
        assertNull(server.lastSms(PHONE));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_reget).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.tv_reget_time).getVisibility());
        assertEquals("重新获取", text(reg, R.id.tv_reget));
    }

    @Test
    public void checkNumberFirstSendsRegisteredToLoginAndNewToRegister() throws Exception {
        server.addUser(PHONE, "1234");
        RegisterOneActivity one = start(RegisterOneActivity.class);
        // Both outcomes carry the typed number into the next screen's field.
        type(one, R.id.et_mobile, PHONE);
        one.regist_one(null);
        Activity login = next(one);
        assertTrue(login instanceof LoginActivity);
        assertEquals(PHONE, text(login, R.id.et_mobile));
        type(one, R.id.et_mobile, "13800000002");
        one.regist_one(null);
        Activity two = next(one);
        assertTrue(two instanceof RegisterTwoActivity);
        assertEquals("13800000002", text(two, R.id.et_phone));
    }

    @Test
    public void resetPasswordBySmsLogsInWithTheNewOneOnly() throws Exception {
        server.addUser(PHONE, "1111");
        server.addWatch("W1", "13900000001");
        server.bindUser(PHONE, "W1", "2", "爸爸");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, PHONE);
        login.login_forget(null);
        ForgetPwdActivity forget = (ForgetPwdActivity) next(login);
        assertEquals("重置密码", text(forget, R.id.comment_title_tv));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_reget).getVisibility());
        forget.findViewById(R.id.ll_reget).performClick();
        // After sending, the screen shows the number the code went to and starts its countdown.
        waitForToast("发送成功");
        assertEquals(PHONE, text(forget, R.id.tv_phonenum));
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_reget_time).getVisibility());
        type(forget, R.id.et_identifying, server.lastSms(PHONE));
        type(forget, R.id.et_pwd, "2222");
        forget.findViewById(R.id.tv_commit).performClick();
        assertEquals(MainActivity.class.getName(), nextIntent(forget).getComponent().getClassName());
        assertEquals("重置成功", toast());
        // A reset stores the session and new credentials just as registering does.
        assertEquals(server.user(PHONE).uuid, prefs().getString("uuid", null));
        assertEquals(PHONE, Configs.getLoginMobile(app));
        assertEquals("2222", Configs.getLoginPassword(app));
        // the old password no longer logs in
        LoginActivity again = start(LoginActivity.class);
        type(again, R.id.et_mobile, PHONE);
        type(again, R.id.et_pwd, "1111");
        again.login_commit(null);
        waitForToast("用户名或密码错误");
        // the next start logs in by itself with the new password the reset stored
        prefs().edit().putInt("count", 1).commit();
        Activity main = next(start(FirstActivity.class));
        assertTrue(main.getIntent().getBooleanExtra("isLogin", false));
        waitForToast("登录成功");
    }

    @Test
    public void resetPasswordChecksCodeAndLength() throws Exception {
        server.addUser(PHONE, "1111");
        Intent intent = new Intent(app, ForgetPwdActivity.class).putExtra("mobile", PHONE);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, intent);
        View commit = forget.findViewById(R.id.tv_commit);
        commit.performClick();
        assertEquals("验证码不能为空", toast());
        type(forget, R.id.et_identifying, "1234");
        type(forget, R.id.et_pwd, "22");
        commit.performClick();
        // Here the reset message says 4 characters, while registering says 4 digits.
        assertEquals("填写4位的字符作为密码", toast());
        type(forget, R.id.et_pwd, "2222");
        commit.performClick(); // the prefilled number reaches the server, which refuses the code
        waitForToast("验证码错误");
        // A refused code leaves the password unchanged.
        assertEquals("1111", server.user(PHONE).pwd);
    }

    /** A registered parent bound to watch W1, logged in (session stored), on the child screen. */
    private RegisterChildActivity childScreen() {
        server.addUser(PHONE, "1234");
        server.addWatch("W1", "13900000001");
        server.bindUser(PHONE, "W1", "2", "爸爸");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, PHONE);
        type(login, R.id.et_pwd, "1234");
        // The child screen opens only after login has started its next screen, by which point the
        // session is stored.
        login.login_commit(null);
        nextIntent(login);
        return start(RegisterChildActivity.class);
    }

    @Test
    public void childPhotoFromCameraIsCroppedUploadedAndSaved() throws Exception {
        // The camera shot is written to external storage, so storage is reported mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RegisterChildActivity child = childScreen();
        child.findViewById(R.id.iv_face).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.take_pic).performClick();
        Intent camera = shadowOf(child).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result returns no data. The app must read the file at the EXTRA_OUTPUT it
        // supplied, so the shot is written there first.
        writeJpeg(new File(shot.getPath()));
        shadowOf(child).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(popup.isShowing());
        Intent crop = shadowOf(child).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on the shot's URI. Its output is likewise read from its own EXTRA_OUTPUT,
        // not from the result intent.
        assertEquals(shot, crop.getData());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(child).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForToast("保存成功");
        String face = server.watch("W1").face;
        // The watch's face becomes a server upload path that must resolve to stored bytes.
        assertTrue(face.startsWith("/upload/"));
        assertNotNull(server.uploaded(face));
    }

    @Test
    public void childPhotoPopupPicksFromGalleryAndCancels() throws Exception {
        RegisterChildActivity child = childScreen();
        child.findViewById(R.id.iv_face).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.cancle_bt).performClick();
        assertFalse(popup.isShowing());
        child.findViewById(R.id.iv_face).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.get_pic).performClick();
        Intent pick = shadowOf(child).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's pick arrives as the result data and is passed unchanged to the crop.
        shadowOf(child).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(popup.isShowing());
        Intent crop = shadowOf(child).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
    }

    @Test
    public void childNicknameIsSavedThenRelationship() throws Exception {
        RegisterChildActivity child = childScreen();
        type(child, R.id.et_name, "小明");
        child.commit(null);
        assertEquals(RegisterRelActivity.class.getName(), nextIntent(child).getComponent().getClassName());
        assertEquals("小明", server.watch("W1").name);
    }

    private static void writeJpeg(File f) throws Exception {
        // The output path's directories may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(55, 68, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2BB673);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
