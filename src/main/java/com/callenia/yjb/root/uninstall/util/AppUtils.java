/*
 * Static helpers for PackageManager lookups, activity intents, toasts and formatting. Every launch
 * goes through startActivity, which adds FLAG_ACTIVITY_NEW_TASK and drops
 * ActivityNotFoundException. Callers such as the receiver and the dialogs therefore need neither
 * an activity context nor a check that some app handles the intent.
 */
package com.callenia.yjb.root.uninstall.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.callenia.yjb.root.uninstall.R;

import java.io.File;
import java.util.Locale;

public class AppUtils {

    /**
     * A package counts as installed exactly when getPackageInfo finds it; the thrown
     * NameNotFoundException is the not-installed signal.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Does nothing when the package has no launch intent. */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    /** Opens the system installer on the APK file at path. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file Uri from the path, and the archive MIME type makes the system choose its
        // package installer.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(context, intent);
    }

    public static void showAppDetails(Context context, String packageName) {
        // The package-scheme Uri names whose settings screen to open.
        startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    public static void searchInMarket(Context context, String packageName) {
        // The market scheme opens a store app when one is installed; otherwise startActivity
        // swallows the failure.
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(packageName))));
    }

    /**
     * Starts the activity in a new task, so that a service or receiver context may start it too.
     * Nothing is started when no app on the device handles the intent.
     */
    public static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Bytes as B, KB, MB or GB, with up to two decimals above bytes. */
    public static String formatSize(long size) {
        // Below 1024 the raw count is shown, for example 1023 B. Negative sizes take this path
        // too.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        // Divides by 1024 until the value is below 1024 or the unit is GB. Example: 5,242,880
        // bytes is 5120 KB, then 5.00 MB, while 3 TB stays in GB as 3072.00 GB. Locale.US keeps a
        // dot as the decimal separator.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /** The version name as shown in a list row; empty when the app has none. */
    public static String formatVersion(Context context, String version) {
        return version == null ? "" : context.getString(R.string.move_app_version, version);
    }
}
