package imaging;

import android.media.ExifInterface;

import com.evernote.android.bitmap.BitmapSize;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An image held in memory: its bytes, their format, its pixel size and (for JPEG) the rotation its EXIF data asks
 * for. Made by {@link BytesConverter}; kept in the bitmap caches and written to files.
 */
public class CachedBitmapSize {

    private final byte[] mData;
    private final ImageFormat mFormat;
    private final int mWidth;
    private final int mHeight;
    private int mOrientation = -1;

    CachedBitmapSize(byte[] data, ImageFormat format, int width, int height) {
        mData = data;
        mFormat = format;
        mWidth = width;
        mHeight = height;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getBytes() {
        return mData;
    }

    public ImageFormat getFormat() {
        return mFormat;
    }

    public ImageFormat format() {
        return mFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public BitmapSize getSize() {
        return new BitmapSize(mWidth, mHeight);
    }

    /**
     * @return the clockwise rotation in degrees (0, 90, 180, 270) that the image's EXIF data asks for
     */
    public synchronized int getOrientation() {
        if (mOrientation < 0) {
            mOrientation = 0;
            if (mFormat == ImageFormat.JPEG && mData != null) {
                try {
                    ExifInterface exif = new ExifInterface(new ByteArrayInputStream(mData));
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            mOrientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            mOrientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            mOrientation = 270;
                            break;
                        default:
                            break;
                    }
                } catch (IOException | RuntimeException ignored) {
                    // no readable EXIF data: not rotated
                }
            }
        }
        return mOrientation;
    }

    /** @return a converter that decodes this image */
    public BytesConverter getBytesConverter() {
        return new BytesConverter(this);
    }

    public BytesConverter getDecoder() {
        return getBytesConverter();
    }

    public BytesConverter toBitmapWrapper() {
        return getBytesConverter();
    }

    public void writeTo(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(mData);
        }
    }
}
