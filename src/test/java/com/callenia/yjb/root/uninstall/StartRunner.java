/*
 * One test that installs three apps, prints the rows MainActivity lays out and saves the drawn
 * screen. The three apps are a launchable user app, a launchable system app and a user app with no
 * launcher. The NATIVE graphics mode makes drawing produce real pixels, so the saved image shows
 * the screen.
 */
package com.callenia.yjb.root.uninstall;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command, left out of the default test run: mvn -q test -Dtest=StartRunner. It does the
 * device's part (a few installed apps, the service binding), starts MainActivity, prints the rows
 * of its list and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        Device.installApp("com.example.notes", "Notes", 3 * 1024 * 1024, true, false);
        Device.installApp("com.example.clock", "Clock", 512 * 1024, true, true);
        Device.installApp("com.example.weather", "Weather", 12 * 1024 * 1024, false, false);
        Device.bindDownloadService();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets work posted during start finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.app_list);
        // getChildCount counts only the rows laid out on screen, so items scrolled out of view are
        // not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.app_name) + " | " + text(row, R.id.app_size)
                    + " | " + text(row, R.id.app_version));
        }

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view after layout, with full 32-bit colour.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root
        // whose target folder holds the build.
        FileOutputStream out = new FileOutputStream("target/start.png");
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/start.png");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
