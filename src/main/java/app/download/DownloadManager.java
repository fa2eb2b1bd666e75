package app.download;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Download manager
 */
public abstract class DownloadManager {

    /**
     * Returned for invalid accounts: every call is ignored and getContentLength reports 0.
     */
    private static DownloadManager NO_OP = new DownloadManager() {

        @Override
        public void onProgress(long millis, long bytes) {
        }

        @Override
        public void onFileSaved(String namespace, String path, boolean thumb) throws Exception {
        }

        @Override
        public void cancelAll() {
        }

        @Override
        public void cancelDownload(Uri uri) {
        }

        @Override
        public void downloadBitmap(Uri uri,
        BitmapFactory.Options options, Rect rect, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void downloadResource(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void downloadExternal(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public void downloadSource(Uri uri, DownloadListener2 listener, Object callback,
                                 int reason, HashMap<String, Object> extras) throws Exception {
        }

        @Override
        public long getContentLength(Uri uri, String path, HashMap<String, Object> extras) throws Exception {
            return 0;
        }

    };

    /**
     * Each call on a valid account builds a new manager; nothing is cached here.
     */
    public static DownloadManager getManager(@NonNull com.evernote.client.BaseAccount account) {
        if (!account.isValid()) {
            return NO_OP;
        }
        return new DefaultDownloadManager(account, 0, "default_downloadmanager");
    }

    /**
     * Download a bitmap
     */
    public abstract void downloadBitmap(Uri uri, BitmapFactory.Options options, Rect rectRegion, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception;

    /**
     * Download a file
     */
    public abstract void downloadResource(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception;

    /**
     * Download a file
     *
     * @param uri  - file/url
     * @param path - file path
     */
    public abstract void downloadExternal(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception;

    /**
     * Download a source
     *
     * @param uri          - url
     * @param listener     - callback listener
     * @param priority     - download priority
     */
    public abstract void downloadSource(Uri uri, DownloadListener2 listener, Object callback, int priority, HashMap<String, Object> extras) throws Exception;

    /**
     * Reports the time taken by a download and the number of bytes it read
     *
     * @param millis  - millis overhead
     * @param readLen - bytes read
     */
    public abstract void onProgress(long millis, long readLen);

    /**
     * Get the file length
     */
    public abstract long getContentLength(Uri uri, String path, HashMap<String, Object> extras) throws Exception;

    public abstract void onFileSaved(String guid, String bitmap, boolean thumb) throws Exception;

    public abstract void cancelAll();

    /**
     * Downloads a resource to path and waits for it; every call on the no-op manager is ignored.
     */
    public long download(Uri uri, String path, HashMap<String, Object> extras) throws Exception {
        return 0;
    }

    /**
     * Downloads a resource to path in the background; the listener hears the result.
     */
    public void downloadAsync(Uri uri, String path, DownloadListener2 listener, Object callback, HashMap<String, Object> extras) throws Exception {
        downloadResource(uri, path, listener, callback, extras);
    }

    public abstract void cancelDownload(Uri uri);
}
