package com.dalvatix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvatix.control.activity.LoadingActivity;
import com.dalvatix.control.activity.LoginActivity;
import com.dalvatix.utils.Util;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.BuddyServer;

/** What every test shares: a fresh BuddyServer, the app's host setting pointed at it, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BuddyServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new BuddyServer();
        // The host is set before any screen starts, so even the first request reaches this server.
        Util.setHost(app, server.start());
    }

    @After
    public void stopServer() {
        // Stopped after every test; each test gets a server of its own.
        server.stop();
    }

    /** Runs the main looper, its clock keeping pace, until cond holds; fails after 15 s. */
    protected void waitUntil(BooleanSupplier cond) {
        assertTrue("timed out", poll(cond, 15000));
    }

    /** Whether cond came to hold within ms. */
    protected boolean poll(BooleanSupplier cond, long ms) {
        // The deadline is wall-clock time because background requests run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Advances the looper's clock by 20 ms and runs whatever falls due, so delayed posts
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            // Checked after cond, so cond is tried at least once even when ms is 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // A real sleep gives background threads time to finish between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, as a shown screen goes through
        // them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app as the launcher does. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(LoadingActivity.class, intent);
    }

    /** The intent of the next screen from started, waiting for it. */
    protected Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that from started next, as the phone would. */
    @SuppressWarnings("unchecked")
    protected Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with text has been shown (a later toast may already cover it). */
    protected void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** Logs in through LoginActivity and returns the screen it opens. */
    protected Activity login(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(com.dratavan.R.id.et_mobile)).setText(phone);
        ((android.widget.EditText) login.findViewById(com.dratavan.R.id.et_pwd)).setText(password);
        login.login_commit(null);
        return next(login);
    }
}
