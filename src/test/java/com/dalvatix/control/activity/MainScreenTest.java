package com.dalvatix.control.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dalvatix.AppTestBase;
import com.dalvatix.control.view.RenewMsgDialog;
import com.dalvatix.control.view.UpdateDialog;
import com.dratavan.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.BuddyServer;

/**
 * Home screen tests. Each one builds its data on the test server, logs in as PHONE and drives the
 * screens through Robolectric.
 */
public class MainScreenTest extends AppTestBase {
    static final String PHONE = "13800000001", PWD = "1234";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds a watch and binds PHONE to it with role "2" and "爸爸", with one report at lat/lng. Each
     * call adds one more watch to the same account, so the gallery grows by one slot.
     */
    private BuddyServer.Watch watch(String id, String sim, String name, double lat, double lng) throws Exception {
        BuddyServer.Watch w = server.addWatch(id, sim);
        w.name = name;
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        w.face = server.upload(Files.readAllBytes(Paths.get("src/main/res/drawable/addwatch.png")));
        server.bindUser(PHONE, id, "2", "爸爸");
        server.watchReports(id, null, lat, lng, "1", "学校");
        return w;
    }

    /** An account bound to W1 (小明, at school, 3200 steps, 80 %, one message); logs in, waits for the figures. */
    private MainActivity home() throws Exception {
        account();
        return open();
    }

    /**
     * Kept apart from open() so a test can add more watches or data before the login.
     */
    private void account() throws Exception {
        server.addUser(PHONE, PWD);
        watch("W1", "13900000001", "小明", 30.5, 114.3);
        server.watchSteps("W1", null, 3200, 2.1, 150);
        server.watchPower("W1", 80);
        server.watchMessage("W1", null, "3", "到达学校", "30.5", "114.3", "学校");
    }

