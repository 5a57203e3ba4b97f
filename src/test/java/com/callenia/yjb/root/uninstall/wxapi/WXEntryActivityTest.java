package com.callenia.yjb.root.uninstall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private List<String> share(int resultCode) {
        ShadowLog.clear();
        Intent intent = new Intent().putExtra(d.EXTRA_RESULT_CODE, resultCode);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void recordsTheShareResultAndFinishes() {
        assertEquals(Arrays.asList("event weixin_share_succeed"), share(0));
        assertEquals(Arrays.asList("event weixin_share_canceled"), share(-2));
        assertEquals(Arrays.asList("event weixin_share_denied"), share(-4));
        assertEquals(Collections.emptyList(), share(-3));
    }
}
