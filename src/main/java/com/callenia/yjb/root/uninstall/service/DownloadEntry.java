/*
 * A mutable record that the service keeps and hands back to clients. The STATE_ constants run from
 * new through queued and downloading, and end in failed or finished.
 */
package com.callenia.yjb.root.uninstall.service;

/**
 * One download: the URL, the file it is written to and its state.
 */
public class DownloadEntry {
    public static final int STATE_NEW = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_FINISHED = 4;

    /** Given by the service when a client registers. */
    public int id;
    public String url;
    public String filePath;
    public int state = STATE_NEW;
}
