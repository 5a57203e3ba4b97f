// Stand-in for the analytics SDK, which is not served by any registry: it logs each event under
// the tag "analytics", so that a run can see it.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void a(Context context, String event) {
        Log.i("analytics", "event " + event);
    }
}
