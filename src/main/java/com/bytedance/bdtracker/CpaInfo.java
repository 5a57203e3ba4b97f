/*
 * Holds one promoted app's four strings and writes them to a Parcel in a fixed order: appName,
 * packageName, iconUrl, downloadUrl. readFrom must read them back in that same order.
 * createDownloadEntry maps the offer to a DownloadEntry whose file path depends only on the
 * package name.
 */
package com.bytedance.bdtracker;

import android.os.Environment;
import android.os.Parcel;

import com.callenia.yjb.root.uninstall.service.DownloadEntry;

import java.io.File;

/**
 * One promoted app: its name, package, icon (an asset path or an http URL) and download URL.
 */
public class CpaInfo {
    public final String appName;
    public final String packageName;
    public final String iconUrl;
    public final String downloadUrl;

    public CpaInfo(String appName, String packageName, String iconUrl, String downloadUrl) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
    }

    /** Reads what writeTo wrote. */
    public static CpaInfo readFrom(Parcel in) {
        // Java evaluates the arguments left to right, so the four reads line up with the four
        // writes in writeTo.
        return new CpaInfo(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public void writeTo(Parcel out) {
        out.writeString(appName);
        out.writeString(packageName);
        out.writeString(iconUrl);
        out.writeString(downloadUrl);
    }

    /**
     * A new entry for the download. The file lies in the downloads folder under the package's name,
     * so that the receiver finds the same file from the package alone.
     */
    public DownloadEntry createDownloadEntry() {
        DownloadEntry entry = new DownloadEntry();
        entry.url = downloadUrl;
        // Example: package com.example.sampleapp gives com.example.sampleapp.apk inside the public
        // Download folder of external storage.
        entry.filePath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), packageName + ".apk").getPath();
        return entry;
    }
}
