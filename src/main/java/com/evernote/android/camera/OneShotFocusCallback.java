/*
 * Wraps a caller's focus callback so it fires at most once per wrapper instance and clears the
 * controller's stored focus callback before forwarding. A failure is reported as canceled when the
 * controller no longer has a focus request.
 */
package com.evernote.android.camera;

import logging.Logger2;

class OneShotFocusCallback implements CameraController.FocusCallback {

    final CameraController camera;
    final CameraController.FocusCallback callback;
    final boolean focusLockRequested;

    private volatile boolean handled;

    OneShotFocusCallback(CameraController camera, CameraController.FocusCallback callback, boolean focusLockRequested) {
        this.camera = camera;
        this.callback = callback;
        this.focusLockRequested = focusLockRequested;
    }

    @Override
    public synchronized void onFocus(boolean success, boolean canceled) {
        // prevents firing twice
        if (handled) {
            return;
        }
        handled = true;

        // Example: success=false with no pending focus request reports canceled=true, even when
        // the camera reported canceled=false.
        canceled = canceled || (!success && !camera.hasFocusRequest());
        Logger2.debug("autoFocus success %b, canceled %b, callback %s, focusLockRequest %b",
                success, canceled, callback, focusLockRequested);
        // Cleared before the inner callback runs, so that callback may start a new focus request
        // without it being erased afterwards.
        camera.state.setFocusCallback(null);

        if (callback != null) {
            callback.onFocus(success, canceled);
        }
    }
}
