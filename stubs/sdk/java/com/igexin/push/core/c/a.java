// Stand-in for Getui push SDK internals (database hook): a creates a store's table, b loads it,
// c saves it.
package com.igexin.push.core.c;

import android.database.sqlite.SQLiteDatabase;

public interface a {

	void a(SQLiteDatabase db);

	void b(SQLiteDatabase db);

	void c(SQLiteDatabase db);
}
