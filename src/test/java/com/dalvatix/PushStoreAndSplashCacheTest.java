package com.dalvatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvatix.control.activity.FirstActivity;
import com.dalvatix.control.activity.LoadService;
import com.dalvatix.utils.LoadingCache;
import com.dalvatix.utils.PreferencesUtils;
import com.dalvatix.utils.Util;
import com.igexin.push.a.k;
import com.igexin.push.core.g;
import com.igexin.sdk.PushManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The push SDK's config store (driven by PushManager as the app starts it) and the splash picture the start caches. */
public class PushStoreAndSplashCacheTest extends AppTestBase {
    private static final String PHONE = "13800000001";

    @Before
    public void freshProcess() {
        newProcess();
    }

    /** What a new app process starts with: the push service stopped and the SDK's memory empty (its files stay). */
    private void newProcess() {
        // The push service is stopped before the fields are cleared, as it would be when a process
        // ends.
        PushManager.getInstance().stopService(app);
        // Only the in-memory copies are cleared; getui.db and the files under g.ag remain, so the
        // next start must read them back.
        k.x = null;
        k.y = null;
        k.z = null;
        k.g = null;
        g.P = null;
    }

    /** The rows sql gives from the app's database name, each as its columns joined with "|". */
    private List<String> rows(String name, String sql) {
        List<String> rows = new ArrayList<String>();
        // Opened and closed on every call, so each query sees what the app has written so far.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Blob bytes are not text, so only the word "blob" is shown for them.
                row.append(i == 0 ? "" : "|").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "blob" : c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void clientIdStaysTheSameWhenTheAppStartsAgain() throws Exception {
        server.addUser(PHONE, "1234");
        // The first launch opens the guide; taking that intent here clears it before logging in.
        nextIntent(start(FirstActivity.class)); // the first launch opens the guide
        login(PHONE, "1234");
        String cid = server.user(PHONE).cid;
        // The client id is 32 characters long.
        assertEquals(32, cid.length());

        Util.exitLoginClearCache(app); // logging out stops the push service
        newProcess();
        // Blanked so that the check below proves the second login sent the id again.
        server.user(PHONE).cid = "";
        start(FirstActivity.class);
        login(PHONE, "1234");
        // Equal only if the id came back from the SDK's store rather than being made anew.
        assertEquals(cid, server.user(PHONE).cid);
    }

    @Test
    public void anOtherStoredSdkVersionClearsTheStoredFiles() throws Exception {
        start(FirstActivity.class);
        // A file in the SDK's directory, which the version check must delete.
        File kept = new File(g.ag, "ad/splash.png");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[] {1, 2, 3});
        k.x = new com.igexin.push.core.bean.d();
        k.x.b().put("splash", new com.igexin.push.core.bean.e("ad/splash.png"));
        com.igexin.push.a.a.a().g(); // the SDK keeps its file list in row 20
        // Row 20 holds the list encrypted, so only the column type is checked.
        assertEquals(List.of("blob"), rows("getui.db", "select value from config where id = 20"));

        newProcess();
        start(FirstActivity.class); // same version: the list and the file stay
        assertTrue(kept.exists());
        assertEquals("ad/splash.png", k.x.b().get("splash").c());

        newProcess();
        // The update runs through rawQuery; it takes effect when rows steps the cursor with
        // moveToNext.
        rows("getui.db", "update runtime set value = '2.3.0.0' where id = 1"); // as an older SDK left it
        start(FirstActivity.class);
        assertFalse(kept.exists());
        assertEquals(List.of(), rows("getui.db", "select value from config where id = 20"));
        // After clearing, the start writes the current version back, 2.4.1.0.
        assertEquals(List.of("2.4.1.0"), rows("getui.db", "select value from runtime where id = 1"));
    }

    @Test
    public void theSdksWholeSaveKeepsEveryField() throws Exception {
        start(FirstActivity.class);
        // i is id 16; c saves every field at once, not just the changed one.
        k.i = 7;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("getui.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        com.igexin.push.a.a.a().c(db); // as the SDK saves its fields
        db.close();
        newProcess();
        // Nulled so the 7 can only come from the database.
        k.i = null;
        start(FirstActivity.class);
        assertEquals(Integer.valueOf(7), k.i);
    }

    /** Launches the app and runs the LoadService it starts, as the system would; gone: the picture is gone from the server. */
    private void launchAndLoad(boolean gone) {
        launch();
        Intent[] service = new Intent[1];
        // The service is only recorded here, not run, hence it is built and started by hand below.
        waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(LoadService.class.getName(), service[0].getComponent().getClassName());
        if (gone) {
            // Set after launch but before the service runs, so the download goes to a path the
            // server does not have.
            PreferencesUtils.putString(app, "load_url", server.url() + "/upload/gone.png");
        }
        // No flags, start id 1.
        Robolectric.buildService(LoadService.class, service[0]).create().startCommand(0, 1);
    }

    @Test
    public void theSplashPictureIsCachedOnceItDownloadsAndNotFetchedAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 8x8 PNG, so the test can compute its MD5 itself.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] png = out.toByteArray();
        server.setSplash(png);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(png)) {
            // Lower-case hex, the form the loading table stores.
            md5.append(String.format("%02x", b));
        }
        String sql = "select id, url, md5 from loading";

        launchAndLoad(true); // the download fails: nothing is taken as cached
        String gone = PreferencesUtils.getString(app, "load_url", "");
        // The failed download still writes a row; isCache must nevertheless say no.
        waitUntil(() -> app.getDatabasePath("dratavan.db").exists() && !rows("dratavan.db", sql).isEmpty());
        assertFalse(LoadingCache.isCache(app, gone, md5.toString()));

        launchAndLoad(false); // so the next start fetches it again
        String url = PreferencesUtils.getString(app, "load_url", "");
        // The failed attempt's row stays and a second row is added for the new url.
        waitUntil(() -> rows("dratavan.db", sql).size() == 2);
        assertEquals(List.of("1|" + gone + "|" + md5, "2|" + url + "|" + md5), rows("dratavan.db", sql));
        assertTrue(LoadingCache.isCache(app, url, md5.toString()));
        // The cached file is named by the MD5 and holds exactly the served bytes.
        assertArrayEquals(png, Files.readAllBytes(new File(app.getCacheDir(), md5 + ".png").toPath()));

        nextIntent(launch()); // a later start goes on to the first screen and fetches nothing
        // Null proves the third start used the cache and started no LoadService.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
