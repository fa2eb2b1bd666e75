/*
 * Converts, crops, rotates, flips and compresses CachedBitmapSize images, and moves pixels between
 * Bitmaps and byte arrays. Most operations run processImage inside PageCam.INSTANCE.runWithEngine
 * in TRANSFORM mode and wait for the result with blockingGet on the calling thread. processImage
 * loads the input into the processor according to its format and applies a rotation or flip.
 * getImageData then encodes the processor's current image into the requested output format.
 * compress, flipImage and rotateImage return the input image if the engine reports an error, while
 * convertTo lets the error propagate. crop uses platform Bitmap APIs and calls the engine only to
 * convert its result.
 */
package com.evernote.android.multishotcamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.evernote.android.pagecam.ImageRotation;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamProcessor;
import com.evernote.android.pagecam.OutputFormat;

import logging.Logger2;
import imaging.BytesConverter;
import imaging.CachedBitmapSize;
import imaging.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;


import kotlin.jvm.functions.Function1;
final class BitmapUtil {
    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    private BitmapUtil() {
    }

    /**
     * See {@link BitmapUtil#compress(CachedBitmapSize, ImageFormat)}.
     */
    public static CachedBitmapSize compress(CachedBitmapSize image) {
        return compress(image, image.getFormat());
    }

    /**
     * For a different format, the engine runs with NOP rotation and re-encodes. For the same
     * format, no engine is used and a new CachedBitmapSize is built from the same bytes, raw or
     * compressed.
     */
    public static CachedBitmapSize convertTo(final CachedBitmapSize current, final ImageFormat newType) {
        if (!newType.equals(current.getFormat())) {
            // There is no onErrorReturnItem here, so an engine error is rethrown by blockingGet.
            return (CachedBitmapSize) PageCam.INSTANCE.runWithEngine(PageCamMode.TRANSFORM, true, new Function1<PageCamProcessor, CachedBitmapSize>() {
                @Override
                public CachedBitmapSize invoke(PageCamProcessor pageCamProcessor) {
                    return processImage(pageCamProcessor, current, ImageRotation.NOP, newType);
                }
            }).blockingGet();
        } else {
            if (newType.isCompressed()) {
                return BytesConverter.fromCompressed(current.getData(), current.getFormat()).build();
            } else {
                return BytesConverter.fromRaw(current.getData(), current.getWidth(), current.getHeight()).build();
            }
        }
    }

    /**
     * See {@link BitmapUtil#crop(CachedBitmapSize, Rect, ImageFormat)}.
     */
    public static CachedBitmapSize crop(CachedBitmapSize image, Rect cropRect) {
        return crop(image, cropRect, image.getFormat());
    }

    /**
     * See {@link BitmapUtil#flipImage(CachedBitmapSize, boolean, ImageFormat)}.
     */
    public static CachedBitmapSize flipImage(CachedBitmapSize image, boolean vertical) {
        return flipImage(image, vertical, image.getFormat());
    }

    /**
     * Reads a compressed image and decompresses it. The Bitmap configuration is not preserved.
     *
     * @param data the bytes of the image
     *
     * @return the decompressed image
     */
    public static Bitmap fromCompressed(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding to ARGB_8888 keeps four bytes per pixel whatever config the source used;
        // BitmapFactory returns null for bytes it cannot decode.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Reads raw bytes into a Bitmap.
     */
    public static Bitmap fromRgba(byte[] data, int width, int height) {
        // data must hold width*height*4 bytes in ARGB_8888 order, for example 24 bytes for a 2x3
        // image; copyPixelsFromBuffer throws if the buffer is too small.
        ByteBuffer buf = ByteBuffer.wrap(data);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);

        return bitmap;
    }

