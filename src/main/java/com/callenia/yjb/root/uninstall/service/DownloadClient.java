/*
 * The service uses these callbacks to push an entry's state, its percent and its completion to one
 * client. The nested stub lets any in-process Binder subclass act as its own binder, so only the
 * three callbacks need writing.
 */
package com.callenia.yjb.root.uninstall.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the download service reports to a client about its entry.
 */
public interface DownloadClient extends IInterface {
    void onDownloadStateChanged(DownloadEntry entry) throws RemoteException;

    void onProgressChanged(DownloadEntry entry, int percent) throws RemoteException;

    void onDownloadFinished(DownloadEntry entry) throws RemoteException;

    abstract class DownloadClientStub extends Binder implements DownloadClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
