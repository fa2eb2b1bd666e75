package camera2compat;

import android.hardware.camera2.CameraCharacteristics;

import app.camera.camera2.Camera2Proxy;
import app.camera.camera2.Camera2Settings;

/**
 * The camera2 settings picked by the alternative-settings switch of Camera2Proxy; they read the
 * device's characteristics the same way as Camera2Settings.
 */
public class Camera2SettingsLegacy extends Camera2Settings {
    public Camera2SettingsLegacy(Camera2Proxy session, CameraCharacteristics characteristics) throws Exception {
        super(session, characteristics);
    }
}
