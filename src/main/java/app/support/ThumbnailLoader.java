/*
 * Produces small bitmaps for images, videos and cached attachments addressed by URI, and checks
 * whether an image exceeds the device's texture limit. getOptimisedThumbnail picks a path by URI
 * kind. Images get their bounds from getImageOptions and then go to decodeThumbnail, which
 * subsamples, scales to the exact target and optionally rotates; videos use the media store or a
 * single frame grab. The image decodes in getImageOptions and decodeThumbnail share one static
 * scratch buffer, so they run under locks. isTooLargeForTexture reads only image bounds and
 * compares them with an EGL-derived maximum that is computed once and cached.
 */
package app.support;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ThumbnailLoader {
    protected static final Logger2 log = new Logger2(ThumbnailLoader.class.getSimpleName(), null);

    /**
     * Cached largest texture dimension; zero means not yet computed, and getMaxTextureSize fills
     * it on first use with a value of at least 2048.
     */
    private static int maxTextureSize;

    /**
     * Scratch storage passed to BitmapFactory as inTempStorage; a single array serves every decode
     * that uses it, which is why those decodes hold the instance or class lock.
     */
    private static byte[] tempBuffer = new byte[32 * 1024];

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ThumbnailLoader instance;

    /**
     * Function to get optimised thumbnail block
     *
     * @param context        context
     * @param uri            source image uri
     * @param kind           MICRO_KIND or MINI_KIND for thumbnail
     * @param OPTIMAL_WIDTH  optimal width for thumbnail
     * @param OPTIMAL_HEIGHT optimal height for thumbnail
     * @return calculated thumbnail
     */
    public synchronized Bitmap getOptimisedThumbnail(final BaseAccount account, final Context context, final Uri uri, final int kind,
                                                     final int OPTIMAL_WIDTH, final int OPTIMAL_HEIGHT) {
        // Stays null when no branch matches the URI, when the chosen branch yields nothing, or
        // when anything thrown is caught below.
        Bitmap thumbnail = null;

        // Used only by the media store video branch; RGB_565 takes two bytes per pixel instead of
        // the four used by ARGB_8888.
        BitmapFactory.Options optionsMini = new BitmapFactory.Options();
        optionsMini.outWidth = OPTIMAL_WIDTH;
        optionsMini.outHeight = OPTIMAL_HEIGHT;
        optionsMini.inPreferredConfig = Bitmap.Config.RGB_565;
        optionsMini.inTempStorage = tempBuffer;

        try {
            // The URI kind checks run in this order, and only the first match is used.
            if (DisplayUtils.isImageUri(uri)) {
                // 1. Image content
                final BitmapFactory.Options bounds = getImageOptions(context, uri);
                // Missing bounds are passed as 0 by 0, which makes decodeThumbnail skip
                // subsampling.
                thumbnail = decodeThumbnail(context, uri, OPTIMAL_WIDTH, OPTIMAL_HEIGHT,
                        bounds != null ? bounds.outWidth : 0, bounds != null ? bounds.outHeight : 0, 0);
            } else if (DisplayUtils.isMediaStoreVideoUri(uri)) {
                // 2. Video from the media store
                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        ContentUris.parseId(uri), kind, optionsMini);
            } else if (DisplayUtils.isVideoFileUri(uri.toString())) {
                // 3. Video file, the path follows the 7 character scheme prefix
                thumbnail = ThumbnailUtils.createVideoThumbnail(uri.toString().substring(7), MediaStore.Video.Thumbnails.MINI_KIND);
                // extractThumbnail centre-crops and scales the frame to exactly the target size.
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, OPTIMAL_WIDTH, OPTIMAL_HEIGHT);
            } else if (DisplayUtils.isAttachmentUri(uri)) {
                // 4. Cached attachment
                Cursor attachmentCursor = null;
                String mimeType = null;
                int width = 0;
                int height = 0;
                boolean cached = false;
                try {
                    // Only rows marked cached are returned; the column indexes 1 to 3 below follow
                    // this projection's order of mime, width and height.
                    attachmentCursor = account.getProvider().query(uri,
                        new String[]{"guid", "mime", "width", "height"},
                        "cached = '1'",
                        null, null);
                    if (attachmentCursor != null && attachmentCursor.moveToFirst()) {
                        mimeType = attachmentCursor.getString(1);
                        width = attachmentCursor.getInt(2);
                        height = attachmentCursor.getInt(3);
                        // Only the first row is read; with no row, cached stays false and no
                        // thumbnail is made.
                        cached = true;
                    }
                } catch (Exception e) {
                    log.error("getOptimisedUriThumbBitmap", e);
                } finally {
                    if (attachmentCursor != null) {
                        attachmentCursor.close();
                    }
                }

                if (cached) {
                    if (mimeType.startsWith("image")) {
                        // The stored width and height stand in for a bounds decode, so no extra
                        // pass over the stream is needed; the rotation is 0.
                        thumbnail = decodeThumbnail(context, uri, OPTIMAL_WIDTH, OPTIMAL_HEIGHT, width, height, 0);
                    } else if (mimeType.startsWith("video")) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(context, uri);
                            // getFrameAtTime with no argument takes a representative frame;
                            // release in finally frees the retriever even if setDataSource throws.
                            thumbnail = mmr.getFrameAtTime();
                        } finally {
                            mmr.release();
                        }
                        thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, OPTIMAL_WIDTH, OPTIMAL_HEIGHT);
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also swallows OutOfMemoryError, so callers only ever see a null
            // result.
            log.error("getOptimisedUriThumbBitmap", e);
        }
        return thumbnail;
    }

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    /**
     * Decodes only the header, so the returned options carry outWidth and outHeight but no pixels.
     * Returns null when the stream cannot be opened or reading fails, including on out of memory;
     * it holds the class lock while using tempBuffer.
     */
    public static synchronized BitmapFactory.Options getImageOptions(final Context context, final Uri uri) {
        InputStream in = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Just get image dimensions from options
            options.inJustDecodeBounds = true;
            options.inTempStorage = tempBuffer;
            // With inJustDecodeBounds set, the returned bitmap is null and only the fields filled
            // into options matter.
            BitmapFactory.decodeStream(in, null, options);

            return options;


        } catch (final Exception | OutOfMemoryError ex) {
            log.error("getImageDimensions()::ex" + ex.toString(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Opens the URI again, decodes it near the target size, then forces exactly OPTIMAL_WIDTH by
     * OPTIMAL_HEIGHT and turns it by ROTATION degrees. Returns null when the stream cannot be
     * opened, the decode yields nothing, or an error is caught early; each intermediate bitmap is
     * recycled as soon as it is replaced.
     */
    public synchronized Bitmap decodeThumbnail(final Context context, final Uri uri,
                                               final int OPTIMAL_WIDTH, final int OPTIMAL_HEIGHT,
                                               final int SOURCE_WIDTH, final int SOURCE_HEIGHT,
                                               final int ROTATION) {
        InputStream in = null;
        Bitmap thumb = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }

            if (SOURCE_WIDTH != 0 && SOURCE_HEIGHT != 0) {
                // Largest power of two that still leaves the source bigger than the target in both dimensions
                int sampleSize = 1;
                // Example: for a 200 by 200 target and a 1600 by 1200 source, scales 1, 2 and 4
                // keep 1600/scale and 1200/scale above 200, but scale 8 gives 200, which is not
                // greater. So sampleSize is 4 and the decode is about 400 by 300. A source no
                // bigger than the target keeps sampleSize 1.
                for (int scale = 1; OPTIMAL_WIDTH < (SOURCE_WIDTH / scale) && OPTIMAL_HEIGHT < (SOURCE_HEIGHT / scale); scale *= 2) {
                    sampleSize = scale;
                }
                options.inSampleSize = sampleSize;
            } else {
                // If source dimensions unavailable, scale to target bitmap width/height
                options.outWidth = OPTIMAL_WIDTH;
                options.outHeight = OPTIMAL_HEIGHT;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = tempBuffer;
            options.inDither = true;
            final Bitmap decoded;
            // This is the same class lock held by the static getImageOptions, so the two never
            // decode into tempBuffer at once.
            synchronized (ThumbnailLoader.class) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }

            if (decoded == null) {
                // The decoder returns null for data it cannot read, and that null is passed
                // straight to the caller.
                return null;
            }

            // Resize if needed
            if (options.outWidth != OPTIMAL_WIDTH || options.outHeight != OPTIMAL_HEIGHT) {
                // After decoding, outWidth and outHeight hold the decoded size, and any mismatch
                // is fixed here without keeping aspect ratio, e.g. 400 by 300 becomes 200 by 200.
                // createScaledBitmap can return its input, hence the identity check before
                // recycling.
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(decoded, OPTIMAL_WIDTH, OPTIMAL_HEIGHT, false);
                if (scaledBitmap != decoded) {
                    decoded.recycle();
                }
                thumb = scaledBitmap;
            } else {
                thumb = decoded;
            }

            // Rotate if needed
            if (ROTATION != 0) {
                Matrix matrix = new Matrix();
                // createBitmap with this matrix builds a filtered copy sized to the rotated
                // bounds, e.g. 90 degrees turns 200 by 100 into 100 by 200.
                matrix.postRotate(ROTATION);
                final Bitmap sourceBitmap = thumb;
                thumb = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                if (sourceBitmap != thumb) {
                    sourceBitmap.recycle();
                }
            }
        } catch (final OutOfMemoryError er) {
            // Both error kinds are logged, and thumb is returned as it stands: null if the failure
            // came before the resize step, otherwise the last completed bitmap.
            log.error("getThumbBitmap()::er" + er.toString(), er);
        } catch (final Exception ex) {
            log.error("getThumbBitmap()::ex" + ex.toString(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return thumb;
    }

    /**
     * Function to check if bitmap dimensions exceed maximum capabilities of the texture buffer
     *
     * @param context context
     * @param uri     uri to the image content
     * @return true value if image is too large and false otherwise
     */
    public static boolean isTooLargeForTexture(final Context context, final Uri uri) {
        // True only if width or height is strictly greater than the limit, e.g. 4096 by 3000
        // against 4096 is not too large but 4097 by 10 is. Open or read failures give false, so an
        // unknown image is treated as fitting.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);

            final int[] imageDimensions = getBitmapBounds(in);
            // Dimensions that failed to decode are not positive, so they never exceed the limit.
            if (imageDimensions == null || imageDimensions.length != 2) {
                return false;
            }

            final int maxTextureSize = getMaxTextureSize();

            return imageDimensions[0] > maxTextureSize || imageDimensions[1] > maxTextureSize;
        } catch (final Exception ex) {
            log.error("getBitmapBounds() failed with exception:", ex);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Function to get bitmap bounds
     *
     * @param inputStream input stream
     * @return bounds array
     */
    private static int[] getBitmapBounds(final InputStream inputStream) {
        // Returns a two-element width and height array from a header-only decode and always closes
        // the given stream; it returns null only if an exception escapes the decode.
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            return new int[]{options.outWidth, options.outHeight};
        } catch (final Exception ex) {
            log.error("getBitmapBounds() failed with exception:", ex);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the maximum texture size for bitmap buffers.
     *
     * @return texture size
     */
    private static int getMaxTextureSize() {
        // The check is repeated inside the lock so that only the first caller finding zero runs
        // the EGL probe; later callers return the cached value.
        if (maxTextureSize == 0) {
            synchronized (ThumbnailLoader.class) {
                if (maxTextureSize == 0) {
                    try {
                        EGL10 egl = (EGL10) EGLContext.getEGL();
                        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                        int[] version = new int[2];
                        egl.eglInitialize(display, version);

                        int[] configsCount = new int[1];
                        // The first call, with a null array, only fills configsCount; the second
                        // fetches that many configs.
                        egl.eglGetConfigs(display, null, 0, configsCount);
                        EGLConfig[] configs = new EGLConfig[configsCount[0]];

                        egl.eglGetConfigs(display, configs, configsCount[0], configsCount);

                        int[] textureSize = new int[1];
                        int maximumTextureSize = 0;

                        for (int i = 0; i < configsCount[0]; i++) {
                            // The largest EGL_MAX_PBUFFER_WIDTH over all configs is taken as the
                            // limit, e.g. configs reporting 4096 and 8192 give 8192.
                            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                            if (maximumTextureSize < textureSize[0]) {
                                maximumTextureSize = textureSize[0];
                            }
                        }

                        egl.eglTerminate(display);
                        // The result is floored at 2048, so a display reporting less or nothing
                        // still yields 2048. Any failure also falls back to 2048, and either way
                        // the nonzero value stops further probing.
                        maxTextureSize = Math.max(maximumTextureSize, 2048);
                    } catch (final Throwable ex) {
                        log.error("getMaxTextureSize() error: ", ex);
                        // return some reasonably large texture size
                        maxTextureSize = 2048;
                    }
                }
            }
        }

        return maxTextureSize;
    }
}
