package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapReusePool;

import java.nio.ByteBuffer;

/**
 * Turns image bytes (encoded JPEG/PNG, raw RGBA pixels or a Bitmap) into a {@link CachedBitmapSize} and decodes
 * such an image into bitmaps of a wanted size.
 */
public class BytesConverter {

    private final CachedBitmapSize mImage;

    BytesConverter(CachedBitmapSize image) {
        mImage = image;
    }

    /**
     * Wraps encoded image bytes; the format is recognised from the data.
     *
     * @throws IllegalArgumentException if the bytes are neither JPEG nor PNG
     */
    public static BytesConverter fromBytes(byte[] data) {
        ImageFormat format = ImageFormat.detect(data);
        if (format == null) {
            throw new IllegalArgumentException("unknown image format");
        }
        return fromCompressed(data, format);
    }

    public static BytesConverter from(byte[] data) {
        return fromBytes(data);
    }

    public static BytesConverter of(byte[] data) {
        return fromBytes(data);
    }

    public static BytesConverter decode(byte[] data) {
        return fromBytes(data);
    }

    public static BytesConverter fromCompressed(byte[] data, ImageFormat format) {
        if (!format.isCompressed()) {
            throw new IllegalArgumentException("not a compressed format: " + format);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new BytesConverter(new CachedBitmapSize(data, format, options.outWidth, options.outHeight));
    }

    /** Wraps raw ARGB_8888 pixels (4 bytes a pixel, row after row). */
    public static BytesConverter fromRaw(byte[] data, int width, int height) {
        if (data.length < width * height * 4) {
            throw new IllegalArgumentException("raw data too short for " + width + "x" + height);
        }
        return new BytesConverter(new CachedBitmapSize(data, ImageFormat.RGBA, width, height));
    }

    public static BytesConverter fromBitmap(Bitmap bitmap) {
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(source.getByteCount());
        source.copyPixelsToBuffer(buffer);
        return fromRaw(buffer.array(), source.getWidth(), source.getHeight());
    }

    public CachedBitmapSize build() {
        return mImage;
    }

    public CachedBitmapSize convert() {
        return mImage;
    }

    public CachedBitmapSize result() {
        return mImage;
    }

    public CachedBitmapSize getImageWrapper() {
        return mImage;
    }

    public CachedBitmapSize toBitmap() {
        return mImage;
    }

    /**
     * The largest power of two to shrink the image by so that it stays at least minWidth x minHeight, then
     * increased until it fits into maxWidth x maxHeight.
     */
    public int getSampleSize(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= minWidth && height / (sampleSize * 2) >= minHeight) {
            sampleSize *= 2;
        }
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the image shrunk by {@link #getSampleSize(int, int, int, int)}.
     *
     * @param reusePool bitmaps that the decoder may reuse, or null
     * @param config the bitmap configuration, or null for ARGB_8888
     */
    public Bitmap decodeBitmap(int minWidth, int minHeight, int maxWidth, int maxHeight,
                               @Nullable BitmapReusePool reusePool, @Nullable Bitmap.Config config) {
        int sampleSize = getSampleSize(minWidth, minHeight, maxWidth, maxHeight);
        byte[] data = mImage.getData();
        if (mImage.getFormat().isCompressed()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.outWidth = mImage.getWidth();
            options.outHeight = mImage.getHeight();
            options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
            if (reusePool != null) {
                reusePool.applyReusableBitmap(options);
            }
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IllegalArgumentException e) {
                // the pooled bitmap did not fit: decode without it
                options.inBitmap = null;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }
        Bitmap full = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
        full.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, mImage.getWidth() * mImage.getHeight() * 4));
        Bitmap result = full;
        if (sampleSize > 1) {
            result = Bitmap.createScaledBitmap(full, Math.max(1, mImage.getWidth() / sampleSize),
                    Math.max(1, mImage.getHeight() / sampleSize), true);
        }
        if (config != null && result.getConfig() != config) {
            result = result.copy(config, true);
        }
        return result;
    }

    public Bitmap decode(int minWidth, int minHeight, int maxWidth, int maxHeight,
                         @Nullable BitmapReusePool reusePool, @Nullable Bitmap.Config config) {
        return decodeBitmap(minWidth, minHeight, maxWidth, maxHeight, reusePool, config);
    }

    /** @return the whole image at full size */
    public Bitmap getBitmap() {
        return decodeBitmap(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null);
    }
}
