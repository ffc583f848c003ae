/*
 * Stores page addresses with an md5 value in the loading table and reads back the most recent one.
 * The single instance from getInstance keeps a static DBHelper. Each call opens the database and
 * closes it before returning.
 */
package com.dalvatix.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LoadingDao {
    private static LoadingDao instance = null;
    private static DBHelper dbHelper;
    public static final String TABLE_NAME = "loading";
    public static final String ROW_id = "id";
    public static final String ROW_url = "url";
    public static final String ROW_md5 = "md5";

    private LoadingDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Only the context from the first call is used. Later contexts are ignored.
     */
    public static LoadingDao getInstance(Context context) {
        if (instance == null)
            instance = new LoadingDao(context);
        return instance;
    }

    /**
     * Also used by DBHelper.onCreate. The if not exists clause makes it harmless on a database
     * that already has the table.
     */
    public static String create() {
        StringBuffer sb = new StringBuffer();
        sb.append("create table if not exists ").append(TABLE_NAME);
        sb.append(" (");
        sb.append(ROW_id).append(" integer primary key autoincrement, ");
        sb.append(ROW_url).append(" text, ");
        sb.append(ROW_md5).append(" varchar(100)");
        sb.append(")");
        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(create());
    }

    /**
     * 保存正在加载页面地址
     */
    public void insert(String url, String md5) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROW_url, url);
        values.put(ROW_md5, md5);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * 获取正在加载的地址
     */
    public Loading getLoading() {
        // Ordering by id descending and reading only the first row returns the newest insert. On
        // an empty table, a Loading with nothing set is returned.
        Loading load = new Loading();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{ROW_url, ROW_md5}, "", new String[]{}, null, null, "id DESC");
        if (cursor.moveToFirst()) {
            load.setUrl(cursor.getString(cursor.getColumnIndex(ROW_url)));
            load.setMd5(cursor.getString(cursor.getColumnIndex(ROW_md5)));
        }
        cursor.close();
        db.close();
        return load;
    }
}
