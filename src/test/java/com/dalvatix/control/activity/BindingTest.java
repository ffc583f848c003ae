package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvatix.AppTestBase;
import com.dalvatix.model.vo.RequestVo;
import com.dalvatix.other.android.camera.CameraManager;
import com.dalvatix.utils.Util;
import com.dratavan.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import stub.server.BuddyServer;

public class BindingTest extends AppTestBase {
    /**
     * Same password for both: ME scans the watch, MANAGER already manages it.
     */
    private static final String ME = "13800000001", MANAGER = "13800000002", PWD = "1234";

    private ActivityController<CaptureActivity> capture;

    @After
    public void closeCamera() {
        // JUnit makes a new instance for each test, so capture is null in tests that never opened
        // the scanner.
        if (capture != null) {
            capture.pause();
        }
    }

    /** A user with no watch logs in and reaches OpenWatchActivity. */
    private OpenWatchActivity loginWithoutWatch() throws Exception {
        server.addUser(ME, PWD);
        return (OpenWatchActivity) login(ME, PWD);
    }

    /** A watch whose child has a profile; with a manager when managerRelation is not null. */
    private BuddyServer.Watch watch(String managerRelation) {
        BuddyServer.Watch w = server.addWatch("W100", "13900000001");
        w.name = "小明";
        w.birthday = "2016-05-01";
        w.sex = "1";
        w.height = "120";
        w.weight = "25";
        w.grade = "二年级";
        if (managerRelation != null) {
            server.addUser(MANAGER, PWD);
            // Bound with role "2", the role firstBinderBecomesTheWatchsAdmin shows a first binder
            // gets.
            server.bindUser(MANAGER, "W100", "2", managerRelation);
        }
        return w;
    }

