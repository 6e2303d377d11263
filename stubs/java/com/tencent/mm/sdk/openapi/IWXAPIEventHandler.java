/*
 * Stand-in for the WeChat open SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi), which no
 * public registry serves: what IWXAPI.handleIntent hands WeChat's answer to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
