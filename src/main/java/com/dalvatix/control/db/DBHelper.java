/*
 * Opens the dratavan.db database at schema version 2. When it is first created, it builds the
 * watch and loading tables from the create statements of WatchDAO and LoadingDao.
 */
package com.dalvatix.control.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dratavan.db";
    private static final int version = 2;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 加载手表表
        db.execSQL(WatchDAO.create());
        //loading
        db.execSQL(LoadingDao.create());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
