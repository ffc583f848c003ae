// Stand-in for the WeChat SDK (answer from WeChat): the command type answered (5 = pay) and the
// result code (0 done, -1 error, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
