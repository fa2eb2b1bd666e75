/*
 * A focus callback used before taking a picture. It logs the focus result and counts down the
 * latch whatever the outcome, so a thread waiting on the latch resumes once focus ends.
 */
package com.evernote.android.camera;

import logging.Logger2;

import java.util.concurrent.CountDownLatch;

class TakePictureFocusCallback implements CameraController.FocusCallback {

    final CountDownLatch latch;

    TakePictureFocusCallback(CameraController camera, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onFocus(boolean success, boolean canceled) {
        Logger2.debug("Take picture with auto focus, auto focus success %b, canceled %b", success, canceled);
        latch.countDown();
    }
}
