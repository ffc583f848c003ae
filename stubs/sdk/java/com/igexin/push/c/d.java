// Stand-in for Getui push SDK internals (database task): work the task runner
// com.igexin.a.a.b.d runs against the SDK's database, which it puts in c first.
package com.igexin.push.c;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {

	public SQLiteDatabase c;

	public d() {
	}

	public abstract void a();
}
