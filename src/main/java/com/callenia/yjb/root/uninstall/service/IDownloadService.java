/*
 * Declares the calls that clients make, plus a stub that registers itself as the local interface
 * for its descriptor. asInterface then returns that same object through queryLocalInterface, so
 * every call is a plain method call with no Parcel transport. The descriptor is this interface's
 * class name.
 */
package com.callenia.yjb.root.uninstall.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls that DownloadService takes from its bound clients. The service runs in the app's own
 * process, so its binder is used directly.
 */
public interface IDownloadService extends IInterface {
    /** Adds the client to a download that the service knows, and returns the service's entry for it; null when it has none. */
    DownloadEntry attachClient(DownloadEntry entry, DownloadClient client) throws RemoteException;

    /** Adds the entry, if new, and the client to it; returns the entry's id. */
    int registerClient(DownloadEntry entry, DownloadClient client) throws RemoteException;

    /**
     * Removes the client from the URL's Task. An unknown URL is ignored, and the Task itself stays
     * in place.
     */
    void unregisterClient(DownloadEntry entry, DownloadClient client) throws RemoteException;

    /**
     * Marks the entry queued unless it is already downloading, optionally posts an indeterminate
     * notification titled title, and reports the state. It does not start the transfer.
     */
    void enqueueDownload(DownloadEntry entry, boolean showNotification, String title,
                         PendingIntent finishIntent) throws RemoteException;

    /** Starts the download; finishIntent is sent when the file is complete. */
    void startDownload(DownloadEntry entry, PendingIntent finishIntent) throws RemoteException;

    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = IDownloadService.class.getName();

        public DownloadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            // queryLocalInterface returns null for a binder from another process, so asInterface
            // gives null there too.
            return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
