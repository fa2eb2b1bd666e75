package com.evernote.android.multishotcamera.util;

/**
 * Small number helpers of the camera code.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** @return the angle in degrees brought into [0, 360), e.g. -90 gives 270 and 450 gives 90 */
    public static int normalizeAngleDegree(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }
}
