package com.dalvatix.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvatix.AppTestBase;
import com.dalvatix.control.db.WatchDAO;
import com.dalvatix.other.others.FileUtils;
import com.dalvatix.other.widget.WheelView;
import com.dratavan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.BuddyServer;

/**
 * Native graphics give real pixel buffers, so the JPEG that pickAndCrop writes holds an actual
 * 40x40 image for the app to load and upload.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildAndFamilyTest extends AppTestBase {

    /**
     * Eleven-digit mobile numbers, so they pass the login's format check that refuses "12345".
     */
    private static final String DAD = "13800000001", MUM = "13800000002", WATCH = "W1";

    /** A watch with a named child, the father its admin and the mother a member. */
    private BuddyServer.Watch family() {
        // Each signIn call below must type the same password that is given here.
        server.addUser(DAD, "1234");
        server.addUser(MUM, "5678");
        BuddyServer.Watch w = server.addWatch(WATCH, "13900000001");
        w.name = "小明";
        w.height = "120";
        // Binding order sets member order: the father is w.members index 0 and the mother index 1,
        // and the tests read members by index. Role "2" marks the admin and "1" a member, as the
        // hand-over test shows when the two swap.
        server.bindUser(DAD, WATCH, "2", "爸爸");
        server.bindUser(MUM, WATCH, "1", "妈妈");
        return w;
    }

    /** A fresh install: WatchDAO keeps its database helper in statics, which would outlive a test. */
    @Before
    public void freshDatabase() throws Exception {
        // Both names must match WatchDAO's declared static fields. After a rename getDeclaredField
        // throws NoSuchFieldException, and every test fails before it starts.
        for (String name : new String[] {"instance", "dbHelper"}) {
            java.lang.reflect.Field f = WatchDAO.class.getDeclaredField(name);
            f.setAccessible(true);
            // A null target is how reflection sets a static field.
            f.set(null, null);
        }
    }

    /** The machine is shared: waits up to a minute. */
    private void await(BooleanSupplier cond) {
        // poll returns false on timeout, so a condition that is never met fails with "timed out"
        // instead of hanging.
        assertTrue("timed out", poll(cond, 60000));
    }

    private Intent started(Activity from) {
        // A one-slot array lets the lambda hand the intent out. getNextStartedActivity removes the
        // intent it returns, so it must be kept the moment it is seen; a second call would give
        // the following intent or null.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = started(from);
        // The class comes from the intent's component, so T is unchecked. A caller that expects
        // the wrong activity gets a ClassCastException at the assignment.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Logs in through LoginActivity and waits until the session and role are stored; returns the screen it opens. */
    private Intent signIn(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.login_commit(null);
        Intent next = started(login);
        // The started intent alone does not show that the login reply was stored, and the
        // admin-only rows and menus in later steps depend on the role.
        await(() -> !com.dalvatix.utils.Util.getRole(app).isEmpty());
        return next;
    }

    /** The home screen after logging in. */
    private MainActivity home(String phone, String pwd) {
        // Starting with LoginActivity's own intent keeps whatever extras it put on it.
        return start(MainActivity.class, signIn(phone, pwd));
    }

    /** MyChildrenActivity started after logging in; waits for the relationship unless null. */
    private MyChildrenActivity myChild(String phone, String pwd, String relationship) {
        signIn(phone, pwd);
        // The intent signIn returns is dropped. This screen is started directly once the session
        // is stored.
        MyChildrenActivity my = start(MyChildrenActivity.class);
        // Pass null to act before the screen has loaded its data, as the power-off and unbind
        // tests do.
        if (relationship != null) await(() -> relationship.equals(text(my, R.id.relaship_tv)));
        return my;
    }

    private RelationshipActivity relationship() {
        return start(RelationshipActivity.class, new Intent(app, RelationshipActivity.class)
                .putExtra("from", "").putExtra("authcode", "").putExtra("watchid", WATCH));
    }

    private ChildBaseInfoActivity profile() {
        return start(ChildBaseInfoActivity.class, new Intent(app, ChildBaseInfoActivity.class).putExtra("watchid", WATCH));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String value(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Turns the wheels of the latest wheel dialog to these items and confirms. */
    private static void wheels(int... items) {
        // Call this right after the action that opened a wheel dialog. Wheel i is the i-th child
        // of R.id.ll, so give the items in the dialog's wheel order.
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < items.length; i++) {
            ((WheelView) ((LinearLayout) d.findViewById(R.id.ll)).getChildAt(i)).setCurrentItem(items[i]);
        }
        click(d, R.id.tv_ok);
    }

    private void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /** Plays the gallery and the crop app: a picture is picked, the crop writes a JPEG where it was told. */
    private void pickAndCrop(Activity a) throws Exception {
        // This is the popup opened by the picture or pic call just before.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.get_pic).performClick();
        Intent pick = started(a);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started(a);
        // Picking alone sets nothing; the picked picture must go on to the crop app.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // /sdcard/formats/ is the app's photo folder, as on a phone
        File file = new File(FileUtils.SDPATH, out.getLastPathSegment());
        // A fresh test file system has no photo folder yet, so it is created before the write.
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The crop result carries no data, so the app gets the picture only through the file at
        // EXTRA_OUTPUT.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The phone's contacts: contact 5 with the numbers a test gives. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself. Each pickContact sets it before
         * registering, so a test's numbers never reach a later pick.
         */
        static String[] numbers = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two queries arrive. The first is for the picked contact and gets its id and a
            // display name. The second is for its phone numbers.
            if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[] {uri.getLastPathSegment(), "外婆"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // args[0] is the contact id from the selection. Only id "5" has numbers; any other id
            // gets an empty cursor.
            for (String n : "5".equals(args[0]) ? numbers : new String[0]) c.addRow(new Object[] {n});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The contacts picker answers with contact 5, who has these numbers. */
    private void pickContact(Activity a, String... numbers) {
        Contacts.numbers = numbers;
        // Registered under the contacts authority so the app's ContentResolver queries land here.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent pick = started(a);
        // The app must open the picker on the contacts list itself.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The picked URI ends in "5", the id that the provider's phone query then matches.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
    }


    @Test
    public void myChildShowsRelationshipFaceAndAdminRows() throws Exception {
        family();
        MainActivity main = home(DAD, "1234");
        main.mychildren(null);
        MyChildrenActivity my = open(main);
        // The relationship appears only once the watch data has loaded, so the rows below are
        // checked after that.
        await(() -> "爸爸".equals(text(my, R.id.relaship_tv)));
        assertEquals("我的宝贝", text(my, R.id.comment_title_tv));
        // The admin sees all three admin-only rows.
        for (int id : new int[] {R.id.ll_pic, R.id.ll2, R.id.ll3}) assertEquals(View.VISIBLE, my.findViewById(id).getVisibility());
        assertNotNull(((ImageView) my.findViewById(R.id.civ_face)).getDrawable());
        // Loading the screen also stores the watch in the local database.
        assertEquals("小明", WatchDAO.getInstance(app).query(WATCH).getName());
    }

    @Test
    public void adminChangesTheChildsPhoto() throws Exception {
        BuddyServer.Watch w = family();
        MyChildrenActivity my = myChild(DAD, "1234", "爸爸");
        // The photo flow runs with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        my.picture(null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_pic).performClick();
        // A cancelled camera returns no intent at all, so the app must cope with null data.
        shadowOf(my).receiveResult(started(my), Activity.RESULT_CANCELED, null);
        assertNull("a cancelled camera starts no crop", shadowOf(my).getNextStartedActivity());
        my.picture(null);
        pickAndCrop(my);
        awaitToast("上传成功");
        assertNotNull(server.uploaded(w.face));
        ImageView face = my.findViewById(R.id.civ_face);
        // The placeholder R.drawable.face counts as no photo. The wait ends when a loaded image
        // replaces it.
        await(() -> face.getDrawable() != null && shadowOf(face.getDrawable()).getCreatedFromResId() != R.drawable.face);
    }

    @Test
    public void adminPowersTheWatchOff() throws Exception {
        BuddyServer.Watch w = family();
        MyChildrenActivity my = myChild(DAD, "1234", null);
        my.close(null);
        assertEquals("关机提醒", value(ShadowDialog.getLatestDialog(), R.id.tv_title));
        click(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        awaitToast("远程关机成功");
        // Exactly one command, so confirming sends "close" once.
        assertEquals(Arrays.asList("close"), w.commands);
    }

    @Test
    public void theAdminMayNotUnbind() throws Exception {
        BuddyServer.Watch w = family();
        MyChildrenActivity my = myChild(DAD, "1234", null);
        my.unbind(null);
        assertEquals("您的身份是管理员不能解除绑定", toast());
        // The request is refused on the phone and both members stay bound.
        assertEquals(2, w.members.size());
    }

    @Test
    public void aMemberSeesNoAdminRowsAndUnbinds() throws Exception {
        BuddyServer.Watch w = family();
        MainActivity main = home(MUM, "5678");
        main.mychildren(null);
        MyChildrenActivity my = open(main);
        await(() -> "妈妈".equals(text(my, R.id.relaship_tv)));
        // For a member the same screen hides the admin-only rows.
        for (int id : new int[] {R.id.ll_pic, R.id.ll2, R.id.ll3}) assertEquals(View.GONE, my.findViewById(id).getVisibility());
        my.unbind(null);
        Intent next = started(my);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("解除绑定成功", toast());
        assertEquals(1, w.members.size());
        // Unbinding also removes the watch from the local database and clears the stored watch id
        // to "".
        assertFalse(WatchDAO.getInstance(app).exist(WATCH));
        assertEquals("", com.dalvatix.utils.Util.getWid(app));
    }

    @Test
    public void theWatchsQrCode() throws Exception {
        family();
        MyChildrenActivity my = myChild(DAD, "1234", "爸爸");
        my.code(null);
        QrcodeActivity qr = open(my);
        // The QR address is the server URL, then "/qr/", the watch id and ".png".
        assertEquals(server.url() + "/qr/" + WATCH + ".png", qr.getIntent().getStringExtra("qrcodeurl"));
        ImageView iv = qr.findViewById(R.id.iv);
        await(() -> iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.face);
    }

    @Test
    public void myRelationshipIsChosenAndShown() throws Exception {
        BuddyServer.Watch w = family();
        MyChildrenActivity my = myChild(MUM, "5678", "妈妈");
        my.relation(null);
        Intent ri = started(my);
        RelationshipActivity rel = start(RelationshipActivity.class, ri);
        rel.faf(null);
        // RelationshipActivity closes itself once the server accepts the change.
        await(rel::isFinishing);
        assertEquals("修改成功", toast());
        // Index 1 is the mother.
        assertEquals("爷爷", w.members.get(1).relationship);
        // Robolectric carries no result between activities started by hand, so the result is
        // handed back here.
        shadowOf(my).receiveResult(ri, 0, shadowOf(rel).getResultIntent());
        assertEquals("爷爷", text(my, R.id.relaship_tv));
    }

    @Test
    public void aTypedRelationshipHasAByteLimit() throws Exception {
        BuddyServer.Watch w = family();
        signIn(MUM, "5678");
        RelationshipActivity rel = relationship();
        rel.other(null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我是宝贝的", value(d, R.id.title_tv));
        EditText value = d.findViewById(R.id.ev_value);
        // Ten characters are refused although that is under 16, because the limit counts encoded
        // bytes. At two or more bytes per Chinese character that is at least 20.
        value.setText("最最最最亲爱的小姨妈");
        click(d, R.id.tv_ok);
        assertEquals("昵称长度不能多于16个字符", toast());
        // Three characters, at most 9 bytes, pass.
        value.setText("小姨妈");
        click(d, R.id.tv_ok);
        await(rel::isFinishing);
        assertEquals("小姨妈", w.members.get(1).relationship);
        // The typed value also goes back to the caller under "relationship".
        assertEquals("小姨妈", shadowOf(rel).getResultIntent().getStringExtra("relationship"));
    }

    @Test
    public void myOwnPhotoIsUploaded() throws Exception {
        family();
        signIn(MUM, "5678");
        RelationshipActivity rel = relationship();
        rel.pic(null);
        pickAndCrop(rel);
        awaitToast("上传成功");
        // The upload goes to the user's own face, not the watch's.
        assertNotNull(server.uploaded(server.user(MUM).face));
    }


    @Test
    public void theProfileIsShownAndTheNameEdited() throws Exception {
        BuddyServer.Watch w = family();
        MyChildrenActivity my = myChild(DAD, "1234", "爸爸");
        my.info(null);
        ChildBaseInfoActivity info = open(my);
        await(() -> "小明".equals(text(info, R.id.tv_name)));
        // Height is stored as "120" and shown with the unit appended.
        assertEquals("120厘米", text(info, R.id.tv_height));
        info.updateName(null);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText value = d.findViewById(R.id.ev_value);
        // Nine characters, at least 18 bytes, are refused by the same byte rule. "小红" passes.
        value.setText("一二三四五六七八九");
        click(d, R.id.tv_ok);
        assertEquals("长度不能多于16个字符", toast());
        value.setText("小红");
        click(d, R.id.tv_ok);
        awaitToast("修改成功");
        assertEquals("小红", text(info, R.id.tv_name));
        // The new name is saved on the server as well as shown on screen.
        assertEquals("小红", w.name);
    }

    @Test
    public void birthdaySexAndHeightComeFromWheels() throws Exception {
        BuddyServer.Watch w = family();
        signIn(DAD, "1234");
        ChildBaseInfoActivity info = profile();
        info.updateAge(null);
        // Items count from zero. Year item 214 is 1801 + 214 = 2015, month item 5 is June, and day
        // item 8 is the 9th.
        wheels(2015 - 1801, 5, 8);
        await(() -> "2015-06-09".equals(text(info, R.id.tv_birth)));
        info.updateSex(null);
        // Item 1 shows "女" and is sent as sex "2".
        wheels(1);
        await(() -> "女".equals(text(info, R.id.tv_sex)));
        info.updateWeight(null);
        // The weight wheel starts at 10, so item 15 is 10 + 15 = 25 kg, sent as "25".
        wheels(15);
        await(() -> "25公斤".equals(text(info, R.id.tv_weight)));
        info.updateGrade(null);
        wheels(3);
        await(() -> "一年级".equals(text(info, R.id.tv_grade)));
        assertEquals("2015-06-09", w.birthday);
        assertEquals("2", w.sex);
        assertEquals("25", w.weight);
        assertEquals("一年级", w.grade);
    }

    @Test
    public void interestsArePickedInTheirOwnScreen() throws Exception {
        BuddyServer.Watch w = family();
        // Interest ids are positions plus one, so "3" is row 2, drawing, which must load checked.
        w.interests.add("3");
        signIn(DAD, "1234");
        ChildBaseInfoActivity info = profile();
        info.updateInterests(null);
        Intent ii = started(info);
        InterestsActivity in = start(InterestsActivity.class, ii);
        ListView lv = in.findViewById(R.id.lv_interests);
        // This waits for the full list and for more than three laid-out rows, since rows 0 to 2
        // are read through getChildAt.
        await(() -> lv.getAdapter().getCount() == BuddyServer.INTERESTS.length && lv.getChildCount() > 3);
        android.widget.CheckBox drawing = lv.getChildAt(2).findViewById(R.id.cb_interests);
        assertTrue(drawing.isChecked());
        // Row 0 adds interest "1".
        lv.getChildAt(0).findViewById(R.id.cb_interests).performClick();
        View recycled = lv.getAdapter().getView(7, lv.getChildAt(1), lv); // scrolling reuses a row for the last hobby
        // Row 1's view was rebound to position 7, so this click must add "8". A check box still
        // tied to its old row would add "2" instead.
        recycled.findViewById(R.id.cb_interests).performClick();
        in.findViewById(R.id.tv_send).performClick();
        await(in::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals(Arrays.asList("1", "3", "8"), new ArrayList<String>(w.interests));
        // The result is handed back by hand. The names are then joined with commas in the same
        // order as the ids.
        shadowOf(info).receiveResult(ii, 0, shadowOf(in).getResultIntent());
        assertEquals("足球,绘画,棋类", text(info, R.id.tv_interests));
    }

    @Test
    public void aMemberCannotEditTheProfile() throws Exception {
        family();
        signIn(MUM, "5678");
        ChildBaseInfoActivity info = profile();
        await(() -> "小明".equals(text(info, R.id.tv_name)));
        // A member sees no edit marker.
        assertEquals(View.GONE, info.findViewById(R.id.tv_name_edit).getVisibility());
        info.updateName(null);
        info.updateInterests(null);
        // Neither edit call opened anything: the latest dialog is still the progress dialog and no
        // screen was started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertNull(shadowOf(info).getNextStartedActivity());
    }


    private ListView members(FamilyMembersActivity f, int count) {
        ListView lv = f.findViewById(R.id.lv_familymembers);
        // This waits for the rows to be laid out, not just counted, because row() and tap() read
        // children through getChildAt.
        await(() -> lv.getAdapter().getCount() == count && lv.getChildCount() == count);
        return lv;
    }

    private FamilyMembersActivity familyOf(String phone, String pwd) {
        signIn(phone, pwd);
        FamilyMembersActivity f = start(FamilyMembersActivity.class);
        members(f, 2);
        return f;
    }

    private static String row(ListView lv, int i, int id) {
        return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static void tap(ListView lv, int i) {
        // Position and id are both the row index.
        lv.performItemClick(lv.getChildAt(i), i, i);
    }

    @Test
    public void familyMembersAreListedWithTheAdminMarked() throws Exception {
        family();
        MainActivity main = home(DAD, "1234");
        main.myFamily(null);
        FamilyMembersActivity f = open(main);
        ListView lv = members(f, 2);
        assertEquals("家庭成员", text(f, R.id.comment_title_tv));
        // The signed-in user's row is prefixed "(我)", and only the admin row shows the marker.
        assertEquals("(我)爸爸", row(lv, 0, R.id.tv_membername));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.tv_admin).getVisibility());
        assertEquals("妈妈", row(lv, 1, R.id.tv_membername));
        assertEquals(MUM, row(lv, 1, R.id.tv_mobile));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tv_admin).getVisibility());
        // Only the admin gets the invite button in the title bar.
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_title_right_button).getVisibility());
    }

    @Test
    public void aMemberCallsAnotherButCannotDelete() throws Exception {
        family();
        FamilyMembersActivity f = familyOf(MUM, "5678");
        ListView lv = f.findViewById(R.id.lv_familymembers);
        assertEquals(View.GONE, f.findViewById(R.id.ll_title_right_button).getVisibility());
        tap(lv, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        // A member's row menu has no delete entry, but calling is still offered.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_delete).getVisibility());
        click(menu, R.id.ll_call);
        Intent call = started(f);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + DAD, call.getDataString());
    }

    @Test
    public void theAdminDeletesAMember() throws Exception {
        BuddyServer.Watch w = family();
        FamilyMembersActivity f = familyOf(DAD, "1234");
        ListView lv = f.findViewById(R.id.lv_familymembers);
        tap(lv, 1);
        click(ShadowDialog.getLatestDialog(), R.id.ll_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the child whose access is removed.
        assertEquals("即将删除该用户对小明的关注权限", value(confirm, R.id.tv_value));
        click(confirm, R.id.tv_ok);
        // The list reloads to one row.
        members(f, 1);
        assertEquals(1, w.members.size());
    }

    @Test
    public void theAdminHandsOverTheAdminRole() throws Exception {
        BuddyServer.Watch w = family();
        FamilyMembersActivity f = familyOf(DAD, "1234");
        ListView lv = f.findViewById(R.id.lv_familymembers);
        tap(lv, 1);
        click(ShadowDialog.getLatestDialog(), R.id.ll_giveadmin);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the new admin by relationship.
        assertEquals("手表的管理员权限将转让给妈妈", value(confirm, R.id.tv_value));
        click(confirm, R.id.tv_ok);
        awaitToast("操作成功");
        // The marker moves to row 1, and the old admin loses the invite button.
        await(() -> lv.getChildCount() == 2 && lv.getChildAt(1).findViewById(R.id.tv_admin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.findViewById(R.id.ll_title_right_button).getVisibility());
        assertEquals("1", w.members.get(0).role);
        assertEquals("2", w.members.get(1).role);
        // The stored role becomes "1", the member code, once the reply is saved.
        await(() -> "1".equals(com.dalvatix.utils.Util.getRole(app)));
    }

    @Test
    public void theAdminInvitesAContactsNumbersAndAnInvalidOneIsRefused() throws Exception {
        BuddyServer.Watch w = family();
        FamilyMembersActivity f = familyOf(DAD, "1234");
        f.findViewById(R.id.ll_title_right_button).performClick();
        // The first dialog is confirmed before the contacts picker opens.
        click(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        // One contact with two numbers. Spaces are stripped from the first, giving 13800000003.
        // The landline fails the mobile format check.
        pickContact(f, "138 0000 0003", "0571-8888");
        // There is one toast per number.
        await(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("邀请成功"));
        assertTrue(ShadowToast.showedToast("手机号格式不正确"));
        // Only the cleaned mobile number is invited.
        assertEquals(Arrays.asList("13800000003"), new ArrayList<String>(w.invites));
        // when the user comes back, the platform requeries the screen's managed cursors (Robolectric only lists them)
        for (Cursor managed : shadowOf(f).getManagedCursors()) assertFalse(managed.isClosed());
    }


    private static EditText field(Activity a, int n) {
        // Fields are found by the names et_quick1, et_quick2 and so on. getIdentifier returns 0
        // for a missing name, and findViewById then yields null.
        return a.findViewById(a.getResources().getIdentifier("et_quick" + n, "id", a.getPackageName()));
    }

    @Test
    public void kinshipNumbersAreEditedPickedSavedAndShownAgain() throws Exception {
        BuddyServer.Watch w = family();
        w.quick1 = "13800000001";
        // quick1 fills field 1, and the kinship list starts at field 4.
        w.kinship.add("13800000002");
        MainActivity main = home(DAD, "1234");
        main.affection(null);
        AffectionActivity a = open(main);
        assertEquals("亲情号设置", text(a, R.id.comment_title_tv));
        await(() -> "13800000002".equals(field(a, 4).getText().toString()));
        assertEquals("13800000001", field(a, 1).getText().toString());
        field(a, 2).setText("13800000009");
        // touch the fifth field, then pick a contact for it
        field(a, 5).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The picked number goes into the field that was touched last.
        a.address(null);
        pickContact(a, "135 0000 0005");
        // Spaces are stripped from the picked number.
        assertEquals("13500000005", field(a, 5).getText().toString());
        a.save(null);
        await(a::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals("13800000009", w.quick2);
        // Field 2 is saved as quick2, and fields 4 and 5 are saved in order as the kinship list.
        assertEquals(Arrays.asList("13800000002", "13500000005"), w.kinship);

        // A new screen shows the saved values again.
        AffectionActivity again = start(AffectionActivity.class);
        await(() -> "13500000005".equals(field(again, 5).getText().toString()));
        assertEquals("13800000009", field(again, 2).getText().toString());
    }

    @Test
    public void onlyTheAdminOpensKinshipNumbers() throws Exception {
        family();
        MainActivity main = home(MUM, "5678");
        main.affection(null);
        // A member is stopped with a toast, and no screen starts.
        assertEquals("您不是管理员，不能设置亲情号码", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }


    @Test
    public void phoneNumSetShowsItsTitleAndGoesBack() {
        PhoneNumSetActivity p = start(PhoneNumSetActivity.class);
        assertEquals("亲情号设置", text(p, R.id.comment_title_tv));
        p.back(null);
        assertTrue(p.isFinishing());
    }
}
