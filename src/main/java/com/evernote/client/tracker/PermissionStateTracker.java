/*
 * Listens for permission state changes and reports each one as a data-warehouse event in the
 * internal_android_permissions category. The constructor initialises PermissionManager.
 * onPermissionStateChange maps the permission to a label tag and the result to an action, so a
 * denied CAMERA request yields action permission_denied with label permissions_camera. Requests to
 * ask for a permission are not tracked.
 */
package com.evernote.client.tracker;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public class PermissionStateTracker implements PermissionManager.PermissionStateListener {

  public PermissionStateTracker() {
    PermissionManager.init();
  }

  @Override
  public void onAskForPermission(Permission permission) {
  }

  @Override
  public void onPermissionStateChange(Permission permission, PermissionManager.Result state) {
    String permissionTag;
    switch (permission) {
      case CONTACTS:
        permissionTag = "permissions_contacts";
        break;
      case LOCATION:
        permissionTag = "permissions_location";
        break;
      case CALENDAR:
        permissionTag = "permissions_calendar";
        break;
      case CAMERA:
        permissionTag = "permissions_camera";
        break;
      case MICROPHONE:
        permissionTag = "permissions_voice";
        break;
      case PHONE:
        permissionTag = "permissions_phone_state";
        break;
      case SMS:
        permissionTag = "permissions_sms";
        break;
      case SENSORS:
        permissionTag = "permissions_sensors";
        break;
      case STORAGE:
        permissionTag = "permissions_storage";
        break;
      // A permission without a mapping gets a null tag, and the isEmpty check below then skips
      // tracking entirely.
      default:
        permissionTag = null;
        break;
    }

    if (!TextUtils.isEmpty(permissionTag)) {
      // Any result other than GRANTED, DENIED or EXPLAIN sends no event.
      switch (state) {
        case GRANTED:
          Tracker.trackDataWarehouseEvent("internal_android_permissions",
              "permission_granted", permissionTag);
          break;
        case DENIED:
          Tracker.trackDataWarehouseEvent("internal_android_permissions",
              "permission_denied", permissionTag);
          break;
        case EXPLAIN:
          Tracker.trackDataWarehouseEvent("internal_android_permissions",
              "permission_explained", permissionTag);
          break;
      }
    }
  }
}
