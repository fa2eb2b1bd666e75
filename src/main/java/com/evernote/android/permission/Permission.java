package com.evernote.android.permission;

import android.Manifest;

/**
 * A group of runtime permissions the app asks for together.
 */
public enum Permission {
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    CONTACTS(Manifest.permission.READ_CONTACTS),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    CALENDAR_READ(Manifest.permission.READ_CALENDAR),
    PHONE(Manifest.permission.READ_PHONE_STATE),
    SMS(Manifest.permission.READ_SMS),
    SENSORS(Manifest.permission.BODY_SENSORS);

    private final String[] mPermissions;

    Permission(String... permissions) {
        mPermissions = permissions;
    }

    /**
     * @return the Android permission names of this group
     */
    public String[] getPermissions() {
        return mPermissions.clone();
    }

    /**
     * @return whether the given Android permission name belongs to this group
     */
    public boolean contains(String permission) {
        for (String p : mPermissions) {
            if (p.equals(permission)) {
                return true;
            }
        }
        return false;
    }
}
