/*
 * Defines a single callback for camera events and two abstract adapters that split it into hooks
 * per event type. For most types, CameraEventAdapter first calls the worker hook on the thread
 * that delivered the event, then posts the matching Ui hook to the main looper. The Ui hook
 * therefore runs on the main thread, and only after its worker hook has returned.
 * RecoveringCameraListener builds on this adapter. On an unexpected error it releases the camera
 * synchronously at most once until the next preview start, which resets its counter. Other
 * exceptions whose reason can leave a bad state go to an abstract hook.
 */
package com.evernote.android.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import helper.ErrorRecoveryHelper;
import logging.Logger2;

public interface CameraEventListener {

    void onCameraEvent(CameraEvent event);

    @SuppressWarnings("unused")
    abstract class CameraEventAdapter implements CameraEventListener {

        private final Handler mHandler;

        /**
         * The handler is bound to the main looper rather than to the current thread, so an adapter
         * may be created on any thread.
         */
        protected CameraEventAdapter() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onCameraEvent(final CameraEvent event) {
            // Event types without a case here, such as CAMERA_UNEXPECTED_ERROR, reach no hook at
            // all.
            switch (event.getType()) {
                case CAMERA_OPENED:
                    onCameraOpened();
                    // Posting rather than calling directly moves the Ui hook off the delivering
                    // thread. Posts to the main looper run in the order they were made, so Ui
                    // hooks keep the order of the events.
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraOpenedUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_PREVIEW_STARTED:
                    onCameraPreviewStarted();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraPreviewStartedUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_PREVIEW_STOPPED:
                    onCameraPreviewStopped();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraPreviewStoppedUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_RELEASED:
                    onCameraReleased();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraReleasedUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_EXCEPTION:
                    // event is final, so the posted runnable reads the exception from the same
                    // event instance.
                    onCameraException(event.getException());
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraExceptionUi(event.getException());
                                      }
                                  }
                    );
                    break;
                case CAMERA_AUTO_FOCUS:
                    onCameraAutoFocus();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraAutoFocusUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_CANCEL_AUTO_FOCUS:
                    onCameraCancelAutoFocus();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraCancelAutoFocusUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_TAKE_PICTURE:
                    onCameraTakePicture();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraTakePictureUi();
                                      }
                                  }
                    );
                    break;
                // Settings changes have no Ui hook. The worker hook fires only when the event is
                // the subtype that carries settings; otherwise a warning is logged and nothing is
                // dispatched.
                case CAMERA_CHANGE_SETTINGS:
                    if (event instanceof CameraEvent.ChangeSettingsEvent) {
                        CameraSettings.AppliedSettings settings = ((CameraEvent.ChangeSettingsEvent) event).getSettings();
                        onCameraChangeSettings(settings);
                    } else {
                        Logger2.warn("Change settings event without changed data");
                    }
                    break;
                case CAMERA_ADD_FRAME_CALLBACK:
                    onCameraAddFrameCallback();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraAddFrameCallbackUi();
                                      }
                                  }
                    );
                    break;
                case CAMERA_REMOVE_FRAME_CALLBACK:
                    onCameraRemoveFrameCallback();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          onCameraRemoveFrameCallbackUi();
                                      }
                                  }
                    );
                    break;
            }
        }

        @WorkerThread
        public void onCameraOpened() { }

        @MainThread
        public void onCameraOpenedUi() { }

        @WorkerThread
        public void onCameraPreviewStarted() { }

        @MainThread
        public void onCameraPreviewStartedUi() { }

        @WorkerThread
        public void onCameraPreviewStopped() { }

        @MainThread
        public void onCameraPreviewStoppedUi() { }

        @WorkerThread
        public void onCameraReleased() { }

        @MainThread
        public void onCameraReleasedUi() { }

        @WorkerThread
        public void onCameraException(CameraException e) { }

        @MainThread
        public void onCameraExceptionUi(CameraException e) { }

        @WorkerThread
        public void onCameraAutoFocus() { }

        @MainThread
        public void onCameraAutoFocusUi() { }

        @WorkerThread
        public void onCameraCancelAutoFocus() { }

        @MainThread
        public void onCameraCancelAutoFocusUi() { }

        @WorkerThread
        public void onCameraTakePicture() { }

        @MainThread
        public void onCameraTakePictureUi() { }

        /**
         * Receives the settings stored in the ChangeSettingsEvent. This hook has no main-thread
         * counterpart.
         */
        @WorkerThread
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings settings) { }

        @WorkerThread
        public void onCameraAddFrameCallback() { }

        @MainThread
        public void onCameraAddFrameCallbackUi() { }

        @WorkerThread
        public void onCameraRemoveFrameCallback() { }

        @MainThread
        public void onCameraRemoveFrameCallbackUi() { }
    }

    @SuppressWarnings("unused")
    abstract class RecoveringCameraListener extends CameraEventAdapter {

        /**
         * Counts recovery attempts since the last preview start. The limit is one, so a second
         * unexpected error before the preview restarts is only logged.
         */
        private int mUnexpectedErrorCount;

        @Override
        public void onCameraException(CameraException e) {
            // First unexpected error: count it, notify the recovery helper, then release the
            // camera synchronously on the delivering thread. For example, a count of 0 triggers
            // the release and becomes 1. Another unexpected error before a preview starts then
            // finds 1 and falls through to the next branch.
            if (CameraEvent.CameraEventType.CAMERA_UNEXPECTED_ERROR.equals(e.getReason())
                    && mUnexpectedErrorCount < 1) {
                Logger2.info("Unexpected error, try to recover");
                mUnexpectedErrorCount++;
                ErrorRecoveryHelper.onRecoveryAttempt();
                CameraController.getInstance().releaseSync();
            } else if (CameraEvent.CameraEventType.CAMERA_UNEXPECTED_ERROR.equals(e.getReason())) {
                Logger2.info("Unexpected error, don't try to recover, reached limit %d", mUnexpectedErrorCount);
            } else if (e.getReason().canResultInBadState()) {
                Logger2.info("bad state");
                onBadStateOccurred(e);
            }
        }

        public abstract void onBadStateOccurred(CameraException e);

        @Override
        public final void onCameraPreviewStarted() {
            mUnexpectedErrorCount = 0;
            onCameraPreviewStartedExtension();
        }

        /**
         * No-op by default; it runs on the delivering thread once the error count has been
         * cleared.
         */
        public void onCameraPreviewStartedExtension() { }
    }
}
