package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvatix.AppTestBase;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    private LoginActivity typeLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.login_commit(null);
        return login;
    }

    @Test
    public void theFirstRunShowsTheGuideAndALaterRunGoesStraightToTheFirstScreen() throws Exception {
        // On a fresh install the launcher leads to FirstActivity, which then opens the guide.
        Activity first = next(launch());
        assertEquals(FirstActivity.class, first.getClass());
        LaunchGuideView1Activity guide = (LaunchGuideView1Activity) next(first);
        guide.findViewById(R.id.viewpager).performClick();
        guide.findViewById(R.id.viewpager).performClick();
        guide.next(null);
        // Finishing the guide returns to FirstActivity.
        assertEquals(FirstActivity.class.getName(), nextIntent(guide).getComponent().getClassName());

        Activity again = next(launch());
        assertEquals(FirstActivity.class, again.getClass());
        // The guide shows only once: on a later launch FirstActivity starts nothing within 1.5
        // seconds.
        assertFalse(poll(() -> shadowOf(again).getNextStartedActivity() != null, 1500));
    }

    @Test
    public void skippingTheSplashOpensTheFirstScreenAndClosesTheSplash() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // tapped before the splash timer (started on resume) can close it
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, intent).create().start().get();
        splash.findViewById(R.id.iv_jump).performClick();
        assertEquals(FirstActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAccountWithoutAWatchLogsInToOpenWatch() throws Exception {
        server.addUser("13800000001", "1234");
        FirstActivity first = start(FirstActivity.class);
        // On a first run FirstActivity opens the guide at once. That intent is used up here before
        // the login path is taken.
        assertEquals(LaunchGuideView1Activity.class.getName(), nextIntent(first).getComponent().getClassName());
        first.olduser(null);
        LoginActivity login = (LoginActivity) next(first);
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("1234");
        login.login_commit(null);
        // An account with no bound watch is sent to OpenWatchActivity. The uuid is stored and the
        // watch id is left "".
        assertEquals(OpenWatchActivity.class, next(login).getClass());
        assertEquals(server.user("13800000001").uuid, Util.getUuid(app));
        assertEquals("", Util.getWid(app));
    }

    @Test
    public void aRefusedLoginShowsTheServersText() {
        server.addUser("13800000001", "1234");
        LoginActivity login = typeLogin("13800000001", "4321");
        waitForToast("用户名或密码错误");
        // A refused login stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anInvalidNumberSendsNoRequest() {
        typeLogin("12345", "1234");
        assertEquals("用户名格式不正确", toast());
        // No dialog at all, so no request's progress dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
