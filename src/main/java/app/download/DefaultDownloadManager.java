/*
 * Requests enter through enqueue, which keeps at most one live request per uri in the pending map
 * and hands each new one to a pool of two worker threads. On a worker, execute runs the download
 * through the DownloadExecutor, drops the request from pending, and calls notifyResult.
 * notifyResult calls each listener with the callback object registered alongside it. download() is
 * the blocking form: it waits on a Waiter until the result arrives. cancelAll and cancelDownload
 * mark requests aborted and drop them from pending; a request that is already aborted when it
 * reaches execute is reported as a failure.
 */
package app.download;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger2;

/**
 * The manager of a valid account: queues download requests, runs them on its own worker threads
 * through a DownloadExecutor and reports each result to the request's listeners (20 = success,
 * 21 = failure). A request for a uri that is already queued only gains the new listener.
 */
public class DefaultDownloadManager extends DownloadManager {

    protected static final Logger2 LOG = Logger2.getLogger(DefaultDownloadManager.class);

    static final int SUCCESS = 20;
    static final int FAILURE = 21;

    /** Result slot of a synchronous download; WaitingListener fills it and wakes the caller. */
    static class Waiter {
        boolean done;
        Exception error;
        long length;
    }

    private final com.evernote.client.BaseAccount account;
    private final Downloader downloader;
    private final ExecutorService executor;
    /**
     * Holds one request per uri and is guarded by locking on the map itself. An entry leaves when
     * its run finishes or when it is cancelled.
     */
    private final Map<Uri, DownloadRequest> pending = new LinkedHashMap<>();
    /**
     * Each new request takes incrementAndGet, so with firstIndex 0 the first request gets index 1.
     */
    private final AtomicInteger requestIndex;
    /**
     * This field and totalBytes are running sums of every progress report, across all requests.
     */
    private final AtomicLong totalMillis = new AtomicLong();
    private final AtomicLong totalBytes = new AtomicLong();

