/*
 * Writes a file like FileOutputStream while broadcasting throttled progress. Each write(byte[],
 * int, int) adds len to a running byte count. When more than 600 ms have passed since the last
 * broadcast, it sends an Intent carrying the action type, resource URI and cumulative byte count.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.broadcast.ContextDeviceKt;

/**
 * <p>A fileoutputstream which provides the ability to send download/save progress updates.
 */
public class ProgressFileOutputStream extends FileOutputStream {
    private Context context;
    /**
     * Cumulative count of bytes passed to the three-argument write, sent as the progress extra.
     */
    private int bytesWritten = 0;
    private int notifyIntervalMs = 600;
    /**
     * Starts at 0, so the first write always broadcasts.
     */
    private long lastNotifyTime;
    private String resourceUri;
    private int actionType = 2;
    /**
     * One Intent is reused; each broadcast overwrites its action and extras.
     */
    private Intent intent = new Intent();

    public ProgressFileOutputStream(File file, boolean append, String resourceUri, int actionType, Context context) throws FileNotFoundException {
        super(file, append);
        this.resourceUri = resourceUri;
        this.actionType = actionType;
        this.context = context;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        bytesWritten += len;
        long now = System.currentTimeMillis();
        // Writes within 600 ms of the last broadcast update the count silently.
        if (now - lastNotifyTime > notifyIntervalMs) {
            intent.setAction("com.obnevio.action.NOTIFY_PROGRESS");
            intent.putExtra("act", actionType);
            intent.putExtra("resource_uri", resourceUri);
            intent.putExtra("progress", bytesWritten);
            ContextDeviceKt.sendEvernoteBroadcast(context, intent);

            lastNotifyTime = now;
        }
    }
}
