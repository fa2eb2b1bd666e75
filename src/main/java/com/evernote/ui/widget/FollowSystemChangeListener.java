/*
 * Handles the follow-system switch of the dark-mode screen. Turning it on removes the manual
 * light/dark list from the preference group and logs whether the display is dark right now.
 * Turning it off puts the list back, resets it from the stored dark-theme setting and logs that
 * setting. This listener changes the screen and writes no app preference.
 */
package com.evernote.ui.widget;

import android.content.res.Configuration;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

class FollowSystemChangeListener implements Preference.OnPreferenceChangeListener {

    final DarkModePreferenceFragment fragment;

    FollowSystemChangeListener(final DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        DarkModePreferenceFragment.LOG.debug("followSystemSwitch newValue = " + newValue, null);
        final boolean useFollowSystem = (Boolean) newValue;
        if (useFollowSystem) {
            fragment.preferenceGroup.removePreference(fragment.darkModePreference);
            final Map<String, String> propMap = new HashMap<>();
            // Dark counts as applied when either the configuration's night bits say yes or the
            // app's default night mode is forced to yes; for example, a light system with the app
            // forced to night still logs mode_dark.
            final int nightModeFlags = fragment.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            final boolean isDarkModeApplied = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
                    || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
            if (isDarkModeApplied) {
                propMap.put("mode", "mode_dark");
            } else {
                propMap.put("mode", "mode_light");
            }
            Tracker.trackEventWithProperties("android_darkmode", "system_darkmode", "open_follow_system", null, propMap);
        } else {
            fragment.preferenceGroup.addPreference(fragment.darkModePreference);
            final Map<String, String> propMap = new HashMap<>();
            // The list is reset from the stored value rather than keeping its last selection, so
            // it shows the theme that was last saved.
            if (AppPreferences.useDarkTheme.getValue()) {
                propMap.put("mode", "dark_mode");
                fragment.darkModePreference.setValue("dark");
            } else {
                propMap.put("mode", "normal_mode");
                fragment.darkModePreference.setValue("light");
            }
            Tracker.trackEventWithProperties("android_darkmode", "system_darkmode", "close_follow_system", null, propMap);
        }
        // Returning true lets the switch accept the new value.
        return true;
    }
}
