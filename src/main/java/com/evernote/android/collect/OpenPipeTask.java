/*
 * Writes one item into a pipe on whatever thread runs it. The PipeWriter fills the descriptor at
 * index 1 for the given Uri, and that descriptor is then closed so the reading side sees end of
 * stream.
 */
package com.evernote.android.collect;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import logging.Logger2;
class OpenPipeTask implements Runnable {

    final CollectContentProvider.PipeWriter provider;

    final ParcelFileDescriptor[] pipes;

    final Uri uri;

    final Object item;

    OpenPipeTask(CollectContentProvider.PipeWriter provider, ParcelFileDescriptor[] pipes, Uri uri, Object item) {
        this.provider = provider;
        this.pipes = pipes;
        this.uri = uri;
        this.item = item;
    }

    @Override
    public void run() {
        provider.write(pipes[1], this.uri, item);
        try {
            // A close failure is logged at priority 6 and swallowed, so run() returns normally.
            pipes[1].close();
        } catch (IOException error) {
            Logger2.INSTANCE.log(6, null, error, null);
        }
    }
}
