package camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.annotation.NonNull;

/**
 * What the device's camera hardware supports, read from the Camera2 characteristics of the back
 * camera (the first one when there is no back camera).
 */
public class DeviceCapabilities {

    /** Hardware levels as {@link #getHardwareLevel()} reports them. */
    public static final int LEVEL_UNKNOWN = 0;
    public static final int LEVEL_FULL = 1;
    public static final int LEVEL_LIMITED = 2;
    public static final int LEVEL_LEGACY = 3;

    private final Context mContext;

    public DeviceCapabilities(@NonNull Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * {@link #LEVEL_LEGACY} for a device that only emulates Camera2 on the old camera API,
     * {@link #LEVEL_LIMITED}, {@link #LEVEL_FULL} (full or level 3), or {@link #LEVEL_UNKNOWN}.
     */
    public int getHardwareLevel() throws CameraAccessException {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return LEVEL_UNKNOWN;
        }
        String[] ids = manager.getCameraIdList();
        if (ids.length == 0) {
            return LEVEL_UNKNOWN;
        }
        String chosen = ids[0];
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                chosen = id;
                break;
            }
        }
        Integer level = manager.getCameraCharacteristics(chosen).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (level == null) {
            return LEVEL_UNKNOWN;
        }
        switch (level) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return LEVEL_LEGACY;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return LEVEL_LIMITED;
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                return LEVEL_FULL;
            default:
                return LEVEL_UNKNOWN;
        }
    }
}
