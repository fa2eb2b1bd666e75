package com.evernote.android.camera.format;

import android.content.Context;

import androidx.annotation.NonNull;

import logging.Logger2;

/**
 * Convert frames to other formats. This class uses RenderScript if available.
 */
public class FrameConverter {

    /**
     * Starts as RenderScript and may be swapped for the YuvImage strategy after construction
     * failure or repeated errors. JPEG always uses YuvImage.
     */
    private ConversionStrategy mStrategyRgba;
    private ConversionStrategy mStrategyJpeg = new YuvImageStrategy();

    private boolean mRenderScriptSupported;
    private int mRenderScriptErrorCount;
    protected byte[] mGrayscaleBuffer;

    /**
     * Public constructor.
     *
     * @param context A valid context.
     */
    public FrameConverter(Context context) {
        try {
            mStrategyRgba = new RenderScriptStrategy(context);
            Logger2.info("Using RenderScript v17");
            mRenderScriptSupported = true;
        } catch (NoClassDefFoundError e) {
            Logger2.error(e, "Can't load RenderScript classes, build script not properly setup");
            applyRenderScriptFallback();
        } catch (Throwable e) {
            Logger2.error(e, "Can't use RenderScript for an unknown reason");
            applyRenderScriptFallback();
        }
    }

    private void applyRenderScriptFallback() {
        mStrategyRgba = new YuvImageStrategy();
        mRenderScriptSupported = false;
    }

    private void maybeApplyRenderScriptFallback() {
        // The count only increases while RenderScript is active. The fourth failure triggers the
        // switch, and the pre-increment explains the -1 in the log.
        if (mRenderScriptSupported && ++mRenderScriptErrorCount > 3) {
            // Logs 3 when the switch happens on the fourth failure.
            Logger2.warn("Apply RenderScript fallback after %d errors", mRenderScriptErrorCount - 1);
            applyRenderScriptFallback();
        }
    }

    /**
     * Downsample the raw YUV to a grayscale buffer, without downsampling.
     *
     * @param yuvData        YUV data as byte array
     * @param width          Image width
     * @param height         Image height
     * @return The grayscale buffer.
     */
    @NonNull
    public byte[] convertYuvToGrayscaleSlow(byte[] yuvData, int width, int height) {
        return convertYuvToGrayscaleSlow(yuvData, width, height, 1);
    }

    /**
     * Convert a YUV frame to a JPEG sequence.
     *
     * @param yuvData       A YUV frame.
     * @param width         The YUV width.
     * @param height        The YUV height.
     * @param previewFormat Preview format(NV21, YUY2, ...).
     * @return The JPEG sequence as byte array.
     */
    @NonNull
    public byte[] convertYuvToJpeg(byte[] yuvData, int width, int height, int previewFormat) {
        return mStrategyJpeg.convertToJpeg(yuvData, width, height, previewFormat);
    }

    /**
     * Convert a YUV frame to a RGBA buffer. It uses RenderScript if possible.
     * Can throw an exception.
     *
     * @param yuvData       A YUV frame.
     * @param width         The YUV width.
     * @param height        The YUV height.
     * @param previewFormat Preview format(NV21, YUY2, ...).
     * @return The YUV converted to RGBA buffer.
     */
    @NonNull
    public int[] convertYuvToRgba(byte[] yuvData, int width, int height, int previewFormat) {
        try {
            return mStrategyRgba.convertToRgbaInts(yuvData, width, height, previewFormat);
        } catch (Exception e) {
            logError(e, yuvData, width, height, previewFormat);
            maybeApplyRenderScriptFallback();
            // The caller still sees the failure even after the strategy switches. Only later calls
            // use the fallback.
            throw e;
        }
    }

    /**
     * Convert a YUV frame to a RGBA buffer. It uses RenderScript if possible.
     * Can throw an exception.
     *
     * @param yuvData       A YUV frame.
     * @param width         The YUV width.
     * @param height        The YUV height.
     * @param previewFormat Preview format(NV21, YUY2, ...).
     * @return The YUV converted to RGBA buffer in bytes.
     */
    @NonNull
    public byte[] convertYuvToRgbaByte(byte[] yuvData, int width, int height, int previewFormat) {
        try {
            return mStrategyRgba.convertToRgbaBytes(yuvData, width, height, previewFormat);
        } catch (Exception e) {
            logError(e, yuvData, width, height, previewFormat);
            maybeApplyRenderScriptFallback();
            throw e;
        }
    }

    private void logError(Exception e, byte[] yuvData, int width, int height, int previewFormat) {
        Logger2.error(e, "yuv length = %d, width = %d, height = %d, previewFormat = %d", yuvData.length, width, height, previewFormat);
    }

    /**
     * Would a call to {@link #convertYuvToRgba(byte[], int, int, int)} maybe use RenderScript?
     */
    public boolean isRenderScriptSupported() {
        return mRenderScriptSupported;
    }

    /**
     * Downsample the raw YUV to a grayscale RGBA buffer, taking every downsampleSize-th pixel of the luma plane.
     */
    public byte[] convertYuvToGrayscaleSlow(byte[] yuvData, int width, int height, int downsampleSize) {
        // Example: 640x480 at step 2 needs 1,228,800/4 = 307,200 bytes. The length check compares
        // against the downsampled size, so the buffer is reused while the frame size and step stay
        // the same.
        int neededBufferSize = ((width + downsampleSize - 1) / downsampleSize)
                * ((height + downsampleSize - 1) / downsampleSize) * 4;
        if (mGrayscaleBuffer == null || mGrayscaleBuffer.length != neededBufferSize) {
            mGrayscaleBuffer = new byte[neededBufferSize];
        }

        int cursorRgbaBuffer = 0;
        for (int y = 0; y < height; y += downsampleSize) {
            for (int x = 0; x < width; x += downsampleSize) {
                // Reads only the first width*height bytes, the luma plane. Chroma is ignored.
                int i = y * width + x;
                mGrayscaleBuffer[cursorRgbaBuffer * 4] = yuvData[i];
                mGrayscaleBuffer[cursorRgbaBuffer * 4 + 1] = yuvData[i];
                mGrayscaleBuffer[cursorRgbaBuffer * 4 + 2] = yuvData[i];
                // Alpha is fully opaque.
                mGrayscaleBuffer[cursorRgbaBuffer * 4 + 3] = (byte) 255;
                ++cursorRgbaBuffer;
            }
        }
        return mGrayscaleBuffer;
    }

    /**
     * All methods take raw preview bytes and a frame size. Implementations may return internal
     * buffers that are reused between calls.
     */
    public interface ConversionStrategy {

        byte[] convertToJpeg(byte[] yuv, int width, int height, int previewFormat);

        byte[] convertToRgbaBytes(byte[] yuv, int width, int height, int previewFormat);

        int[] convertToRgbaInts(byte[] yuv, int width, int height, int previewFormat);
    }
}
