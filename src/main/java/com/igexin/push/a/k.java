package com.igexin.push.a;

/**
 * 个推 SDK 配置字段，由 a 按 config 表的 id 读写
 */
public class k{

	// ids 1, 2
	public static Integer e;
	public static Integer f;
	// id 3: time the client id was made
	public static Long g;
	// ids 15, 16
	public static Integer h;
	public static Integer i;
	// ids 4-11, 13-14, 17-19, 23
	public static boolean j;
	public static boolean k;
	public static boolean l;
	public static boolean m;
	public static boolean n;
	public static boolean o;
	public static boolean p;
	public static boolean q;
	public static boolean r;
	public static boolean s;
	public static boolean u;
	public static boolean v;
	public static boolean w;
	public static boolean A;
	// id 12
	public static long t;
	// id 20: the stored files, saved as encrypted JSON
	public static com.igexin.push.core.bean.d x;
	// id 21: the client id; id 22: the package it belongs to (both encrypted)
	public static String y;
	/**
	 * Static, so values last as long as the process; the tests set x, y, z and g to null to act as
	 * a new one.
	 */
	public static String z;
}
