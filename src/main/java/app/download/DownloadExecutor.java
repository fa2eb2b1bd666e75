/*
 * Runs one download request on the calling thread and picks one of four paths by its type.
 * RESOURCE reads a note resource through an account session into a temp file, then renames that
 * file onto the target path. BITMAP fetches a URL over HTTP and decodes all of it, or one region,
 * into request.bitmap. SOURCE fetches a URL and hands the open body to the request's listeners.
 * EXTERNAL_URL streams a URL into path.tmp and renames it onto path. Each path reports elapsed
 * milliseconds to the manager's onProgress and rethrows failures to the caller.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import okio.BufferedSource;
import okio.Okio;
import okio.RealBufferedSink;
import okio.Source;

import com.evernote.Evernote;
import com.evernote.client.AccountComponent;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.database.dao.ComponentLookup;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;

import services.ServiceLocator;
import note.editing.EditSessionManager;
import http.RequestBuilders;
import ioutil.IoUtils;
import logging.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloader that performs a request according to its download type
 */
public class DownloadExecutor implements Downloader {

    protected static final Logger2 LOG = Logger2.getLogger(DownloadExecutor.class);

    /**
     * Receives onProgress after each successful download; only the RESOURCE path passes a nonzero
     * byte count.
     */
    protected DownloadManager manager;

