// Stand-in for the Getui push SDK (push service entry): initialize opens the SDK database
// "getui.db", loads the SDK's config store (com.igexin.push.a) and on first use makes a client id
// kept there (k.y), so the id stays the same across starts; no push messages arrive.
package com.igexin.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.a.k;
import com.igexin.push.core.g;

import java.io.File;
import java.util.UUID;

public class PushManager {

	private static PushManager instance;
	private SQLiteDatabase db;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (db == null) {
			db = context.openOrCreateDatabase("getui.db", Context.MODE_PRIVATE, null);
		}
		db.execSQL("create table if not exists config (id integer primary key, value)");
		g.D = context.getPackageName();
		g.ag = new File(context.getFilesDir(), "getui").getPath();
		com.igexin.a.a.b.d.c().a(db);
		com.igexin.push.core.c.f.a().a(db);
		com.igexin.push.core.c.f.a().b(db);
		com.igexin.push.a.a.a().b(db);
		if (k.y == null) {
			k.y = UUID.randomUUID().toString().replace("-", "");
			k.z = context.getPackageName();
			k.g = System.currentTimeMillis();
			com.igexin.push.a.a.a().f();
		}
	}

	/** The client id while the service runs, else null. */
	public synchronized String getClientid(Context context) {
		return db == null ? null : k.y;
	}

	public synchronized void stopService(Context context) {
		if (db != null) {
			db.close();
			db = null;
			com.igexin.a.a.b.d.c().a(null);
		}
	}
}