    private static CachedBitmapSize getImageData(PageCamProcessor processor, ImageFormat outType) {
        switch (outType) {
            case RGBA:
                // dim is passed to encodeWithParams, and its two entries are then read as the
                // width and height of the raw result.
                int[] dim = new int[2];
                return BytesConverter.fromRaw(processor.encodeWithParams(OutputFormat.RAW, dim), dim[0], dim[1]).build();
            case PNG:
                return BytesConverter.fromCompressed(processor.encodeDefault(OutputFormat.PNG), ImageFormat.PNG).build();
            case JPEG:
                return BytesConverter.fromCompressed(processor.encodeDefault(OutputFormat.JPEG), ImageFormat.JPEG).build();
            // Only RGBA, PNG and JPEG outputs are handled; any other format throws.
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    private static CachedBitmapSize processImage(PageCamProcessor pageCamProcessor, CachedBitmapSize image, ImageRotation upOrientation, ImageFormat outType) {
        switch (image.getFormat()) {
            case RGBA:
                // Raw pixels go to the processor along with their dimensions, since raw bytes
                // carry no size of their own.
                pageCamProcessor.process(image.getData(), image.getWidth(), image.getHeight(), upOrientation);
                break;
            case PNG:
                Bitmap tmp = fromCompressed(image.getData());
                // process needs ARGB_8888 pixels, so a PNG decoded into another config is copied
                // first.
                if (tmp.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap previous = tmp;
                    tmp = tmp.copy(Bitmap.Config.ARGB_8888, true);

                    // If the copy fails, the decoded bitmap is kept in its own config and only a
                    // log entry records it.
                    if (tmp == null) {
                        Logger2.log("Changing the bitmap config failed");
                        tmp = previous;
                    }
                }
                // Convert it to an ARGB_8888 byte array
                ByteBuffer buffer = ByteBuffer.allocate(tmp.getByteCount());
                tmp.copyPixelsToBuffer(buffer);

                pageCamProcessor.process(buffer.array(), image.getWidth(), image.getHeight(), upOrientation);
                break;
            case JPEG:
                // JPEG bytes are handed over still compressed, without width or height.
                pageCamProcessor.processInPlace(image.getData(), upOrientation);
                break;
            default:
                throw new IllegalStateException("not implemented");
        }

        // Encodes whatever the processor now holds, so the rotation or flip is included in the
        // returned image.
        return getImageData(pageCamProcessor, outType);
    }

    /**
     * See {@link BitmapUtil#rotateImage(CachedBitmapSize, int, ImageFormat)}.
     */
    public static CachedBitmapSize rotateImage(CachedBitmapSize image, int degrees) {
        return rotateImage(image, degrees, image.getFormat());
    }

    /**
     * Compresses a Bitmap into the JPEG format
     *
     * @return the compressed image
     */
    public static byte[] toCompressed(Bitmap bitmap) throws IOException {
        return toCompressed(bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * @throws IllegalStateException if out type is not implemented
     */
    public static CachedBitmapSize compress(final CachedBitmapSize image, final ImageFormat outType) {
        // With NOP rotation this only re-encodes into outType; on an engine error the original
        // image is returned unchanged.
        return (CachedBitmapSize) PageCam.INSTANCE.runWithEngine(PageCamMode.TRANSFORM, true, new Function1<PageCamProcessor, CachedBitmapSize>() {
            @Override
            public CachedBitmapSize invoke(PageCamProcessor pageCamProcessor) {
                return processImage(pageCamProcessor, image, ImageRotation.NOP, outType);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static CachedBitmapSize crop(CachedBitmapSize image, Rect cropRect, ImageFormat outType) {
        if (image.getFormat().isCompressed()) {
            try {
                // For compressed input only the crop region is decoded, so the full image is never
                // decoded into a Bitmap.
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(image.getData(), 0, image.getData().length, true);
                Bitmap region;
                try {
                    region = decoder.decodeRegion(cropRect, null);
                } finally {
                    // Recycled in finally, so the decoder is released even if decodeRegion throws.
                    decoder.recycle();
                }
                CachedBitmapSize cropped = BytesConverter.fromBitmap(region).build();
                // fromBitmap decides the format of the cropped image; convertTo runs only if that
                // format differs from outType.
                return cropped.getFormat().equals(outType) ? cropped : convertTo(cropped, outType);
            } catch (IOException e) {
                Logger2.instance.log(6, null, e, null);
                // On a decoding error the uncropped input is returned.
                return image;
            }
        } else {
            // Raw input is first turned into a full Bitmap, then a sub-bitmap of cropRect's size
            // is taken from its top-left corner.
            Bitmap bitmap = Bitmap.createBitmap(image.toBitmapWrapper().getBitmap(), cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
            CachedBitmapSize cropped = BytesConverter.fromBitmap(bitmap).build();
            return cropped.getFormat().equals(outType) ? cropped : convertTo(cropped, outType);
        }
    }

    public static CachedBitmapSize flipImage(final CachedBitmapSize image, final boolean vertical, final ImageFormat outType) {
        return (CachedBitmapSize) PageCam.INSTANCE.runWithEngine(PageCamMode.TRANSFORM, true, new Function1<PageCamProcessor, CachedBitmapSize>() {
            @Override
            public CachedBitmapSize invoke(PageCamProcessor pageCamProcessor) {
                // The boolean selects FLIP_VERT or FLIP_HORZ; an engine error returns the input
                // image.
                return processImage(pageCamProcessor, image, vertical ? ImageRotation.FLIP_VERT : ImageRotation.FLIP_HORZ, outType);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static CachedBitmapSize rotateImage(final CachedBitmapSize image, final int degrees, final ImageFormat outType) {
        // Example: degrees 0 with the same format returns the same instance, and degrees 0 with
        // another format only converts. Otherwise, e.g. 90 goes to ImageRotation.fromValue and the
        // engine.
        if (degrees == 0 && outType.equals(image.getFormat())) {
            return image;
        }
        if (degrees == 0) {
            return convertTo(image, outType);
        }

        return (CachedBitmapSize) PageCam.INSTANCE.runWithEngine(PageCamMode.TRANSFORM, true, new Function1<PageCamProcessor, CachedBitmapSize>() {
            @Override
            public CachedBitmapSize invoke(PageCamProcessor pageCamProcessor) {
                return processImage(pageCamProcessor, image, ImageRotation.fromValue(degrees), outType);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    /**
     * Compresses a Bitmap
     *
     * @param format Jpeg or Png
     * @return the compressed image
     */
    public static byte[] toCompressed(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // Quality 100, the highest value Bitmap.compress accepts.
        return toCompressed(bitmap, format, 100);
    }

    /**
     * Compresses a Bitmap
     *
     * @param format  Jpeg or Png
     * @param quality in percent
     *
     * @return the compressed image
     *
     * @throws java.io.IOException if the bitmap could not be compressed
     */
    public static byte[] toCompressed(Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Bitmap.compress returns false when it cannot write the image, which is turned into
            // an IOException.
            if (!bitmap.compress(format, quality, bos)) {
                throw new IOException("could not compress bitmap");
            }
            return bos.toByteArray();
        } finally {
            // The stream is closed in finally, on success and on failure alike.
            IoUtil.close(bos);
        }
    }
}
