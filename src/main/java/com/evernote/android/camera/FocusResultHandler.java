/*
 * Receives one focus result for a FocusRequest and forwards it to the request's callback, then
 * either retries a pending lock or schedules the return to continuous focus.
 */
package com.evernote.android.camera;

final class FocusResultHandler implements CameraController.FocusCallback {

    final FocusController.FocusRequest request;
    final FocusController owner;

    FocusResultHandler(FocusController controller, FocusController.FocusRequest request) {
        this.owner = controller;
        this.request = request;
    }

    @Override
    public void onFocus(boolean focused, boolean immediate) {
        // A newer request may have replaced this one; clearing only on a match keeps the newer one
        // pending.
        if (owner.pendingRequest == request) {
            owner.pendingRequest = null;
        }
        if (request.callback != null) {
            request.callback.onFocus(focused, immediate);
        }

        if (owner.lockPending) {
            owner.lockFocus();
        } else if (request.delayMs >= 0) {
            // An immediate result unlocks now, ignoring the delay.
            long delay = (immediate) ? 0 : request.delayMs;
            FocusController.unlockFocusDelayed(owner, delay);
        }
    }
}
