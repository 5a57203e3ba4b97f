// Stand-in for the WeChat SDK, which is not served by any registry: the API object. It talks to
// no WeChat app; the result of a share arrives as an int extra of the intent that starts the
// entry activity.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class d {
    /** The intent extra that carries the result code of a share. */
    public static final String EXTRA_RESULT_CODE = "wx_result_code";

    private String appId;

    /** Registers the app id. */
    public boolean a(String appId) {
        this.appId = appId;
        return true;
    }

    /** Hands the result carried by the intent to the handler; false when the intent has none. */
    public boolean a(Intent intent, e handler) {
        if (appId == null || intent == null || !intent.hasExtra(EXTRA_RESULT_CODE)) {
            return false;
        }
        b resp = new b();
        resp.a = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        handler.a(resp);
        return true;
    }
}
