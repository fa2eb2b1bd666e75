/*
 * Builds note-editor attachments from a URI or an existing draft resource and fills in their mime
 * type, attachment type, file name, byte length, image size and a display string (mMetaInfo). The
 * URI constructors call loadMetadata, which reads columns from the account database or the content
 * resolver, falls back to treating the URI path as a local file, and then runs a type switch that
 * fills in default names, sizes and durations. getBitmap2 keeps one cached bitmap for the last
 * requested size, and toJson and toParams turn the filled fields into editor payloads. Reads of
 * account URIs are wrapped in EditSessionManager lockEditing/unlockEditing2 keyed by mNoteGuid
 * whenever that guid is set. Fields added to the Parcel must be written and read in the same
 * order.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.support.ThumbnailLoader;
import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentHandler;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ContentUriFiles;
import com.evernote.util.FileUtils2;
import com.evernote.util.JsonBuilder;
import com.evernote.util.MimeUtils;
import com.evernote.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.evertask.R;
import note.editing.EditSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DraftResource and fills in its inherited fields (mMime, mFileName, mLength, mWidth,
 * mHeight, mResourceHash, account and others). Its own state adds the attachment type, the display
 * text and a cached thumbnail.
 */
public class Attachment extends DraftResource {

    /**
     * One logger shared by every instance, used for both metadata and thumbnail failures.
     */
    protected static final Logger2 logger = new Logger2("Attachment", null);

    /**
     * Computed once when the class is initialized, so the app context must already be available by
     * then. Together with BITMAP_HEIGHT it is the fixed size that getThumbnail requests.
     */
    private static final int BITMAP_WIDTH = (int) Evernote.getAppContext().getResources()
            .getDimension(R.dimen.note_editor_attachment_width);

    private static final int BITMAP_HEIGHT = (int) Evernote.getAppContext().getResources()
            .getDimension(R.dimen.note_editor_attachment_height);

    /**
     * Always written as "uploadstate" by toJson.
     */
    public static final String UPLOADED = "uploaded";
    public static final String UPLOADING = "uploading";

    /**
     * These codes are written into the Parcel and into the "attachment_type" JSON field, so
     * renumbering them changes the serialized output. computeType only ever returns TYPE_IMAGE,
     * TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE, TYPE_DOCUMENT, TYPE_INK or TYPE_ARCHIVE. The TYPE_NEW_*
     * codes only arrive from callers.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NEW_IMAGE = 1;
    public static final int TYPE_NEW_VOICE = 2;
    public static final int TYPE_NEW_VIDEO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_FILE = 7;
    public static final int TYPE_NEW_DALTETRO = 8;
    public static final int TYPE_NEW_POST_IT = 9;
    public static final int TYPE_DOCUMENT = 10;
    public static final int TYPE_INK = 11;
    public static final int TYPE_ARCHIVE = 12;

    /**
     * Supplied by the caller in the public constructors. The Parcel constructor uses the app
     * context, because a Context cannot be parceled.
     */
    private Context mContext;

    /**
     * Together with mLastBitmapHeight, this holds the request size that produced mBitmap.
     * getBitmap2 compares both values to decide whether it can reuse the cached bitmap.
     */
    private int mLastBitmapWidth;
    private int mLastBitmapHeight;
    /**
     * Display text. It may be a formatted file size, a duration such as "45 Secs", or, for a
     * moment inside loadMetadata, the raw size string read from a cursor before it is parsed into
     * mLength.
     */
    public String mMetaInfo;
    /**
     * Recording marks that toJson and toParams emit under "mark" when the list is not empty.
     */
    private List<RecordMark> mark;
    /**
     * Starts as the caller's value. TYPE_UNKNOWN is replaced by computeType in every public
     * constructor, and in loadMetadata unless it returns early for a null URI.
     */
    public int mType;
    private int mCorrectiveRotation;

    /**
     * Set by loadMetadata when the URI is an account URI or matches the media kind of the type.
     * getBitmap2 only asks for a real video thumbnail when it is true, and it is carried through
     * the Parcel.
     */
    private boolean mbIsSupportedUri = false;
    /**
     * The last bitmap produced by getBitmap2, possibly a fallback icon. getCachedBitmap returns it
     * without decoding anything.
     */
    private Bitmap mBitmap;

    private static final int[] INVERSE_ORIENTATIONS = {0, 0, 0, 180, 0, 0, 90, 0, 270, 0};

    /**
     * Projections used by loadMetadata's cursor query. Columns are later looked up by name with
     * getColumnIndex, not by position.
     */
    private static final class ColumnProjections {
        /**
         * Image projection. It also asks for WIDTH and HEIGHT, which loadMetadata reads when
         * hasDimensions is true.
         */
        @SuppressLint("InlinedApi")

        protected static final String[] imageProjection = {
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };

        /**
         * Uses the Images column constants. They are inherited from MediaColumns, so they name the
         * same title, name, size, mime and data columns for audio rows.
         */
        protected static final String[] audioProjection = {
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATA
        };

