/*
 * Counts the accessibility services currently enabled on the device, across all feedback types, by
 * querying the system AccessibilityManager. Any failure is logged and counted as zero services.
 */
package com.evernote.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import logging.Logger2;

public class AccessibilityHelper {

  protected static final Logger2 LOG = new Logger2(AccessibilityHelper.class.getSimpleName(), null);

  /**
   * @return Returns the number of accessibility services that are running on the user's device.
   **/
  public static int getAccessibilityServiceCount(Context context) {
    List<AccessibilityServiceInfo> enabledServices = null;
    try {
      AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
      // FEEDBACK_ALL_MASK selects services of every feedback type, so no service is left out
      // because of the kind of feedback it gives.
      enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
    } catch (Exception ex) {
      LOG.error("accessibilityFeatureEnabled - exception thrown: ", ex);
    }

    return enabledServices != null ? enabledServices.size() : 0;
  }
}
