package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.dalvatix.AppTestBase;
import com.dalvatix.control.view.CalendarView;
import com.dratavan.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.BuddyServer;

/** Location history, track replay, safe zones and the message centre, against BuddyServer. */
public class PlacesAndMessagesTest extends AppTestBase {
    /**
     * W is the one watch every test binds to the account.
     */
    private static final String PHONE = "13800000001", PWD = "1234", W = "W1";

    /**
     * Each test starts with PHONE bound to W with role "2", with no reports, zones or messages
     * yet.
     */
    @Before
    public void boundAccount() {
        server.addUser(PHONE, PWD);
        server.addWatch(W, "13900000001");
        server.bindUser(PHONE, W, "2", "爸爸");
    }

    // helpers

    /** Logs in, opens the home screen's side menu and taps the row labelled label. */
    private Activity fromMenu(String label) throws Exception {
        // If several views carry the label, the last clickable one is tapped. A label with no
        // clickable view fails with a NullPointerException.
        MainActivity main = (MainActivity) login(PHONE, PWD);
        main.showLeftMenu(null);
        ArrayList<View> found = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View row = null;
        for (View v : found) if (v.hasOnClickListeners()) row = v;
        row.performClick();
        return next(main);
    }

    /** Logs in (storing the session) and starts cls directly. */
    private <T extends Activity> T after(Class<T> cls, Intent intent) throws Exception {
        login(PHONE, PWD);
        // A null intent starts cls with no extras.
        return start(cls, intent == null ? new Intent(app, cls) : intent);
    }

