package com.dalvatix.control.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvatix.AppTestBase;
import com.dalvatix.control.view.UpdateDialog;
import com.dalvatix.other.widget.WheelView;
import com.dalvatix.utils.Util;
import com.dratavan.R;

import java.io.ByteArrayOutputStream;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.server.BuddyServer;

public class SettingsTest extends AppTestBase {

    /** An account bound to watch W1 with the given role; logs in and returns the home screen once it knows the role. */
    private Activity home(String role) throws Exception {
        server.addUser("13800000001", "1234");
        server.addWatch("W1", "13900000001");
        server.bindUser("13800000001", "W1", role, "爸爸");
        Activity main = login("13800000001", "1234");
        // login returns before the role is stored; screens that show or hide rows by role need it
        // in place first.
        waitUntil(() -> role.equals(Util.getRole(app)));
        return main;
    }

    /** An account with no watch, logged in (login opens the bind-a-watch screen). */
    private void session() throws Exception {
        server.addUser("13800000002", "1234");
        assertEquals(OpenWatchActivity.class, login("13800000002", "1234").getClass());
    }

    private int shown(ImageView iv) {
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An alarm set earlier, switched on. */
    private BuddyServer.Bell bell(String id, String name, String time, String type) {
        BuddyServer.Bell b = new BuddyServer.Bell();
        b.id = id;
        b.name = name;
        b.time = time;
        b.type = type;
        // Status "1" means on; the switch test expects button_on at first.
        b.status = "1";
        server.watch("W1").bells.add(b);
        return b;
    }

    private ListView rows(ClockActivity c, int n) {
        ListView lv = c.findViewById(R.id.lv_list);
        // Waits for the child views as well as the adapter data, because the tests call
        // getChildAt, which is empty until the list lays out its rows.
        waitUntil(() -> lv.getAdapter().getCount() == n && lv.getChildCount() == n);
        return lv;
    }

    private Intent clickRow(ClockActivity c, ListView lv, int i) {
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        return nextIntent(c);
    }

    /** The input dialog the last tap opened, its text typed and OK pressed. */
    private void typeInDialog(String text) {
        // Takes the most recent dialog, so it must be called right after the tap that opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ev_value)).setText(text);
        d.findViewById(R.id.tv_ok).performClick();
    }

    /** A finger put on the left of the bar, moved to level and lifted. */
    private void drag(SeekBar bar, int level) {
        float y = bar.getHeight() / 2f;
        // Maps the level onto the track between the paddings. For example, width 220, paddings 10
        // and max 10 give level 5 at x = 10 + 200 * 5 / 10 = 110. The float divisor keeps
        // fractional positions.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * level / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the level-0 end and then moves, so the bar sees a real drag
        // rather than a tap at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not on its
        // superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // Settings

    @Test
    public void adminReachesSettingsFromTheMenuAndSeesVolumeAndQuiet() throws Exception {
        // Role "2" is the admin, who sees the volume and quiet rows; role "1" is a member, who
        // does not.
        Activity main = home("2");
        // These are set before settings opens, because the screen reads them when it loads.
        server.watch("W1").volume = "4";
        server.watch("W1").quiet = "1";
        ((MainActivity) main).showLeftMenu(null);
        ((MainActivity) main).set(null);
        SetActivity set = (SetActivity) next(main);
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_ring).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.rl_quite).getVisibility());
        SeekBar sound = set.findViewById(R.id.sound);
        waitUntil(() -> sound.getProgress() == 4);
        ImageView quiet = set.findViewById(R.id.iv_right_quiet);
        waitUntil(() -> shown(quiet) == R.drawable.button_on);
    }

    @Test
    public void aMemberSeesNoVolumeOrQuietRows() throws Exception {
        home("1");
        SetActivity set = start(SetActivity.class);
        assertEquals(View.GONE, set.findViewById(R.id.ll_ring).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.rl_quite).getVisibility());
    }

    @Test
    public void draggingTheVolumeBarSetsTheWatchsVolume() throws Exception {
        home("2");
        SetActivity set = start(SetActivity.class);
        SeekBar sound = set.findViewById(R.id.sound);
        // Waits for the loaded volume first, so that a late load cannot overwrite the dragged
        // level.
        waitUntil(() -> sound.getProgress() == 3);
        drag(sound, 5);
        waitUntil(() -> "5".equals(server.watch("W1").volume));
    }

    @Test
    public void tappingQuietSwitchesTheWatchsQuietMode() throws Exception {
        home("2");
        SetActivity set = start(SetActivity.class);
        ImageView quiet = set.findViewById(R.id.iv_right_quiet);
        // Waits until quiet mode has loaded as off, so the tap below switches it on.
        waitUntil(() -> shown(quiet) == R.drawable.button_off);
        set.findViewById(R.id.rl_quite).performClick();
        waitForToast("设置成功");
        assertEquals("1", server.watch("W1").quiet);
        assertEquals(R.drawable.button_on, shown(quiet));
    }

    @Test
    public void checkForUpdateOffersANewerVersion() throws Exception {
        session();
        // Version "2.0" is newer than the installed "1.0" shown on the About screen; the next test
        // registers "1.0" to get the no-update path.
        server.registerUpdate("2.0", "2", "新版本2.0", "修复了定位", new byte[] {1, 2, 3});
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.rl_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("新版本2.0", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void checkForUpdateWithoutANewerVersionSaysSo() throws Exception {
        session();
        server.registerUpdate("1.0", "2", "新版本1.0", "同一版本", new byte[] {1, 2, 3});
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.rl_update).performClick();
        waitForToast("目前安装包为最新状态");
        // The row can be tapped again once the check has finished.
        assertTrue(set.findViewById(R.id.rl_update).isClickable());
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        home("2");
        SetActivity set = start(SetActivity.class);
        set.suggest(null);
        // Each nextIntent call takes the next started activity, so these checks must follow the
        // order of the taps.
        assertEquals(SuggestActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        set.about(null);
        assertEquals(AboutActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        set.right_info(null);
        assertEquals(WarningSetActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        set.right_location(null);
        assertEquals(FrequencyActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        set.goback(null);
        assertEquals(OpenWatchActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void helpAndOfflineMapsOpenFromSettingsAndWork() throws Exception {
        home("2");
        SetActivity set = start(SetActivity.class);
        set.questions(null);
        HelpActivity help = (HelpActivity) next(set);
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.help_contents)).getLastLoadedUrl());
        set.map(null);
        OfflineMapActivity maps = (OfflineMapActivity) next(set);
        ExpandableListView list = maps.findViewById(R.id.list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        waitUntil(() -> list.getChildCount() == 4);
        list.getChildAt(1).findViewById(R.id.city_down).performClick();
        waitUntil(() -> "已下载".equals(((TextView) list.getChildAt(1).findViewById(R.id.city_status)).getText().toString()));
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        home("2");
        SetActivity set = start(SetActivity.class);
        set.exit(null);
        assertEquals(LoginActivity.class.getName(), nextIntent(set).getComponent().getClassName());
        // Logging out leaves the session values as empty strings rather than removing them.
        assertEquals("", Util.getUuid(app));
        assertEquals("", Util.getWid(app));
        assertTrue(set.isFinishing());
    }

    @Test
    public void withoutAWatchTheWatchRowsSayBindFirst() throws Exception {
        session();
        SetActivity set = start(SetActivity.class);
        // Opening settings without a watch already shows this toast. Resetting makes the next
        // check prove that right_location shows it too.
        assertTrue(ShadowToast.showedToast("请首先绑定手表"));
        ShadowToast.reset();
        set.right_location(null);
        assertTrue(ShadowToast.showedToast("请首先绑定手表"));
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    // About, feedback

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("1.0", text(about, R.id.tv_version));
    }

    @Test
    public void feedbackIsSentWithItsTypeAndKept() throws Exception {
        session();
        SuggestActivity s = start(SuggestActivity.class);
        s.findViewById(R.id.radio3).performClick();
        ((EditText) s.findViewById(R.id.et_content)).setText("定位有时偏差两百米");
        s.findViewById(R.id.tv_send).performClick();
        waitForToast("操作成功");
        assertTrue(s.isFinishing());
        BuddyServer.Feedback f = server.feedback().get(0);
        assertEquals("13800000002", f.phone);
        assertEquals("3", f.type);
        assertEquals("定位有时偏差两百米", f.content);
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        session();
        SuggestActivity s = start(SuggestActivity.class);
        s.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", toast());
        assertFalse(s.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }

    // do-not-disturb, locating frequency

    @Test
    public void doNotDisturbHoursAreSavedAndShownOnReopen() throws Exception {
        session();
        WarningSetActivity w = start(WarningSetActivity.class);
        ImageView sw = w.findViewById(R.id.iv_disturb);
        waitUntil(() -> shown(sw) == R.drawable.button_off);
        w.findViewById(R.id.ll_disturb).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout wheels = d.findViewById(R.id.ll);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(21);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(6);
        d.findViewById(R.id.tv_ok).performClick();
        waitForToast("设置成功");
        BuddyServer.User me = server.user("13800000002");
        assertEquals("1", me.disturb);
        assertEquals("21", me.start);
        assertEquals("07", me.end);

        WarningSetActivity again = start(WarningSetActivity.class);
        waitUntil(() -> "21点到07点".equals(text(again, R.id.tv_disturb_time)));
        assertEquals(R.drawable.button_on, shown((ImageView) again.findViewById(R.id.iv_disturb)));
        // While do-not-disturb is on, tapping the row switches it off.
        again.findViewById(R.id.ll_disturb).performClick();
        waitUntil(() -> "0".equals(me.disturb));
        assertEquals(R.drawable.button_off, shown((ImageView) again.findViewById(R.id.iv_disturb)));
    }

    @Test
    public void locatingFrequencyShowsTheModeAndSavesAnother() throws Exception {
        home("2");
        server.watch("W1").pattern = "2";
        FrequencyActivity f = start(FrequencyActivity.class);
        waitUntil(() -> shown((ImageView) f.findViewById(R.id.iv_radio2)) == R.drawable.radiobutton_checked);
        f.findViewById(R.id.ll_radio3).performClick();
        waitForToast("设置成功");
        assertEquals("3", server.watch("W1").pattern);
        assertTrue(f.isFinishing());
    }

    // alarms

    @Test
    public void alarmsAreListedAndOneIsAdded() throws Exception {
        home("2");
        bell("901", "起床", "06:30", "2");
        ClockActivity c = start(ClockActivity.class);
        ListView lv = rows(c, 1);
        assertEquals("起床", ((TextView) lv.getChildAt(0).findViewById(R.id.et_prompt)).getText().toString());
        assertEquals("06:30", ((TextView) lv.getChildAt(0).findViewById(R.id.et_clock)).getText().toString());
        c.add_clock(null);
        ClockEditorActivity e = (ClockEditorActivity) next(c);
        e.editname(null);
        typeInDialog("上学");
        assertEquals("上学", text(e, R.id.tv_name));
        ((NumberPicker) e.findViewById(R.id.hourpicker)).setValue(7);
        ((NumberPicker) e.findViewById(R.id.minuteicker)).setValue(5);
        e.findViewById(R.id.tv_repeat3).performClick();
        e.save(null);
        waitForToast("保存成功");
        // The new alarm is appended after the existing one.
        assertEquals(2, server.watch("W1").bells.size());
        BuddyServer.Bell b = server.watch("W1").bells.get(1);
        assertEquals("上学", b.name);
        assertEquals("07:05", b.time);
        assertEquals("3", b.type);
    }

    @Test
    public void anEmptyOrTooLongAlarmNameIsRefused() throws Exception {
        home("2");
        ClockEditorActivity e = start(ClockEditorActivity.class);
        e.editname(null);
        typeInDialog("");
        assertEquals("输入内容不能为空", toast());
        typeInDialog("早上起床了");
        // The name typed here has five characters, one over the limit of four.
        assertEquals("长度不能多于4个字符", toast());
        // Cancelling leaves the default name "闹钟", which is then saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("闹钟", text(e, R.id.tv_name));
        e.save(null);
        waitForToast("保存成功");
        assertEquals("闹钟", server.watch("W1").bells.get(0).name);
    }

    @Test
    public void anAlarmIsSwitchedOffAndOnFromTheList() throws Exception {
        home("2");
        BuddyServer.Bell b = bell("901", "起床", "06:30", "1");
        ClockActivity c = start(ClockActivity.class);
        ImageView on = rows(c, 1).getChildAt(0).findViewById(R.id.iv_on);
        assertEquals(R.drawable.button_on, shown(on));
        on.performClick();
        waitUntil(() -> "0".equals(b.status));
        waitForToast("保存成功");
        assertEquals(R.drawable.button_off, shown(on));
        on.performClick();
        waitUntil(() -> "1".equals(b.status));
    }

    @Test
    public void anAlarmIsEditedInEditMode() throws Exception {
        home("2");
        bell("901", "起床", "06:30", "1");
        BuddyServer.Bell b = bell("902", "午睡", "13:00", "2");
        ClockActivity c = start(ClockActivity.class);
        ListView lv = rows(c, 2);
        // This button switches the list into edit mode and changes its label to "完成". In edit
        // mode, tapping a row opens the editor for that alarm.
        c.findViewById(R.id.tv_right_button).performClick();
        assertEquals("完成", text(c, R.id.tv_right_button));
        Intent edit = clickRow(c, lv, 1);
        assertEquals("902", edit.getStringExtra("id"));
        ClockEditorActivity e = start(ClockEditorActivity.class, edit);
        assertEquals("午睡", text(e, R.id.tv_name));
        assertEquals(13, ((NumberPicker) e.findViewById(R.id.hourpicker)).getValue());
        ((NumberPicker) e.findViewById(R.id.minuteicker)).setValue(30);
        e.save(null);
        waitForToast("保存成功");
        assertEquals("13:30", b.time);
    }

    @Test
    public void afterADeleteTheEditorOpensTheAlarmTapped() throws Exception {
        home("2");
        bell("901", "起床", "06:30", "1");
        bell("902", "午睡", "13:00", "2");
        ClockActivity c = start(ClockActivity.class);
        ListView lv = rows(c, 2);
        c.findViewById(R.id.tv_right_button).performClick();
        lv.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        waitForToast("刪除成功");
        // After the delete, alarm 902 has moved to the front of the watch's list.
        assertEquals("902", server.watch("W1").bells.get(0).id);
        // Wait until the list shows the single remaining row, so row 0 is the alarm that was 902
        // before the delete.
        rows(c, 1);
        Intent edit = clickRow(c, lv, 0);
        assertEquals("902", edit.getStringExtra("id"));
        assertEquals("午睡", edit.getStringExtra("name"));
    }

    // Bluetooth follow

    private ActivityController<BluthActivity> bluth;

    /** Closes the Bluetooth screen, whose wall-clock timers would outlive the test. */
    @After
    public void closeBluth() {
        // Skipped in tests that never opened the Bluetooth screen.
        if (bluth != null) {
            bluth.pause().stop().destroy();
        }
    }

    private BluthActivity bluth() throws Exception {
        home("2");
        // A small real PNG served as the child's face; the found test waits for child_pic to
        // change away from the default drawable.
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.watch("W1").face = server.upload(png.toByteArray());
        server.watch("W1").blue = "KID-W1";
        // With the adapter enabled, the first scan starts discovery without asking to turn
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The sound reports a length of 300 ms with no preparation delay, so an alarm that starts
        // playing also stops on its own; the back-in-range test waits for that stop.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        bluth = Robolectric.buildActivity(BluthActivity.class).setup();
        BluthActivity b = bluth.get();
        // The scan animation starts as soon as the screen is set up, before the watch info
        // arrives.
        assertNotNull(((ImageView) b.findViewById(R.id.scan_iv)).getAnimation());
        // the info came: the 5-second scan has started
        waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        return b;
    }

    /** java.util.Timer keeps the wall clock, which Robolectric does not drive: run the task that falls due. */
    private void timeUp(BluthActivity b, String task) throws Exception {
        ((TimerTask) field(b, task)).run();
    }

    private void found(BluthActivity b) throws Exception {
        // Only the format of this address matters, since getRemoteDevice throws on a malformed
        // one.
        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // This name must equal the watch's "blue" value set in bluth(), or the device is not taken
        // for the watch.
        shadowOf(watch).setName("KID-W1");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, watch));
        // Delivers the ACTION_FOUND broadcast before matchTask runs; otherwise the match would see
        // no device.
        shadowOf(getMainLooper()).idle();
        timeUp(b, "matchTask");
    }

    @Test
    public void theWatchFoundNearbyShowsTheChildsFace() throws Exception {
        BluthActivity b = bluth();
        found(b);
        ImageView pic = b.findViewById(R.id.child_pic);
        waitUntil(() -> shown(pic) != R.drawable.face);
        timeUp(b, "presenceTask");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertFalse(((MediaPlayer) field(b, "mp")).isPlaying());
    }

    @Test
    public void theWatchNotFoundFor30SecondsPlaysTheAlarm() throws Exception {
        BluthActivity b = bluth();
        timeUp(b, "matchTask");
        timeUp(b, "presenceTask");
        waitUntil(() -> b.findViewById(R.id.child_pic).getVisibility() == View.GONE);
        assertTrue(((MediaPlayer) field(b, "mp")).isPlaying());
    }

    @Test
    public void aWatchBackInRangeShowsTheFaceAgainAndLostAgainRingsAgain() throws Exception {
        BluthActivity b = bluth();
        MediaPlayer mp = (MediaPlayer) field(b, "mp");
        timeUp(b, "presenceTask");
        waitUntil(() -> mp.isPlaying());
        // The ring has to end before the watch is found again, so that the later isPlaying check
        // sees a new ring rather than the first one still going.
        waitUntil(() -> !mp.isPlaying());
        found(b);
        timeUp(b, "presenceTask");
        waitUntil(() -> b.findViewById(R.id.child_pic).getVisibility() == View.VISIBLE);
        // No new ACTION_FOUND arrived since the last match, so this round counts the watch as gone
        // again.
        timeUp(b, "matchTask");
        timeUp(b, "presenceTask");
        waitUntil(() -> mp.isPlaying());
    }

    @Test
    public void bluetoothOffIsAskedToBeTurnedOnOnlyOnce() throws Exception {
        BluthActivity b = bluth();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        timeUp(b, "scanTask");
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // what the later scans started.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(b).getNextStartedActivity().getAction());
        // the user declines; the next scans do not ask again
        timeUp(b, "scanTask");
        timeUp(b, "scanTask");
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    // server address

    @Test
    public void aTypedServerAddressIsSavedAndTheAppStartsAgainstIt() throws Exception {
        BuddyServer other = new BuddyServer();
        try {
            String url = other.start();
            other.addUser("13700000003", "5678");
            Setting s = start(Setting.class);
            EditText et = s.findViewById(R.id.et);
            assertEquals(server.url(), et.getText().toString());
            // The spaces are trimmed off before the address is saved.
            et.setText(" " + url + " ");
            s.findViewById(R.id.in).performClick();
            assertEquals(url, Util.getHost(app));
            // Setting goes through LoadingActivity to FirstActivity.
            Activity first = next(next(s)); // through LoadingActivity
            assertEquals(FirstActivity.class, first.getClass());
            // Takes the first-launch guide intent off the queue before logging in.
            nextIntent(first); // the first launch's guide
            // only the typed server knows this account
            assertEquals(OpenWatchActivity.class, login("13700000003", "5678").getClass());
        } finally {
            // Stops the second server even when an assertion fails.
            other.stop();
        }
    }
}
