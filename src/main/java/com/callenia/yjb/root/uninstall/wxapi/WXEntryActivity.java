package com.callenia.yjb.root.uninstall.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.callenia.yjb.root.uninstall.util.AppConfig;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;
import com.umeng.a.a_2;

public class WXEntryActivity extends Activity implements e {

    private d api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept invisible because this activity only handles the incoming intent and then finishes.
        setVisible(false);
        // The application context is kept so that events recorded after finish() do not rely on
        // this activity.
        context = getApplicationContext();

        try {
            String appId = AppConfig.getString(getApplicationContext(), "weixin_appid");
            // Fall back to the built-in app id when none is configured
            if (TextUtils.isEmpty(appId)) {
                appId = "YOUR_WEIXIN_APP_ID";
            }
            api = i.a(this, appId);
            api.a(appId);
            api.a(getIntent(), this);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public final void a(b resp) {

        // Record the share outcome as an event, then close
        switch (resp.a) {
            case -4: {
                a_2.a(context, "weixin_share_denied");
                break;
            }

            case -2: {
                a_2.a(context, "weixin_share_canceled");
                break;
            }

            case 0: {
                a_2.a(context, "weixin_share_succeed");
                break;
            }
        }

        // Runs for every result code; codes without a matching case record no event but still
        // close the activity.
        finish();
    }
}
