/*
 * Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.sdk.modelmsg), which no public
 * registry serves: the sign-in request the app hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

	public static class Req {
		public String scope;
		public String state;
	}
}
