// Stand-in for the WeChat SDK, which is not served by any registry: receives a share's response.
package com.tencent.mm.sdk.openapi;

public interface e {
    void a(b resp);
}
