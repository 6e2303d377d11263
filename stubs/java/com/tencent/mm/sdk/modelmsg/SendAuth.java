/*
 * Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.sdk.modelmsg), which no public
 * registry serves: the sign-in request the app hands to IWXAPI.sendReq, and WeChat's answer with
 * the code that the app exchanges for an access token.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
