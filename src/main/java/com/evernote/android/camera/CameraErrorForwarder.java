/*
 * Passes error reports from a camera backend to the controller that created the forwarder, each
 * tagged with whether the error can be recovered from.
 */
package com.evernote.android.camera;

public class CameraErrorForwarder {

    private final CameraController controller;

    /**
     * The constructor is package-private, so only code in this package creates forwarders, and
     * each one stays bound to a single controller.
     */
    CameraErrorForwarder(CameraController controller) {
        this.controller = controller;
    }

    public void reportError(ErrorLevel errorLevel) {
        controller.onUnexpectedError(errorLevel);
    }

    public enum ErrorLevel {
        RECOVERABLE(true),
        NON_RECOVERABLE(false);

        private final boolean mRecoverable;

        ErrorLevel(boolean recoverable) {
            mRecoverable = recoverable;
        }

        public boolean isRecoverable() {
            return mRecoverable;
        }
    }
}
