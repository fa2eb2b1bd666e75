/*
 * Wraps one private SharedPreferences file for the magic camera behind static helpers. Every
 * accessor goes through get, which opens the file once and caches it in a static field. On that
 * first open, get records the platform API level, and when the stored level is lower than the
 * current one it first wipes the per-OS tracking keys. Flash mode keys are split per camera
 * facing, and onLogout clears user-specific keys and starts image cleanup.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.a_2;

import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import java.util.Set;

public final class MagicPref {

    public static final String AUTO_CAPTURE_CAPABLE_TRACKED = "AUTO_CAPTURE_CAPABLE_TRACKED";
    @Deprecated
    public static final String BLACK_IMAGE_ISSUE_TRACKED = "BLACK_IMAGE_ISSUE_TRACKED";
    public static final String BLACK_IMAGE_ISSUE_TRACKED_2 = "BLACK_IMAGE_ISSUE_TRACKED_2";
    public static final String CAMERA_PARAMETERS_TRACKED = "CAMERA_PARAMETERS_TRACKED";
    public static final String FLE_MAGIC_MODE_SHOWN = "FLE_MAGIC_MODE_SHOWN";
    public static final String LAST_CAMERA_TYPE = "LAST_CAMERA_TYPE";
    public static final String LAST_FLASH_MODE = "LAST_FLASH_MODE";
    public static final String PROCESSING_DURATION = "PROCESSING_DURATION";
    public static final String SLOW_JPEG_SIZES = "SLOW_JPEG_SIZES";
    public static final String TRACKING_EVENTS = "TRACKING_EVENTS";
    public static final String WAS_MAGIC_MODE = "WAS_MAGIC_MODE";

    private static final String OS_VERSION = "OS_VERSION";

    /**
     * Assigned on the first get call and kept for the life of the process; onOsUpgrade and
     * saveOsVersion use it directly, so they only work after get has assigned it.
     */
    private static SharedPreferences cameraPreferences;

    private MagicPref() {
    }

    /**
     * Suffixes the key with the facing the CameraController singleton reports right now, so the
     * same base key reads and writes a different value after switching between front and back
     * camera.
     */
    public static String createKeyForCameraType(String key) {
        return createKeyForCameraType(key, CameraController.getInstance().getFacing());
    }

    public static SharedPreferences get(Context context) {
        if (cameraPreferences == null) {
            cameraPreferences = context.getSharedPreferences("MagicCameraSettings", Context.MODE_PRIVATE);
            // A missing OS_VERSION means the file was never opened before, so the current level is
            // just recorded. The contains check is needed because getInt below falls back to the
            // current level and would hide that case.
            if (!cameraPreferences.contains(OS_VERSION)) {
                saveOsVersion();
            } else {
                int os = cameraPreferences.getInt(OS_VERSION, Build.VERSION.SDK_INT);
                // Example: a stored 28 on a device now at 30 runs onOsUpgrade and then stores 30;
                // an equal or higher stored level leaves everything untouched.
                if (os < Build.VERSION.SDK_INT) {
                    onOsUpgrade();
                    saveOsVersion();
                }
            }
        }
        return cameraPreferences;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
        return get(context).getStringSet(key, defValues);
    }

    /**
     * Both facing variants of LAST_FLASH_MODE are removed explicitly, because the one-argument
     * createKeyForCameraType would only cover the facing currently open. apply updates memory at
     * once and writes to disk in the background.
     */
    public static void onLogout(final Context context) {
        get(context).edit()
                .remove(FLE_MAGIC_MODE_SHOWN)
                .remove(WAS_MAGIC_MODE)
                .remove(LAST_CAMERA_TYPE)
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraController.CameraFacing.BACK))
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraController.CameraFacing.FRONT))
                .apply();

        // Image cleanup runs on a new plain thread, so the caller returns without waiting for it.
        new Thread() {
            @Override
            public void run() {
                CleanupService.clean(MagicImageContainer.create(context), false, false);
            }
        }.start();
    }

    /**
     * Only called from get, once the stored OS level has proved older and before saveOsVersion
     * stores the new level.
     */
    private static void onOsUpgrade() {
        // Clear the values tracked for the previous OS version.
        cameraPreferences.edit()
                .remove(CAMERA_PARAMETERS_TRACKED)
                .remove(AUTO_CAPTURE_CAPABLE_TRACKED)
                .remove(BLACK_IMAGE_ISSUE_TRACKED_2)
                .remove(PROCESSING_DURATION)
                .remove(SLOW_JPEG_SIZES)
                .apply();
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    private static void saveOsVersion() {
        cameraPreferences.edit().putInt(OS_VERSION, Build.VERSION.SDK_INT).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        get(context).edit().putStringSet(key, value).apply();
    }

    /**
     * Builds on the builder returned for the key and the '_' character, then appends the facing's
     * toString, so BACK and FRONT give two distinct keys for one base key.
     */
    private static String createKeyForCameraType(String key, CameraController.CameraFacing cameraFacing) {
        StringBuilder builder = a_2.builderWithChar(key, '_');
        return builder.append(cameraFacing.toString()).toString();
    }
}
