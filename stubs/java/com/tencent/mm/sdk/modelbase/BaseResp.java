/*
 * Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.sdk.modelbase), which no public
 * registry serves: the answer WeChat hands back to the app, 0 in errCode when the user agreed.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
