/*
 * Declares the operations a camera backend offers the controller: counting cameras, opening one
 * facing, starting and stopping preview on a texture view, focus, capture, frame callbacks and
 * release. Most of them may throw a checked Exception. A nested holder caches the controller's
 * focus manager in a static field, so focus state can be read or written without passing the
 * manager around.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;

import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

public interface CameraDevice2 {

    int getCameraCount() throws Exception;

    void setFrameCallbacks(CameraController.FrameCallback frameCallback) throws Exception;

    void stopPreview() throws Exception;

    boolean supportsDelayedRelease();

    void setErrorListener(CameraErrorForwarder errorForwarder);

    void open(CameraController.CameraFacing cameraFacing) throws Exception;

    boolean isConnected(CameraController.CameraFacing cameraFacing) throws Exception;

    CameraSettings getSettings();

    void transformPreview(AutoFitTextureView textureView, SizeSupport jpegSize);

    void setWrapped(boolean preview);

    void autoFocus(@NonNull CameraController.FocusCallback focusCallback) throws Exception;

    void takePicture(CameraController.ShutterCallback shutterCallback, CameraController.CaptureCallback callback, boolean isReadyForCapture) throws Exception;

    void cancelAutoFocus() throws Exception;

    void startPreview(AutoFitTextureView textureView, SizeSupport previewSizeHint, SizeSupport jpegSizeHint) throws Exception;

    void release() throws Exception;

    /**
     * Static access point to the focus state. The manager is looked up only while the field is
     * null, so after the first use it keeps whatever manager getFocusManager returned then.
     */
    final class CameraParamsHolder {
        private static FocusController instance;

        /**
         * Both accessors repeat the same lazy lookup, so either one may be called first.
         */
        public static FocusState getParameters() {
            if (instance == null) {
                instance = CameraController.getInstance().getFocusManager();
            }
            return instance.getFocusState();
        }

        public static void setParameters(FocusState focusState) {
            if (instance == null) {
                instance = CameraController.getInstance().getFocusManager();
            }
            instance.setFocusState(focusState);
        }
    }
}
