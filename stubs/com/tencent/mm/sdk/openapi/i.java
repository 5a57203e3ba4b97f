// Stand-in for the WeChat SDK, which is not served by any registry: makes the API object.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class i {
    public static d a(Context context, String appId) {
        return new d();
    }
}
