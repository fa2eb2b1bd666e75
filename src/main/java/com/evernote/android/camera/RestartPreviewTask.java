/*
 * A Runnable that restarts the given controller's preview through the static restartPreview
 * helper.
 */
package com.evernote.android.camera;

class RestartPreviewTask implements Runnable {

    final CameraController camera;

    RestartPreviewTask(CameraController camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        CameraController.restartPreview(camera);
    }
}
