/*
 * Rebuilds a CpaInfo from the marshalled Parcel bytes in extra_cpa_data and opens the installer on
 * the path that createDownloadEntry derives from it. The package name alone therefore locates the
 * file the service wrote.
 */
package com.callenia.yjb.root.uninstall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.bytedance.bdtracker.CpaInfo;
import com.callenia.yjb.root.uninstall.util.AppUtils;

/**
 * Sent by the download service when a CPA app's download is complete: opens the installer on the
 * downloaded file.
 */
public class CpaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] bytes = intent.getByteArrayExtra("extra_cpa_data");
        if (bytes == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        data.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the read position sits at the end of the data, so it must be rewound
        // before readFrom reads the four strings.
        data.setDataPosition(0);
        CpaInfo cpaInfo = CpaInfo.readFrom(data);
        data.recycle();
        AppUtils.installApk(context, cpaInfo.createDownloadEntry().filePath);
    }
}
