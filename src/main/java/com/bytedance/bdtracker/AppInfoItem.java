/*
 * Wraps one installed package for display. The constructor copies the label, version name, APK
 * size and first-install time from a PackageInfo once, while loadIcon asks the PackageManager
 * again on every call. getMoveStatus decides from the system flag alone.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * One installed app, as the list and the details dialog show it.
 */
public class AppInfoItem {
    public static final int MOVE_STATUS_OK = 0;
    public static final int MOVE_STATUS_SYSTEM_APP = 1;

    public long id;
    public String label;
    public ApplicationInfo applicationInfo;
    /** The version name; null when the app has none. */
    public String version;
    /** Bytes of the APK file. */
    public long size;
    public long installTime;
    public boolean selected = false;

    public AppInfoItem(Context context, long id, PackageInfo packageInfo) {
        this.id = id;
        applicationInfo = packageInfo.applicationInfo;
        label = applicationInfo.loadLabel(context.getPackageManager()).toString();
        version = packageInfo.versionName;
        // File.length() gives 0 when the APK path cannot be read, so an unreadable APK shows as
        // size 0 rather than failing the constructor.
        size = new File(applicationInfo.sourceDir).length();
        installTime = packageInfo.firstInstallTime;
    }

    public Drawable loadIcon(Context context) {
        return applicationInfo.loadIcon(context.getPackageManager());
    }

    /** System apps cannot be moved; any other app can. */
    public int getMoveStatus(Context context) {
        // Only the FLAG_SYSTEM bit is tested, and updated system apps carry that bit too.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return MOVE_STATUS_SYSTEM_APP;
        }
        return MOVE_STATUS_OK;
    }
}
