// Stand-in for the WeChat SDK (request to WeChat): what every request carries.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