    /** A day as "yyyy-MM-dd": months and days added to today. */
    private static String day(int months, int dayOfMonth) {
        // dayOfMonth 0 keeps today's day. Calendar.add clamps an overflowing day, so going back a
        // month from the 31st into a 30-day month gives the 30th. Setting a fixed day afterwards
        // avoids that.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        if (dayOfMonth > 0) c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The watch's day: home (two reports), school, park. */
    private void watchDay(String d) {
        // Six reports make three places: 07:00-07:30 near home, 08:00-11:30 near school and
        // 16:00-17:00 near the park. The first and last reports are kind "2", the rest "1".
        server.watchReports(W, d + " 07:00:00", 39.900, 116.400, "2", "家附近");
        server.watchReports(W, d + " 07:30:00", 39.901, 116.400, "1", "家附近");
        server.watchReports(W, d + " 08:00:00", 39.910, 116.410, "1", "学校附近");
        server.watchReports(W, d + " 11:30:00", 39.910, 116.410, "1", "学校附近");
        server.watchReports(W, d + " 16:00:00", 39.920, 116.390, "1", "公园附近");
        server.watchReports(W, d + " 17:00:00", 39.920, 116.390, "2", "公园附近");
        // Steps are keyed by the day without dashes, as yyyyMMdd.
        server.watchSteps(W, d.replace("-", ""), 5321, 3.2, 190);
    }

    /**
     * Zones go straight into the server's list, and list order is the order the app shows them.
     */
    private void zone(String id, String name, String memo, String radius, String lat, String lng) {
        BuddyServer.Zone z = new BuddyServer.Zone();
        z.id = id; z.name = name; z.memo = memo; z.radius = radius; z.latitude = lat; z.longitude = lng;
        server.watch(W).zones.add(z);
    }

    /**
     * 学校 and 家 get their own icons, 公园 the generic one.
     */
    private void threeZones() {
        zone("z1", "学校", "第一小学", "300", "39.91", "116.41");
        zone("z2", "家", "幸福小区", "400", "39.9", "116.4");
        zone("z3", "公园", "人民公园", "600", "39.92", "116.39");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows n rows on screen. */
    private ListView rows(Activity a, int listId, int n) {
        ListView lv = (ListView) a.findViewById(listId);
        // An empty list has no children to wait for. Otherwise the rows must also be laid out, or
        // getChildAt returns null.
        waitUntil(() -> lv.getAdapter().getCount() == n && (n == 0 || lv.getChildCount() > 0));
        return lv;
    }

    private static int icon(View row) {
        // Robolectric records the resource a drawable came from, so icons compare as R.drawable
        // ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_location)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal, so each call is one separate event. A long press
        // comes from an idle() between down and up.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static LatLng target(MapView map) {
        return map.getMap().getCameraPosition().target;
    }

    private void waitTarget(MapView map, double lat, double lng) {
        waitUntil(() -> Math.abs(target(map).latitude - lat) < 1e-4 && Math.abs(target(map).longitude - lng) < 1e-4);
    }

    /**
     * A 24×24 solid-colour PNG built in memory, so the face upload has real image bytes without a
     * file.
     */
    private static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) for (int y = 0; y < 24; y++) img.setRGB(x, y, 0xFF8800);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // 1. location history

    @Test
    public void historyShowsTodaysPlacesStepsAndCalories() throws Exception {
        watchDay(day(0, 0));
        HistoryLocationActivity h = (HistoryLocationActivity) fromMenu("历史轨迹");
        ListView lv = rows(h, R.id.lv_history_location, 3);
        assertEquals("今天", text(h, R.id.comment_title_tv));
        assertEquals("家附近", text(lv.getChildAt(0), R.id.tv_locationname));
        // Consecutive reports at one place merge into a single row running from the first time to
        // the last.
        assertEquals("07:00-07:30", text(lv.getChildAt(0), R.id.tv_time));
        assertEquals("08:00-11:30", text(lv.getChildAt(1), R.id.tv_time));
        assertEquals("公园附近", text(lv.getChildAt(2), R.id.tv_locationname));
        assertEquals("5321", text(h, R.id.tv_num));
        assertEquals("步", text(h, R.id.tv_num_unit));
        h.findViewById(R.id.ll_amount).performClick();
        assertEquals("190", text(h, R.id.tv_num));
        assertEquals("千卡路里", text(h, R.id.tv_num_unit));
        assertEquals("相当于2个苹果", text(h, R.id.tv_desc));
        assertEquals(View.VISIBLE, h.findViewById(R.id.tv_desc).getVisibility());
    }

    /** Opens the picker, goes back a month and taps a day of it. */
    private void pickDayLastMonth(HistoryLocationActivity h, int d) {
        // The click opens the picker on the current month, and before() steps back one.
        h.findViewById(R.id.comment_title_ll).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        h.before(null);
        assertEquals((c.get(Calendar.MONTH) + 1) + "月", text(h, R.id.tv_showmonth));
        CalendarView cv = (CalendarView) h.findViewById(R.id.cv_date);
        waitUntil(() -> cv.getWidth() > 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday-first grid: cell = weekday of the 1st (Sunday 0) + d - 1. If the 1st is a
        // Wednesday (3), day 15 is cell 17, at column 3, row 2.
        int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + d - 1;
        // Touches the cell centre. The added row in y skips the top seventh of the view above the
        // day rows, so the grid is taken as 7 by 7.
        touch(cv, MotionEvent.ACTION_UP, (cell % 7 + 0.5f) * cv.getWidth() / 7, (cell / 7 + 1.5f) * cv.getHeight() / 7);
    }

    @Test
    public void monthNavigationAndAPickedDayLoadThatDay() throws Exception {
        watchDay(day(-1, 15));
        HistoryLocationActivity h = after(HistoryLocationActivity.class, null);
        // The reports are last month's, so today opens empty.
        rows(h, R.id.lv_history_location, 0);
        pickDayLastMonth(h, 15);
        ListView lv = rows(h, R.id.lv_history_location, 3);
        // The title keeps the month's leading zero, e.g. "02月15日", while the picker's month label
        // drops it, e.g. "2月".
        assertEquals(day(-1, 15).substring(5, 7) + "月15日", text(h, R.id.comment_title_tv));
        assertEquals(View.GONE, h.findViewById(R.id.ll_date).getVisibility());
        assertEquals("学校附近", text(lv.getChildAt(1), R.id.tv_locationname));
        assertEquals("5321", text(h, R.id.tv_num));
        // reopened, the picker still names the month its grid shows
        h.findViewById(R.id.comment_title_ll).performClick();
        assertEquals(Integer.parseInt(day(-1, 15).substring(5, 7)) + "月", text(h, R.id.tv_showmonth));
        // track: the picked day goes to the replay
        h.findViewById(R.id.iv_rightbutton).performClick();
        Intent track = nextIntent(h);
        assertEquals(HistoryPathActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(day(-1, 15).replace("-", ""), track.getStringExtra("selectDate"));
    }

    @Test
    public void aDayWithoutReportsShowsNoPlacesAndZeros() throws Exception {
        watchDay(day(0, 0));
        HistoryLocationActivity h = after(HistoryLocationActivity.class, null);
        rows(h, R.id.lv_history_location, 3);
        // The 14th of last month has no reports, so every figure shows 0.
        pickDayLastMonth(h, 14);
        rows(h, R.id.lv_history_location, 0);
        waitUntil(() -> "0".equals(text(h, R.id.tv_num)));
        assertEquals("0", text(h, R.id.tv_walk_count));
        assertEquals("0", text(h, R.id.tv_amount_count));
    }

    // 2. track replay

    @Test
    @SuppressWarnings("unchecked")
    public void trackReplayDrawsTheDayAndATappedPointShowsTimeAndKind() throws Exception {
        watchDay(day(0, 0));
        server.watch(W).face = server.upload(png());
        HistoryLocationActivity h = (HistoryLocationActivity) fromMenu("历史轨迹");
        rows(h, R.id.lv_history_location, 3);
        h.findViewById(R.id.iv_rightbutton).performClick();
        HistoryPathActivity p = (HistoryPathActivity) next(h);
        MapView map = (MapView) p.findViewById(R.id.map);
        AMap amap = map.getMap();
        // There is one marker and one line point per report, six in all. The last point is the
        // park at 39.92.
        waitUntil(() -> amap.getMapScreenMarkers().size() == 6);
        List<PolylineOptions> lines = (List<PolylineOptions>) field(amap, "polylines");
        assertEquals(1, lines.size());
        assertEquals(6, lines.get(0).getPoints().size());
        assertEquals(39.92, lines.get(0).getPoints().get(5).latitude, 1e-5);
        waitTarget(map, 39.9, 116.4); // centred on the first point
        waitUntil(() -> map.getWidth() > 0);
        // The centre tap hits the first point's marker.
        touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
        assertEquals(day(0, 0) + " 07:00:00", text(p, R.id.tv_time));
        // The first report is kind "2", shown as network positioning.
        assertEquals("采用网络定位", text(p, R.id.path_tv1));
        waitUntil(() -> "纬度39.90000 经度116.40000附近".equals(text(p, R.id.path_tv)));
        // the tapped point wears the child's face
        Marker first = amap.getMapScreenMarkers().get(0);
        waitUntil(() -> {
            try {
                return field(field(first, "icon"), "bitmap") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    // 3. safe zones

    @Test
    public void safeZonesListWithIcons() throws Exception {
        threeZones();
        SafeSquareActivity s = (SafeSquareActivity) fromMenu("安全区域");
        ListView lv = rows(s, R.id.lv_safesquare, 3);
        assertEquals("安全区域", text(s, R.id.comment_title_tv));
        View school = lv.getChildAt(0), home = lv.getChildAt(1), park = lv.getChildAt(2);
        assertEquals("学校", text(school, R.id.tv_safename));
        assertEquals("第一小学", text(school, R.id.tv_desc));
        assertEquals("600米", text(park, R.id.tv_radius));
        assertEquals(R.drawable.safesquare_school, icon(school));
        assertEquals(R.drawable.safesquare_home, icon(home));
        assertEquals(R.drawable.safesquare_other, icon(park));
    }

    @Test
    public void addAZoneAtTheChildsPlaceNamedByAQuickPick() throws Exception {
        server.watchReports(W, null, 39.95, 116.35, "1", "阳光小区");
        SafeSquareActivity s = after(SafeSquareActivity.class, null);
        rows(s, R.id.lv_safesquare, 0);
        s.findViewById(R.id.ll_title_right_button).performClick();
        assertEquals("手表定位中...", toast());
        Intent open = nextIntent(s);
        // An empty id means a new zone, which starts at 300 m.
        assertEquals("", open.getStringExtra("id"));
        assertEquals("300", open.getStringExtra("radius"));
        SafeSquareMapActivity m = start(SafeSquareMapActivity.class, open);
        waitTarget((MapView) m.findViewById(R.id.map), 39.95, 116.35);
        assertEquals("300", text(m, R.id.tv_radius));
        m.findViewById(R.id.ll_name).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.findViewById(R.id.ll_quick1).performClick();
        d.findViewById(R.id.tv_ok).performClick();
        assertEquals("家", text(m, R.id.tv_name));
        m.findViewById(R.id.ll_save).performClick();
        waitUntil(m::isFinishing);
        BuddyServer.Zone z = server.watch(W).zones.get(0);
        assertEquals("家", z.name);
        assertEquals("39.95", z.latitude);
        assertEquals("300", z.radius);
        // With no place picked, the memo is the centre's coordinates to five decimals.
        assertEquals("纬度39.95000 经度116.35000", z.memo);
        // The list reloads even when the editor returns RESULT_CANCELED.
        shadowOf(s).receiveResult(open, Activity.RESULT_CANCELED, null);
        ListView lv = rows(s, R.id.lv_safesquare, 1);
        assertEquals("家", text(lv.getChildAt(0), R.id.tv_safename));
        assertEquals(R.drawable.safesquare_home, icon(lv.getChildAt(0)));
    }

    @Test
    public void addingBeforeTheWatchEverReportedShowsTheServersText() throws Exception {
        SafeSquareActivity s = after(SafeSquareActivity.class, null);
        rows(s, R.id.lv_safesquare, 0);
        s.findViewById(R.id.ll_title_right_button).performClick();
        waitForToast("手表尚未上报位置，请稍后再试");
        // Gives any late start time to happen before checking that none did.
        idle(200);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void longPressAsksAndDeletesWithoutOpeningTheEditor() throws Exception {
        threeZones();
        SafeSquareActivity s = after(SafeSquareActivity.class, null);
        ListView lv = rows(s, R.id.lv_safesquare, 3);
        View row = lv.getChildAt(0);
        // The centre of the first row, in the list's coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(lv, MotionEvent.ACTION_DOWN, x, y);
        // Holding 1.5 s of looper time passes the long-press timeout before the finger lifts.
        idle(1500);
        touch(lv, MotionEvent.ACTION_UP, x, y);
        idle(100);
        assertNull("the editor opened", shadowOf(s).getNextStartedActivity());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("提醒", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        d.findViewById(R.id.tv_ok).performClick();
        lv = rows(s, R.id.lv_safesquare, 2);
        assertEquals(2, server.watch(W).zones.size());
        assertEquals("家", text(lv.getChildAt(0), R.id.tv_safename));
        assertEquals("公园", text(lv.getChildAt(1), R.id.tv_safename));
        assertEquals(R.drawable.safesquare_other, icon(lv.getChildAt(1)));
    }

    @Test
    public void aReloadWhileTheDeleteDialogIsOpenDeletesTheZonePressed() throws Exception {
        threeZones();
        SafeSquareActivity s = after(SafeSquareActivity.class, null);
        ListView lv = rows(s, R.id.lv_safesquare, 3);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = shadowOf(s).getNextStartedActivity();
        server.watch(W).zones.remove(0); // another parent deletes 学校 meanwhile
        shadowOf(s).receiveResult(open, Activity.RESULT_CANCELED, null); // back: the list reloads
        // This long press uses the list still on screen, where position 1 is 家. After the reload,
        // position 1 is 公园, so confirming must delete the zone pressed, not the one now at that
        // position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1); // 家
        rows(s, R.id.lv_safesquare, 2);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        rows(s, R.id.lv_safesquare, 1);
        assertEquals("公园", server.watch(W).zones.get(0).name);
    }

    // 4. edit a zone

    @Test
    public void editAZoneMoveItResizeItFindAPlaceAndSave() throws Exception {
        threeZones();
        SafeSquareActivity s = after(SafeSquareActivity.class, null);
        ListView lv = rows(s, R.id.lv_safesquare, 3);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent open = nextIntent(s);
        assertEquals("z2", open.getStringExtra("id"));
        SafeSquareMapActivity m = start(SafeSquareMapActivity.class, open);
        MapView map = (MapView) m.findViewById(R.id.map);
        waitTarget(map, 39.9, 116.4); // centred on the zone
        assertEquals("家", text(m, R.id.tv_name));
        assertEquals("400", text(m, R.id.tv_radius));
        waitUntil(() -> map.getWidth() > 0);
        // A touch 100 px right of centre recentres the map there, so longitude rises and latitude
        // stays.
        touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2 + 100, map.getHeight() / 2);
        waitUntil(() -> target(map).longitude > 116.401);
        assertEquals(39.9, target(map).latitude, 1e-6);
        waitUntil(() -> text(m, R.id.tv_location).startsWith("纬度39.90000 经度116.40"));
        ((SeekBar) m.findViewById(R.id.sb_radius)).setProgress(200);
        assertEquals("500", text(m, R.id.tv_radius));
        m.findViewById(R.id.ll_title_right_button).performClick();
        Intent ask = nextIntent(m);
        SafeSquareSearchActivity search = start(SafeSquareSearchActivity.class, ask);
        ((EditText) search.findViewById(R.id.et_inputlocation)).setText("上海");
        ListView found = rows(search, R.id.lv_locations, 1);
        assertEquals("上海市", text(found.getChildAt(0), R.id.tv_location));
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(search.isFinishing());
        // The finished search's result intent is passed back explicitly.
        shadowOf(m).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitTarget(map, 31.238068, 121.501654);
        // The coordinates are shown to five decimals.
        assertEquals("纬度31.23807 经度121.50165", text(m, R.id.tv_location));
        m.findViewById(R.id.ll_name).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ev_value)).setText("外婆家");
        d.findViewById(R.id.tv_ok).performClick();
        m.findViewById(R.id.ll_save).performClick();
        waitUntil(m::isFinishing);
        // The edited zone keeps its id and its place in the list.
        BuddyServer.Zone z = server.watch(W).zones.get(1);
        assertEquals("z2", z.id);
        assertEquals("外婆家", z.name);
        assertEquals("500", z.radius);
        // Stored with all six decimals, though shown with five.
        assertEquals("31.238068", z.latitude);
        shadowOf(s).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitUntil(() -> "外婆家".equals(text(lv.getChildAt(1), R.id.tv_safename)));
        assertEquals("500米", text(lv.getChildAt(1), R.id.tv_radius));
        assertEquals(R.drawable.safesquare_other, icon(lv.getChildAt(1)));
    }

    // 5. message centre

    /** 13 messages, one minute apart; every third has a place. */
    private void messages() {
        // Messages 3, 6, 9 and 12 have a place and type "3"; the rest are type "10". The latitude
        // is "39.9" followed by i, e.g. 12 gives "39.912".
        for (int i = 1; i <= 13; i++) {
            boolean place = i % 3 == 0;
            server.watchMessage(W, String.format("2026-03-01 08:%02d:00", i), place ? "3" : "10", "消息" + i,
                    place ? "39.9" + i : "", place ? "116.4" : "", place ? "地点" + i : "");
        }
    }

    /** Drags the list up by 150 px. */
    private void drag(ListView lv) {
        // Starts 20 px above the bottom, moves up in five 30 px steps and releases 150 px higher.
        float x = lv.getWidth() / 2f, y = lv.getHeight() - 20;
        touch(lv, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(lv, MotionEvent.ACTION_MOVE, x, y - 30 * i);
        touch(lv, MotionEvent.ACTION_UP, x, y - 150);
    }

    @Test
    public void messagesNewestFirstAndTheNextPageAtTheEnd() throws Exception {
        messages();
        MessageCenterActivity mc = (MessageCenterActivity) fromMenu("消息中心");
        // The 13 messages span two pages. The first page shows PAGE_SIZE of them, newest first.
        ListView lv = rows(mc, R.id.xlv_messages, BuddyServer.PAGE_SIZE);
        assertEquals("消息13", text(lv.getChildAt(0), R.id.tv_title));
        assertEquals("08:13:00", text(lv.getChildAt(0), R.id.tv_subtime));
        // Scrolling near the end first makes the drag a pull past the last row.
        lv.setSelection(9);
        idle(100);
        drag(lv);
        waitUntil(() -> lv.getAdapter().getCount() == 13);
        // The oldest message comes last.
        assertEquals("消息1", ((com.dalvatix.model.bean.MessageCenterBean) lv.getAdapter().getItem(12)).getContent());
        lv.setSelection(12);
        idle(100);
        drag(lv);
        // Once all 13 have arrived, another pull must load nothing.
        assertFalse(poll(() -> lv.getAdapter().getCount() != 13, 500));
    }

    @Test
    public void aMessageWithAPlaceOpensItsMap() throws Exception {
        messages();
        MessageCenterActivity mc = after(MessageCenterActivity.class, null);
        ListView lv = rows(mc, R.id.xlv_messages, BuddyServer.PAGE_SIZE);
        lv.performItemClick(lv.getChildAt(0), 0, 0); // 消息13: no place
        idle(100);
        assertNull(shadowOf(mc).getNextStartedActivity());
        lv.performItemClick(lv.getChildAt(1), 1, 1); // 消息12: a place
        MessageMapActivity mm = (MessageMapActivity) next(mc);
        assertEquals("地点12", text(mm, R.id.tv_location));
        assertEquals("消息12", text(mm, R.id.tv_desc));
        assertEquals("到达提醒", text(mm, R.id.tv_type));
        assertEquals("39.912", mm.getIntent().getStringExtra("latitude"));
    }
}
