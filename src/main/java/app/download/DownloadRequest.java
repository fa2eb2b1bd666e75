/*
 * Holds one download: its type, account, URI, target path and priority. Parallel lists of
 * listeners and their callback data grow as more callers join the same download. A class-wide
 * counter gives each request a positive serial id. Mutable fields track the downloading and abort
 * flags, the redirect URL and a decoded bitmap.
 */
package app.download;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadRequest {
    public final DownloadType type;
    public final com.evernote.client.BaseAccount account;
    public final int requestIndex;
    public final Uri uri;
    public final String path;
    /**
     * Parallel to listeners: entry i is passed back to listener i.
     */
    public ArrayList callbackData = new ArrayList();
    public ArrayList<DownloadListener2> listeners = new ArrayList<>();
    public final int priority;
    private final long createdAt;
    private boolean downloading;
    private boolean aborted;
    private String redirectUrl;
    public HashMap<String, Object> extras;

    /**
     * Shared by all requests and guarded by the class lock in the constructor. It is incremented
     * before use, so the first serialId is 2. On overflow past Integer.MAX_VALUE it resets to 1,
     * which keeps ids positive.
     */
    static int sequenceCounter = 1;
    public final int serialId;
    public Bitmap bitmap;

    public enum DownloadType {
        INVALID(-1),
        RESOURCE(1),
        BITMAP(2),
        SOURCE(3),
        EXTERNAL_URL(4);
        
        private int mDownloadType;

        DownloadType(int downloadType) {
            this.mDownloadType = downloadType;
        }

        public int getValue() {
            return this.mDownloadType;
        }

        /**
         * Linear search by numeric id: fromInt(3) gives SOURCE, while an id with no match, such as
         * 7, throws.
         */
        public static DownloadType fromInt(int downloadType) {
            for (DownloadType downloadTypeTemp : values()) {
                if(downloadTypeTemp.getValue() == downloadType) return downloadTypeTemp;
            }

            throw new RuntimeException("invalid download type id");
        }
    }

    /**
     * Create a download request
     */
    public DownloadRequest(DownloadType type, com.evernote.client.BaseAccount account, int requestIndex, Uri uri, String path, DownloadListener2 listener,
                           int priority, Object callbackData, HashMap<String, Object> extras) {
        this.createdAt = System.currentTimeMillis();
        this.type = type;
        // INVALID is rejected here, after type is assigned, so no constructed request carries it.
        if (type == DownloadType.INVALID) throw new RuntimeException("invalid download type:" + type);
        this.account = account;
        this.requestIndex = requestIndex;
        this.uri = uri;
        this.path = path;
        this.listeners.add(listener);
        this.priority = priority;
        this.callbackData.add(callbackData);
        synchronized (DownloadRequest.class) {
            sequenceCounter++;
            if (sequenceCounter <= 0) sequenceCounter = 1;
            this.serialId = sequenceCounter;
        }
        this.extras = extras;
    }

    /**
     * Synchronized on the request, the same monitor notifyListeners locks, so both lists grow
     * together.
     */
    public synchronized void addListener(DownloadListener2 listener, Object callback) {
        listeners.add(listener);
        callbackData.add(callback);
    }

    /**
     * Drops all references. After this, addListener or notifyListeners would throw
     * NullPointerException on the cleared lists, so release must come last.
     */
    public void release() {
        listeners.clear();
        listeners = null;
        callbackData.clear();
        callbackData = null;
        extras = null;
        bitmap = null;
        redirectUrl = null;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setDownloading(boolean l){
        downloading = l;
    }

    public void setAborted(boolean l){
        aborted = l;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("uri[").append(uri).append("] path[").append(path).append("] priority[").append(priority)
                .append("] created[").append(createdAt).append("] abort[").append(aborted).append("] downloading[").append(downloading).append("]").toString();
    }
}
