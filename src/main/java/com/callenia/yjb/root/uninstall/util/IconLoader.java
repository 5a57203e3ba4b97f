/*
 * Caches each app's icon by package name in a map that lives as long as the loader. The first
 * getIcon for a package loads the icon through AppInfoItem.loadIcon, and later calls return that
 * same Drawable.
 */
package com.callenia.yjb.root.uninstall.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bytedance.bdtracker.AppInfoItem;

import java.util.HashMap;

/**
 * Keeps the icons of installed apps by package, so that a list row is not loaded again each time
 * it is drawn.
 */
public class IconLoader {
    private final Context context;
    private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

    public IconLoader(Context context) {
        this.context = context;
    }

    public Drawable getIcon(AppInfoItem item) {
        String packageName = item.applicationInfo.packageName;
        Drawable icon = icons.get(packageName);
        // A null result from loadIcon would be stored too, and would be loaded again on the next
        // call.
        if (icon == null) {
            icon = item.loadIcon(context);
            icons.put(packageName, icon);
        }
        return icon;
    }
}
