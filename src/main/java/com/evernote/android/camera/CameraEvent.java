/*
 * Describes one camera lifecycle event by its type and can carry the CameraException that caused
 * it. The exception constructor always sets the type to CAMERA_EXCEPTION, so the failing operation
 * is recorded in the exception's reason instead. A settings-change subtype also carries the
 * applied settings.
 */
package com.evernote.android.camera;

public class CameraEvent {

    private final CameraEventType type;
    private final CameraException exception;

    public enum CameraEventType {
        CAMERA_OPENED,
        CAMERA_PREVIEW_STARTED,
        CAMERA_PREVIEW_STOPPED,
        CAMERA_RELEASED,
        CAMERA_AUTO_FOCUS,
        CAMERA_CANCEL_AUTO_FOCUS,
        CAMERA_TAKE_PICTURE,
        CAMERA_CHANGE_SETTINGS,
        CAMERA_ADD_FRAME_CALLBACK,
        CAMERA_REMOVE_FRAME_CALLBACK,
        CAMERA_UNEXPECTED_ERROR,
        CAMERA_EXCEPTION;

        /**
         * Only opening, starting preview and an unexpected error count as able to leave the camera
         * in a bad state; RecoveringCameraListener checks this on an exception's reason.
         */
        public boolean canResultInBadState() {
            return this.equals(CAMERA_OPENED) || this.equals(CAMERA_PREVIEW_STARTED) || this.equals(CAMERA_UNEXPECTED_ERROR);
        }
    }

    public CameraEvent(CameraEventType eventType) {
        this.type = eventType;
        // Plain events carry no exception, so getException returns null for them.
        this.exception = null;
    }

    public CameraEventType getType() {
        return type;
    }

    public CameraException getException() {
        return exception;
    }

    public CameraEvent(CameraException exception) {
        this.type = CameraEventType.CAMERA_EXCEPTION;
        this.exception = exception;
    }

    /**
     * Listeners must check for this subtype before they read settings, because a plain
     * CAMERA_CHANGE_SETTINGS event carries none.
     */
    static class ChangeSettingsEvent extends CameraEvent {

        private final CameraSettings.AppliedSettings settings;

        public ChangeSettingsEvent(CameraSettings.AppliedSettings settings) {
            super(CameraEventType.CAMERA_CHANGE_SETTINGS);
            this.settings = settings;
        }

        public CameraSettings.AppliedSettings getSettings() {
            return settings;
        }
    }
}
