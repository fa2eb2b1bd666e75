/*
 * Converts YUV frames to RGBA bytes, RGBA ints or JPEG with the RenderScript YUV-to-RGB intrinsic.
 * It keeps one input allocation, one output allocation and one output buffer between calls, so
 * frames of the same size reuse them. Each public method checks whether its own output buffer
 * matches the requested size, rebuilds the allocations when it does not, uploads the frame, runs
 * the script and copies the result out. The three methods share the allocations, so a rebuild
 * clears the other methods' buffers, which forces the next call of another kind to rebuild as
 * well.
 */
package com.evernote.android.camera.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class RenderScriptStrategy implements FrameConverter.ConversionStrategy {

    private final RenderScript renderScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgbScript;

    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Bitmap outputBitmap;
    private byte[] rgbaBytes;
    private int[] rgbaInts;

    /**
     * Create a RenderScript based converter.
     */
    public RenderScriptStrategy(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    private void configureAllocations(int inputLength, int width, int height, Element outputElement) {
        // The input is a flat byte allocation sized to the frame length seen when it was built;
        // later frames are copied into it, so a frame of another length no longer matches it.
        Type.Builder builder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(inputLength);
        inputAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        // The output is a width by height 2D allocation whose element is chosen by the caller:
        // four bytes per pixel for byte output, one 32-bit value per pixel for int output.
        builder = new Type.Builder(renderScript, outputElement).setX(width).setY(height);

        outputAllocation = Allocation.createTyped(renderScript, builder.create(), Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        yuvToRgbScript.setInput(inputAllocation);
        // Clearing the bitmap makes the next JPEG call rebuild its own bitmap-backed allocations
        // instead of using these.
        outputBitmap = null;
    }

    private void uploadAndConvert(byte[] yuvData) {
        try {
            // The checked copy fails when the array length differs from the length the allocation
            // was built with.
            inputAllocation.copyFrom(yuvData);
        } catch (RSIllegalArgumentException e) {
            // try unchecked version in case input is broken (wrong length)
            Logger2.error(e, "Now trying unchecked");
            inputAllocation.copyFromUnchecked(yuvData);
        }
        yuvToRgbScript.forEach(outputAllocation);
    }

    @Override
    public byte[] convertToJpeg(byte[] yuvData, int width, int height, int previewFormat) {

        // The bitmap doubles as the size key for the JPEG path. It is null after any RGBA
        // reconfiguration, so the first JPEG call after an RGBA call always rebuilds.
        if (outputBitmap == null || outputBitmap.getWidth() != width || outputBitmap.getHeight() != height) {
            // different output size than before, recreate allocations
            Type.Builder builder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length);
            inputAllocation = Allocation.createTyped(renderScript, builder.create(),
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // This output allocation is backed by the bitmap, and copyTo below syncs the converted
            // pixels into it before compression.
            outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
            yuvToRgbScript.setInput(inputAllocation);
            // Nulling both RGBA buffers makes the RGBA paths rebuild, because the output
            // allocation is now bitmap-backed.
            rgbaBytes = null;
            rgbaInts = null;
        }

        // set the input and call conversion
        inputAllocation.copyFrom(yuvData);
        yuvToRgbScript.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);

        // use the output bitmap to create JPEG
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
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
    public byte[] convertToRgbaBytes(byte[] yuvData, int width, int height, int previewFormat) {
        // check allocation size
        if (rgbaBytes == null || rgbaBytes.length != width * height * 4) {
            // Example: 640x480 needs 1,228,800 bytes, and the same length on the next call skips
            // reconfiguration. The check is on pixel count times four, so a frame of equal area
            // but another shape, such as 480x640, also keeps the allocations.
            rgbaBytes = new byte[width * height * 4];
            rgbaInts = null;
            configureAllocations(yuvData.length, width, height, Element.RGBA_8888(renderScript));
        }

        uploadAndConvert(yuvData);

        // copy output to buffers and return
        outputAllocation.copyTo(rgbaBytes);
        // The returned array belongs to this object and is overwritten by the next call.
        return rgbaBytes;
    }

    @Override
    public int[] convertToRgbaInts(byte[] yuvData, int width, int height, int previewFormat) {
        // check allocation size
        if (rgbaInts == null || rgbaInts.length != width * height) {
            // Example: 640x480 needs 307,200 ints, one per pixel.
            rgbaInts = new int[width * height];
            rgbaBytes = null;
            configureAllocations(yuvData.length, width, height, Element.U32(renderScript));
        }

        uploadAndConvert(yuvData);

        // copy output to buffers and return
        outputAllocation.copyTo(rgbaInts);
        return rgbaInts;
    }
}