    public DefaultDownloadManager(com.evernote.client.BaseAccount account, int firstIndex, final String name) {
        this.account = account;
        this.requestIndex = new AtomicInteger(firstIndex);
        this.downloader = new DownloadExecutor(this);
        final AtomicInteger threadCount = new AtomicInteger();
        // Threads are named name-1 and name-2 and are daemons, so they do not keep the process
        // alive.
        this.executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public void downloadBitmap(Uri uri, BitmapFactory.Options options, Rect rectRegion, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        // A caller's extras map is modified in place; a null map is replaced by a fresh one
        // holding only the two bitmap keys.
        HashMap<String, Object> bitmapExtras = extras == null ? new HashMap<String, Object>() : extras;
        bitmapExtras.put("BITMAP_OPTIONS", options);
        bitmapExtras.put("BITMAP_RECT", rectRegion);
        enqueue(DownloadRequest.DownloadType.BITMAP, uri, null, listener, 0, callback, bitmapExtras);
    }

    @Override
    public void downloadResource(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        enqueue(DownloadRequest.DownloadType.RESOURCE, uri, path, listener, 0, callback, extras);
    }

    @Override
    public void downloadExternal(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        enqueue(DownloadRequest.DownloadType.EXTERNAL_URL, uri, path, listener, 0, callback, extras);
    }

    @Override
    public void downloadSource(Uri uri, DownloadListener2 listener, Object callback, int priority, HashMap<String, Object> extras) throws Exception {
        enqueue(DownloadRequest.DownloadType.SOURCE, uri, null, listener, priority, callback, extras);
    }

    /** Downloads a resource and blocks until it is written to path; a failure is thrown. */
    @Override
    public long download(Uri uri, String path, HashMap<String, Object> extras) throws Exception {
        Waiter waiter = new Waiter();
        downloadResource(uri, path, new WaitingListener(this, waiter), null, extras);
        // Loops on done so that a wakeup before the result is set just waits again.
        synchronized (waiter) {
            while (!waiter.done) {
                waiter.wait();
            }
        }
        if (waiter.error != null) {
            throw waiter.error;
        }
        return waiter.length;
    }

    @Override
    public void onProgress(long millis, long readLen) {
        long bytes = totalBytes.addAndGet(readLen);
        long ms = totalMillis.addAndGet(millis);
        LOG.debug("download progress: " + readLen + " bytes in " + millis + "ms (total " + bytes + " bytes in " + ms + "ms)", null);
    }

    @Override
    public long getContentLength(Uri uri, String path, HashMap<String, Object> extras) throws Exception {
        File file = path == null ? null : new File(path);
        // A null path or a missing file gives 0.
        return file != null && file.exists() ? file.length() : 0;
    }

    @Override
    public void onFileSaved(String guid, String path, boolean thumb) throws Exception {
        LOG.debug("file saved: " + guid + " -> " + path + (thumb ? " (thumbnail)" : ""), null);
    }

    @Override
    public void cancelAll() {
        // Each queued request is flagged aborted before the map is emptied, so a request already
        // handed to the pool is reported as a failure in execute.
        synchronized (pending) {
            for (DownloadRequest request : pending.values()) {
                request.setAborted(true);
            }
            pending.clear();
        }
    }

    @Override
    public void cancelDownload(Uri uri) {
        synchronized (pending) {
            DownloadRequest request = pending.remove(uri);
            if (request != null) {
                request.setAborted(true);
            }
        }
    }

    private void enqueue(DownloadRequest.DownloadType type, Uri uri, String path, DownloadListener2 listener,
                         int priority, Object callback, HashMap<String, Object> extras) {
        final DownloadRequest request;
        synchronized (pending) {
            DownloadRequest queued = pending.get(uri);
            // A new listener joins a queued request only when the type matches and the request is
            // not aborted. Otherwise the new request replaces the map entry, and the older one
            // still runs on its own.
            if (queued != null && queued.type == type && !queued.isAborted()) {
                queued.addListener(listener, callback);
                return;
            }
            request = new DownloadRequest(type, account, requestIndex.incrementAndGet(), uri, path, listener,
                    priority, callback, extras);
            pending.put(uri, request);
        }
        // Submitted outside the pending lock, so other threads can enqueue or cancel while the
        // pool accepts the task.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(DownloadRequest request) {
        if (request.isAborted()) {
            // Listeners still hear of a cancelled request: reason 21 and the cancellation
            // exception.
            notifyResult(request, FAILURE, 0, new Exception("download cancelled: " + request.uri));
            return;
        }
        int reason = FAILURE;
        long readLen = 0;
        Exception error = null;
        request.setDownloading(true);
        try {
            readLen = downloader.download(request);
            reason = SUCCESS;
        } catch (Exception ex) {
            error = ex;
            LOG.error("download failed: " + request, ex);
        } finally {
            request.setDownloading(false);
            synchronized (pending) {
                // Removes the entry only if it is still this request. A newer request for the same
                // uri that replaced it stays queued.
                if (pending.get(request.uri) == request) {
                    pending.remove(request.uri);
                }
            }
        }
        // SOURCE requests are reported by the executor itself, while the body is still open;
        // a failure before that point is reported here.
        if (request.type != DownloadRequest.DownloadType.SOURCE || error != null) {
            notifyResult(request, reason, readLen, error);
        }
    }

    private void notifyResult(DownloadRequest request, int reason, long readLen, Exception error) {
        Object[] listeners;
        Object[] callbacks;
        // Copies both lists under the request's lock, so listeners added by a concurrent enqueue
        // do not disturb the loop. Index i of callbacks belongs to index i of listeners.
        synchronized (request) {
            listeners = new ArrayList<>(request.listeners).toArray();
            callbacks = new ArrayList<>(request.callbackData).toArray();
        }
        // A bitmap request that produced a bitmap gets the bitmap. Otherwise a failure gets its
        // exception, and any other result gets an empty array.
        Object[] results = request.type == DownloadRequest.DownloadType.BITMAP && request.bitmap != null
                ? new Object[] { request.bitmap }
                : error != null ? new Object[] { error } : new Object[0];
        for (int i = 0; i < listeners.length; i++) {
            // A request made with a null listener, or joined by one, has a null slot that is
            // skipped.
            if (listeners[i] == null) {
                continue;
            }
            try {
                ((DownloadListener2) listeners[i]).onComplete(request.uri, reason, callbacks[i], readLen, results);
            } catch (Exception ex) {
                // An exception from one listener is logged and the remaining listeners are still
                // called.
                LOG.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), ex);
            }
        }
    }
}
