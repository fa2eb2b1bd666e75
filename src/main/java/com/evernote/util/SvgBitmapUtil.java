package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.Evernote;
import svg.SvgBuilder;
import svg.SvgDocument;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Renders SVG resources to bitmaps. Parsed pictures are cached by resource id, and the rendered
 * bitmaps are held only weakly, so they can be reclaimed. The maps are synchronized HashMaps shared
 * by the main thread and the background threads started here.
 */
public class SvgBitmapUtil {

    protected static final Logger2 LOGGER = Logger2.getLogger(SvgBitmapUtil.class);

    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Map<Integer, Picture> PICTURE_CACHE = Collections.synchronizedMap(new HashMap<Integer, Picture>());

    private static final Map<Integer, WeakReference<Bitmap>> BITMAP_CACHE = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Bitmap>>());

    /**
     * Returns the decode sample size from the bounds already in options. Example: 400x300 for
     * 100x100 gives floor(300/100)=3. The result can be 0 when the smaller side is below its
     * requested size, such as 300x50 for 100x100.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        LOGGER.debug("calculateInSampleSize width=" + options.outWidth + " height=" + options.outHeight, null);
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that fit within both requested sizes keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // Scale by the ratio of the smaller side to its requested size
            if (width > height) {
                inSampleSize = (int)Math.floor((float)height/reqHeight);
            } else {
                inSampleSize = (int)Math.floor((float)width/reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Drops only the weak references. The bitmaps themselves are not recycled.
     */
    public static void clearBitmapCache() {
        if (BITMAP_CACHE != null && !BITMAP_CACHE.isEmpty()) {
            BITMAP_CACHE.clear();
        }
    }

    /**
     * Clears the in-progress build markers, so hasPreviousSvgCrash reports false afterwards.
     */
    public static void clearSvgPrefs(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear().apply();
    }


    /**
     * Decodes twice: first bounds only, then the real decode at the computed sample size. Returns
     * null if memory runs out, unless canDegrade lets an RGB_565 retry succeed.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight, boolean canDegrade) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Needs the outWidth and outHeight filled in by the bounds-only decode above.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Bitmap bitmap = null;
        try {
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e1) {
            LOGGER.debug("Not enough memory to decode bitmap!", null);
            if(canDegrade) {
                LOGGER.debug("Degrading image quality ... ", null);
                try {
                    // RGB_565 uses 2 bytes per pixel instead of 4, which halves memory on the
                    // retry.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(res, resId, options);
                } catch (OutOfMemoryError e2) {
                    LOGGER.warn("... Failed!", null);
                }
            }
            LOGGER.warn("... Returning no image.", null);
        }

        return bitmap;
    }

    /**
     * Builds the picture for an SVG resource or returns the cached one. While the build runs, a
     * preference entry keyed by the resource id records that it is in progress.
     */
    @SneakyThrows(IOException.class)
    public static Picture buildPicture(int svgResId, Context context) {
        Picture picture = PICTURE_CACHE.get(svgResId);
        if (picture == null) {
            long t0 = System.currentTimeMillis();
            LOGGER.debug("setSvgImage - start", null);

            SharedPreferences sp = context.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Marks the SVG as being built; if this value still persists later,
            // then the build of the SVG crashed the application.
            boolean success = editor.putBoolean(Integer.toString(svgResId), true).commit();
            // fall back to apply if commit fails
            if (!success) {
                editor.putBoolean(Integer.toString(svgResId), true).apply();
            }
            SvgBuilder builder = new SvgBuilder();
            builder.readFromResource(context.getResources(), svgResId);
            SvgDocument svg = builder.build();
            // Reached only when the build returns. If it throws or the process dies, the marker
            // stays behind for hasPreviousSvgCrash to find.
            editor.remove(Integer.toString(svgResId)).apply();

            picture = svg.getPicture();
            LOGGER.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - t0) + " milliseconds", null);
            PICTURE_CACHE.put(svgResId, picture);
        } else {
            LOGGER.debug("setSvgImage - found in cache", null);
        }
        return picture;
    }

    /**
     * @param svgResId - The resource id of a SVG image
     * @param context - A Context
     * @return a Bitmap rendered based on the SVG resource, or null if an exception occurs.
     */
    @Nullable
    @SuppressWarnings("hiding")
    public static Bitmap createSvgBitmap(int svgResId, int width, int height, Context context) {
        // Unlike buildPicture, this path writes no crash marker around the build.
        if (svgResId <= 0) {
            LOGGER.warn("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return null;
        }

        // -1 is the MATCH_PARENT layout value, which is not a pixel size.
        if (width == -1 || height == -1) {
            LOGGER.warn("setSvgImage - illegal layout width and height; aborting!", null);
            return null;
        }

        try {
            Bitmap surface = null;
            WeakReference<Bitmap> weakRef = BITMAP_CACHE.get(svgResId);
            if (weakRef != null) {
                surface = weakRef.get();
            }
            // A cached bitmap is reused only while it is still reachable, not recycled, and
            // exactly the requested size.
            if (surface == null
                    || surface.isRecycled()
                    || surface.getWidth() != width
                    || surface.getHeight() != height) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Picture picture = PICTURE_CACHE.get(svgResId);
                if (picture == null) {
                    long t0 = System.currentTimeMillis();
                    LOGGER.debug("setSvgImage - start", null);
                    SvgBuilder builder = new SvgBuilder();
                    builder.readFromResource(context.getResources(), svgResId);
                    SvgDocument svg = builder.build();
                    picture = svg.getPicture();
                    LOGGER.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - t0) + " milliseconds", null);
                    PICTURE_CACHE.put(svgResId, picture);
                } else {
                    LOGGER.debug("setSvgImage - found in cache", null);
                }
                Canvas canvas = new Canvas(surface);
                Rect dst = new Rect(0, 0, width, height);
                canvas.drawPicture(picture, dst);
                BITMAP_CACHE.put(svgResId, new WeakReference<>(surface));
            }

            return surface;
        } catch (OutOfMemoryError e) {
            LOGGER.warn("setSvgImage - OutOfMemory exception thrown: ", e);
            CrashReporter.reportException(e);
            // Drops the cached references so their bitmaps can be collected after an out-of-memory
            // error.
            if (BITMAP_CACHE != null && !BITMAP_CACHE.isEmpty()) {
                BITMAP_CACHE.clear();
            }
        } catch (Throwable t) {
            LOGGER.warn("Error parsing svg", t);
            CrashReporter.reportException(t);
        }

        return null;
    }

    /**
     * Check if there are any SVGs in the preferences - if there are then the app crashed
     * while building one or more of them
     */
    public static boolean hasPreviousSvgCrash(Context context) {
        SharedPreferences sp = context.getSharedPreferences("BITMAP_UTIL_PREF", Context.MODE_PRIVATE);
        // Counts any entry in the file. Each entry is a marker that buildPicture did not remove.
        int numSvgEntries = sp.getAll().size();
        LOGGER.debug("hasCrashedDuringSvg(): Number of SVGs = " + numSvgEntries, null);
        return numSvgEntries > 0;
    }

    /**
     * Render the SVG resource to the given bounds of the given ImageView
     *
     * @param imageView - The ImageView to render into
     * @param svgResId  - The resource id of a SVG image
     * @param context   - A Context
     */
    public static void setSvgImage(final ImageView imageView, final int svgResId, final int width, final int height, final Context context) {
        setSvgImageWithOptions(imageView, svgResId, width, height, context, false, 0, false, false);
    }

    /**
     * Render the SVG resource to the given bounds of the given ImageView
     * <p/>
     *
     * @param imageView       - The ImageView to render into
     * @param svgResId        - The resource id of a SVG image
     * @param context         - A Context
     * @param keepAspectRatio - Whether to keep the aspect ratio of the image, and therefore cropping vertically or horizontally.
     *                        If the flag is set to false, the svg may be distorted as its being scaled.
     */
    public static void setSvgImageWithOptions(final ImageView imageView, final int svgResId, final int width, final int height, final Context context, final boolean keepAspectRatio
            , final int cornerRadius, final boolean isTopRound, final boolean isBottomRound) {
        // Skips rendering entirely once the app reports repeated SVG crashes.
        if (Evernote.hasRepeatedSvgCrash()) {
            LOGGER.warn("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            LOGGER.warn("setSvgImage - imageView is null; aborting!", null);
            return;
        }

        if (context == null) {
            LOGGER.warn("setSvgImage - context is null; aborting!", null);
            return;
        }

        if (svgResId <= 0) {
            LOGGER.warn("setSvgImage - svgResId is less than or equal to 0; aborting!", null);
            return;
        }

        // We're just about to create a bitmap that seems will always be valid
        // at the height and width defined by our higher-ups so set the imageview
        // so that the code here and the imageview operate synchronously.
        if (width == -1 || height == -1) {
            LOGGER.warn("setSvgImage - illegal layout width and height; aborting!", null);
            return;
        }

        // Clears the old image at once so a stale picture does not show while the bitmap is
        // rebuilt.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            imageView.setImageBitmap(null);
        }

        try {
            Bitmap surface = null;
            WeakReference<Bitmap> weakRef = BITMAP_CACHE.get(svgResId);
            if (weakRef != null) {
                surface = weakRef.get();
            }

            // Try to read from cache
            if (surface == null
                    || surface.isRecycled()
                    || surface.getWidth() != width
                    || surface.getHeight() != height){ //bitmap is not in cache.
                //but if called in main thread, better run it in background
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LOGGER.debug("setSvgImage - bitmap not found, create the bitmap in a background thread", null);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            setSvgImageWithOptions(imageView, svgResId, width, height, context, keepAspectRatio,
                                    cornerRadius, isTopRound, isBottomRound);
                        }
                    };
                    thread.start();
                    return;
                }

                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Picture picture = buildPicture(svgResId, context);

                // When aspect ratios differ, the layout may give a width or height that does not
                // match the bitmap. Drawing then clips or leaves empty space.
                SvgLayout layout = new SvgLayout(width, height, keepAspectRatio, picture);
                int xOffset = layout.getXOffset();
                int layoutWidth = layout.getWidth();
                int layoutHeight = layout.getHeight();

                Canvas canvas = new Canvas(surface);
                Rect renderRect = new Rect(xOffset, 0, layoutWidth + xOffset, layoutHeight);
                canvas.drawPicture(picture, renderRect);
                BITMAP_CACHE.put(svgResId, new WeakReference<>(surface));
            }

            // Corners are rounded on the calling thread, so a background build also rounds in the
            // background and only posts the finished bitmap.
            final Bitmap rounded = ViewUtils.roundCorners(surface, cornerRadius, isTopRound, isBottomRound);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                imageView.setImageBitmap(rounded);
            } else {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(rounded);
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            LOGGER.warn("setSvgImage - OutOfMemory exception thrown: ", e);
            CrashReporter.reportException(e);
        } catch (Throwable t) {
            LOGGER.warn("Error parsing svg", t);
            CrashReporter.reportException(t);
        }
    }

    /**
     * Render the SVG resource to the layout bounds of the given ImageView
     *
     * @param imageView - An ImageView whose layout params define the bounds
     * @param svgResId  - The resource id of a SVG image
     * @param context   - A Context
     */
    public static void setSvgImageToViewSize(final ImageView imageView, final int svgResId, final Context context) {
        if (Evernote.hasRepeatedSvgCrash()) {
            LOGGER.warn("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!", null);
            return;
        }

        if (imageView == null) {
            LOGGER.warn("setSvgImage - imageView is null; aborting!", null);
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        setSvgImage(imageView, svgResId, layoutParams.width, layoutParams.height, context);
    }

    /**
     * Works out the drawing size and horizontal offset that fit a picture into the target bounds.
     */
    public static class SvgLayout {

        private int width;
        private int height;
        private boolean keepAspectRatio;
        private int xOffset;
        private Picture picture;

        public SvgLayout() {

        }

        public SvgLayout(int width, int height, boolean keepAspectRatio, Picture picture) {
            configure(width, height, keepAspectRatio, picture);
        }

        public void configure(int width, int height, boolean keepAspectRatio, Picture picture) {
            this.width = width;
            this.height = height;
            this.keepAspectRatio = keepAspectRatio;
            this.picture = picture;
            xOffset = 0;

            if (picture != null) {
                int svgWidth = picture.getWidth();
                int svgHeight = picture.getHeight();

                // Returns with width and height as given and offset 0, which avoids dividing by
                // zero.
                if (svgHeight <= 0 || height <= 0) {
                    LOGGER.warn("setSvgImage - svgHeight and/or height are not greater than 0!", null);
                    return;
                }

                float svgAspectRatio = (float) svgWidth / svgHeight;
                float aspectRatio = (float) width / height; // Never undefined since height is > 0

                int originalHeight = height;
                int originalWidth = width;

                // Changes the size only when the ratios differ by more than 0.05. Example: 1.0
                // against 1.5 triggers it, 1.0 against 1.04 does not.
                if (Math.abs(svgAspectRatio - aspectRatio) > .05) {
                    LOGGER.info("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion", null);

                    // Without keepAspectRatio, the height is kept and the width is set from the
                    // SVG ratio. Example: height 100 with ratio 2.0 gives width 200.
                    if (!this.keepAspectRatio) { // based on height
                        this.width = (int) (this.height * svgAspectRatio);
                    } else { // based on width
                        this.height = (int) (this.width / svgAspectRatio);
                    }
                }

                // Centers horizontally by the size difference. Example: target 100, computed 200,
                // offset -50. The offset is negative when the drawing is wider than the
                // target.
                xOffset = (originalWidth - this.width) / 2;

                LOGGER.debug("setSvgImage - svgWidth:" + svgWidth + " svgHeight:" + svgHeight + " originalWidth:" + originalWidth + " width:" + this.width + " originalHeight:" + originalHeight + " height:" + this.height + " svgAspectRatio:" + svgAspectRatio + " aspectRatio:" + (float) this.width / this.height + " xOffset:" + xOffset, null);
            } else {
                LOGGER.warn("setSvgImage - picture is null", null);
            }
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getXOffset() {
            return xOffset;
        }
    }

}
