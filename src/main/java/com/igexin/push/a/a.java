/*
 * Saves a set of static fields of k to a "config" table, one row per integer id, and loads them
 * back. b(SQLiteDatabase) reads all rows in id order and parses each value into its field; ids 20
 * to 22 are read as blobs and passed through com.igexin.a.a.a.a.a with com.igexin.push.core.g.D.
 * c(SQLiteDatabase) writes ids 1 to 19 as text. The no-argument methods each pass a writer object
 * from this package to com.igexin.a.a.b.d.c().a, and a() returns one shared instance.
 */
package com.igexin.push.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 存储一些与个推 SDK 配置、状态相关的信息
 */
public class a implements com.igexin.push.core.c.a{

	/**
	 * Created on the first call to a() and returned on every later call.
	 */
	private static a instance;

	public static a a(){
		if(instance == null){
			instance = new a();
		}
		return instance;
	}

	@Override
	public void a(SQLiteDatabase database){
	}

	@Override
	public void b(SQLiteDatabase database){
		Cursor cursor = null;
		try{
			// Rows arrive sorted by id. Each row's value is assigned to its k field by the switch
			// below, and ids outside 1 to 23 match no case and are skipped.
			cursor = database.rawQuery("select id, value from config order by id", null);
			if(cursor != null){
				while(cursor.moveToNext()){
					int id = cursor.getInt(0);
					String text = null;
					byte[] blob = null;
					// 20、21、22 以加密的二进制存储，其余为字符串
					if(id == 20 || id == 21 || id == 22){
						blob = cursor.getBlob(1);
					}else{
						text = cursor.getString(1);
					}
					// For ids 1 to 3, the text "null" resets the field to null. For the other text
					// ids it leaves the field as it was: row (4, "null") keeps k.j, while row (4,
					// "true") sets it to true.
					switch(id){
					case 1:
						k.e = text.equals("null") ? null : Integer.valueOf(text);
						break;
					case 2:
						k.f = text.equals("null") ? null : Integer.valueOf(text);
						break;
					case 3:
						k.g = text.equals("null") ? null : Long.valueOf(text);
						break;
					case 4:
						if(!text.equals("null"))
							k.j = Boolean.valueOf(text);
						break;
					case 5:
						if(!text.equals("null"))
							k.k = Boolean.valueOf(text);
						break;
					case 6:
						if(!text.equals("null"))
							k.l = Boolean.valueOf(text);
						break;
					case 7:
						if(!text.equals("null"))
							k.m = Boolean.valueOf(text);
						break;
					case 8:
						if(!text.equals("null"))
							k.n = Boolean.valueOf(text);
						break;
					case 9:
						if(!text.equals("null"))
							k.o = Boolean.valueOf(text);
						break;
					case 10:
						if(!text.equals("null"))
							k.r = Boolean.valueOf(text);
						break;
					case 11:
						if(!text.equals("null"))
							k.s = Boolean.valueOf(text);
						break;
					case 12:
						if(!text.equals("null"))
							k.t = Long.valueOf(text);
						break;
					case 13:
						if(!text.equals("null"))
							k.p = Boolean.valueOf(text);
						break;
					case 14:
						if(!text.equals("null"))
							k.q = Boolean.valueOf(text);
						break;
					case 15:
						if(!text.equals("null"))
							k.h = text.equals("null") ? null : Integer.valueOf(text);
						break;
					case 16:
						if(!text.equals("null"))
							k.i = text.equals("null") ? null : Integer.valueOf(text);
						break;
					case 17:
						if(!text.equals("null"))
							k.u = Boolean.valueOf(text);
						break;
					case 18:
						if(!text.equals("null"))
							k.v = Boolean.valueOf(text);
						break;
					case 19:
						if(!text.equals("null"))
							k.w = Boolean.valueOf(text);
						break;
					case 20:
						if(blob != null){
							// The blob result is made into a String, parsed as a JSONObject, and
							// converted into k.x by com.igexin.push.core.a.f.a().a.
							String json = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
							if(json != null)
								k.x = com.igexin.push.core.a.f.a().a(new JSONObject(json));
						}
						break;
					case 21:
						if(blob != null)
							k.y = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
						break;
					case 22:
						if(blob != null)
							k.z = new String(com.igexin.a.a.a.a.a(blob, com.igexin.push.core.g.D));
						break;
					case 23:
						if(!text.equals("null")){
							k.A = Boolean.valueOf(text);
						}
					}
				}
			}
		}catch(Exception e){
		}finally{
			// This is also reached after any exception, such as a bad number or bad JSON. Reading
			// stops at that row, but fields set from earlier rows keep their values and the cursor
			// is still closed.
			if(cursor != null){
				cursor.close();
			}
		}
		// Runs even if the load above failed. When com.igexin.push.core.g.P differs from the
		// literal, each file named by an entry of k.x (path g.ag + "/" + e.c()) is deleted if it
		// exists, k.x is cleared and h() is called. Then the literal and 0L are passed to
		// com.igexin.push.core.c.f.
		if(!"2.4.1.0".equals(com.igexin.push.core.g.P)){
			if(k.x != null){
				if(k.x.b().size() > 0){
					Iterator iterator = k.x.b().keySet().iterator();
					while(iterator.hasNext()){
						com.igexin.push.core.bean.e e = k.x.b().get(iterator.next());
						String filePath = e.c();
						String path = com.igexin.push.core.g.ag + "/" + filePath;
						File file = new File(path);
						if(file.exists())
							file.delete();
					}
				}
				k.x = null;
				h();
			}
			com.igexin.push.core.c.f.a().b("2.4.1.0");
			com.igexin.push.core.c.f.a().f(0L);
		}
	}

