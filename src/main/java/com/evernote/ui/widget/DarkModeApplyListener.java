/*
 * Positive-button handler of the dark-mode restart dialog. It copies the fragment's follow-system
 * switch and light/dark choice into the stored app preferences, logs one analytics event for the
 * chosen mode, applies the night mode, and then relaunches the app so the new theme is used from
 * the first screen on.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.obnevio.utils.ThemeUtils;

class DarkModeApplyListener implements DialogInterface.OnClickListener {

    final DarkModePreferenceFragment fragment;
    final Activity activity;

    DarkModeApplyListener(final DarkModePreferenceFragment fragment, final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {


        // Each control is saved only when the fragment has created it; a missing one leaves its
        // stored value as it was.
        if (fragment.followSystemSwitch != null) {
            Log.i("DarkMode", "followSystemSwitch: isChecked = " + fragment.followSystemSwitch.isChecked());
            AppPreferences.useFollowSystem.setValue(fragment.followSystemSwitch.isChecked());
        }

        if (fragment.darkModePreference != null) {
            Log.i("DarkMode", "darkModeSwitch: getValue = " + fragment.darkModePreference.getValue());
            // Only the value "dark" turns the dark theme on; any other value, null included,
            // stores false.
            if (TextUtils.equals(fragment.darkModePreference.getValue(), "dark")) {
                AppPreferences.useDarkTheme.setValue(Boolean.TRUE);
                Tracker.trackEvent("android_darkmode","app_darkmode","dark_mode",null);
            } else {
                AppPreferences.useDarkTheme.setValue(Boolean.FALSE);
                Tracker.trackEvent("android_darkmode","app_darkmode","normal_mode",null);
            }
        }
        ThemeUtils.applyNightMode();
        // Restart the app from its launch activity.
        final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Clearing the task makes the launch activity start over rather than sit on top of the old
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
    }
}
