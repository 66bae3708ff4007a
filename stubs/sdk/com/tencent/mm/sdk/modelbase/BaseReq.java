// Stand-in for the WeChat SDK's BaseReq (the old com.tencent.mm.sdk package is not on a public registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
