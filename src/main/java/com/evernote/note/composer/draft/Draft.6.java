package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.AppLoggerHolder;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ThumbnailUtil;
import com.evernote.util.ThumbnailUtil.ThumbnailCandidate;
import app.broadcast.ContextDeviceKt;
import content.ContentClass;
import logging.Logger2;
import app.auth.Resource2;
import app.data.ProviderUriMatcher;
import app.support.ThumbnailLoader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Draft {

    protected static final Logger2 log;
    protected DraftListener listener;
    private String lastGuid3;
    protected String contentFilePath;
    protected List<DraftResource> resources = null;
    @NonNull
    protected MetaInfo note;
    protected boolean initialized;
    protected boolean dirty3;
    protected boolean exited;
    protected boolean dirty2;
    protected boolean forceSave;
    protected int holdCount;
    protected BaseAccount account;
    private DraftHandlerThread workerThread;
    protected final Context context;

    public void setCallback(final DraftListener callback) {
        listener = callback;
    }

    /**
     * ensures that contentFilePath field is not null
     */
    protected void ensureContentPath() throws IOException {
        // Builds the path once; later calls keep the first value.
        if (contentFilePath == null) {
            contentFilePath = getDraftPath2() + "/content.enml";
        }
    }

    /** Check to see if the thumbnail needs to be updated and do it if necessary */
    protected void updateThumbnail(Context context) {
        // Runs only when the draft is marked as needing a new thumbnail; the snippet row is then
        // reset before any new image is chosen.
        if (!dirty3) {
            return;
        }
        if (ContentClass.NO_THUMBNAIL.equals(this.note.getContentClass())) {
            return;
        }
        final BaseAccount account = this.account;
        String noteGuid = note.getGuid();
        String[] syncColumns = SyncService.SYNC_PROJECTION;
        Integer usn = 0;

        final ContentValues values = new ContentValues();
        values.putNull("mime_type");
        values.put("usn", usn);
        values.put("bit_mask", usn);
        values.putNull("res_guid");

        // Clears the previous thumbnail fields first so a failure later in this method does not
        // leave a stale resource reference.
        account.getWriter().update(
                ProviderContract.SnippetsUris.SNIPPETS_URI,
                values,
                "note_guid=?",
                new String[]{noteGuid});

        final ContentResolver contentResolver = context.getContentResolver();
        final int attachmentCount = resources.size();
        if (attachmentCount == 0) {
            log.debug("no attached resources, clearing thumbnail...", null);
            ContentValues values2 = new ContentValues();
            values2.put("note_guid", note.getGuid());
            values2.putNull("mime_type");
            values2.put("usn", 0);
            values2.put("has_multiple_mime_types", false);
            values2.put("res_count", 0);
            values2.putNull("res_guid");
            values2.put("bit_mask", 0);

            int rows = account.getWriter().update(
                    ProviderContract.SnippetsUris.SNIPPETS_URI,
                    values2,
                    "note_guid=?",
                    new String[]{note.getGuid()});

            // Update-then-insert keeps one snippet row per note guid whether or not it already
            // existed.
            if (rows == 0) {
                account.getWriter().insert(
                        ProviderContract.SnippetsUris.SNIPPETS_URI,
                        values2);
            }

            return;
        }


        // With low memory the snippet row is left in the reset state written above and no
        // thumbnail is built.
        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
            return;
        }

        final Map<String, Boolean> mimes = new HashMap<>();
        for (DraftResource res : resources) {
            mimes.put(res.mMime, Boolean.TRUE);
        }
        // This is true whenever at least one resource exists, since it tests for more than zero
        // distinct mimes rather than more than one.
        final boolean hasMultipleMimeTypes = mimes.size() > 0;

        final int THUMB_SIZE = ThumbnailUtil.getThumbnailSize(context,
                lastGuid3 != null && TextUtils.getTrimmedLength(lastGuid3) > 0);
        final String[] RESOURCE_COLS = ThumbnailUtil.thumbnailColumns;

        String resourceGuid = null;
        String resourceMime = null;
        Uri resourceUri = null;
        int bitMask = 0;
        // largest shorter side of the images seen so far
        int useWidth = 0;
        int bestWidth = 0;
        int bestHeight = 0;

        for (DraftResource resource : resources) {
            String mime = resource.mMime;

            if (TextUtils.isEmpty(mime)) {
                continue;
            }

            // A PDF in a note of this content class ends the search
            if (!note.getContentClass().allowsPdfThumbnail()
                    && ContentClass.NO_PDF_THUMBNAIL.equals(this.note.getContentClass())
                    && "application/pdf".equals(mime)) {
                break;
            }


            //
            // Resource is Video rather than Image
            //

            if (mime.toLowerCase().startsWith("video")) {
                // For a cached-resource URI the video is taken only if the provider reports a row
                // with cached = '1'; otherwise resourceUri stays unset and the loop goes on.
                if (AppLoggerHolder.isCachedResourceUri(resource.uri)) {
                    // only take the video if it is cached
                    try {
                        final Cursor resCursor = account.getReader().query(
                                resource.uri,
                                new String[]{"guid"},
                                "cached = '1'", null, null);
                        if (resCursor != null) {
                            try {
                                while (resCursor.moveToNext()) {
                                    resourceUri = resource.uri;
                                    if (resourceUri != null) {
                                        break;
                                    }
                                }
                            } finally {
                                resCursor.close();
                            }
                        }
                    } catch (Exception ex) {
                        log.error("getBitmap()::Bitmap was null", ex);
                    }
                } else {
                    resourceUri = resource.uri;
                }

                // The mime is recorded even when no URI was found, so a later image that is not
                // picked still overwrites it.
                resourceMime = mime;
                if (resourceUri != null) {
                    break;
                }

                continue;
            }


            //
            // Resource is image rather than video
            //

            if (mime.toLowerCase().startsWith("image")) {
                InputStream is = null;
                try {
                    is = contentResolver.openInputStream(resource.uri);
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the bounds are decoded here, so no pixel memory is allocated while
                    // comparing candidates.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    log.debug(
                            new StringBuilder()
                                    .append("read height & width of the file=")
                                    .append(options.outWidth).append("::")
                                    .append(options.outHeight).toString(), null
                    );

                    int minSide = Math.min(options.outWidth, options.outHeight);

                    // Images of 75 pixels or less on either side are never picked, and a later
                    // image wins only if its shorter side is strictly larger, so ties keep the
                    // earlier one.
                    if (options.outWidth > 75 && options.outHeight > 75 && minSide > useWidth) {
                        resourceUri = resource.uri;

                        Bundle mAppData = resource.mAppData;
                        // A post-it image ends the search at once and is the only branch that sets
                        // the resource guid and a bit mask of 1.
                        if (mAppData != null && mAppData.containsKey("postit")) {
                            // a post-it image is taken right away
                            resourceGuid = resource.mGuid;
                            resourceMime = mime;
                            bestWidth = options.outWidth;
                            bestHeight = options.outHeight;
                            bitMask = 1;
                            break;
                        }

                        bestHeight = options.outHeight;
                        bestWidth = options.outWidth;
                        useWidth = minSide;
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    log.error(outOfMemoryError.toString(), outOfMemoryError);
                } catch (FileNotFoundException e) {
                    log.error("Cannot read resource", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // The mime is overwritten for every image examined, including ones rejected or
                // unreadable, so it can differ from the image that resourceUri points to.
                resourceMime = mime;
            }
        }

        log.debug("thumbnail ::found resourceUri=" + resourceUri, null);

        Bitmap thumbnailBitmap;
        // With no drawable image or video found, the content class's thumbnail order picks a mime
        // type, and no bitmap is stored.
        if (resourceUri != null) {
            //
            // Prepare Bitmap
            //
            try {
                thumbnailBitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                log.error("couldn't create bitmap because out of memory", e);
                return;
            }

            final Canvas canvas = new Canvas(thumbnailBitmap);
            final int cw = thumbnailBitmap.getWidth();
            final int ch = thumbnailBitmap.getHeight();
            canvas.drawColor(Color.WHITE);


            if (resourceMime.startsWith("video")) {
                thumbnailBitmap = ThumbnailLoader.getInstance().getOptimisedThumbnail(this.account, context, resourceUri, 1, cw, ch);
            } else {
                InputStream is = null;
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // A video thumbnail replaces the white canvas bitmap with the loader's result,
                    // so the canvas drawn above is discarded and the stored bitmap may be null.
                    options.inSampleSize = Math.min(bestWidth / THUMB_SIZE, bestHeight / THUMB_SIZE);
                    options.inJustDecodeBounds = false;
                    is = contentResolver.openInputStream(resourceUri);
                    final Bitmap image = BitmapFactory.decodeStream(is, null, options);

                    // Scale one side to thumbnail size and take middle area for the other side

                    if (image != null) {
                        final int sw = image.getWidth();
                        final int sh = image.getHeight();
                        int sx = 0;
                        int sy = 0;
                        int dx;
                        int dy;
                        if (sw < sh) {
                            // Portrait source: scale so the width fills the thumbnail. Example:
                            // cw=ch=100, sw=200, sh=400 gives sy=200, sx=100, dx=0, dy=50, so the
                            // middle 100 rows are kept.
                            sy = (int) (((float) cw) / sw * sh);
                            // If scaling by width leaves the height short of the thumbnail, scale
                            // by height instead so no white band remains.
                            if (sy < ch) {
                                sx = (int) (((float) ch) / sy * cw);
                                sy = ch;
                            } else {
                                sx = cw;
                            }
                            // Half the overflow on each side; drawing at negative offsets centres
                            // the crop so the canvas clips both edges equally.
                            dx = (sx - cw) >> 1;
                            dy = (sy - ch) >> 1;
                            canvas.drawBitmap(image, new Rect(0, 0, sw, sh),
                                    new Rect(-dx, -dy, sx - dx, sy - dy), null);
                        } else {
                            // Landscape or square source: scale so the height fills the thumbnail.
                            // Example: ch=cw=100, sw=400, sh=200 gives sx=200, sy=100, dx=50,
                            // dy=0.
                            sx = (int) (((float) ch) / sh * sw);
                            if (sx < cw) {
                                sy = (int) (((float) cw) / sx * ch);
                                sx = cw;
                            } else {
                                sy = ch;
                            }

                            dx = (sx - cw) >> 1;
                            dy = (sy - ch) >> 1;
                            canvas.drawBitmap(image, new Rect(0, 0, sw, sh),
                                    new Rect(-dx, -dy, sx - dx, sy - dy), null);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    log.error(e.toString(), e);
                } catch (FileNotFoundException e) {
                    log.error("Cannot read resource", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } else {
            // Only the mime is copied, so the picked candidate's guid comes from a resource with
            // no guid set.
            List<Resource2> resources = new ArrayList<>();
            for (DraftResource draftResource : this.resources) {
                Resource2 newResource = new Resource2();
                newResource.setMime(draftResource.mMime);
                resources.add(newResource);
            }
            ThumbnailCandidate thumbnailCandidate = ThumbnailUtil.pickBestResource(note.getContentClass().getThumbnailOrder(), resources.iterator());
            if (thumbnailCandidate != null) {
                resourceMime = thumbnailCandidate.mimeType;
                resourceGuid = thumbnailCandidate.guid;
                bitMask = thumbnailCandidate.postitFlag;
            } else {
                resourceMime = null;
            }
            thumbnailBitmap = null;
        }

        log.debug("Inserting Thumbnail into DB - type=" + resourceMime, null);

        final ContentValues THUMBNAIL_VALUES = new ContentValues();
        THUMBNAIL_VALUES.put("note_guid", note.getGuid());
        THUMBNAIL_VALUES.put("mime_type", resourceMime);
        THUMBNAIL_VALUES.put("usn", 0);
        THUMBNAIL_VALUES.put("has_multiple_mime_types", hasMultipleMimeTypes);
        THUMBNAIL_VALUES.put("res_count", attachmentCount);
        THUMBNAIL_VALUES.put("res_guid", resourceGuid);
        THUMBNAIL_VALUES.put("bit_mask", bitMask);

        int rows = account.getWriter().update(
                ProviderContract.SnippetsUris.SNIPPETS_URI,
                THUMBNAIL_VALUES,
                "note_guid=?",
                new String[]{note.getGuid()});
        // Same upsert as above, now with the chosen resource fields.
        if (rows == 0) {
            account.getWriter().insert(
                    ProviderContract.SnippetsUris.SNIPPETS_URI,
                    THUMBNAIL_VALUES);
        }

        try {
            //
            // Only image and video thumbnails are stored
            //
            if (!TextUtils.isEmpty(resourceMime)) {
                // Other mime types get only the snippet row; the bitmap is written and the done
                // broadcast sent only when storage succeeds.
                if (resourceMime.startsWith("image") || resourceMime.startsWith("video")) {
                    boolean bitmapStored = ProviderUtils.putThumbnailBitmap(note.getGuid(), thumbnailBitmap, account);
                    if (bitmapStored) {
                        Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
                        intent.putExtra("note_guid", note.getGuid());
                        intent.putExtra("usn", 0);
                        intent.putExtra("index", 0);
                        intent.putExtra("count", 1);
                        ContextDeviceKt.sendOrderedEvernoteBroadcast(context, intent);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Cannot write thumbnail", ex);
        }
    }

    /**
     * Inserts a linked-resource row with a new random guid, filling in missing image size and file
     * name from the source URI, then one app-data row per key; returns the new guid.
     */
    public String createLinkedResource2(String noteGuid, DraftResource resource, String resourceNotebookGuid) {
        String resourceGuid = Evernote.randomUuid();
        ContentResolver contentResolver = Evernote.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("guid", resourceGuid);
        values.put("note_guid", noteGuid);
        values.put("hash", resource.mResourceHash);
        values.put("length", resource.mLength);
        values.put("filename", resource.mFileName);
        values.put("cached", true);
        values.put("timestamp", System.currentTimeMillis());
        values.put("dirty", true);
        values.put("has_recognition", false);
        values.put("mime", resource.mMime);
        values.put("width", resource.mWidth);
        values.put("height", resource.mHeight);
        values.put("usn", 0);
        values.put("linked_notebook_guid", resourceNotebookGuid);
        values.put("reco_cached", false);
        values.put("camera_make", resource.mCameraMake);
        values.put("camera_model", resource.mCameraModel);
        values.put("attachment", resource.mIsAttachment);
        putInkSignature(values, "ink_signature", resource.mInkSignature);

        android.support.v4.media.a_2.w(android.support.v4.media.session.e_2.j("createLinkedResource()::noteGuid=",
                noteGuid, " mime="), resource.mMime, log, null);
        // Stored size is used unless width or height is zero, in which case the image bounds are
        // read; non-positive decoded bounds keep the stored zeros.
        if (((resource.mWidth == 0) || (resource.mHeight == 0)) && resource.mMime != null) {
            if (resource.mMime.toLowerCase().startsWith("image")) {
                InputStream instream = null;
                try {
                    instream = contentResolver.openInputStream(resource.uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(instream, null, options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        values.put("width", options.outWidth);
                        values.put("height", options.outHeight);
                    }
                } catch (IOException e) {
                    log.error("Unable to determine resource bounds", e);
                } finally {
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        // A missing file name is looked up according to the kind of URI the resource comes from.
        if (resource.mFileName == null) {
            ProviderUriMatcher matcher = new ProviderUriMatcher(-1);
            matcher.addUri("com.obnevio.evertask.yinxiangprovider", "linkedresources/$/data", 1);
            // For a linked resource's data URI, the file name is read from its parent row, found
            // by cutting the trailing "/data".
            if (matcher.match(resource.uri) > 0) {
                Cursor cursor = null;
                try {
                    String uriString = resource.uri.toString();
                    uriString = uriString.substring(0, uriString.lastIndexOf("/data"));
                    Uri uri = Uri.parse(uriString);
                    cursor = account.getReader().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (!AppLoggerHolder.isMediaUri(resource.uri)
                    && !AppLoggerHolder.isDocumentUri(resource.uri)
                    && !AppLoggerHolder.isProviderUri(resource.uri)) {
                // A file URI uses its last path segment as the name; getScheme() must be non-null
                // here.
                if (resource.uri.getScheme().toLowerCase().equals("file")) {
                    values.put("filename", resource.uri.getLastPathSegment());
                } else {
                    Cursor cursor = null;
                    try {
                        cursor = contentResolver.query(resource.uri,
                                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            values.put("filename", cursor.getString(0));
                        }
                    } catch (Exception e) {
                        log.error("createResource():: Failed to read file name.", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else {
                // Unlike the branch above, query failures here are not caught and propagate to the
                // caller.
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(resource.uri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("filename", cursor.getString(0));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        account.getWriter().insert(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values);

        Bundle mAppData = resource.mAppData;
        if (mAppData != null) {
            // Each value is read with getString, so keys holding non-string values are stored with
            // a null value.
            for (String key : mAppData.keySet()) {
                ContentValues mAppDataValues = new ContentValues();
                mAppDataValues.put("guid", resourceGuid);
                mAppDataValues.put("linked_notebook_guid", resourceNotebookGuid);
                mAppDataValues.put("key", key);
                mAppDataValues.put("value", mAppData.getString(key));
                account.getWriter().insert(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, mAppDataValues);
            }
        }

        return resourceGuid;
    }

    public interface DraftListener {
        void onDraftReady(Draft note);
    }

}
