/*
 * Turns the flash off, runs a centre-point focus, then restores the flash mode that was set
 * before, unless another change to the flash mode arrived meanwhile. The constructor registers a
 * settings listener that can clear mResetFlash; the focus callback unregisters it and reads the
 * flag, so the listener is active from construction until focus ends.
 */
package preview;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusController;
import com.evernote.android.camera.ui.AutoFitTextureView;

import logging.Logger2;
public final class FlashResetThread
        extends Thread {
    private final CameraController mCameraController;
    private final CameraSettings.FlashMode mInitialFlashMode;
    private final CameraEventListener mSettingsListener = new CameraEventListener.CameraEventAdapter() {
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings appliedSettings) {
            CameraSettings.Snapshot beforeSetting = appliedSettings.getOldSnapshot();
            CameraSettings.Snapshot afterSetting = appliedSettings.getNewSnapshot();
            // True only for the change this thread makes itself, from the mode captured at
            // construction to OFF, so that change does not cancel the restore.
            boolean flashSwitched = beforeSetting.getFlashMode().equals(mInitialFlashMode)
                    && afterSetting.getFlashMode().equals(CameraSettings.FlashMode.OFF);
            // True whenever the applied settings include the flash mode, whatever its new value;
            // any such change other than the one above clears mResetFlash.
            boolean SettingsNoFlash = appliedSettings.hasSetting(CameraSettings.FLASH_MODE_KEY);
            if (SettingsNoFlash && flashSwitched == false) {
                mResetFlash = false;
            }
        }
    };
    /**
     * Volatile so a write from the settings listener is seen by the focus callback without
     * locking.
     */
    private volatile boolean mResetFlash;

    public FlashResetThread(AutoFitTextureView cameraPreview) {
        this.mCameraController = CameraController.getInstance();
        this.mCameraController.addListener(this.mSettingsListener);
        this.mInitialFlashMode = this.mCameraController.getSettings().getFlashMode();
        this.mResetFlash = true;
    }

    public void run() {
        CameraSettings.Editor editor = this.mCameraController.getSettings().edit();
        editor.setFlashMode(CameraSettings.FlashMode.OFF);
        // 对焦前关闭闪光灯
        editor.execute();
        CameraController.FocusCallback focusCallback = new CameraController.FocusCallback() {
            public void onFocus(boolean success, boolean continuousPicture) {
                mCameraController.removeListener(mSettingsListener);
                // 闪光灯未被其他设置改动时，恢复初始模式
                if (mResetFlash && !mCameraController.isClosed()) {
                    CameraSettings.Editor editor2 = mCameraController.getSettings().edit();
                    editor2.setFlashMode(mInitialFlashMode);
                    editor2.execute();
                }
                Logger2.log("Reset flash %b, initial mode %s", mResetFlash, mInitialFlashMode);
            }
        };
        FocusController.FocusRequest request = mCameraController.getFocusManager().newRequest();
        request.useCenterPosition();
        request.setCallback(focusCallback);
        request.execute();
    }
}
