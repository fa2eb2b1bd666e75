/*
 * A Runnable that defers registering a frame callback, along with its focus-lock flag, until it
 * runs. The registration then happens on whichever thread executes the task.
 */
package com.evernote.android.camera;

class FrameCallbackTask implements Runnable {

    final CameraController camera;
    final CameraController.FrameCallback callback;
    final boolean focusLockRequested;

    FrameCallbackTask(CameraController camera, CameraController.FrameCallback callback, boolean focusLockRequested) {
        this.camera = camera;
        this.callback = callback;
        this.focusLockRequested = focusLockRequested;
    }

    @Override
    public void run() {
        camera.addFrameCallbackInternal(callback, focusLockRequested);
    }
}
