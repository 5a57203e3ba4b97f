/*
 * Static helpers with no state of their own. installApp writes a real file of the requested length
 * in the cache directory, so size readings come from the file. It then registers a PackageInfo,
 * plus an optional launcher activity, with Robolectric's package manager. bindDownloadService
 * makes binding to DownloadService hand back the binder of a Robolectric-built instance. Both must
 * run before the activity under test starts, because it looks up apps and binds the service while
 * starting.
 */
package com.callenia.yjb.root.uninstall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.callenia.yjb.root.uninstall.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Does the device's part for the tests and the start runner: installs apps into Robolectric's
 * package manager and binds DownloadService as Android would.
 */
public class Device {

    /** Installs an app whose APK is a file of size bytes; a launchable one gets a launcher activity. */
    public static PackageInfo installApp(String packageName, String label, long size,
                                         boolean launchable, boolean system) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ".apk" name after the package is what MainActivityTest expects as the search file
        // name, e.g. "com.example.notes.apk".
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        RandomAccessFile file = new RandomAccessFile(apk, "rw");
        // setLength fixes the file at exactly size bytes without writing content. For example, 3 *
        // 1024 * 1024 later shows as "3.00 MB".
        file.setLength(size);
        file.close();

        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Version and install time are the same for every app, and the tests match them against
        // "Version 2.1" and the formatted time.
        info.versionName = "2.1";
        info.firstInstallTime = 1700000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // FLAG_SYSTEM is the only flag ever set. A non-system app gets no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            // Only an activity with a MAIN/LAUNCHER filter counts as launchable. Without it the
            // details dialog hides its open action, as the clock test shows.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /**
     * Each call builds a fresh DownloadService through its lifecycle and registers onBind(null)
     * for the service's ComponentName. A later bindService to that name then connects to this
     * binder.
     */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }
}