    private MainActivity open() throws Exception {
        MainActivity main = (MainActivity) login(PHONE, PWD);
        // Both the name and the step count must show, so a test starts only after the watch's
        // details and its figures have arrived.
        waitUntil(() -> "小明".equals(text(main, R.id.tv_name)) && "3200".equals(text(main, R.id.step_tv)));
        return main;
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    private static LatLng marker(Activity a) {
        return map(a).getMapScreenMarkers().get(0).getPosition();
    }

    /**
     * Mode 0 is MODE_PRIVATE. The tests read "wid" (the chosen watch), "role", and the chosen
     * gallery position stored under the user's uuid.
     */
    private SharedPreferences children() {
        return app.getSharedPreferences("children", 0);
    }

    @Test
    public void homeShowsTheChildOnTheMapWithFiguresAndMessages() throws Exception {
        MainActivity main = home();
        waitUntil(() -> marker(main) != null);
        assertEquals(30.5, marker(main).latitude, 1e-4);
        // the marker's icon: the child's face drawn on the path background
        Object marker = map(main).getMapScreenMarkers().get(0);
        waitUntil(() -> icon(marker) != null);
        // The icon bitmap has the path drawable's width, which shows the face was drawn onto that
        // background rather than used alone.
        assertEquals(BitmapFactory.decodeResource(main.getResources(), R.drawable.path).getWidth(), icon(marker).getWidth());
        assertEquals(114.3, map(main).getCameraPosition().target.longitude, 1e-4);
        // circles is a private field of the map, read by reflection. One circle goes with the one
        // marker.
        Object circles = field(map(main), "circles");
        assertEquals(1, ((List<?>) circles).size());
        assertEquals("2.1", text(main, R.id.stance_tv));
        assertEquals("1", text(main, R.id.day_tv));
        assertEquals("80", text(main, R.id.power_tv));
        LinearLayout rows = main.findViewById(R.id.ll_botm_contain);
        assertEquals(1, rows.getChildCount());
        assertEquals("到达学校", ((TextView) rows.getChildAt(0).findViewById(R.id.botm_ll_tv2)).getText().toString());
        // the gallery: add slot, W1, add slot
        Gallery gallery = main.findViewById(R.id.gallery);
        // One watch plus an add slot on each side gives 1 + 2 = 3 items.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals("W1", children().getString("wid", ""));
        // the expanded panel's row with a place opens the message map
        ScrollView scroll = main.findViewById(R.id.scroll);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(0).findViewById(R.id.rel_).performClick();
        Intent mapIntent = nextIntent(main);
        assertEquals(MessageMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals("30.5", mapIntent.getStringExtra("latitude"));
        // a watch in the gallery opens my child, an add slot the bind screen
        gallery.performItemClick(null, 1, 1);
        assertEquals(MyChildrenActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        gallery.performItemClick(null, 2, 2);
        assertEquals(OpenWatchActivity.class.getName(), nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void selectingTheOtherWatchShowsItsChild() throws Exception {
        account();
        watch("W2", "13900000002", "小红", 31.2, 121.4);
        server.watchSteps("W2", null, 500, 0.3, 20);
        MainActivity main = open();
        Gallery gallery = main.findViewById(R.id.gallery);
        // Two watches give 2 + 2 = 4 items: add, W1, W2, add. Position 2 is W2.
        assertEquals(4, gallery.getAdapter().getCount());
        gallery.setSelection(2);
        waitUntil(() -> "小红".equals(text(main, R.id.tv_name)) && "500".equals(text(main, R.id.step_tv)));
        assertEquals("W2", children().getString("wid", ""));
        waitUntil(() -> marker(main) != null && Math.abs(marker(main).latitude - 31.2) < 1e-4);
    }

    @Test
    public void startWithAStoredWatchLogsInAgainAndOpensHome() throws Exception {
        // Taking the first start's intent here makes the second start below the one that finds the
        // stored login.
        nextIntent(start(FirstActivity.class)); // the first launch shows the guide and counts the start
        home();
        FirstActivity first = start(FirstActivity.class);
        Intent intent = nextIntent(first);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLogin", false));
        MainActivity main = (MainActivity) start(MainActivity.class, intent);
        waitForToast("登录成功");
        waitUntil(() -> "小明".equals(text(main, R.id.tv_name)));
        // The push client id must reach the server after the automatic login.
        String cid = com.igexin.sdk.PushManager.getInstance().getClientid(app);
        waitUntil(() -> cid.equals(server.user(PHONE).cid));
    }

    @Test
    public void locateNowShowsTheSpinnerThenTheNewPlaceAndRefusesASecondTapWithin30s() throws Exception {
        MainActivity main = home();
        server.watchReports("W1", null, 30.6, 114.4, "1", "公园");
        main.location(null);
        assertEquals("定位中...", text(main, R.id.tv_location));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_load_iv).getVisibility());
        waitForToast("发送指令成功");
        assertTrue(server.watch("W1").commands.contains("now"));
        waitUntil(() -> Math.abs(marker(main).latitude - 30.6) < 1e-4);
        // This tap comes well within 30 s of the first, so it must be refused and send no second
        // command.
        main.location(null);
        assertEquals("请不要频繁定位", toast());
        assertEquals(1, server.watch("W1").commands.size());
    }

    @Test
    public void callingTheWatchDialsItsNumberAndCancelStopsIt() throws Exception {
        MainActivity main = home();
        main.phone(null);
        Intent intent = nextIntent(main);
        assertEquals(CallWatchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("faceurl").startsWith(server.url()));
        CallWatchActivity call = (CallWatchActivity) start(CallWatchActivity.class, intent);
        assertTrue(text(call, R.id.tv_bad).startsWith("正在拨号"));
        waitUntil(() -> server.watch("W1").commands.contains("call"));
        Intent dial = nextIntent(call);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        CallWatchActivity again = (CallWatchActivity) start(CallWatchActivity.class, intent);
        again.cancel(null);
        assertTrue(again.isFinishing());
        // 3.5 s must pass with no started activity. The window has to be longer than the dialing
        // countdown for this check to prove anything.
        assertFalse(poll(() -> shadowOf(again).getNextStartedActivity() != null, 3500));

        // a screen closed mid-countdown (as when the phone turns) places no call either
        ActivityController<CallWatchActivity> closed = Robolectric.buildActivity(CallWatchActivity.class, intent).setup();
        // Pause, stop and destroy come in the order the system uses when the screen closes.
        closed.pause().stop().destroy();
        assertFalse(poll(() -> shadowOf(closed.get()).getNextStartedActivity() != null, 3500));
    }

    @Test
    public void aClosedHomeScreenStopsItsBreathingCircleAndItsRefreshReceiver() throws Exception {
        home();
        Intent refresh = new Intent("com.chilerenwith.refresh.main");
        // This counts the receivers for the refresh action before the second screen opens. The
        // first home screen stays registered throughout.
        int receivers = shadowOf(app).getReceiversForIntent(refresh).size();
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> closed.get().circle != null);
        closed.pause().stop().destroy();
        double radius = closed.get().circle.getRadius();
        // Once the animation has stopped, the radius must not change for a full second.
        assertFalse(poll(() -> closed.get().circle.getRadius() != radius, 1000));
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(refresh).size());
    }

    @Test
    public void quietModeOnRefusesTheCall() throws Exception {
        MainActivity main = home();
        server.watch("W1").quiet = "1";
        main.phone(null);
        waitForToast("请关闭手表静音，再拨打手表");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void listenRemotelyAsksTheWatchToCallBack() throws Exception {
        MainActivity main = home();
        main.monitor(null);
        Intent intent = nextIntent(main);
        assertTrue(intent.getStringExtra("faceurl").startsWith(server.url()));
        Monitor2Activity monitor = (Monitor2Activity) start(Monitor2Activity.class, intent);
        waitUntil(() -> server.watch("W1").commands.contains("monitor:" + PHONE));
        waitUntil(() -> text(monitor, R.id.tv_bad).contains(PHONE));
    }

    @Test
    public void sideMenuShowsTheMaskAndEveryEntryOpensItsScreen() throws Exception {
        MainActivity main = home();
        main.showLeftMenu(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_mask).getVisibility());
        main.getSlidingMenu().showContent();
        assertEquals(View.GONE, main.findViewById(R.id.home_mask).getVisibility());

        // Each entry pairs a menu method name with the screen it starts. Each method is called by
        // reflection with a null view, so renaming one fails here with NoSuchMethodException.
        Object[][] entries = {{"bluth", BluthActivity.class}, {"mychildren", MyChildrenActivity.class},
                {"myFamily", FamilyMembersActivity.class}, {"msgcenter", MessageCenterActivity.class},
                {"recharge", MealActivity.class}, {"safesquare", SafeSquareActivity.class},
                {"historyloc", HistoryLocationActivity.class}, {"shop", ShopActivity.class},
                {"affection", AffectionActivity.class}, {"set", SetActivity.class}, {"time", ClockActivity.class}};
        for (Object[] e : entries) {
            MainActivity.class.getMethod((String) e[0], View.class).invoke(main, (View) null);
            // The method name is the failure message, so a mismatch names its entry.
            assertEquals((String) e[0], ((Class<?>) e[1]).getName(), nextIntent(main).getComponent().getClassName());
        }
        main.findViewById(R.id.iv_online_service).performClick();
        Intent online = nextIntent(main);
        assertEquals(OnlineServiceActivity.class.getName(), online.getComponent().getClassName());
        OnlineServiceActivity service = (OnlineServiceActivity) start(OnlineServiceActivity.class, online);
        assertNotNull(shadowOf((WebView) service.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void kinshipNumbersAreRefusedToANonAdmin() throws Exception {
        MainActivity main = home();
        // Written after the login, so it replaces the role the login stored.
        children().edit().putString("role", "1").commit();
        main.affection(null);
        assertEquals("您不是管理员，不能设置亲情号码", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void zoomRecentreAndThePanelExpandAndCollapse() throws Exception {
        MainActivity main = home();
        waitUntil(() -> marker(main) != null);
        main.zoom_add(null);
        // Each zoom step is 1: the start level 15 goes to 16, then two steps down give 14.
        assertEquals(16f, map(main).getCameraPosition().zoom, 0);
        main.zoom_jj(null);
        main.zoom_jj(null);
        assertEquals(14f, map(main).getCameraPosition().zoom, 0);
        // The camera moves away first so the recentring in move() can be seen.
        map(main).moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 14));
        main.move(null);
        assertEquals(30.5, map(main).getCameraPosition().target.latitude, 1e-4);

        View bot = main.findViewById(R.id.main_bot);
        // A quick upward drag from y 600 to 200 expands the panel into the scroll view.
        fling(bot, 600, 200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_botm_contain).getVisibility());
        main.findViewById(R.id.show_hide_iv).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_botm_contain).getVisibility());

        main.more(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_time_rel).getVisibility());
        main.more_close(null);
        assertEquals(View.GONE, main.findViewById(R.id.home_time_rel).getVisibility());
    }

