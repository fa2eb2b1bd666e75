package legacyalt;

import android.hardware.Camera;

import app.camera.legacy.LegacyCameraSettings;

/**
 * The legacy-camera settings picked by LegacyCamera's alternative-settings switch; they read the
 * camera's parameters the same way as LegacyCameraSettings.
 */
public class AltLegacyCameraSettings extends LegacyCameraSettings {
    public AltLegacyCameraSettings(Camera camera, Camera.CameraInfo cameraInfo) throws Exception {
        super(camera, cameraInfo);
    }
}
