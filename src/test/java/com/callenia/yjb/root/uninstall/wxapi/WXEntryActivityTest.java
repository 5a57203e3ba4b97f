/*
 * Tests that WXEntryActivity turns a WeChat share result into one analytics event and then
 * finishes. ShadowMobclickAgent replaces MobclickAgent.onEvent so event names land in a list, and
 * instrumentedPackages lets Robolectric apply that shadow to the analytics library. share builds a
 * response, sends it through the SDK as WeChat would, and starts the activity with the intent that
 * send produced.
 */
package com.callenia.yjb.root.uninstall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WXEntryActivityTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class WXEntryActivityTest {

    /** Catches the events that would go to the analytics service. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static and shared by every call, so share empties it before each send. Each returned
         * list then holds only that share's events.
         */
        static final List<String> events = new ArrayList<String>();

        @Implementation
        public static void onEvent(Context context, String event) {
            events.add(event);
        }
    }

    /** Sends a share's result as WeChat does, through the SDK, and returns the events recorded. */
    private List<String> share(int resultCode) {
        ShadowMobclickAgent.events.clear();
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = resultCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses the message to this app, so the intent that send starts reaches its
        // WXEntryActivity.
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // The response is written into the bundle the same way WeChat's own reply carries it.
        resp.toBundle(args.bundle);
        // Adds the SDK's message token next to the response, as a real reply has it.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app, args);
        // Takes the intent that send started. Running only onCreate is enough for the activity to
        // handle the result and finish.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        assertTrue(activity.isFinishing());
        // Returns the shared list itself, so the caller must compare it before the next share
        // clears it.
        return ShadowMobclickAgent.events;
    }

    @Test
    public void recordsTheShareResultAndFinishes() {
        assertEquals(Arrays.asList("weixin_share_succeed"), share(BaseResp.ErrCode.ERR_OK));
        assertEquals(Arrays.asList("weixin_share_canceled"), share(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(Arrays.asList("weixin_share_denied"), share(BaseResp.ErrCode.ERR_AUTH_DENIED));
        // A failed send records no event, yet the activity still finishes, as share asserts.
        assertEquals(Collections.emptyList(), share(BaseResp.ErrCode.ERR_SENT_FAILED));
    }
}