    /**
     * Down, move and up are sent 20 ms apart at x 100. The move lands halfway, e.g. 600, 400, 200.
     */
    private static void fling(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndConfirmInstallsTheCheckedPackage() throws Exception {
        byte[] apk;
        int n = 0;
        // About one try in sixteen succeeds. A digest whose hex starts with 0 makes the install
        // check keep that leading zero to match.
        do { // a package whose MD5 hex begins with 0
            apk = ("the new app " + n++).getBytes("UTF-8");
        } while ((MessageDigest.getInstance("MD5").digest(apk)[0] & 0xf0) != 0);
        // "99.0" is newer than the app's version. The "0.1" in the next test is older.
        server.registerUpdate("99.0", "2", "新版本", "<p>修复问题</p>", apk);
        MainActivity main = home();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The HTML markup is stripped and the surrounding whitespace trimmed.
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().trim());
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent install = nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void cancelClosesTheUpdateAndNoNewerVersionShowsNothing() throws Exception {
        server.registerUpdate("0.1", "2", "旧版本", "旧", "old".getBytes("UTF-8"));
        MainActivity main = home();
        assertEquals(0, shown(UpdateDialog.class));
        server.registerUpdate("99.0", "2", "新版本", "<p>修复问题</p>", "new".getBytes("UTF-8"));
        main.update();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(poll(() -> shadowOf(main).getNextStartedActivity() != null, 500));
    }

    @Test
    public void theRenewalReminderShowsOnceADay() throws Exception {
        // No steps or power are reported here, so login() is called directly instead of open(),
        // which waits for the step count.
        server.addUser(PHONE, PWD);
        server.addWatch("W1", "13900000001").name = "小明";
        server.bindUser(PHONE, "W1", "2", "爸爸");
        server.watchReports("W1", null, 30.5, 114.3, "1", "学校");
        server.watchMessage("W1", null, "9", "套餐即将到期，请及时续费", "", "", "");
        MainActivity main = (MainActivity) login(PHONE, PWD);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RenewMsgDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("套餐即将到期，请及时续费", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A reload brings back the same renewal message. It must fill the row list without a
        // second dialog.
        main.init_info();
        waitUntil(() -> ((LinearLayout) main.findViewById(R.id.ll_botm_contain)).getChildCount() == 1);
        assertFalse(poll(() -> ShadowDialog.getLatestDialog() != dialog, 1000));
        assertEquals(1, shown(RenewMsgDialog.class));
    }

    @Test
    public void thePromoPagesBridgeOpensTheOperation() throws Exception {
        MainActivity main = home();
        WebView web = main.findViewById(R.id.webView);
        // TBJY is the name under which the page's script reaches the app. interceptUrl takes four
        // strings, here a link, a title, a detail text and an image link.
        Object bridge = shadowOf(web).getJavascriptInterface("TBJY");
        bridge.getClass().getMethod("interceptUrl", String.class, String.class, String.class, String.class)
                .invoke(bridge, "https://act.example/a", "活动", "详情", "https://act.example/i.png");
        Intent intent = nextIntent(main);
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra("operate"));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity main = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        // System.exit would end the test JVM. This manager turns it into an exception and lets
        // every other permission check pass.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second back press exits with status 0.
            main.dispatchKeyEvent(back);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in every case so later tests run without this manager.
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterTheLastWatchIsUnboundTheAddSlotIsNotStoredAsTheWatch() throws Exception {
        account();
        watch("W2", "13900000002", "小红", 31.2, 121.4);
        MainActivity first = open();
        ((Gallery) first.findViewById(R.id.gallery)).setSelection(2);
        // Stored position 2 is W2 in add, W1, W2, add.
        waitUntil(() -> children().getInt(server.user(PHONE).uuid, 0) == 2 && "W2".equals(children().getString("wid", "")));
        // the last watch of the list, W2, is unbound; the home screen opens again
        server.watch("W2").members.clear();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> ((Gallery) main.findViewById(R.id.gallery)).getAdapter().getCount() == 3);
        waitUntil(() -> "W1".equals(children().getString("wid", "")));
        // With only W1 left the positions are add, W1, add. Position 2 is now the trailing add
        // slot, so the stored value falls back to 1.
        assertEquals(1, children().getInt(server.user(PHONE).uuid, 0));
    }

    /**
     * Counts every dialog of that type shown so far, including ones already closed.
     */
    private static int shown(Class<?> cls) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads a marker's private icon.bitmap. Reflection failures become AssertionError so this can
     * be called inside waitUntil lambdas.
     */
    private static Bitmap icon(Object marker) {
        try {
            return (Bitmap) field(field(marker, "icon"), "bitmap");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField sees only fields declared in the object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
