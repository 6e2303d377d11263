package com.melravan.norrazo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melravan.norrazo.utils.net.login.WXInstance;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to WXInstance.doLogin arrives here, as the WeChat SDK requires of this class
 * name: an agreed sign-in's code goes on to WXInstance.getAccessToken, off the main thread since
 * that call blocks; a cancelled or refused one ends the sign-in as a login error. The page closes
 * at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is this page, so the SDK reports the intent's response to onResp.
        WXAPIFactory.createWXAPI(this, WXInstance.APP_ID, false).handleIntent(getIntent(), this);
        // The page has no screen of its own and is always closed, so WeChat returns to the page
        // that asked.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in responses are acted on; any other response type is ignored.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Copied into a final local so the Runnable can capture it.
            final String code = ((SendAuth.Resp) resp).code;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXInstance.getInstance().getAccessToken(code);
                }
            }).start();
        } else if (resp instanceof SendAuth.Resp) {
            // Any non-OK code on a sign-in response, whether cancelled or denied, ends the sign-in
            // here.
            WXInstance.getInstance().authRefused();
        }
    }
}