        protected static final String[] videoProjection = {
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DATA
        };

        /**
         * Projection for account URIs. The repeated "filename" entries stand in for the title,
         * display name and data slots, and "width"/"height" match the image column names read for
         * dimensions.
         */
        protected static final String[] evernoteProjection = {
                "filename",
                "filename",
                "length",
                "mime",
                "filename",
                "width",
                "height"
        };
    }

    /**
     * The order of checks decides the result. An ink signature wins over any mime. An empty mime
     * gives TYPE_FILE. The image, audio and video prefixes come next, then substring tests for
     * documents, then archive mimes. For example, "application/pdf" becomes TYPE_DOCUMENT, and
     * "image/png" with an ink signature becomes TYPE_INK.
     */
    private int computeType() {
        if (mInkSignature != null)
            return TYPE_INK;
        if (TextUtils.isEmpty(mMime))
            return TYPE_FILE;
        else if (mMime.startsWith("image/"))
            return TYPE_IMAGE;
        else if (mMime.startsWith("audio/"))
            return TYPE_AUDIO;
        else if (mMime.startsWith("video/"))
            return TYPE_VIDEO;
        else if (mMime.contains("pdf") || mMime.contains("ms-excel") || mMime.contains("ms-powerpoint")
                || mMime.contains("ms-project") || mMime.contains("msword") ||
                mMime.contains("text/plain") || mMime.contains("text/richtext")) {
            return TYPE_DOCUMENT;
        }
        else if (MimeUtils.isArchiveMime(mMime))
            return TYPE_ARCHIVE;

        return TYPE_FILE;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them after the superclass fields:
     * a presence flag, the optional mMetaInfo, mType, then the supported-URI flag. The bitmap,
     * marks and size cache are not restored.
     */
    protected Attachment(Parcel in) {
        super(in);

        mbIsSupportedUri = false;
        mContext = Evernote.getAppContext();

        // A 1 means writeToParcel wrote an mMetaInfo string. A 0 means nothing follows for it and
        // mMetaInfo stays null.
        if (in.readInt() == 1) {
            mMetaInfo = in.readString();
        }
        mType = in.readInt();
        mbIsSupportedUri = (in.readInt() > 0);
    }

    /**
     * Copies an existing draft resource, optionally checks that an uncached image can be opened,
     * then fills in the type, the display text and, for images, the pixel size. It does not call
     * loadMetadata.
     */
    public Attachment(Context context, int type, String metaInfo, DraftResource res,
                      boolean bFetchResourceIfNecessary) throws IOException {
        super(res);

        mbIsSupportedUri = false;
        mType = type;
        mContext = context;
        mMetaInfo = metaInfo;

        // Based on the source resource's mime. It decides both the availability check below and
        // the later dimension lookup.
        boolean isImage = !TextUtils.isEmpty(res.mMime) && res.mMime.startsWith("image/");
        // The check runs only for images that are not cached and only when the resource has an
        // account. Opening a stream proves the content is reachable, and a null stream aborts
        // construction with an IOException.
        if (bFetchResourceIfNecessary && !res.mbCached && isImage) {
            if (res.getAccount() != null) {
                final ContentResolver contentResolver = mContext.getContentResolver();
                InputStream is = contentResolver.openInputStream(res.getUri());
                if (is == null) {
                    throw new IOException("res not cached");
                }
                // The resource is looked up by guid and linked flag while the probe stream is
                // still open. The stream is closed afterwards, and a failure to close is only
                // logged.
                Resource resource = DraftEditHelper.loadResourceByGuid(res.getAccount(), res.mGuid, res.mIsLinked);
                try {
                    is.close();
                } catch (IOException e) {
                    logger.error("Attachment()", e);
                }

                // take over the ink signature of the loaded resource
                if (resource != null) {
                    if (resource.mInkSignature != null) {
                        mInkSignature = resource.mInkSignature;
                        logger.info("Attachment(): found new ink, assigning ink", null);
                    }
                }
            }
        }

        if (mType == TYPE_UNKNOWN) {
            mType = computeType();
        }

        // With no display text from the caller, the formatted byte length is used. If
        // formatFileSize returns null, mMetaInfo stays null.
        if (mMetaInfo == null) {
            String friendly = DisplayUtils.formatFileSize(mLength);
            if (friendly != null) {
                mMetaInfo = friendly;
            }
        }

        // Reads only the image bounds. Any failure is logged and leaves mWidth at 0, so
        // construction still succeeds.
        if (mWidth == 0 && isImage) {
            try {
                BitmapFactory.Options options = null;
                String authToken = mNoteGuid;
                // Account URIs with a note guid are read while editing is locked for that guid.
                // The finally block releases the lock even if decoding throws.
                if (DisplayUtils.isAccountUri(getUri()) && authToken != null) {
                    try {
                        note.editing.EditSessionManager.getInstance().lockEditing(authToken);
                        options = ThumbnailLoader.getImageOptions(mContext, getUri());
                    } finally {
                        note.editing.EditSessionManager.getInstance().unlockEditing2(authToken);
                    }
                } else {
                    options = ThumbnailLoader.getImageOptions(mContext, getUri());
                }
                if (options != null) {
                    mWidth = options.outWidth;
                    mHeight = options.outHeight;
                }
            } catch (Exception e) {
                logger.error("exception while reading width/height", e);
            }
        }
    }

    /**
     * Type 0 is TYPE_UNKNOWN, so the type is computed. Length -1 marks the size as unknown, so
     * loadMetadata looks it up.
     */
    public Attachment(Context context, Uri uri, String typeHint) throws IOException {
        this(context, uri, 0, null, typeHint, -1, null, null);
    }

    /**
     * The caller's type, name, display text, length and hash act as preferences. loadMetadata
     * fills in whatever is still missing and may replace the mime, the length and the display text
     * with values it reads from the URI.
     */
    public Attachment(Context context, Uri uri, int type, String fileName, String typeHint,
                      long length, String metaInfo, byte[] hash) throws IOException {
        super(uri, hash, typeHint);
        mbIsSupportedUri = false;
        mType = type;
        mFileName = fileName;
        mMetaInfo = metaInfo;
        // -1 is the "unknown length" value that loadMetadata tests for with mLength == -1 and
        // mLength < 0.
        mLength = length;
        mContext = context;
        loadMetadata();
    }

    /**
     * The type hint becomes the mime before loadMetadata runs, so loadMetadata skips its own mime
     * detection. mMetaInfo is cleared so it is always rebuilt.
     */
    public Attachment(Context context, DraftResource newres, int type, String fileName,
                      String typeHint, long length, String hash) throws IOException {
        super(newres);
        mbIsSupportedUri = false;
        mMime = typeHint;
        mType = type;
        mFileName = fileName;
        mMetaInfo = null;
        mLength = length;
        mContext = context;
        loadMetadata();
    }

    /**
     * Returns image options from ThumbnailLoader, or null. Account URIs with a note guid are read
     * under the same edit lock as the constructor uses.
     */
    private BitmapFactory.Options loadOptions() throws IOException {
        BitmapFactory.Options options = null;
        String authToken = mNoteGuid;
        if (DisplayUtils.isAccountUri(getUri()) && authToken != null) {
            try {
                EditSessionManager.getInstance().lockEditing(authToken);
                options = ThumbnailLoader.getImageOptions(mContext, getUri());
            } finally {
                EditSessionManager.getInstance().unlockEditing2(authToken);
            }
        } else {
            options = ThumbnailLoader.getImageOptions(mContext, getUri());
        }
        return options;
    }

    /**
     * Fills metadata in stages: mime, type, hash, then an optional cursor or local-file lookup,
     * then type-specific defaults, and finally a file extension taken from the mime. Later stages
     * mostly fill only fields that are still empty or -1.
     */
    private void loadMetadata() throws IOException {
        // A missing URI, or one whose text is "null", is cleared, and every later step is skipped.
        // The name, size and display text stay as the caller passed them.
        if (getUri() == null || getUri().toString().equals("null")) {
            setUri(null);
            return;
        }

        if (TextUtils.isEmpty(mMime)) {
            mMime = MimeUtils.getMimeType(getUri(), mContext);
        }

        if (mType == TYPE_UNKNOWN)
            mType = computeType();

        // Set only when the caller gave no hash. With a note guid, it comes from
        // ContentUriFiles.readUriBytes; otherwise it comes from FileUtils2.getFileHash.
        if (mResourceHash == null) {
            if (mNoteGuid != null) {
                mResourceHash = ContentUriFiles.readUriBytes(mNoteGuid, Evernote.getAppContext(), getUri());
            } else {
                mResourceHash = FileUtils2.getFileHash(Evernote.getAppContext(), getUri());
            }
        }

        // Account URIs are always queried. Other URIs are queried only when they match the media
        // kind of the type. Files, documents and archives never take this path and get their name
        // later in the switch.
        boolean gettingCursor = false;
        int type = mType;
        if (DisplayUtils.isAccountUri(getUri())) {
            mbIsSupportedUri = true;
            gettingCursor = true;
        } else {
            switch (type) {
                case TYPE_NEW_IMAGE:
                case TYPE_IMAGE:
                case TYPE_NEW_DALTETRO:
                case TYPE_NEW_POST_IT:
                case TYPE_INK:
                    mbIsSupportedUri = DisplayUtils.isImageUri(getUri());
                    gettingCursor = mbIsSupportedUri;
                    break;

                case TYPE_NEW_VOICE:
                case TYPE_AUDIO:
                    mbIsSupportedUri = DisplayUtils.isAudioUri(getUri());
                    gettingCursor = mbIsSupportedUri;
                    break;

                case TYPE_NEW_VIDEO:
                case TYPE_VIDEO:
                    // Video also accepts plain local file URIs, so those go through the cursor
                    // path, and a null cursor there leads to the file branch.
                    mbIsSupportedUri = DisplayUtils.isVideoUri(getUri()) || DisplayUtils.isLocalFileUri(getUri());
                    gettingCursor = mbIsSupportedUri;
                    break;
            }
        }

        Cursor cursor = null;

        if (gettingCursor) {

            // The projection follows the same split as the decision above: the account projection
            // for account URIs, otherwise the MediaStore projection for the type's media kind.
            String projection[] = null;
            if (DisplayUtils.isAccountUri(getUri())) {
                projection = ColumnProjections.evernoteProjection;
            } else {
                switch (mType) {
                    case TYPE_NEW_IMAGE:
                    case TYPE_IMAGE:
                    case TYPE_NEW_DALTETRO:
                    case TYPE_NEW_POST_IT:
                    case TYPE_INK:
                        projection = ColumnProjections.imageProjection;
                        break;
                    case TYPE_NEW_VOICE:
                    case TYPE_AUDIO:
                        projection = ColumnProjections.audioProjection;
                        break;
                    case TYPE_NEW_VIDEO:
                    case TYPE_VIDEO:
                        projection = ColumnProjections.videoProjection;
                        break;
                }
            }

            try {

                // Column names used to read the row. Account rows use their own names, and other
                // rows use the shared MediaColumns names.
                String titleColumn = null;
                String nameColumn = null;
                String sizeColumn = null;
                String mimeColumn = null;

                if (DisplayUtils.isAccountUri(getUri())) {
                    mimeColumn = "mime";
                    sizeColumn = "length";
                    nameColumn = "filename";
                    titleColumn = "filename";
                } else {
                    mimeColumn = android.provider.MediaStore.MediaColumns.MIME_TYPE;
                    sizeColumn = android.provider.MediaStore.MediaColumns.SIZE;
                    nameColumn = android.provider.MediaStore.MediaColumns.DISPLAY_NAME;
                    titleColumn = android.provider.MediaStore.MediaColumns.TITLE;
                }

                // An account URI with no account leaves the cursor null. Like a resolver that
                // returns null, this falls to the file branch below, which treats the URI path as
                // a local file.
                if (DisplayUtils.isAccountUri(getUri())) {
                    if (account == null) {
                        cursor = null;
                    } else {
                        cursor = account.getDatabaseProxy().query(getUri(), projection, null, null, null);
                    }
                } else {
                    ContentResolver resolver = mContext.getContentResolver();
                    cursor = resolver.query(getUri(), projection, null, null, null);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            int columnIndex;
                            // A name given by the caller is kept. Otherwise the display name is
                            // tried first, then the title.
                            if (TextUtils.isEmpty(mFileName)) {
                                columnIndex = cursor.getColumnIndex(nameColumn);
                                mFileName = cursor.getString(columnIndex);
                                if (TextUtils.isEmpty(mFileName)) {
                                    columnIndex = cursor.getColumnIndex(titleColumn);
                                    mFileName = cursor.getString(columnIndex);
                                }
                            }
                            // A non-empty mime from the row replaces any guessed mime, after
                            // MimeUtils.normalizeMime.
                            String cursorMime = cursor.getString(cursor.getColumnIndex(mimeColumn));
                            if (!TextUtils.isEmpty(cursorMime)) {
                                mMime = MimeUtils.normalizeMime(cursorMime);
                            }
                            // The size column is parsed into mLength. If it is not a number, the
                            // exception is caught below, the fields set so far are kept, and
                            // mMetaInfo keeps the raw string.
                            int colIndexSize = cursor.getColumnIndex(sizeColumn);
                            mMetaInfo = cursor.getString(colIndexSize);
                            mLength = Long.parseLong(mMetaInfo);

                            if (hasDimensions()) {
                                int colIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.WIDTH);
                                mWidth = cursor.getInt(colIndex);
                                colIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.HEIGHT);
                                mHeight = cursor.getInt(colIndex);
                            }
                            // The raw size text is swapped for formatted text once the length is
                            // known.
                            String friendly = DisplayUtils.formatFileSize(mLength);
                            if (friendly != null) {
                                mMetaInfo = friendly;
                            }
                        }
                    }
                } else {
                    // This is the file branch. Only fields that are still missing are filled,
                    // using the file's name, the extension-based mime, and File.length when the
                    // length is negative.
                    File file = new File(getUri().getPath());
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = file.getName();
                    }
                    if (TextUtils.isEmpty(mMime)) //do not overwrite mime type
                    {
                        mMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(getUri()
                                .getPath()));
                    }
                    if (mLength < 0) {
                        mLength = file.length();
                    }
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = DisplayUtils.formatFileSize(mLength);
                    }
                    if (hasDimensions()) {
                        // inJustDecodeBounds makes BitmapFactory read only the header and set
                        // outWidth/outHeight without allocating pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(new File(getUri().getPath()).getAbsolutePath(),
                                options);
                        mWidth = options.outWidth;
                        mHeight = options.outHeight;
                    }
                }
            } catch (Exception e) {
                logger.error("Attachment()::exception=", e);
            } finally {
                // The cursor is closed on every path, including when parsing fails.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Cases fall through on purpose. Audio continues into the video steps for length and
        // duration. Ink, daltetro and post-it continue into the image steps. Each stage only sets a
        // name while it is still empty, so the first, most specific default name wins.
        switch (mType) {
            case TYPE_AUDIO:
            case TYPE_NEW_VOICE:
                // A file URI gives its path's file name. Anything else, or an empty result, gets
                // the localized "audio clip" label. A name set here stops the video stage from
                // renaming it.
                if (TextUtils.isEmpty(mFileName)) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = StringUtils.getFileName(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.audio_clip);
                    }
                }
            case TYPE_VIDEO:
            case TYPE_NEW_VIDEO:
                if (TextUtils.isEmpty(mFileName)) {
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = StringUtils.getFileName(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.video_clip);
                    }
                }
                // This is reached by both audio and video. The length is looked up only if no
                // earlier step found it.
                if (mLength == -1) {
                    mLength = FileUtils2.getUriLength(mContext, getUri());
                }
                // Numeric display text is taken as milliseconds and truncated to one unit. For
                // example, 45000 gives "45 Secs", 90000 gives 90000/60000 = "1 Mins", and 7200000
                // gives "2 Hrs". Text that is not an integer is left as it was.
                if (!TextUtils.isEmpty(mMetaInfo)) {
                    try {
                        int mins = 0;
                        int iTime = Integer.parseInt(mMetaInfo);
                        if (iTime < 60 * 1000) {
                            mins = iTime / 1000;
                            mMetaInfo = (mins + " Secs");
                        } else if (iTime < 60 * 60 * 1000) {
                            mins = iTime / 60000;
                            mMetaInfo = (mins + " Mins");
                        } else {
                            mins = iTime / 3600000;
                            mMetaInfo = (mins + " Hrs");
                        }
                    } catch (Exception e) {
                        // just keep old info
                    }
                } else {
                    mMetaInfo = DisplayUtils.formatFileSize(mLength);
                }
                break;

            case TYPE_INK:
                if (TextUtils.isEmpty(mFileName)) {
                    mFileName = (String) mContext.getResources().getString(R.string.handwriting);
                }
            case TYPE_NEW_DALTETRO:
                if (TextUtils.isEmpty(mFileName)) {
                    mFileName = (String) mContext.getResources().getString(R.string.daltetro);
                }
            case TYPE_NEW_POST_IT:
                if (TextUtils.isEmpty(mFileName)) {
                    mFileName = (String) mContext.getResources().getString(R.string.post_it);
                }
            // Ink, daltetro and post-it fall into this image stage after taking their default
            // names. Plain images get the "picture" name below.
            case TYPE_IMAGE:
            case TYPE_NEW_IMAGE:
                BitmapFactory.Options options = null;

                // assign mime type if available
                if (MimeUtils.needsMimeDetection(mMime)) {
                    // The options decoded here are kept in the local variable, so the size step
                    // below does not decode a second time. Failures are logged and the mime is
                    // left as it was.
                    try {
                        options = loadOptions();
                        mMime = MimeUtils.resolveMime(mMime, options.outMimeType);
                    } catch (Exception e) {
                        logger.error("exception while reading mime type", e);
                    }
                }

                // assign width and height if necessary
                if (mWidth == 0) {
                    try {
                        // The options are decoded again only if mime detection was skipped or
                        // failed before assigning them.
                        if (options == null) {
                            options = loadOptions();
                        }
                        if (options != null) {
                            mWidth = options.outWidth;
                            mHeight = options.outHeight;
                        }
                    } catch (Exception e) {
                        logger.error("exception while reading width/height", e);
                    }
                }

                if (TextUtils.isEmpty(mFileName)) {
                    mFileName = mContext.getResources().getString(R.string.picture);
                }
                try {
                    // A failure to measure the length is logged and leaves the length at -1.
                    if (mLength == -1) {
                        mLength = FileUtils2.getUriLength(mContext, getUri());
                    }
                } catch (Exception e) {
                    logger.error("exception while open file: ", e);
                }
                try {
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = DisplayUtils.formatFileSize(mLength);
                    }
                } catch (Exception e) {
                    logger.error("exception while getFriendlySize: ", e);
                }
                break;

            case TYPE_FILE:
            case TYPE_DOCUMENT:
            case TYPE_ARCHIVE:
                // This flag stays true only when no name came from the caller or from the query
                // below. In that case the name is taken from the URI text.
                boolean updateFileSize = true;
                if (!TextUtils.isEmpty(mFileName)) {
                    updateFileSize = false;
                } else if (!getUri().getScheme().toLowerCase().equals("file") &&
                        !TextUtils.equals(mMime, "application/vnd.evernote.ink")) {
                    String[] projection2 = {
                            android.provider.OpenableColumns.DISPLAY_NAME,
                            android.provider.OpenableColumns.SIZE
                    };
                    try {
                        if (DisplayUtils.isAccountUri(getUri())) {
                            if (account == null) {
                                cursor = null;
                            } else {
                                cursor = account.getDatabaseProxy().query(getUri(), projection2, null, null, null);
                            }
                        } else {
                            cursor = mContext.getContentResolver().query(getUri(), projection2, null, null, null);
                        }
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                if (cursor.getCount() > 0) {
                                    mFileName = cursor.getString(0);
                                    if (!TextUtils.isEmpty(mFileName)) {
                                        updateFileSize = false;
                                    }
                                    mMetaInfo = cursor.getString(1);
                                    // A size that is not numeric is caught below and logged.
                                    // mMetaInfo then keeps the raw text.
                                    mLength = Long.parseLong(mMetaInfo);
                                    String friendly = DisplayUtils.formatFileSize(mLength);
                                    if (friendly != null) {
                                        mMetaInfo = friendly;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error("Attachment()::exception=" + e.toString(), e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                if (updateFileSize) {
                    // The name is URL-decoded, so "%20" and "+" both become spaces. An empty name
                    // falls back to the localized "file" label.
                    mFileName = StringUtils.getFileName(getUri().toString());
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = (String) mContext.getResources().getString(R.string.file);
                    } else {
                        try {
                            mFileName = URLDecoder.decode(mFileName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support UTF-8, so this branch is not
                            // expected to run.
                            logger.error("Attachment()::implementation error -- passed invalid encoding", null);
                        }
                    }
                }
                // This covers files and names that came from the caller, where the query above was
                // skipped.
                if (mLength == -1) {
                    mLength = FileUtils2.getUriLength(mContext, getUri());
                }
                if (TextUtils.isEmpty(mMetaInfo)) {
                    mMetaInfo = DisplayUtils.formatFileSize(mLength);
                }
                break;

            default:
                break;
        }

        // A name with no extension gets one from the mime, for example "Picture" plus the
        // extension MimeUtils gives for image/jpeg. When MimeUtils knows no extension, the mime
        // string itself is appended after the dot.
        if (!TextUtils.isEmpty(mMime) && TextUtils.isEmpty(StringUtils.getExtension(mFileName)))
            mFileName = mFileName + "."
                    + (MimeUtils.getMimeExtension(mMime) == null ? mMime : MimeUtils.getMimeExtension(mMime));

        logger.logWithDetails("Attachment()::mFileName=" + mFileName + " mMetaInfo=" + mMetaInfo, null);
    }

    /**
     * Requests the fixed editor thumbnail size read from resources at class initialization.
     */
    public Bitmap getThumbnail() {
        return getBitmap2(BITMAP_WIDTH, BITMAP_HEIGHT);
    }

    /**
     * Synchronized because all callers share mBitmap and the size fields. A hit needs both
     * requested sizes to match. The sizes are recorded before decoding, so if decoding throws, the
     * previous mBitmap stays and a repeat request of the same size returns it.
     */
    public synchronized Bitmap getBitmap2(int reqWidth, int reqHeight) {
        if (mBitmap != null && mLastBitmapWidth == reqWidth && mLastBitmapHeight == reqHeight) {
            return mBitmap;
        } else {
            try {
                mLastBitmapWidth = reqWidth;
                mLastBitmapHeight = reqHeight;
                // Only the video path uses this. For example, 600x300 gives 2 and 400x400 gives 1.
                int inSampleSize = (reqWidth > 500 || reqHeight > 500) ? 2 : 1;
                switch (mType) {
                    case TYPE_NEW_IMAGE:
                    case TYPE_IMAGE:
                    case TYPE_NEW_DALTETRO:
                    case TYPE_NEW_POST_IT:
                    case TYPE_INK:
                        String authToken = mNoteGuid;
                        // Account URIs with a note guid are decoded under the edit lock, and the
                        // finally block always releases it.
                        if (DisplayUtils.isAccountUri(getUri()) && authToken != null) {
                            try {
                                note.editing.EditSessionManager.getInstance().lockEditing(authToken);
                                // mCorrectiveRotation is passed as the rotation for
                                // ThumbnailLoader to apply while decoding.
                                mBitmap = ThumbnailLoader.getInstance().decodeThumbnail(mContext, getUri(), reqWidth, reqHeight,
                                        mWidth, mHeight, mCorrectiveRotation);
                            } finally {
                                note.editing.EditSessionManager.getInstance().unlockEditing2(authToken);
                            }
                        } else {
                            mBitmap = ThumbnailLoader.getInstance().decodeThumbnail(mContext, getUri(), reqWidth, reqHeight,
                                    mWidth,
                                    mHeight, mCorrectiveRotation);
                        }

                        // A decode that returns null becomes the generic picture icon, so image
                        // types usually return a bitmap.
                        if (mBitmap == null) {
                            logger.warning("getBitmap()::Bitmap was null", null);
                            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.ic_thumb_picture);
                        }
                        break;
                    case TYPE_AUDIO:
                    case TYPE_NEW_VOICE:
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.ic_attachment_audio);
                        break;
                    case TYPE_VIDEO:
                    case TYPE_NEW_VIDEO:
                        String authToken1 = mNoteGuid;
                        // A video thumbnail is attempted only for URIs that loadMetadata marked as
                        // supported. Otherwise the video icon below is used.
                        if (mbIsSupportedUri) {
                            if (DisplayUtils.isAccountUri(getUri()) && authToken1 != null) {
                                try {
                                    note.editing.EditSessionManager.getInstance().lockEditing(authToken1);
                                    mBitmap = ThumbnailLoader.getInstance().getOptimisedThumbnail(account,
                                            mContext, getUri(),
                                            inSampleSize, reqWidth, reqHeight);
                                } finally {
                                    note.editing.EditSessionManager.getInstance().unlockEditing2(authToken1);
                                }
                            } else {
                                mBitmap = ThumbnailLoader.getInstance().getOptimisedThumbnail(account, mContext, getUri(),
                                        inSampleSize, reqWidth, reqHeight);
                            }
                        }
                        if (mBitmap == null) {
                            logger.warning("getBitmap()::Bitmap was null", null);
                            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.ic_attachment_video);
                        }
                        break;
                    case TYPE_DOCUMENT:
                    case TYPE_FILE:
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_file);
                        break;
                    // A type with no case here, such as TYPE_UNKNOWN, leaves mBitmap unchanged.
                    case TYPE_ARCHIVE:
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_zip);
                        break;
                }
            } catch (Exception e) {
                logger.error("getThumbBitmap()::ex" + e.toString(), e);
            } catch (OutOfMemoryError e) {
                logger.error("getThumbBitmap()::er" + e.toString(), e);
            }

            return mBitmap;
        }
    }

    /**
     * Never decodes. It returns the cached bitmap only if the last request used the current
     * thumbnail width as its width, and the height is not compared.
     */
    public Bitmap getCachedBitmap() {
        int reqWidth = (int) DisplayUtils.getThumbnailSize();
        if (mBitmap != null && mLastBitmapWidth == reqWidth) {
            return mBitmap;
        }
        return null;
    }

    /**
     * Gets a bitmap whose width is capped at the thumbnail size while keeping the aspect ratio.
     * Smaller bitmaps keep their size, unless bDisplaySmallAsBig is set, in which case they are
     * scaled up to the thumbnail size.
     *
     * @return a scaled or not scaled bitmap based on the size of original bitmap
     */
    public Bitmap getScaledBitmap(boolean bDisplaySmallAsBig) {
        int maxWidth = (int) DisplayUtils.getThumbnailSize();
        int width = mWidth;
        int height = mHeight;

        // For example, with maxWidth 300, a 600x400 image gives scale 2.0 and a request of
        // 300x200. A 150x100 image with the flag set gives scale 0.5 and also 300x200. A width of
        // 0 skips scaling.
        if (width > 0 && (width > maxWidth || (bDisplaySmallAsBig && maxWidth > width))) {
            // scale the height by the same ratio as the width
            double scale = ((float) width / maxWidth);
            width = maxWidth;
            height = (int) ((float) height / (float) scale);
        }

        return getBitmap2(width, height);
    }

    /**
     * True for local files outside the app cache directory that are not magic-image URIs, for
     * account URIs, and for URIs with the "media" authority. Everything else, including files in
     * the cache directory, returns false.
     */
    public boolean needsCopy() {
        Uri uri = getUri();
        if (DisplayUtils.isLocalFileUri(uri)) {
            String uriStr = uri.toString();
            if ((uriStr == null || !uriStr.startsWith(Uri.fromFile(Evernote.getAppContext().getCacheDir()).toString()))
                    && !MagicImageFileHelper.isMagicUri(mContext, uri)) {
                return true;
            }
        }
        if (DisplayUtils.isAccountUri(uri) || ("media".equals(uri.getAuthority()))) {
            return true;
        }
        return false;
    }

    /**
     * True for image-like types, which are the types whose width and height are read from columns
     * or image bounds. Video and audio return false.
     */
    public boolean hasDimensions() {
        return (mType == TYPE_INK || mType == TYPE_IMAGE || mType == TYPE_NEW_IMAGE || mType == TYPE_NEW_DALTETRO
                || mType == TYPE_NEW_POST_IT);
    }

    /**
     * Stores the caller's list reference. Later changes to that list show up in toJson and
     * toParams.
     */
    public void setMark(List<RecordMark> list) {
        this.mark = list;
    }

    /**
     * The variable name is used as id, name and hash. For the ink mime with an account, the URL
     * becomes the ink PNG URI for the chosen theme. "image/tiff" is reported as text/plain with
     * TYPE_FILE and takes the non-image branch.
     */
    public JsonObject toJson(String varName, boolean bDarkTheme, boolean bHiresThumb, boolean numericSize) {
        JsonObject jsonObj = new JsonObject();

        Uri uri = getUri();
        boolean isGif = "image/tiff".equalsIgnoreCase(mMime);
        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && account != null)
            uri = ProviderContract.ResourceUris.getInkPngUri(account.getUserId(), bDarkTheme, mGuid);

        jsonObj.addProperty("id", varName);
        jsonObj.addProperty("name", varName);
        jsonObj.addProperty("hash", varName);
        jsonObj.addProperty("mime", isGif ? "text/plain" : mMime);
        jsonObj.addProperty("url", uri.toString());
        jsonObj.addProperty("attachment_type", isGif ? TYPE_FILE : mType);

        if (mark != null && mark.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            // The loop variable shadows the mark field inside the loop. A mark that fails to
            // serialize is skipped, and the rest are still added.
            for (RecordMark mark : mark) {
                try {
                    JsonObject object = new JsonObject();
                    object.addProperty("text", mark.getText());
                    object.addProperty("time", mark.getTime());
                    jsonArray.add(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObj.add("mark", jsonArray);
        }

        // Images and ink report their pixel size and numeric length. Other types report icon URIs
        // and, depending on numericSize, either the display text or the numeric length.
        if ((MimeUtils.isImageMime(mMime) && !isGif) || (TextUtils.equals(mMime, "application/vnd.evernote.ink"))) {
            jsonObj.addProperty("width", mWidth);
            jsonObj.addProperty("height", mHeight);
            jsonObj.addProperty("filename", mFileName);
            jsonObj.addProperty("filesize", mLength);
        } else {
            jsonObj.addProperty("thumbnailURL", AttachmentHandler.getMimeIconUri(mMime));
            jsonObj.addProperty("contextURL", "content://com.obnevio.evertask.yinxiangprovider/overflowicon");
            jsonObj.addProperty("defaultActionURL", AttachmentHandler.getIconUri(mMime, bHiresThumb));
            jsonObj.addProperty("filename", mFileName);
            if (!numericSize) {
                jsonObj.addProperty("filesize", mMetaInfo);
            } else {
                jsonObj.addProperty("filesize", mLength);
            }
        }
        jsonObj.addProperty("metaexist", true);
        jsonObj.addProperty("uploadstate", Attachment.UPLOADED);

        return jsonObj;
    }

    /**
     * Holds the same fields as toJson, with the same "image/tiff" and ink rules, but builds them
     * with JsonBuilder. It puts the Uri object rather than its string and adds no "uploadstate".
     */
    public JsonBuilder toParams(String varName, boolean bDarkTheme, boolean bHiresThumb, boolean numericSize) {
        JsonBuilder params = JsonBuilder.create();

        Uri uri = getUri();
        boolean isGif = "image/tiff".equalsIgnoreCase(mMime);
        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && account != null)
            uri = ProviderContract.ResourceUris.getInkPngUri(account.getUserId(), bDarkTheme, mGuid);

        params.put("id", varName);
        params.put("name", varName);
        params.put("hash", varName);
        params.put("mime", isGif ? "text/plain" : mMime);
        params.put("url", uri);

        params.put("attachment_type", isGif ? TYPE_FILE : mType);

        if (mark != null && mark.size() > 0) {
            // The list is put first and then put again under "mark" as a JSONArray of text/time
            // objects.
            params.put("mark", mark);

            // separate mark
            JSONArray jsonArray = new JSONArray();
            for (RecordMark mark : mark) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("text", mark.getText());
                    object.put("time", mark.getTime());
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("mark", jsonArray);
        }

        if ((MimeUtils.isImageMime(mMime) && !isGif) || (TextUtils.equals(mMime, "application/vnd.evernote.ink"))) {
            params.put("width", mWidth);
            params.put("height", mHeight);
            params.put("filename", mFileName);
            params.put("filesize", mLength);
        } else {
            params.put("thumbnailURL", AttachmentHandler.getMimeIconUri(mMime));
            params.put("contextURL", "content://com.obnevio.evertask.yinxiangprovider/overflowicon");
            params.put("defaultActionURL", AttachmentHandler.getIconUri(mMime, bHiresThumb));
            params.put("filename", mFileName);
            if (!numericSize) {
                params.put("filesize", mMetaInfo);
            } else {
                params.put("filesize", mLength);
            }
        }

        params.put("metaexist", true);

        return params;
    }

    /**
     * Writes the superclass fields first, then a 1/0 presence flag with the optional mMetaInfo,
     * then mType and the supported-URI flag. This order must stay in step with Attachment(Parcel).
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        if (mMetaInfo != null) {
            out.writeInt(1);
            out.writeString(mMetaInfo);
        } else {
            out.writeInt(0);
        }

        out.writeInt(mType);
        out.writeInt(mbIsSupportedUri ? 1 : 0);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, which uses the app context.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
