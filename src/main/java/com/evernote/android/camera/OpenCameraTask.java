/*
 * A Runnable that opens the camera with the given facing through the controller's internal open
 * method, so the open runs on whichever thread executes the task.
 */
package com.evernote.android.camera;

class OpenCameraTask implements Runnable {

    final CameraController controller;
    final CameraController.CameraFacing facing;

    OpenCameraTask(CameraController controller, CameraController.CameraFacing facing) {
        this.controller = controller;
        this.facing = facing;
    }

    @Override
    public void run() {
        controller.openCameraInternal(facing);
    }
}
