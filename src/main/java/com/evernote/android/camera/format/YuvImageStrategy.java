/*
 * Converts YUV frames by compressing them to JPEG with the platform YuvImage class and, for RGBA
 * output, decoding that JPEG back into a Bitmap and reading its pixels. The int and byte outputs
 * live in fields and are reallocated only when the pixel count changes, so each returned array is
 * overwritten by the next call of the same kind.
 */
package com.evernote.android.camera.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.evernote.android.camera.CameraUtils;

import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class YuvImageStrategy implements FrameConverter.ConversionStrategy {

    private byte[] rgbaBuffer;
    private int[] pixelBuffer;

    @Override
    public byte[] convertToJpeg(byte[] yuv, int width, int height, int previewFormat) {
        // YuvImage accepts only NV21 and YUY2, so any other format is reinterpreted as NV21 rather
        // than rejected.
        if (previewFormat != ImageFormat.NV21 && previewFormat != ImageFormat.YUY2) {
            Logger2.warn("convertYuvToJpeg in unsupported format %s, fallback to NV21", CameraUtils.getImageFormatName(
                    previewFormat
            ));
            previewFormat = ImageFormat.NV21;
        }

        YuvImage img = new YuvImage(yuv, previewFormat, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The crop rectangle covers the whole frame, and 100 is the highest quality setting.
            img.compressToJpeg(new Rect(0, 0, width, height), 100, out);
            return out.toByteArray();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public byte[] convertToRgbaBytes(byte[] yuv, int width, int height, int previewFormat) {
        // Byte output is derived from the int output, so it goes through the same JPEG round trip.
        int[] ints = convertToRgbaInts(yuv, width, height, previewFormat);

        // convert into rgb bytes
        if (rgbaBuffer == null || rgbaBuffer.length != width * height * 4) {
            rgbaBuffer = new byte[width * height * 4];
        }

        // Splits each ARGB int from getPixels into bytes in order R, G, B, A, with alpha last.
        // This is RGBA order.
        for (int i = 0; i < ints.length; ++i) {
            // Example: the pixel 0xFF102030 becomes bytes 0x10, 0x20, 0x30, 0xFF; each cast keeps
            // only the low eight bits of its shift.
            rgbaBuffer[4 * i] = (byte) (ints[i] >> 16);
            rgbaBuffer[4 * i + 1] = (byte) (ints[i] >> 8);
            rgbaBuffer[4 * i + 2] = (byte) ints[i];
            rgbaBuffer[4 * i + 3] = (byte) (ints[i] >> 24);
        }

        return rgbaBuffer;
    }

    @Override
    public int[] convertToRgbaInts(byte[] yuv, int width, int height, int previewFormat) {
        byte[] jpegData = convertToJpeg(yuv, width, height, previewFormat);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        if (pixelBuffer == null || pixelBuffer.length != width * height) {
            pixelBuffer = new int[width * height];
        }

        // getPixels fills the buffer row by row with a stride of width, giving one ARGB int per
        // pixel.
        bitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
        return pixelBuffer;
    }
}