    /** The scanner reached from AddWatchActivity, its surface made, so the camera runs. */
    private CaptureActivity openScanner() throws Exception {
        OpenWatchActivity open = loginWithoutWatch();
        open.open(null);
        AddWatchActivity add = (AddWatchActivity) next(open);
        add.open(null);
        // Kept in a field so closeCamera can pause it after the test.
        capture = Robolectric.buildActivity(CaptureActivity.class, nextIntent(add)).setup();
        SurfaceView preview = (SurfaceView) capture.get().findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Copied first, since a callback may add or remove callbacks while the list is being
        // walked.
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            // The fake holder makes no surface on its own; only this call tells the scanner one
            // exists.
            c.surfaceCreated(holder);
        }
        return capture.get();
    }

    /** The camera the scanner opened. */
    private ShadowCamera camera() {
        return shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera"));
    }

    /** A preview frame (NV21, the preview's size) showing text as a QR code, or nothing when text is null. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = ((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera")).getParameters().getPreviewSize();
        // NV21 is a full luma plane plus half as many chroma bytes: 640x480 gives 307200 + 153600
        // = 460800.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Luma 255 everywhere: a white picture.
        Arrays.fill(data, (byte) 255);
        // Chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centred; the preview must be at least 300 pixels each way, or the index goes
            // negative.
            int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        // Dark modules go into the luma plane only, as 0; a row is width bytes
                        // long.
                        data[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Scans the watch's code and returns the screen /watch/binfo leads to. */
    private Activity scan() throws Exception {
        CaptureActivity cap = openScanner();
        // The code holds "W100", the id of the watch these tests add.
        camera().invokePreviewCallback(frame("W100"));
        return next(cap);
    }

    @Test
    public void noWatchLeadsThroughAddWatchToTheScanner() throws Exception {
        OpenWatchActivity open = loginWithoutWatch();
        open.open(null);
        AddWatchActivity add = (AddWatchActivity) next(open);
        add.back(null);
        // back returns to OpenWatchActivity; open is then tried on the same screen.
        assertEquals(OpenWatchActivity.class.getName(), nextIntent(add).getComponent().getClassName());
        add.open(null);
        assertEquals(CaptureActivity.class.getName(), nextIntent(add).getComponent().getClassName());
        // open also finishes AddWatchActivity as it starts the scanner.
        assertTrue(add.isFinishing());
    }

    @Test
    public void scanningDecodesTheWatchIdAndAsksWhoManagesIt() throws Exception {
        watch("妈妈");
        CaptureActivity cap = openScanner();
        assertTrue(camera().isPreviewing());
        // Kept to compare by identity: a different object shows a new frame was requested.
        Object before = ReflectionHelpers.getField(camera(), "previewCallback");
        camera().invokePreviewCallback(frame(null));
        // Gives a wrongly started screen 300 ms to show up before the check.
        poll(() -> false, 300);
        assertNull(shadowOf(cap).getNextStartedActivity());
        assertNotSame("a frame without a code asks for the next frame", before,
                ReflectionHelpers.getField(camera(), "previewCallback"));
        camera().invokePreviewCallback(frame("W100"));
        Intent bind = nextIntent(cap);
        assertEquals(BindWatchActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("W100", bind.getStringExtra("watchid"));
        // The code holds only the watch id, so the manager's phone and relation come from the
        // server.
        assertEquals(MANAGER, bind.getStringExtra("mobile"));
        assertEquals("妈妈", bind.getStringExtra("manager"));
    }

    @Test
    public void managerApprovesAndTheUserEndsOnTheHomeScreen() throws Exception {
        watch("妈妈");
        BindWatchActivity bind = (BindWatchActivity) scan();
        // The title is built from the relation passed in.
        assertEquals("妈妈批准", text(bind, R.id.tv_bind_title));
        assertEquals(MANAGER, text(bind, R.id.tv_mobile));
        // The approval code goes by SMS to the manager's phone, asynchronously, so wait for it.
        waitUntil(() -> server.lastSms(MANAGER) != null);
        String code = server.lastSms(MANAGER);
        ((EditText) bind.findViewById(R.id.et_yz)).setText(code);
        bind.bind(null);
        ComfirmChildActivity confirm = (ComfirmChildActivity) next(bind);
        // The profile loads from the server; wait for the name before reading the other fields.
        waitUntil(() -> "小明".equals(text(confirm, R.id.tv_name)));
        // The watch's sex "1" shows as 男.
        assertEquals("男", text(confirm, R.id.tv_sex));
        assertEquals("二年级", text(confirm, R.id.tv_grade));
        confirm.commit(null);
        RegisterRelActivity rel = (RegisterRelActivity) next(confirm);
        rel.fa(null);
        assertEquals("the approval code goes on to /user/setrelation", code,
                ((RequestVo) ReflectionHelpers.getField(rel, "vo")).requestDataMap.get("authcode"));
        Activity complete = next(rel);
        assertEquals(RegisterCompleteActivity.class, complete.getClass());
        assertEquals(MainActivity.class.getName(), nextIntent(complete).getComponent().getClassName());
        // Index 1: the manager is member 0, so this user comes second.
        BuddyServer.Member me = server.watch("W100").members.get(1);
        assertEquals(ME, me.user.phone);
        // Role "1" for a user the manager approved; "2" only for the first binder.
        assertEquals("1", me.role);
        assertEquals("爸爸", me.relationship);
        assertEquals("W100", Util.getWid(app));
        // The role is saved asynchronously, so wait rather than read it at once.
        waitUntil(() -> "1".equals(Util.getRole(app)));
    }

    @Test
    public void firstBinderBecomesTheWatchsAdmin() throws Exception {
        watch(null);
        RelationshipActivity rel = (RelationshipActivity) scan();
        rel.ma(null);
        waitForToast("绑定成功");
        assertEquals(MainActivity.class.getName(), nextIntent(rel).getComponent().getClassName());
        // Index 0: with no manager this user is the first member.
        BuddyServer.Member me = server.watch("W100").members.get(0);
        assertEquals(ME, me.user.phone);
        assertEquals("2", me.role);
        // ma picks the relation "妈妈".
        assertEquals("妈妈", me.relationship);
        waitUntil(() -> "2".equals(Util.getRole(app)));
    }

    @Test
    public void aWrongApprovalCodeIsRefusedByTheServer() throws Exception {
        watch("妈妈");
        BindWatchActivity bind = bindScreen();
        waitUntil(() -> server.lastSms(MANAGER) != null);
        ((EditText) bind.findViewById(R.id.et_yz)).setText(server.lastSms(MANAGER).equals("0000") ? "1111" : "0000");
        bind.bind(null);
        // bind does not check the code with the server; the refusal comes only at commit.
        ComfirmChildActivity confirm = (ComfirmChildActivity) next(bind);
        confirm.commit(null);
        waitForToast("验证码错误");
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // Still only the manager, so no member was added.
        assertEquals(1, server.watch("W100").members.size());
    }

    @Test
    public void aCodeNotOfFourDigitsIsNotSent() throws Exception {
        watch("妈妈");
        BindWatchActivity bind = bindScreen();
        ((EditText) bind.findViewById(R.id.et_yz)).setText("123");
        bind.bind(null);
        assertEquals("验证码不能为空", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());
        assertFalse(bind.isFinishing());
    }

    /** BindWatchActivity for W100 after a login, as the scanner starts it. */
    private BindWatchActivity bindScreen() throws Exception {
        loginWithoutWatch();
        // Built directly instead of scanned, so these tests need no camera.
        Intent intent = new Intent(app, BindWatchActivity.class);
        intent.putExtra("watchid", "W100");
        intent.putExtra("mobile", MANAGER);
        intent.putExtra("manager", "妈妈");
        intent.putExtra("from", "cap");
        return start(BindWatchActivity.class, intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
