/*
 * Keeps a local copy of watch records in the watch table, matched by watchid, though the table
 * declares no key or uniqueness. insert checks exist and either adds a row or passes the watch to
 * update, which builds its SET clause by reflection from the non-empty fields of a Watch. query
 * reads rows back as WatchBean summaries or as one full Watch. Each instance method is
 * synchronized on the single instance. It opens the database, runs one statement, and closes both
 * database and helper, so no connection stays open between calls.
 */
package com.dalvatix.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalvatix.model.bean.WatchBean;
import com.dalvatix.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatchDAO {
    /**
     * Static, and set by the private constructor. The context from the first getInstance call is
     * the only one used.
     */
    private static DBHelper dbHelper;
    private static WatchDAO instance = null;

    public static final String TABLE_NAME = "watch";
    public static final String ROW_watchid = "watchid";//手表id
    public static final String ROW_mobile = "mobile";// 电话号码
    public static final String ROW_name = "name";//姓名
    public static final String ROW_birthday = "birthday";//生日
    public static final String ROW_sex = "sex";//性别
    public static final String ROW_height = "height";//身高
    public static final String ROW_weight = "weight";//体重
    public static final String ROW_grade = "grade";//grade
    public static final String ROW_memo = "memo";//memo
    public static final String ROW_qrcodeurl = "qrcodeurl";// 二维码 url
    public static final String ROW_faceurl = "faceurl";
    public static final String ROW_blue = "blue";
    public static final String ROW_interests = "interests";
    public static final String ROW_relationship = "relationship";
    public static final String ROW_role = "role";
    /**
     * This column defaults to 1 and is not in the INSERT column list, so new rows report true from
     * iscache until an update writes 0.
     */
    public static final String ROW_iscache = "iscache";

    private WatchDAO(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static WatchDAO getInstance(Context context) {
        if (instance == null)
            instance = new WatchDAO(context);
        return instance;
    }

    /**
     * The varchar lengths are only type names to SQLite and are not enforced on stored text.
     */
    public static String create() {
        StringBuffer sb = new StringBuffer();
        sb.append("create table if not exists ").append(TABLE_NAME);
        sb.append(" (");
        sb.append(ROW_watchid).append(" varchar(20), ");
        sb.append(ROW_mobile).append(" varchar(32), ");
        sb.append(ROW_name).append(" varchar(32),");
        sb.append(ROW_birthday).append(" varchar(32), ");
        sb.append(ROW_sex).append(" varchar(10) , ");
        sb.append(ROW_height).append(" varchar(10) ,");
        sb.append(ROW_weight).append(" varchar(10) , ");
        sb.append(ROW_grade).append(" varchar(10) , ");
        sb.append(ROW_memo).append(" varchar(50) , ");
        sb.append(ROW_qrcodeurl).append(" varchar(256) , ");
        sb.append(ROW_faceurl).append(" varchar(256) , ");
        sb.append(ROW_blue).append(" varchar(32) , ");
        sb.append(ROW_interests).append(" varchar , ");
        sb.append(ROW_relationship).append(" varchar(10) , ");
        sb.append(ROW_role).append(" varchar(32), ");
        sb.append(ROW_iscache).append(" integer default 1");
        sb.append(")");
        return sb.toString();
    }

    /**
     * 添加手表，已存在则更新
     */
    public synchronized String insert(Watch watch) {
        String result = "";
        // exist returns false for a null or empty watchid, so such a watch always takes the INSERT
        // path.
        if (exist(watch.getWatchid())) {
            result = update(watch);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO ").append(TABLE_NAME);
            // The fifteen column names match the fifteen placeholders and the bind arguments in
            // the same order. iscache is left to its column default.
            sb.append("(")//
                    .append("watchid,").append("mobile,").append("name,")
                    .append("birthday,").append("sex,")
                    .append("height,").append("weight,").append("grade,")
                    .append("memo,")
                    .append("qrcodeurl,")
                    .append("faceurl,").append("blue,").append("interests,")
                    .append("relationship,").append("role")
                    .append(")");
            sb.append(" VALUES ")
                    .append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Object[] bindArgs = { watch.getWatchid(), watch.getMobile(),
                    watch.getName(), watch.getBirthday(), watch.getSex(),
                    watch.getHeight(), watch.getWeight(), watch.getGrade(),
                    watch.getMemo(), watch.getQrcodeurl(), watch.getFaceurl(),
                    watch.getBlue(), watch.getInterests(),
                    watch.getRelationship(), watch.getRole() };
            db.execSQL(sb.toString(), bindArgs);
            // Both helper and database are closed; the next call reopens them through
            // getWritableDatabase.
            dbHelper.close();
            db.close();
            // Both paths return the watchid, since update returns it as well.
            result = watch.getWatchid();
        }
        return result;
    }

    /**
     * Inserts the values as given, without the exist check, so a second call with the same watchid
     * adds another row. Returns the watchid read from the values, or null if none was put.
     */
    public synchronized String insert(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String watchid = values.getAsString(ROW_watchid);
        db.insert(TABLE_NAME, null, values);
        dbHelper.close();
        db.close();
        return watchid;
    }

    /**
     * 删除watchid不在列表中的手表数据
     */
    public synchronized void removeNotCache(List<String> watchids) {
        StringBuffer sb = new StringBuffer();
        sb.append("delete from ").append(TABLE_NAME).append(" where ")
                .append(ROW_watchid).append(" not in (");
        // Adds one placeholder per id. For two ids the SQL becomes delete from watch where watchid
        // not in (? , ?), with both ids bound, and every other row is deleted.
        for (int i = 0; i < watchids.size(); i++) {
            if (i == 0) {
                sb.append("?");
            } else {
                sb.append(" , ").append("?");
            }
        }
        sb.append(")");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sb.toString(), watchids.toArray());
        db.close();
        dbHelper.close();
    }

    /**
     * @return true频繁使用 false 不常用
     */
    public synchronized boolean iscache(String watchid) {
        // Starts at 1, so an unknown watchid reports true.
        int iscache = 1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        StringBuffer sb = new StringBuffer();
        sb.append("select ").append(ROW_iscache).append(" from ")
                .append(TABLE_NAME).append(" where ").append(ROW_watchid)
                .append(" = ?");
        cursor = db.rawQuery(sb.toString(), new String[] { watchid });
        if (cursor != null && cursor.moveToFirst()) {
            // If several rows share the watchid, only the first one is read.
            iscache = cursor.getInt(cursor.getColumnIndex(ROW_iscache));
        }
        Log.e("WatchDAO", iscache + "");
        cursor.close();
        db.close();
        dbHelper.close();
        // Any value other than 1, such as the 0 written by update, gives false.
        return iscache == 1 ? true : false;
    }

    public synchronized boolean exist(String watchid) {
        // A null or empty id returns false without opening the database.
        if (TextUtils.isEmpty(watchid)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from " + TABLE_NAME + " where " + ROW_watchid + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { watchid });
        int count = 0;
        if (cursor.moveToNext()) {
            // The result column is looked up by the name count(*), which is how SQLite labels that
            // expression.
            count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        }
        cursor.close();
        dbHelper.close();
        db.close();
        return count > 0;
    }

    /*
     * 更新手表信息
     */
    public synchronized String update(Watch watch) {
        // Each field declared on the Watch class is used as a column of the same name, so field
        // names must match column names. Null and empty-string fields are skipped and leave the
        // stored value unchanged.
        Log.e("WatchDAO", watch.getWatchid());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            StringBuffer sb = new StringBuffer();
            sb.append("update ").append(TABLE_NAME);
            Field[] fields = watch.getClass().getDeclaredFields();
            Object value;
            List<String> sqlelement = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; i < fields.length; i++) {
                // If reflection throws IllegalAccessException, it is caught below. Nothing has
                // been executed by then, so the row is unchanged and the watchid is still
                // returned.
                value = fields[i].get(watch);
                if (!"".equals(value) && value != null) {
                    // watchid is kept out of the SET list and bound last for the WHERE clause.
                    if (!"watchid".equals(fields[i].getName())) {
                        sqlelement.add(fields[i].getName());
                        // A non-empty iscache field is always written as 0, whatever its value, so
                        // the updated watch then reports false from iscache.
                        if ("iscache".equals(fields[i].getName())) {
                            values.add(0);
                        } else {
                            values.add(value);
                        }
                    }
                }
            }
            // The id goes last so it lines up with the final placeholder in where watchid = ?.
            values.add(watch.getWatchid());
            // Example: if only name A and sex 1 are set besides watchid, the SQL is update watch
            // set name = ? ,sex = ? where watchid = ?, with args A, 1 and the id. The columns come
            // in the order getDeclaredFields returned them.
            for (int i = 0; i < sqlelement.size(); i++) {
                if (i == 0) {
                    sb.append(" set ").append(sqlelement.get(i)).append(" = ? ");
                } else {
                    sb.append(",").append(sqlelement.get(i)).append(" = ? ");
                }
            }
            sb.append(" where ").append(ROW_watchid).append(" = ? ");
            Object[] bindArgs = values.toArray(new Object[values.size()]);
            Log.e("WatchDAO", Arrays.toString(bindArgs));
            db.execSQL(sb.toString(), bindArgs);
            dbHelper.close();
            db.close();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return watch.getWatchid();
    }

    /**
     * Returns one WatchBean per row, in no set order, filling only watchid, faceurl, mobile,
     * qrcodeurl, relationship and role. An empty table gives an empty list.
     */
    public synchronized List<WatchBean> query() {
        List<WatchBean> lists = new ArrayList<WatchBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db
                .query(TABLE_NAME, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // moveToPosition visits every row by index. The moveToFirst above only guards against
            // an empty cursor.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                WatchBean bean = new WatchBean();
                bean.setWatchid(cursor.getString(cursor
                        .getColumnIndex(ROW_watchid)));
                bean.setFaceurl(cursor.getString(cursor
                        .getColumnIndex(ROW_faceurl)));
                bean.setMobile(cursor.getString(cursor
                        .getColumnIndex(ROW_mobile)));
                bean.setQrcodeurl(cursor.getString(cursor
                        .getColumnIndex(ROW_qrcodeurl)));
                bean.setRelationship(cursor.getString(cursor
                        .getColumnIndex(ROW_relationship)));
                bean.setRole(cursor.getString(cursor.getColumnIndex(ROW_role)));
                lists.add(bean);
            }
        }
        cursor.close();
        dbHelper.close();
        db.close();
        return lists;
    }

    /*
     * 查询手表信息
     */

    public synchronized Watch query(String watchid) {
        // An unknown watchid returns a new Watch with no fields set, never null. With duplicate
        // rows, only the first one is read.
        Watch watch = new Watch();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ").append(TABLE_NAME).append(" where ")
                .append(ROW_watchid).append(" = ?");
        Cursor cursor = db.rawQuery(sb.toString(), new String[] { watchid });
        if (cursor.moveToFirst()) {
            watch.setWatchid(cursor.getString(cursor.getColumnIndex(ROW_watchid)));
            watch.setMobile(cursor.getString(cursor.getColumnIndex(ROW_mobile)));
            watch.setName(cursor.getString(cursor.getColumnIndex(ROW_name)));
            watch.setBirthday(cursor.getString(cursor
                    .getColumnIndex(ROW_birthday)));
            watch.setSex(cursor.getString(cursor.getColumnIndex(ROW_sex)));
            watch.setHeight(cursor.getString(cursor.getColumnIndex(ROW_height)));
            watch.setWeight(cursor.getString(cursor.getColumnIndex(ROW_weight)));
            watch.setGrade(cursor.getString(cursor.getColumnIndex(ROW_grade)));
            watch.setMemo(cursor.getString(cursor.getColumnIndex(ROW_memo)));
            watch.setQrcodeurl(cursor.getString(cursor
                    .getColumnIndex(ROW_qrcodeurl)));
            watch.setFaceurl(cursor.getString(cursor.getColumnIndex(ROW_faceurl)));
            watch.setBlue(cursor.getString(cursor.getColumnIndex(ROW_blue)));
            watch.setInterests(cursor.getString(cursor
                    .getColumnIndex(ROW_interests)));
            watch.setRelationship(cursor.getString(cursor
                    .getColumnIndex(ROW_relationship)));
            watch.setRole(cursor.getString(cursor.getColumnIndex(ROW_role)));
        }
        cursor.close();
        dbHelper.close();
        db.close();
        Log.e("WatchDAO", watch.toString());
        return watch;
    }

    /*
     * 删除所有手表
     */

    public synchronized void removeAll() {
        // Deletes every row but keeps the table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        dbHelper.close();
        db.close();
    }

    /*
     * 删除指定的手表
     */

    public synchronized void remove(String watchid) {
        // Deletes every row with this watchid, duplicates included. An unknown id deletes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, ROW_watchid + " = ?", new String[] { watchid });
        dbHelper.close();
        db.close();
    }

}
