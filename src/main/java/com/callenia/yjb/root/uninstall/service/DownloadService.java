/*
 * Keeps one Task per download URL in a map that also serves as the lock. The first entry seen for
 * a URL is kept and given the next id, and later entries with the same URL map onto it. Clients
 * bind, then register or attach, then call enqueueDownload or startDownload. startDownload sets
 * the state to downloading and runs download on a new thread, which streams the body to the file,
 * reports percents, ends in finished or failed, and sends the finish intent only on success.
 * report copies the client list so that callbacks run outside the lock.
 */
package com.callenia.yjb.root.uninstall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.callenia.yjb.root.uninstall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads files over HTTP on background threads. It keeps one entry for each URL, reports its
 * state and progress to the entry's clients, and sends the entry's PendingIntent when the file is
 * complete.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Keyed by URL, not by entry id, so two entries with the same URL share the first entry's id
     * and file path.
     */
    private final HashMap<String, Task> tasks = new HashMap<String, Task>();
    /**
     * The last id handed out. Ids start at 1 and also serve as notification ids.
     */
    private int lastId = 0;

    private static class Task {
        final DownloadEntry entry;
        final List<DownloadClient> clients = new ArrayList<DownloadClient>();
        /**
         * Overwritten by each enqueueDownload or startDownload call, so the latest caller's intent
         * is the one that gets sent.
         */
        PendingIntent finishIntent;
        /**
         * Only enqueueDownload sets this. When it is true, download cancels the notification with
         * the entry's id at the end.
         */
        boolean showNotification;

        Task(DownloadEntry entry) {
            this.entry = entry;
        }
    }

    public static void bind(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, DownloadService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    private final IDownloadService.DownloadServiceStub binder = new IDownloadService.DownloadServiceStub() {
        @Override
        public DownloadEntry attachClient(DownloadEntry entry, DownloadClient client) {
            // Looks up by URL only and returns null instead of creating a Task. This lets a client
            // learn whether a download already exists without starting one.
            synchronized (tasks) {
                Task task = tasks.get(entry.url);
                if (task == null) {
                    return null;
                }
                addClient(task, client);
                return task.entry;
            }
        }

        @Override
        public int registerClient(DownloadEntry entry, DownloadClient client) {
            synchronized (tasks) {
                // May create the Task, which writes a new id into the caller's own entry object.
                Task task = task(entry);
                addClient(task, client);
                return task.entry.id;
            }
        }

        @Override
        public void unregisterClient(DownloadEntry entry, DownloadClient client) {
            synchronized (tasks) {
                Task task = tasks.get(entry.url);
                if (task != null) {
                    task.clients.remove(client);
                }
            }
        }

        @Override
        public void enqueueDownload(DownloadEntry entry, boolean showNotification, String title,
                                    PendingIntent finishIntent) {
            Task task;
            synchronized (tasks) {
                task = task(entry);
                task.finishIntent = finishIntent;
                task.showNotification = showNotification;
                // An entry that is already downloading keeps that state, so queueing it again does
                // not mask a running transfer.
                if (task.entry.state != DownloadEntry.STATE_DOWNLOADING) {
                    task.entry.state = DownloadEntry.STATE_QUEUED;
                }
            }
            if (showNotification) {
                Notification notification = new Notification.Builder(DownloadService.this)
                        .setSmallIcon(R.drawable.icon_default)
                        .setContentTitle(title)
                        .setContentText(getString(R.string.download_service_state_downloading, title))
                        .setProgress(0, 0, true)
                        .build();
                // The entry id doubles as the notification id, so download can cancel the
                // notification later with the same number.
                notificationManager().notify(task.entry.id, notification);
            }
            // Passing -1 makes report send a state callback rather than a progress callback.
            report(task, -1);
        }

        @Override
        public void startDownload(DownloadEntry entry, PendingIntent finishIntent) {
            final Task task;
            synchronized (tasks) {
                task = task(entry);
                task.finishIntent = finishIntent;
                // A second start while a thread is running only replaces finishIntent. Checking
                // and setting the state under one lock stops two threads from starting for the
                // same URL.
                if (task.entry.state == DownloadEntry.STATE_DOWNLOADING) {
                    return;
                }
                task.entry.state = DownloadEntry.STATE_DOWNLOADING;
            }
            // Clients hear the downloading state before the thread starts, so it arrives ahead of
            // any progress callback.
            report(task, -1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            }).start();
        }
    };

    /** The task of the entry's URL; a new one, with a new id, when the URL is new. */
    private Task task(DownloadEntry entry) {
        Task task = tasks.get(entry.url);
        if (task == null) {
            task = new Task(entry);
            // The id is written into the caller's entry, which becomes the task's entry. The first
            // id is 1 because lastId starts at 0.
            entry.id = ++lastId;
            tasks.put(entry.url, task);
        }
        return task;
    }

    private static void addClient(Task task, DownloadClient client) {
        // A client that registers or attaches more than once is kept only once, so it is not
        // called twice per report.
        if (!task.clients.contains(client)) {
            task.clients.add(client);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void download(Task task) {
        DownloadEntry entry = task.entry;
        File file = new File(entry.filePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.url).openConnection();
            // Any status but 200 goes to the failure path below, which deletes the file and marks
            // the entry failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the length is unknown. total then stays non-positive,
            // and no progress is reported.
            long total = connection.getContentLength();
            // Creates the downloads folder when it is absent. The result of mkdirs is not checked,
            // so a missing folder surfaces as an IOException from FileOutputStream.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                int percent = -1;
                // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    // A report goes out only when the whole percent changes. Example with total
                    // 20000: after 8192 bytes, 819200 / 20000 = 40 is sent, after 16384 bytes 81
                    // is sent, and the last chunk gives 100. Long arithmetic keeps done * 100 from
                    // overflowing for files over about 21 MB.
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        report(task, percent);
                    }
                }
            } finally {
                // Closing in finally releases the file and the socket even when a read fails,
                // before the catch deletes the file.
                out.close();
                in.close();
            }
            entry.state = DownloadEntry.STATE_FINISHED;
        } catch (IOException e) {
            Log.w(TAG, "download of " + entry.url + " failed", e);
            // Removes the partial file so that nothing is left at filePath after a failure.
            file.delete();
            entry.state = DownloadEntry.STATE_FAILED;
        }
        if (task.showNotification) {
            notificationManager().cancel(entry.id);
        }
        // The state is FINISHED or FAILED here, so clients get onDownloadFinished or
        // onDownloadStateChanged respectively.
        report(task, -1);
        // The intent is sent only on success; a failed download sends nothing.
        if (entry.state == DownloadEntry.STATE_FINISHED && task.finishIntent != null) {
            try {
                task.finishIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "finish intent canceled", e);
            }
        }
    }

    /** Reports the progress to the task's clients, or its state when percent is -1. */
    private void report(Task task, int percent) {
        List<DownloadClient> clients;
        synchronized (tasks) {
            // The copy is taken under the lock so that a client registering or leaving during a
            // callback cannot change the list being iterated, and so that no remote call holds the
            // lock.
            clients = new ArrayList<DownloadClient>(task.clients);
        }
        for (DownloadClient client : clients) {
            try {
                // For example, percent 40 goes to onProgressChanged, while -1 with state FAILED
                // goes to onDownloadStateChanged.
                if (percent >= 0) {
                    client.onProgressChanged(task.entry, percent);
                } else if (task.entry.state == DownloadEntry.STATE_FINISHED) {
                    client.onDownloadFinished(task.entry);
                } else {
                    client.onDownloadStateChanged(task.entry);
                }
            } catch (RemoteException e) {
                // A client whose call fails stays registered, and the loop goes on to the
                // remaining clients.
                Log.w(TAG, "client gone", e);
            }
        }
    }
}
