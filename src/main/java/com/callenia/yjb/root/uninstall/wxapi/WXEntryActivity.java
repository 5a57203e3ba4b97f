/*
 * Receives WeChat SDK callbacks, records share results as analytics events, then closes. onCreate
 * reads the configured app id, creates and registers the API, and passes the launching intent to
 * handleIntent with this activity as the handler, which leads to the onReq or onResp callback. Any
 * exception during setup ends the activity.
 */
package com.callenia.yjb.root.uninstall.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.callenia.yjb.root.uninstall.util.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVisible(false);
        // Kept for onResp, which logs events through this application context.
        context = getApplicationContext();

        try {
            String appId = AppConfig.getString(getApplicationContext(), "weixin_appid");
            // Fall back to the built-in app id when none is configured
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_WEIXIN_APP_ID";
            }
            api = WXAPIFactory.createWXAPI(this, appId);
            api.registerApp(appId);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            // On a setup failure the activity closes without logging anything.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {

        // Record the share outcome as an event, then close
        switch (resp.errCode) {
            // Error codes other than these three match no case and record no event.
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                MobclickAgent.onEvent(context, "weixin_share_denied");
                break;
            }

            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                MobclickAgent.onEvent(context, "weixin_share_canceled");
                break;
            }

            case BaseResp.ErrCode.ERR_OK: {
                MobclickAgent.onEvent(context, "weixin_share_succeed");
                break;
            }
        }

        // Runs for every response code, so the invisible activity always closes after a share
        // result.
        finish();
    }
}
