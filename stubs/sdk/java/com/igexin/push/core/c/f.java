// Stand-in for Getui push SDK internals (runtime store): keeps the SDK version marker (g.P, row 1)
// and a counter (row 2) in the table "runtime" of the SDK database; b(String) and f(long) set one
// and save both through the task runner.
package com.igexin.push.core.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.g;

public class f implements a {

	private static f instance;
	private long count;

	public static f a() {
		if (instance == null) {
			instance = new f();
		}
		return instance;
	}

	@Override
	public void a(SQLiteDatabase db) {
		db.execSQL("create table if not exists runtime (id integer primary key, value text)");
	}

	@Override
	public void b(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select id, value from runtime", null);
		while (cursor.moveToNext()) {
			if (cursor.getInt(0) == 1) {
				g.P = cursor.getString(1);
			} else {
				count = Long.parseLong(cursor.getString(1));
			}
		}
		cursor.close();
	}

	@Override
	public void c(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("value", g.P);
		db.replace("runtime", null, values);
		values.put("id", 2);
		values.put("value", String.valueOf(count));
		db.replace("runtime", null, values);
	}

	public void b(String marker) {
		g.P = marker;
		save();
	}

	public void f(long n) {
		count = n;
		save();
	}

	private void save() {
		com.igexin.a.a.b.d.c().a(new com.igexin.push.c.d() {
			@Override
			public void a() {
				f.this.c(c);
			}
		}, false, true);
	}
}
