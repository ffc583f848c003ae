// Stand-in for Getui push SDK internals (task runner): runs each task it is given, in order, on
// the caller's thread, against the SDK database PushManager opened (set with a(SQLiteDatabase)).
// The two flags of a(task, ...) do not change how the stand-in runs a task.
package com.igexin.a.a.b;

import android.database.sqlite.SQLiteDatabase;

public class d {

	private static d instance;
	private SQLiteDatabase db;

	public static synchronized d c() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	public synchronized void a(SQLiteDatabase db) {
		this.db = db;
	}

	public synchronized boolean a(com.igexin.push.c.d task, boolean f1, boolean f2) {
		task.c = db;
		task.a();
		return true;
	}
}
