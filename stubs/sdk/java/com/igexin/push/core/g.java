// Stand-in for Getui push SDK internals (shared state): D the blob cipher key and ag the SDK's
// file folder (both set by PushManager.initialize), P the SDK version marker stored in the
// database (loaded and saved by com.igexin.push.core.c.f).
package com.igexin.push.core;

public class g {

	public static String D;
	public static String P;
	public static String ag;
}
