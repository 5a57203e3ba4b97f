package com.bytedance.bdtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.callenia.yjb.root.uninstall.Device;
import com.callenia.yjb.root.uninstall.MainActivity;
import com.callenia.yjb.root.uninstall.R;
import com.callenia.yjb.root.uninstall.service.DownloadClient;
import com.callenia.yjb.root.uninstall.service.DownloadEntry;
import com.callenia.yjb.root.uninstall.service.DownloadService;
import com.callenia.yjb.root.uninstall.service.IDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CpaFragmentTest {
    /**
     * A fake package body, compared with the downloaded file to show that the service wrote the
     * bytes unchanged.
     */
    private static final byte[] APK = "an apk of the promoted app".getBytes();

    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shipped offer's download URL points at port 8080 of this machine
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        serve("/sampleapp.apk", APK);
        serve("/icon.png", Files.readAllBytes(Paths.get("src/main/assets/cpa_icon.png")));
        // Contexts are registered before start, but HttpServer also accepts new ones while
        // running, which one test relies on.
        server.start();
        Device.bindDownloadService();
    }

    @After
    public void tearDown() {
        // stop(0) frees port 8080 at once for the next test's server, without waiting for open
        // exchanges.
        server.stop(0);
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            // Sends 200 with the exact length, so the service sees a positive content length and
            // computes percents.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 400 times at 25 ms, about ten seconds, then returns without failing. The
        // callers assert afterwards, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            // Background threads post to the main looper; idling it here runs those posted
            // messages, which a paused Robolectric looper would otherwise hold.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tileDownloadsThenInstallsAndLaunchesWhenInstalled() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the queued main-looper work before the first tap.
        // twoTilesEachInstallTheirOwnDownload shows that a tap made earlier does nothing.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView tile = (ImageView) activity.findViewById(R.id.icon);

        tile.performClick();
        assertEquals("Downloading Sample App", ShadowToast.getTextOfLatestToast());
        // The installer is started only after the download thread finishes, so the test polls for
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data Uri is a file path, and reading it back shows the file holds
        // exactly the served bytes.
        assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));

        // The finished download is installed without downloading it again
        tile.performClick();
        // The second tap starts the installer on the same file at once, with no waitFor.
        assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());

        Device.installApp("com.example.sampleapp", "Sample App", 10, true, false);
        // Once the package counts as installed, a tap launches the app instead of installing it.
        tile.performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.sampleapp", launch.getComponent().getPackageName());
    }

    private static ImageView addTile(FragmentActivity host, CpaInfo cpaInfo) {
        CpaFragment fragment = new CpaFragment();
        fragment.setCpaInfo(cpaInfo);
        // android.R.id.content is the activity's root view, so the tile can be added to any
        // FragmentActivity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so that getView is not null on the next line.
        host.getSupportFragmentManager().executePendingTransactions();
        return (ImageView) fragment.getView().findViewById(R.id.icon);
    }

    @Test
    public void twoTilesEachInstallTheirOwnDownload() throws Exception {
        // Added after the server has started.
        serve("/otherapp.apk", "another apk".getBytes());
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        ImageView other = addTile(host, new CpaInfo("Other App",
                "com.example.otherapp", "cpa_icon.png", "http://127.0.0.1:8080/otherapp.apk"));
        // A tap before the service has connected does nothing
        other.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Idling here lets the pending main-looper work run, so the taps in the loop below are
        // handled.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> installed = new ArrayList<String>();
        // The MainActivity tile comes first. getNextStartedActivity removes each intent, so the
        // second waitFor sees only the other tile's installer.
        for (ImageView tile : new ImageView[] {(ImageView) host.findViewById(R.id.icon), other}) {
            tile.performClick();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            installed.add(shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
        }
        // The last path segments show that each file is named after its own package, so the two
        // downloads did not share a file.
        assertEquals(Arrays.asList("com.example.sampleapp.apk", "com.example.otherapp.apk"),
                installed);
    }

    @Test
    public void httpIconIsFetchedAndRedrawnThroughTheRefreshHandler() throws Exception {
        final ImageView icon = addTile(Robolectric.setupActivity(FragmentActivity.class),
                new CpaInfo("Sample App", "com.example.sampleapp",
                        "http://127.0.0.1:8080/icon.png", "http://127.0.0.1:8080/sampleapp.apk"));
        // Captured before the fetch completes, so the wait lasts until a different drawable object
        // is set.
        final Drawable placeholder = icon.getDrawable();

        waitFor(() -> icon.getDrawable() != placeholder);
        // The bitmap's width shows that the new drawable was decoded from the served PNG.
        assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedDownloadReportsFailureAndSendsNothing() throws Exception {
        // onBind ignores its intent, so null is enough, and asInterface returns the stub object
        // itself.
        IDownloadService service = IDownloadService.DownloadServiceStub.asInterface(
                Robolectric.setupService(DownloadService.class).onBind(null));
        final List<Integer> states = new ArrayList<Integer>();
        DownloadClient client = new DownloadClient.DownloadClientStub() {
            @Override
            public void onDownloadStateChanged(DownloadEntry entry) {
                states.add(entry.state);
            }

            @Override
            public void onProgressChanged(DownloadEntry entry, int percent) {
            }

            @Override
            public void onDownloadFinished(DownloadEntry entry) {
                states.add(entry.state);
            }
        };
        // No context serves /gone.apk, so HttpServer answers 404 and download takes its failure
        // path.
        DownloadEntry entry = new CpaInfo("Gone", "com.example.gone", "gone.png",
                "http://127.0.0.1:8080/gone.apk").createDownloadEntry();
        // The service has no Task for this URL yet, so attachClient returns null without creating
        // one.
        assertNull(service.attachClient(entry, client));
        int id = service.registerClient(entry, client);
        DownloadEntry again = new CpaInfo("Gone", "com.example.gone", "gone.png",
                "http://127.0.0.1:8080/gone.apk").createDownloadEntry();
        // A different entry object with the same URL maps to the first Task, which hands back the
        // original entry and its id.
        assertSame(entry, service.attachClient(again, client));
        assertEquals(id, entry.id);

        // Nothing listens for this action; the test only checks whether the intent is sent.
        PendingIntent done = PendingIntent.getBroadcast(app, 0, new Intent("done"), 0);
        service.startDownload(entry, done);
        waitFor(() -> entry.state == DownloadEntry.STATE_FAILED);
        assertEquals(DownloadEntry.STATE_FAILED, entry.state);
        // The last callback must carry FAILED; onDownloadFinished is never called, so FINISHED
        // never appears in states.
        assertEquals(DownloadEntry.STATE_FAILED, (int) states.get(states.size() - 1));
        assertFalse(states.contains(DownloadEntry.STATE_FINISHED));
        // download deletes the file when it fails.
        assertFalse(new File(entry.filePath).exists());
        // finishIntent is sent only when the state is FINISHED, so no broadcast is recorded.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
