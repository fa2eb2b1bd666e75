/*
 * Base class for a PageCam image-processing engine reached through JNI. Every native method takes
 * the handle of a native context. The public wrappers pass the current handle on, and the image
 * setters turn the native int result into a ResultCode. The handle starts at 0 and must be set by
 * a subclass, through PageCamInitN, before any wrapper is called. locateResult holds the last
 * auto-capture state a subclass records.
 */
package com.evernote;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.ImageRotation;
import com.evernote.android.pagecam.ResultCode;

public abstract class BCTransform {
    /**
     * Last state returned by a locate call. A subclass sets it after each locate.
     */
    protected AutoCaptureState locateResult;
    /**
     * 0 until a subclass stores the value returned by PageCamInitN.
     */
    protected long handle = 0;

    /**
     * Keys for the context setters. The explicit numbers from getValue are what the native code
     * receives, not the ordinals.
     */
    protected enum ContextParam {
        EP_DEFAULT(0),
        EP_CAMERA(1),
        EP_HARDWARE(2),
        EP_LENSPOSITION(3),
        EP_GYRODATA(4),
        EP_WBDATA(5),
        EP_TORCHDATA(6),
        EP_FLASHDATA(7),
        EP_ADJUSTINGFOCUS(8),
        EP_ACCELEROMETER(9),
        EP_ROTATIONRATE(10),
        EP_MAXLOGLEVEL(11);

        private final int value;

        ContextParam(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    private native int PageCamGetLocateFlagsN(long pageCamHandle);

    private native String PageCamGetXMLN(long pageCamHandle);

    private native int PageCamProcessImageN(long pageCamHandle);

    private native void PageCamSetFlagsN(long pageCamHandle, int flags);

    private native int PageCamSetImageCompressedN(long pageCamHandle, byte[] imageData, int rotation);

    private native int PageCamSetImageRawN(long pageCamHandle, byte[] imageData, int imageWidth, int imageHeight, int rotation);

    protected native void PageCamDestroyN(long pageCamHandle);

    /**
     * The native code fills result, and the returned int is a state code that subclasses map to
     * AutoCaptureState.
     */
    protected native int PageCamDocLocateExN(long pageCamHandle, int[] result);

    public native byte[] PageCamGetImageN(long pageCamHandle, int outputFormat, int deskewMode, int[] outputWidth, int[] outputHeight);

    /**
     * cpuOnly is passed as an int flag. The returned long becomes the handle used by every other
     * native call.
     */
    protected native long PageCamInitN(int cpuOnly);

    protected native void PageCamResetN(long pageCamHandle);

    protected native void PageCamSetContextFloatArrayN(long pageCamHandle, int param, float[] value);

    protected native void PageCamSetContextIntN(long pageCamHandle, int param, int value);

    protected native int PageCamVideoFrameLocateN(long pageCamHandle, byte[] imageData, int imageWidth, int imageHeight, int outputFormat, int[] result);

    public int getLocateFlags() {
        return PageCamGetLocateFlagsN(this.handle);
    }

    public String getXml() {
        return PageCamGetXMLN(this.handle);
    }

    public int processImage() {
        return PageCamProcessImageN(this.handle);
    }

    public void setFlags(int flags) {
        PageCamSetFlagsN(this.handle, flags);
    }

    /**
     * The rotation's enum value is sent to native code, and the int status that comes back is
     * mapped through ResultCode.fromInt.
     */
    public ResultCode setImageCompressed(byte[] compressedData, ImageRotation rotation) {
        return ResultCode.fromInt(PageCamSetImageCompressedN(this.handle, compressedData, rotation.getValue()));
    }

    /**
     * Same as setImageCompressed, but for uncompressed pixels, whose width and height must be
     * given because raw data carries no header.
     */
    public ResultCode setImageRaw(byte[] rawData, int width, int height, ImageRotation rotation) {
        return ResultCode.fromInt(PageCamSetImageRawN(this.handle, rawData, width, height, rotation.getValue()));
    }
}