    /**
     * Create a downloader
     *
     * @param manager - download manager
     */
    public DownloadExecutor(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public long download(DownloadRequest request) throws Exception {
        // Used by the BITMAP and SOURCE paths; it holds the HTTP body so the body can be closed on
        // failure.
        ResponseBody entity = null;
        // Filled from request.extras in the RESOURCE path; absent keys leave these at false or
        // null.
        boolean isLinkNotebook = false;
        String notebookGuid = null;
        String singleNoteStoreUrl = null;
        String publicUri = null;
        String guid = null;

        if (request.type == DownloadRequest.DownloadType.RESOURCE) {
            long totalRead = 0L;
            // The resource goes to a temp file first, so request.path is never written piecemeal;
            // it is replaced by a rename once the data is synced.
            final File file = DisplayUtils.createTempFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                BufferedOutputStream outStream = new BufferedOutputStream(fos);
                final Context context = Evernote.getAppContext();
                long start = System.nanoTime();
                EvernoteSession mainSession = EvernoteService.getSession2(context, request.account.getInfo());
                BaseSession session = mainSession;
                // Without extras the main account session is used.
                if (request.extras != null) {
                    Boolean isLinked = (Boolean) request.extras.get("is_linked");
                    isLinkNotebook = isLinked == null ? false : isLinked;
                    String nbGuid = (String) request.extras.get("notebook_guid");
                    notebookGuid = nbGuid == null ? null : nbGuid;
                    singleNoteStoreUrl = (String) request.extras.get("SINGLE_NOTE_STORE_URL");
                    singleNoteStoreUrl = singleNoteStoreUrl == null ? null : singleNoteStoreUrl;
                    publicUri = (String) request.extras.get("PUBLIC_NOTE_URL");
                    // An empty public URL counts as absent.
                    publicUri = TextUtils.isEmpty(publicUri) ? null : publicUri;
                    String g = (String) request.extras.get("note_guid");
                    guid = g == null ? null : g;
                }

                // The first match picks the session: linked notebook, then single-note store URL,
                // then public note URL, else the main session. A linked notebook needs
                // notebook_guid in extras to look up its link info.
                if (isLinkNotebook == true) {
                    session = mainSession.getLinkedNotebookSession(
                            request.account.getLinkedNotebookHelper().getLinkedNotebookLinkInfo(notebookGuid).linkedNotebookGuid);
                }
                else if (TextUtils.isEmpty(singleNoteStoreUrl) == false) {
                    session = mainSession.getSingleSession(singleNoteStoreUrl, guid);
                }
                else if (TextUtils.isEmpty(publicUri) == false) {
                    PublicNoteUrl url = TextUtils.isEmpty(publicUri) ? null : PublicNoteUrl.get(Uri.parse(publicUri));
                    session = mainSession.getSingleSessionForPublicNote(url);
                }
                // The returned count is both the byte total given to onProgress and this method's
                // return value.
                totalRead = session.readResource(request.uri.toString(), outStream);
                long elapsed = (System.nanoTime() - start);
                manager.onProgress(elapsed / 1000000L, totalRead);
                outStream.flush();
                // Pushes the bytes to disk before the rename below, so the renamed file's contents
                // are already stored.
                fos.getFD().sync();
                outStream.close();
            } catch (Exception ex) {
                // On any failure the half-written temp file is closed and deleted before the
                // exception is rethrown.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable e) {
                    }
                }
                file.delete();
                throw ex;
            }
            final File out = new File(request.path);
            // When a note guid is known, the rename happens while that note's edit lock is held,
            // and the finally block releases the lock even if the rename throws.
            if (guid != null) {
                try {
                    EditSessionManager.getInstance().lockEditing(guid);
                    file.renameTo(out);
                } finally {
                    EditSessionManager.getInstance().unlockEditing2(guid);
                }
            } else {
                file.renameTo(out);
            }
            return totalRead;
        }
        else if (request.type == DownloadRequest.DownloadType.BITMAP) {
            long start = System.nanoTime();
            // Requires non-null extras. A null BITMAP_OPTIONS gives default decoding, and a null
            // BITMAP_RECT decodes the whole image.
            BitmapFactory.Options options = (BitmapFactory.Options) request.extras.get("BITMAP_OPTIONS");
            Rect rectRegion = (Rect) request.extras.get("BITMAP_RECT");
            try {
                final Request.Builder builder = RequestBuilders.newBuilder(null);
                builder.url(request.uri.toString());
                final Response response = AppComponents.httpClient().newCall(builder.build()).execute();
                entity = response.body();
                // A non-2xx status or a missing body becomes an IOException that carries the
                // status; for example, 404 gives HTTP Response code: 404.
                if (response.isSuccessful() == false ||
                    entity == null) {
                    throw new IOException("HTTP Response code: " + response.code());
                }
                final InputStream in = entity.byteStream();
                final long contentLen = entity.contentLength();
                final Bitmap bitmap;
                // decodeStream returns null for data it cannot decode, and that null is stored in
                // request.bitmap without an error.
                if (rectRegion == null) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                else {
                    // The finally block recycles the region decoder, which frees its native memory
                    // even if decodeRegion throws.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                    try {
                        bitmap = decoder.decodeRegion(rectRegion, options);
                    } finally {
                        decoder.recycle();
                    }
                }
                long elapsed = (System.nanoTime() - start);
                LOG.debug("HTTP Response in " + (elapsed / 1000000L) + "ms" + ", totallen=" + 0 + "content-len =" + contentLen, null);
                IoUtils.closeQuietly(entity);
                // Cleared so the finally block is handed null instead of the already closed body.
                entity = null;
                elapsed = (System.nanoTime() - start);
                manager.onProgress(elapsed / 1000000L, 0);
                request.bitmap = bitmap;
            } catch (Exception ex) {
                LOG.error("Exception getting entity for " + request.uri + "::" + ((System.nanoTime() - start) / 1000000L) + "ms, total Read: " + 0 + "::error=", ex);
                throw ex;
            } finally {
                IoUtils.closeQuietly(entity);
            }
            // The result travels in request.bitmap, not in this return value.
            return 0;
        }
        else if (request.type == DownloadRequest.DownloadType.SOURCE) {
            long start = System.nanoTime();
            String url = request.uri.toString();

            final Request.Builder builder = RequestBuilders.newBuilder(null);
            AccountComponent accountComponent = null;
            String noteStoreUrl = null;
            String authToken = null;
            // With no account, or no account component, the URL is requested as given, without
            // auth.
            if (request.account != null) {
                final Context context = Evernote.getAppContext();
                accountComponent = (AccountComponent) ComponentLookup.forAccount(ServiceLocator.INSTANCE, context, request.account);
                BaseSession session = EvernoteService.getSession2(context, request.account.getInfo());
                if (accountComponent != null) {
                    authToken = (String) accountComponent.accountManager().authTokenProvider().get();
                    noteStoreUrl = session.getServiceUrl();
                }
            }
            // Example: service URL S and url S/res/1 give S/setAuthToken?auth=<encoded
            // token>&redirect=S%2Fres%2F1, since Uri.encode escapes slashes. URLs outside S are
            // fetched directly, with no token.
            if (noteStoreUrl != null && authToken != null && isUnderServiceUrl(url, noteStoreUrl)) {
                // let the service set the auth token, then redirect to the requested url
                builder.url(new StringBuilder().append(noteStoreUrl).append("/").append("setAuthToken").append("?").append("auth")
                        .append("=").append(Uri.encode(authToken)).append("&" + "redirect" + "=").append(Uri.encode(url)).toString());
                Objects.requireNonNull(AppComponents.cookieUtil());
                builder.addHeader("Cookie", "auth=" + authToken);
            } else {
                builder.url(url);
            }
            final Response res;
            try {
                res = AppComponents.httpClient().newCall(builder.build()).execute();
                entity = res.body();
            } catch (Exception ex) {
                LOG.error("downloadAsSource:exception trying to execute request for " + request.uri + " : " + ex.getMessage(), ex);
                throw ex;
            }
            // On a non-2xx status the listeners get reason 21 with the real HTTP code and a null
            // source, and the caller gets 0 instead of an exception.
            if (res.isSuccessful() == false) {
                // Closing the input stream will trigger connection release
                IoUtils.closeQuietly(entity);
                try {
                    int httpCode = res.code();
                    notifyListeners(request, 21, httpCode, null, 0);
                } catch (Exception nex) {
                    LOG.error("unable to notify...", null);
                }
                return 0;
            }
            BufferedSource input;
            long contentLen;
            try {
                input = entity.source();
                // contentLength is -1 when the server sends no length.
                contentLen = entity.contentLength();
                long elapsed = (System.nanoTime() - start);
                LOG.debug("HTTP Response in " + (elapsed / 1000000L) + "ms, content-len =" + contentLen, null);
            } catch (Exception ex) {
                // Closing the input stream will trigger connection release
                IoUtils.closeQuietly(entity);
                LOG.error("Exception getting entity for " + request.uri + "::" + ((System.nanoTime() - start) / 1000000L) + "ms ::error=", ex);
                throw ex;
            }
            long elapsed = (System.nanoTime() - start);
            manager.onProgress(elapsed / 1000000L, 0);
            try {
                // Listeners receive the open body source. notifyListeners closes it once they
                // return, so they must read it inside onComplete.
                notifyListeners(request, 20 /* SUCCESS */, 200, input, contentLen);
            } catch (Exception e) {
                LOG.error("HttpConnectionManager", e);
            }
            // The listeners consume the body, so no byte count exists here and 0 is returned.
            return 0;
        }
        else if (request.type == DownloadRequest.DownloadType.EXTERNAL_URL) {
            // Example: path a.jpg downloads into a.jpg.tmp, which is renamed onto a.jpg only after
            // the copy is synced.
            String targetPath = request.path + ".tmp";
            long start = System.nanoTime();
            ResponseBody data = null;
            FileOutputStream fos = null;
            long totalRead = 0L;
            try {
                final Request.Builder builder = RequestBuilders.newBuilder(request.uri.toString());
                final Response response = AppComponents.httpClient().newCall(builder.build()).execute();
                data = response.body();
                if (response.isSuccessful() == false) {
                    throw new IOException("HTTP Response code: " + String.valueOf(response.code()));
                } else {

                    if (data != null && data.contentType() != null) {
                        // Stores the body's MIME type, for example image/png, in the request's
                        // redirect-url field for later getRedirectUrl readers.
                        request.setRedirectUrl(data.contentType().type() + "/" + data.contentType().subtype());
                    }

                    final long contentLen = data.contentLength();
                    fos = new FileOutputStream(targetPath);
                    RealBufferedSink out = new RealBufferedSink(Okio.sink(fos));
                    // writeAll returns the number of bytes copied, and that number becomes the
                    // return value.
                    totalRead = out.writeAll(data.source());
                    out.flush();
                    fos.getFD().sync();
                    out.close();
                    // the temp file is complete, later failures must not delete it
                    fos = null;
                    final File out2 = new File(targetPath);
                    out2.renameTo(new File(request.path));
                    long elapsed = (System.nanoTime() - start);
                    LOG.debug("HTTP Response in " + (elapsed / 1000000L) + "ms" + ", totallen=" + totalRead + "content-len =" + contentLen, null);
                    long elapsed2 = (System.nanoTime() - start);
                    manager.onProgress(elapsed2 / 1000000L, 0);
                }
            } catch (Exception ex) {
                LOG.error("Exception getting entity for " + request.uri + "::" + ((System.nanoTime() - start) / 1000000L) + "ms, total Read: " + totalRead + "::error=", ex);
                throw ex;
            } finally {
                IoUtils.closeQuietly(data);
                // fos is non-null here only if the copy started but did not finish. The partial
                // temp file is renamed to a timestamped name such as a.jpg.tmp_<millis>, and that
                // file is deleted.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable t) {
                    }
                    try {
                        File f = new File(targetPath);
                        if (f.exists()) {
                            File newFile = new File(targetPath + "_" + System.currentTimeMillis());
                            f.renameTo(newFile);
                            newFile.delete();
                        }

                    } catch (Throwable t) {
                        LOG.error("download:handler error deleting failed file", t);
                    }

                }
            }
            return totalRead;
        }
        else {
            // Reached by any type not handled above.
            throw new Exception("download type:" + request.type + " not supported");
        }
    }

    /**
     * True when url starts with serviceUrl at a path boundary. With serviceUrl a/s1, the urls
     * a/s1, a/s1/x, a/s1?q and a/s1#f match, but a/s10 does not, because the next character 0 is
     * not /, ? or #. A serviceUrl ending in / matches any url with that prefix, and an empty one
     * matches nothing.
     */
    private static boolean isUnderServiceUrl(String url, String serviceUrl) {
        if (TextUtils.isEmpty(serviceUrl) || !url.startsWith(serviceUrl)) {
            return false;
        }
        if (url.length() == serviceUrl.length() || serviceUrl.endsWith("/")) {
            return true;
        }
        char next = url.charAt(serviceUrl.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Copies the listeners and callback data while holding the request's monitor, the same lock
     * addListener uses, then calls each listener outside that lock. Listener i is paired with
     * callback i. Only SOURCE requests call onComplete, and its result array holds the HTTP code,
     * the source and the redirect URL. An exception from one listener is logged and the rest still
     * run; the source is closed after all of them.
     */
    void notifyListeners(DownloadRequest r, int reason, int httpCode, Source source, long readLen) {
        Object listeners[] = null;
        synchronized (r) {
            listeners = r.listeners.toArray();
        }
        Object callback[] = null;
        synchronized (r) {
            callback = r.callbackData.toArray();
        }
        Uri uri = r.uri;
        for (int i=0; i<listeners.length; i++) {
            try {
                if (r.type == DownloadRequest.DownloadType.SOURCE) {
                    ((DownloadListener2) listeners[i]).onComplete(uri, reason, callback[i], readLen, new Object[] {httpCode, source, r.getRedirectUrl()});
                }
            } catch (Exception ignore) {
                LOG.error("DownloadManager exception in notifying client," + Thread.currentThread().getName(), ignore);
            }
        }
        IoUtils.closeQuietly(source);
    }

    /**
     * Does nothing, since each download runs entirely inside download().
     */
    @Override
    public void stop() {
    }

    /**
     * Get the limit of download
     */
    public int getQueueLimit() {
        // A constant 100 regardless of request or manager.
        return 100;
    }
}
