/*
 * Produces note thumbnails as bitmaps and picks which note resource a thumbnail should come from.
 * getThumbnail2 first asks the provider cache, then finds the resource to use when the caller
 * lacks one, opens a session that suits linked or single-shared notes, and hands off to
 * createOrDownloadBitmap2. That method either renders the image on the device from a cached
 * resource or downloads it from the service, stores the result with SyncService.saveThumbnail, and
 * can send a broadcast when the store changed. pickBestResource ranks a note's resources by mime
 * type, and the small helpers answer size, usn and mime questions for the other methods.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.broadcast.ContextDeviceKt;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.evertask.R;
import content.ContentClass;
import note.editing.EditSessionManager;
import app.support.ThumbnailLoader;
import logging.Logger2;
import app.auth.ApplicationData;
import app.auth.LinkedNotebook;
import app.auth.Resource2;
import app.auth.ResourceAttributes;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class ThumbnailUtil {

    protected static final Logger2 LOG;

    /**
     * Column order matters: getThumbnail2 reads index 0 as the usn, 1 as the mime type and 2 as
     * the resource guid.
     */
    public static final String[] thumbnailColumns;

    static {
        String simpleName = ThumbnailUtil.class.getSimpleName();
        LOG = new Logger2(simpleName, null);
        thumbnailColumns = new String[]{"notes.usn", "snippets_table.mime_type", "snippets_table.res_guid"};
    }

    /**
     * Returns the note's thumbnail from the local cache, creating or downloading it
     * when it is missing, scaled to the requested size.
     */
    public static Bitmap getThumbnail2(
            Context context,
            String noteGuid,
            boolean isLinkedNote,
            int thumbnailWidth,
            int thumbnailHeight,
            String mimeType,
            String refGuid,
            int usn,
            boolean broadcast,
            BaseAccount account) {
        // A cached bitmap skips all lookup and download work and goes straight to the resize step
        // below.
        Bitmap bm = ProviderUtils.getThumbnailBitmap(noteGuid, account);
        if (bm == null) {
            int widestUsn = usn;
            String widestResourceGuid = refGuid, widestResourceMimeType = mimeType;
            // Callers pass usn -1 or a null mime type when they don't know the thumbnail source,
            // so it is looked up from the note's snippet resources. Only the first matching row is
            // used.
            if (usn == -1 || mimeType == null) {
                // if note has embedded resources, find the resource that would be used for the thumbnail
                Cursor cursor = null;
                try {
                    cursor = account.provider().query(ProviderContract.NoteUris.NOTE_SNIPPET_RESOURCES_SUMMARY_URI,
                            thumbnailColumns,
                            "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL",
                            new String[]{"0", noteGuid}, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        widestUsn = cursor.getInt(0);
                        widestResourceMimeType = cursor.getString(1);
                        widestResourceGuid = cursor.getString(2);
                    }
                } catch (Exception exception) {
                    // A failed lookup is only logged; the caller's values stay in place, and a
                    // null mime type then ends the call below.
                    LOG.error("getThumbnail()::", exception);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            if (widestResourceMimeType == null) {
                androidx.appcompat.app.a_2.u("getThumbnail() - mimeType is null; aborting and returning null ",
                        noteGuid,
                        LOG,
                        null);
                // Without a mime type nothing can be created or downloaded.
                return null;
            }

            // ok, now create or download the bitmap
            try {
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                BaseSession session = evernoteSession;
                // Linked notes must use their notebook's session, and a linked note with no local
                // notebook record yields null. Notes shared on their own use the single-note
                // session. All other notes use the account session.
                if (isLinkedNote) {
                    LinkedNotebook linkedNotebook = account.notebookUtil()
                            .getLinkedNotebook(noteGuid);
                    if (linkedNotebook == null) {
                        return null;
                    }
                    session = evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                } else if (account.notes()
                        .isSingleNoteShared(noteGuid)) {
                    session = evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                }
                bm = createOrDownloadBitmap2(context,
                        account,
                        session,
                        noteGuid,
                        isLinkedNote,
                        widestResourceMimeType,
                        widestResourceGuid,
                        widestUsn,
                        broadcast);
            } catch (Exception exception) {
                // Errors from the session or the download are logged, not thrown, so the caller
                // gets null instead of an exception.
                LOG.error("Error downloading thumbnail " + exception, exception);
            }
        }
        boolean rescale = false;
        if (bm != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When both sizes are positive the bitmap is fitted to them. For example, asking for
            // 200x150 from a 300x300 bitmap sets rescale and returns a 200x150 copy. A zero or
            // negative size keeps the bitmap's own size.
            if ((thumbnailWidth > 0) && (thumbnailHeight > 0)) {
                options.outHeight = thumbnailHeight;
                options.outWidth = thumbnailWidth;
                rescale = (thumbnailWidth != bm.getWidth()) || (thumbnailHeight != bm.getHeight());
            } else {
                options.outWidth = bm.getWidth();
                options.outHeight = bm.getHeight();
                thumbnailWidth = bm.getWidth();
                thumbnailHeight = bm.getHeight();
            }
            if (rescale) {
                Bitmap scaled = null;
                try {
                    // Scaling runs without filtering. Running out of memory here returns null
                    // instead of the unscaled bitmap.
                    scaled = Bitmap.createScaledBitmap(bm, thumbnailWidth, thumbnailHeight, false);
                } catch (OutOfMemoryError oom) {
                    LOG.error("couldn't create scaled thumbnail", oom);
                    return null;
                }
                if (scaled != null) {
                    bm = scaled;
                }
            }
        }
        return bm;
    }

    /**
     * Returns a pixel size from dimension resources, with the fraction cut off by the int cast.
     * Tablets always get the grid height; phones get the snippet height or the photo-only width
     * depending on includeSnippet.
     */
    public static int getThumbnailSize(Context context, boolean includeSnippet) {

        int size = -1;
        if (DisplayUtil.isTablet2()) {
            size = (int) context.getResources().getDimension(R.dimen.snippet_grid_height);
        } else if (includeSnippet) {
            size = (int) context.getResources().getDimension(R.dimen.snippet_height);
        } else {
            size = (int) context.getResources().getDimension(R.dimen.snippet_photo_only_width);

        }
        return size;
    }

    /**
     * Returns the thumbnail bitmap, or null when the mime type is not viewable, no local render
     * succeeds, space is short, the thumbnail store is marked corrupted, or the downloaded bytes
     * can't be decoded. Callers must pass a session that fits the note, as getThumbnail2 does.
     */
    public static Bitmap createOrDownloadBitmap2(
            Context context,
            BaseAccount account,
            BaseSession session,
            String noteGuid,
            boolean isLinkedNote,
            String mimeType,
            String refGuid,
            int usn,
            boolean broadcast) throws Exception {
        // The mime type is non-empty past this check, because isSupportedMimeType rejects null and
        // empty strings.
        if (!isSupportedMimeType(mimeType)) {
            return null;
        }
        // One square size is used for both local rendering and download, taken from the photo-only
        // layout.
        final int thumbnailSize = getThumbnailSize(context, false);
        Bitmap bitmap = null;
        byte[] data = null;

        boolean isLocalThumbnailClass = false;
        Cursor cursor = null;
        // Any failure to read or parse the content class, even an Error, leaves the flag false, so
        // the note takes the download path.
        try {
            isLocalThumbnailClass = (ContentClass.fromString(account.notes().getContentClass(noteGuid, isLinkedNote))
                    .equals(ContentClass.LOCAL_THUMBNAIL));
        } catch (Throwable throwable) {
            LOG.error("failed to fetch content class", null);
        }
        // video thumbnails are generated on the device, everything else gets downloaded
        if (mimeType != null && (mimeType.startsWith("video") || isLocalThumbnailClass)) {

            try {
                //dig out the guid
                Uri uri = isLinkedNote ? ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI : ProviderContract.ResourcesUris.RESOURCES_URI;
                // look through the cached resources of the note that have the same mime type
                cursor = account.provider().query(uri,
                        new String[]{"guid", "mime"},
                        "cached = '1' AND note_guid = ?",
                        new String[]{noteGuid},
                        null);
                // Goes through the note's cached resources and stops at the first one with the
                // same mime type, compared without case, that renders a bitmap. Non-matching rows
                // and failed renders move on to the next row.
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        if (mimeType.equalsIgnoreCase(cursor.getString(1))) {
                            Uri resourceUri = Uri.withAppendedPath(uri, cursor.getString(0));
                            try {
                                // The note's editing lock is held only while the resource is read,
                                // and the finally block releases it even when the loader throws.
                                EditSessionManager.getInstance()
                                        .lockEditing(noteGuid);
                                bitmap = ThumbnailLoader.getInstance()
                                        .getOptimisedThumbnail(account, context, resourceUri, 1, thumbnailSize, thumbnailSize);
                                if (bitmap != null) {
                                    // convert the bitmap to bytes
                                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                                    // The rendered bitmap is also encoded as JPEG at quality 80,
                                    // so the saved thumbnail has bytes just like a downloaded one.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
                                    data = byteArrayBitmapStream.toByteArray();
                                    break;
                                }
                                LOG.warn(
                                        "Couldn't create a video thumbnail, probably a format Android doesn't support yet",
                                        null);
                            } finally {
                                EditSessionManager.getInstance()
                                        .unlockEditing2(noteGuid);
                            }
                        }
                    } while (cursor.moveToNext());
                }

                // Local rendering never falls back to download. No matching cached resource means
                // no thumbnail.
                if (bitmap == null) {
                    return null;
                }
            } catch (Exception exception) {
                LOG.error("createOrDownloadBitmap()", exception);
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {

            // A preference picks which storage to measure. A negative result skips the check, and
            // anything from 0 up to 104,857,600 bytes (100 MiB) stops the download.
            long availableLocalSpace = -1;
            if (AppPreferences2.getAppPreferences(Evernote.getAppContext())
                    .getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
                availableLocalSpace = MemoryUtils.getInternalAvailableSpace();
            } else {
                availableLocalSpace = MemoryUtils.getExternalAvailableSpace();
            }
            if (availableLocalSpace >= 0 && availableLocalSpace < 100L * 1024 * 1024) {
                LOG.info("cannot download thumbnails, space threshold not met:" + availableLocalSpace, null);
                return null;
            }

            // A flag stored after earlier corruption of the thumbnail store blocks every download
            // until it is cleared.
            boolean hadCorruption = AppPreferences2.getAppPreferences(Evernote.getAppContext())
                    .getBoolean("THUMBNAIL_DB_CORRUPTED", false);
            if (hadCorruption) {
                LOG.info("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP", null);
                return null;
            }

            // A known resource guid asks for that resource's thumbnail; otherwise the service
            // picks the note's own thumbnail.
            if (!TextUtils.isEmpty(refGuid)) {
                data = session.getSnippetResourceThumbnail(refGuid, thumbnailSize, true);
            } else {
                data = session.getSnippetThumbnail(noteGuid, thumbnailSize);
            }

            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap == null) {
                    LOG.error("*** Thumbnail data from server cannot be decoded ***", null);
                }
            } else {
                LOG.error("*** Thumbnail data from server is null ****", null);
            }
        }

        // The save runs even when no bytes or bitmap came back; its result only decides whether
        // listeners are told.
        final ThumbnailInfo info = new ThumbnailInfo(mimeType, bitmap, data);
        boolean updated;
        try {
            updated = SyncService.saveThumbnail(account,
                    noteGuid,
                    isLinkedNote,
                    usn,
                    info);
        } catch (Exception ex) {
            LOG.error("Unable to save thumbnail data", ex);
            // A failed save still returns the bitmap, so the caller can show it even though it was
            // not stored.
            return info.bitmap;
        }
        // Listeners are told only when the store reports a change and the caller asked for it. The
        // intent carries the note guid and the account.
        if (updated && broadcast) {
            // notify listeners
            Intent out = new Intent("com.obnevio.action.THUMBNAIL_DONE");
            out.putExtra("note_guid", noteGuid);
            AppComponents.accountManager()
                    .putAccountExtra(out, account);
            ContextDeviceKt.sendOrderedEvernoteBroadcast(context, out);
        }
        return info.bitmap;
    }

    /**
     * Mutable holder passed to SyncService.saveThumbnail: the mime type, the decoded bitmap and
     * the encoded bytes, any of which may be null.
     */
    public static class ThumbnailInfo {
        public String type;
        public Bitmap bitmap;
        public byte data[];

        public ThumbnailInfo(String type, Bitmap bm, byte[] data) {
            this.type = type;
            this.bitmap = bm;
            this.data = data;
        }

        @Override
        public String toString() {
            // Prints a length of -1 when there are no bytes, so no bytes and an empty array can be
            // told apart.
            return new StringBuilder().append("ThumbnailInfo type=")
                    .append(type)
                    .append(" bitmap = ")
                    .append(bitmap)
                    .append(" len =")
                    .append(data == null ? -1 : data.length)
                    .toString();
        }
    }

    /**
     * Finds the best thumbnail candidate among the resources.
     */
    public static ThumbnailCandidate pickBestResource(String webSource, Iterator iter) {
        // Returns null for a null iterator, for no iterations, and when the winner has no usable
        // mime type.
        if (iter == null) {
            return null;
        }
        // best always holds its own copy, so candidate can be reused on each pass without changing
        // best.
        ThumbnailCandidate best = new ThumbnailCandidate();
        ThumbnailCandidate candidate = new ThumbnailCandidate();
        while (iter.hasNext()) {
            Resource2 res = (Resource2) iter.next();
            String mime = res.getMime();

            boolean isImage = false;
            // A missing mime becomes "none". It still gets priority 1, but if it ends up the
            // winner the method returns null.
            if (TextUtils.isEmpty(mime)) {
                mime = "none";
            } else {
                mime = mime.toLowerCase(Locale.ENGLISH).trim();
                isImage = mime.startsWith("image");

                // Ignore tiny images.
                if (isImage) {
                    // Images below 75 pixels in either dimension are skipped, so a 400x60 banner
                    // never becomes the thumbnail.
                    if (res.getHeight() < 75 || res.getWidth() < 75) {
                        continue;
                    }
                }
            }

            // ignore non images once a video was picked
            if ((best.priority == 100) && !isImage) {
                continue;
            }

            // Post-It Notes are always the best snippet to show when included.
            boolean postit = false;
            // A resource whose application data keys include "postit" ends the search at once,
            // whatever was chosen before. It is returned as mime type "image" with its guid and
            // postitFlag set to 1, and priority 0.
            if (res.isSetAttributes()) {
                ResourceAttributes attr = res.getAttributes();
                if (null != attr && attr.isSetApplicationData()) {
                    ApplicationData appData = attr.getApplicationData();
                    if (null != appData) {
                        Set<String> keysOnly = appData.getKeysOnly();
                        if (null != keysOnly && keysOnly.contains("postit")) {
                            postit = true;
                        }
                    }
                }
            }

            if (postit) {
                best.mimeType = "image";
                best.priority = 0;
                best.guid = res.getGuid();
                best.postitFlag = 1;
                break;
            }

            // PDFs from Daltetro get their own mime type.
            if (webSource != null) {
                if ("evernote.daltetro.pdf".equals(webSource)) {
                    if ("application/pdf".equals(mime)) {
                        mime = "daltetro/pdf";
                    }
                }
            }

            // Generate a candidate
            candidate.mimeType = mime;

            // Mime types are ranked by prefix. For example, a 400x300 image (9), then an
            // application/pdf (8), then audio (11) ends with the audio resource as best.
            candidate.priority = 0;
            if (mime.startsWith("video")) {
                candidate.priority = 100;
            } else if (mime.startsWith("audio")) {
                candidate.priority = 11;
            } else if (mime.startsWith("daltetro/pdf")) {
                candidate.priority = 10;
            } else if (mime.startsWith("image")) {
                candidate.priority = 9;
            } else if (mime.startsWith("application/pdf")) {
                candidate.priority = 8;
            } else if (mime.startsWith("application/vnd.evernote.ink")) {
                candidate.priority = 7;
            } else {
                candidate.priority = 1;
            }

            // Replace the best candidate if this one ranks higher
            if (candidate.priority > best.priority) {
                // Rank order is video 100, audio 11, daltetro/pdf 10, image 9, PDF 8, ink 7, other
                // 1. The first resource wins a tie, because weight is never set here and stays 0.
                // A later video still displaces an earlier image, since only priority is compared.
                best = new ThumbnailCandidate(candidate);
            } else if (best.priority <= candidate.priority) {
                // This branch is reached only on a tie in priority, since higher priorities are
                // handled above.
                if (candidate.weight > best.weight) {
                    best = new ThumbnailCandidate(candidate);
                }
            }
        }
        // The "none" check keeps a resource with no mime type from being returned as the thumbnail
        // source.
        if (!TextUtils.isEmpty(best.mimeType) && !"none".equals(best.mimeType)) {
            return best;
        }
        return null;
    }

    /**
     * Reads the usn of the note's first snippet row. It returns -1 when there is no row or the
     * query fails, the same value getThumbnail2 treats as unknown.
     */
    public static int getThumbnailUsn(@NonNull BaseAccount account, String guid) {
        Cursor cursor = null;
        try {
            cursor = account.provider()
                    .query(ProviderContract.SnippetsUris.SNIPPETS_URI,
                            new String[]{"usn"},
                            "note_guid =? ",
                            new String[]{guid},
                            null);
            if (null != cursor && cursor.moveToFirst()) {
                int usn = cursor.getInt(0);
                return usn;
            }
        } catch (Exception exception) {
            LOG.error("getThumbnailUSN()", exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Result of pickBestResource. guid is set only for post-it resources, and postitFlag is 1 only
     * in that case.
     */
    public static class ThumbnailCandidate {
        public String mimeType = null;

        public int weight = 0;

        public int priority = 0;

        public String guid;

        public int postitFlag;

        public ThumbnailCandidate() {
        }

        /**
         * The copy constructor lets pickBestResource keep its winner apart from the candidate
         * object it keeps changing.
         */
        public ThumbnailCandidate(ThumbnailCandidate candidate) {
            this.mimeType = candidate.mimeType;
            this.weight = candidate.weight;
            this.priority = candidate.priority;
            this.guid = candidate.guid;
            this.postitFlag = candidate.postitFlag;
        }
    }

    /**
     * Compares each resource's mime with the first one seen, exactly and with case. For example,
     * image/png then image/jpeg returns true at the second resource. A null or empty iterator, or
     * a single resource, gives false.
     */
    public static boolean hasMixedMimeTypes(Iterator<Resource2> resources) {
        if (resources == null) {
            return false;
        }

        String mimeType = null;
        while (resources.hasNext()) {
            Resource2 res = resources.next();
            // A null first mime is not kept, so the next resource's mime becomes the one compared
            // against.
            if (mimeType == null) {
                mimeType = res.getMime();
            } else if (!mimeType.equals(res.getMime())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by prefix against the provider's viewable types, so an entry such as "image/" would
     * accept every image subtype. Null or empty input is never supported.
     */
    public static boolean isSupportedMimeType(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            for (String supportedMimeType : ProviderContract.VIEWABLE_MIME_TYPES) {
                if (mimeType.startsWith(supportedMimeType)) {
                    return true;
                }
            }
        }
        return false;
    }
}
