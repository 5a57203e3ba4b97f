/*
 * Robolectric tests of MainActivity's app list and of the dialogs a row tap opens. setUp installs
 * a 3 MB launchable user app and a 2048-byte system app with no launcher, binds DownloadService
 * and starts the activity. Rows are found by package through indexOf, not by a fixed order. Each
 * dialog is read from ShadowDialog.getLatestDialog, and each launched intent is taken from the
 * activity's shadow.
 */
package com.callenia.yjb.root.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.bdtracker.AppInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Device.installApp("com.example.notes", "Notes", 3 * 1024 * 1024, true, false);
        Device.installApp("com.example.clock", "Clock", 2048, false, true);
        Device.bindDownloadService();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Runs everything posted to the main looper during start, so the list the tests read
        // reflects all of it.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.app_list);
    }

    /**
     * Scans every adapter position and returns -1 when the package is absent, which lets a test
     * prove an app is left out.
     */
    private int indexOf(String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            AppInfoItem item = (AppInfoItem) list.getItemAtPosition(i);
            if (item.applicationInfo.packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void startShowsTileAndInstalledAppsButItself() {
        ImageView tile = (ImageView) activity.findViewById(R.id.icon);
        assertNotNull(tile.getDrawable());
        // Exactly the two installed apps appear. The activity's own package is left out even
        // though the package manager knows it.
        assertEquals(2, list.getCount());
        assertTrue(indexOf("com.example.notes") >= 0);
        assertTrue(indexOf("com.example.clock") >= 0);
        assertEquals(-1, indexOf(activity.getPackageName()));
    }

    @Test
    public void rowTapOpensDetailsWhoseActionsWork() {
        int position = indexOf("com.example.notes");
        AppInfoItem notes = (AppInfoItem) list.getItemAtPosition(position);
        // Builds a fresh row straight from the adapter, with no convertView, whatever the list has
        // laid out.
        View rowView = list.getAdapter().getView(position, null, list);
        assertEquals("Notes", ((TextView) rowView.findViewById(R.id.app_name)).getText().toString());
        // 3 * 1024 * 1024 bytes reads as "3.00 MB": megabytes of 1024 * 1024 bytes, two decimals.
        assertEquals("3.00 MB", ((TextView) rowView.findViewById(R.id.app_size)).getText().toString());
        assertEquals("Version 2.1", ((TextView) rowView.findViewById(R.id.app_version)).getText().toString());
        // The position doubles as the row id.
        list.performItemClick(rowView, position, position);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notes", text(dialog, R.id.app_name));
        // The expected text is formatted here with the same pattern and the default zone, so the
        // check holds in any time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700000000000L), text(dialog, R.id.install_time));
        assertEquals("com.example.notes", text(dialog, R.id.app_package));
        assertEquals(notes.applicationInfo.sourceDir, text(dialog, R.id.source_dir));
        // The open action shows because notes has a launcher activity.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.action_open).getVisibility());

        // Copying keeps the dialog open
        dialog.findViewById(R.id.btn_copy_package).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("com.example.notes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The web search offers the file name, package and label, and searches the one tapped
        dialog.findViewById(R.id.action_search_in_website).performClick();
        // Choosing web search dismisses the details and opens a second dialog. Its file name is
        // the last part of sourceDir.
        assertFalse(dialog.isShowing());
        Dialog search = ShadowDialog.getLatestDialog();
        assertEquals("com.example.notes.apk", text(search, R.id.search_file_name));
        search.findViewById(R.id.search_label).performClick();
        // getNextStartedActivity hands over the oldest intent not yet taken, here the browser
        // launch.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The query parameter q carries the label that was tapped.
        assertEquals("Notes", browser.getData().getQueryParameter("q"));
        assertFalse(search.isShowing());

        // The first dialog is gone, so the row is tapped again to open a new details dialog.
        list.performItemClick(rowView, position, position);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.action_show_detail).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // A "package" scheme URI with the package name as its only part.
        assertEquals(Uri.fromParts("package", "com.example.notes", null), details.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appWithoutLauncherHasNoOpenActionAndBackClosesDetails() {
        int position = indexOf("com.example.clock");
        // A null view still opens the dialog, so the click handling uses only the position.
        list.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.action_open).getVisibility());
        // Key down is consumed but leaves the dialog open. Only the matching key up closes it.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