	@Override
	public void c(SQLiteDatabase database){
		// Writes ids 1 to 19 through String.valueOf, so a null field is stored as "null". Ids 20
		// to 23 are not written here; writers g and f handle them.
		a(database, 1, String.valueOf(k.e));
		a(database, 2, String.valueOf(k.f));
		a(database, 3, String.valueOf(k.g));
		a(database, 4, String.valueOf(k.j));
		a(database, 5, String.valueOf(k.k));
		a(database, 6, String.valueOf(k.l));
		a(database, 7, String.valueOf(k.m));
		a(database, 8, String.valueOf(k.n));
		a(database, 9, String.valueOf(k.o));
		a(database, 10, String.valueOf(k.r));
		a(database, 11, String.valueOf(k.s));
		a(database, 12, String.valueOf(k.t));
		a(database, 13, String.valueOf(k.p));
		a(database, 14, String.valueOf(k.q));
		a(database, 15, String.valueOf(k.h));
		a(database, 16, String.valueOf(k.i));
		a(database, 17, String.valueOf(k.u));
		a(database, 18, String.valueOf(k.v));
		a(database, 19, String.valueOf(k.w));
	}

	/**
	 * replace, not insert, so a row that conflicts on a unique column such as id is overwritten
	 * instead of failing.
	 */
	void a(SQLiteDatabase db, int key, String value){
		ContentValues cv = new ContentValues();
		cv.put("id", key);
		cv.put("value", value);
		db.replace("config", null, cv);
	}

	/**
	 * The same replace write, with the value stored as a blob.
	 */
	void a(SQLiteDatabase database, int key, byte[] value){
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("value", value);
		database.replace("config", null, values);
	}

	final void a(SQLiteDatabase db, int id){
		db.delete("config", "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Each no-argument method hands one writer to com.igexin.a.a.b.d.c().a. g and h pass the flags
	 * true, false; b, c, d, e and f pass false, true.
	 */
	public void g(){
		com.igexin.a.a.b.d.c().a(new g(this), true, false);
	}

	public void b(){
		com.igexin.a.a.b.d.c().a(new b(this), false, true);
	}

	public void c(){
		com.igexin.a.a.b.d.c().a(new c(this), false, true);
	}

	public void f(){
		com.igexin.a.a.b.d.c().a(new f(this), false, true);
	}

	public void e(){
		com.igexin.a.a.b.d.c().a(new e(this), false, true);
	}

	public void d(){
		com.igexin.a.a.b.d.c().a(new d(this), false, true);
	}

	public void h(){
		com.igexin.a.a.b.d.c().a(new h(this), true, false);
	}
}
