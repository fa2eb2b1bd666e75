/*
 * Downloads text resources on worker threads. Requests wait in a queue guarded by lock. Each
 * LoaderThread takes requests one at a time, checks the cache, and otherwise downloads the URL
 * line by line, escaping it for use inside a double-quoted string. It then reports the URL and the
 * content to the request's listener. An idle worker waits up to 500 ms for new work before it
 * removes itself from loaders and ends.
 */
package com.evernote.clipper;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ResourceLoader {
    protected static final Logger2 LOG = new Logger2(ResourceLoader.class.getSimpleName(), null);
    /**
     * Read by loader threads outside the lock. A hit skips the download.
     */
    protected HashMap<String, String> cache = new HashMap<>();
    /**
     * Monitor for queue, for the idle wait and for removing a finished thread from loaders.
     */
    protected final Object lock = new Object();
    protected List<Thread> loaders = new ArrayList<>();
    protected LinkedList<ResourceRequest> queue = new LinkedList<>();

    class LoaderThread extends Thread {
        LoaderThread() {
        }

        @Override
        public void run() {
            LOG.info("ResourceLoadThread - started", null);
            while (true) {
                ResourceRequest req = null;
                // The request is taken under the lock. If the queue is empty the thread waits up
                // to 500 ms, where a notify on lock wakes it early, and checks once more. If it is
                // still empty, the thread deregisters and exits.
                synchronized (ResourceLoader.this.lock) {
                    if (ResourceLoader.this.queue.size() > 0) {
                        req = ResourceLoader.this.queue.remove();
                    }
                    if (req == null) {
                        try {
                            ResourceLoader.this.lock.wait(500);
                        } catch (Exception e) {
                        }
                        if (ResourceLoader.this.queue.size() > 0) {
                            req = ResourceLoader.this.queue.remove();
                        }
                        if (req == null) {
                            ResourceLoader.this.loaders.remove(this);
                            LOG.info("ResourceLoaderThread - ended", null);
                            return;
                        }
                    }
                }
                String content = ResourceLoader.this.cache.get(req.url);
                if (content == null) {
                    long start = System.currentTimeMillis();
                    BufferedReader is = null;
                    try {
                        URLConnection con = new URL(req.url).openConnection();
                        is = new BufferedReader(new InputStreamReader(con.getInputStream()), 8192);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        for (line = is.readLine(); line != null; line = is.readLine()) {
                            // Backslashes are escaped before quotes so the backslashes added for
                            // quotes are not doubled again. For example, a"b\c becomes a\"b\\c.
                            // readLine drops line breaks, so the lines are joined with no
                            // separator.
                            sb.append(line.replace("\\", "\\\\").replace("\"", "\\\""));
                        }
                        content = sb.toString();
                    } catch (Throwable th) {
                        // On any download error the content stays null.
                        LOG.info("Error downloading resource url=" + req.url, th);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ex2) {
                                LOG.info("Error while closing reader", ex2);
                            }
                        }
                    }
                    if (content != null) {
                    }
                }
                // The listener runs on the loader thread and receives null content when the
                // download failed.
                req.listener.onResourceLoaded(req.url, content);
            }
        }
    }

    /**
     * One pending download: the URL to fetch and the listener to notify.
     */
    class ResourceRequest {
        Listener listener;
        String url;

        public ResourceRequest(String url, Listener listener) {
            this.url = url;
            this.listener = listener;
        }
    }

    /**
     * Callback for a finished request; content is null on failure.
     */
    interface Listener {
        void onResourceLoaded(String url, String content);
    }
}
