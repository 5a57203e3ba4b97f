// Stand-in for the WeChat SDK, which is not served by any registry: a share's response.
package com.tencent.mm.sdk.openapi;

public class b {
    /** The result code: 0 succeeded, -2 canceled, -4 denied. */
    public int a;
}
