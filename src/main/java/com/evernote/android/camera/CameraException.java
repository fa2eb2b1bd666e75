/*
 * A checked exception that records which camera event type failed, alongside the usual message and
 * cause. Listeners branch on getReason rather than on the message text.
 */
package com.evernote.android.camera;

public class CameraException extends Exception {

    /**
     * Every constructor sets the reason and it cannot change afterwards. It is null only when the
     * caller passes null.
     */
    private final CameraEvent.CameraEventType mReason;

    public CameraException(CameraEvent.CameraEventType reason) {
        mReason = reason;
    }

    public CameraEvent.CameraEventType getReason() {
        return mReason;
    }

    public CameraException(CameraEvent.CameraEventType reason, String message) {
        super(message);
        mReason = reason;
    }

    public CameraException(CameraEvent.CameraEventType cameraEventType, String message, Throwable cause) {
        super(message, cause);
        mReason = cameraEventType;
    }

    public CameraException(CameraEvent.CameraEventType reason, Throwable cause) {
        super(cause);
        mReason = reason;
    }

}
