package com.evernote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.AppPreferences;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.NotificationUtil;
import logging.Logger2;
import push.PushManager;
import util.ApiHelpers;
import com.obnevio.evertask.R;

/**
 * Builds the notification settings screen from XML and wires a listener to each toggle. The
 * quick-note toggle updates the quick-note notification. The collect-documents toggle is gated on
 * storage permission: turning it on without permission opens an explanation screen with request 79
 * and rejects the change, and onActivityResult then sets both the stored value and the checkbox to
 * whether permission was granted. The push-message and clipper-reminder toggles exist only for an
 * enabled current account and are removed from the screen otherwise. Between onStart and onStop
 * the fragment listens to shared preferences and rebuilds the whole screen when the quick-note key
 * changes.
 */
public class NotificationsPreferenceFragment extends EvernotePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Replaced on every rebuild and read in onActivityResult; onCreate fills it before any
     * activity result can arrive.
     */
    private CheckBoxPreference storageCheckBox;

    private void setupPreferences() {
        // Clearing the screen first makes a rebuild from onSharedPreferenceChanged inflate a fresh
        // screen rather than adding a second copy of every entry.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.notifications_preferences);
        int ZERO = NotificationUtil.ZERO;
        Preference quickNoteNotification = findPreference(AppPreferences.quickNoteNotification.getKey());
        if (quickNoteNotification != null) {
            quickNoteNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The click listener runs after the checkbox has toggled, so isChecked is
                    // already the new state.
                    if(((EvernoteCheckBoxPreference)preference).isChecked()) {
                        NotificationUtil.updateQuickNoteNotification(activity, true);
                        Tracker.trackEvent("settings", "notification", "notification_widget_on", 0);
                    } else {
                        NotificationUtil.updateQuickNoteNotification(activity, false);
                        Tracker.trackEvent("settings", "notification", "notification_widget_off", 0);
                    }
                    return true;
                }
            });
        }

        AppPreferences.Preference2<Boolean> collectEnabled = AppPreferences.collectDocumentsEnabled;
        storageCheckBox = (CheckBoxPreference) findPreference(collectEnabled.getKey());
        // Returning false rejects the change, so the box stays unchecked until onActivityResult
        // sets it from the real permission state.
        storageCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    // A newValue that is not a Boolean counts as off, and turning off is always
                    // accepted.
                    boolean enabled = newValue instanceof Boolean && (Boolean) newValue;
                    if (!enabled) {
                        return true;
                    }
                    startActivityForResult(new Intent(activity, ExplainStoragePermissionActivity.class).putExtra("EXTRA_ENTRY_SOURCE", "notification"), 79);
                    return false;
                }
                return true;
            }
        });

        // When collect is unavailable the whole collect category leaves the screen, along with the
        // storage checkbox.
        if (!AppComponents.features().isCollectAvailable()) {
            PreferenceScreen notifications = (PreferenceScreen) findPreference("notifications");
            Preference collectCategory = findPreference("CollectCategory");
            notifications.removePreference(collectCategory);
        } else if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE) &&
                PermissionManager.getInstance().shouldShowRationale(Permission.STORAGE)) {
            boolean disabled;
            disabled = !PermissionManager.getInstance().shouldShowRationale(Permission.STORAGE);

            if (disabled) {
                collectEnabled.set(false);
                storageCheckBox.setChecked(false);
            }
        }
        // Both account-gated blocks below remove their entry from this screen when the current
        // account is not enabled.
        PreferenceScreen screen = (PreferenceScreen) findPreference("notifications");
        if (ApiHelpers.isCurrentAccountEnabled()) {
            final AppPreferences.BooleanPref xgPref =
                    AppPreferences.xgMessageNotificationEnabled;
            CheckBoxPreference xgPreference = (EvernoteCheckBoxPreference) findPreference(xgPref.getKey());
            if (xgPreference != null) {
                boolean xg = xgPref.get();
                xgPreference.setChecked(xg);
                // Checking registers for push and unchecking unregisters; the tracked value is "0"
                // for on and "1" for off.
                xgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean isChecked = (Boolean) newValue;
                        if (isChecked) {
                            PushManager.registerPush();
                        } else {
                            PushManager.unregisterPush();
                        }
                        Tracker.trackEventWithExtras("push_notification", "system_push_switch", isChecked ? "0" : "1", null);
                        // Returning true lets the preference keep the new checked state.
                        return true;
                    }
                });
            }
        } else {
            Preference xgPreference = findPreference("xg_message");
            screen.removePreference(xgPreference);
        }

        if(ApiHelpers.isCurrentAccountEnabled()) {
            final AppPreferences.BooleanPref remindClipperPref =
                    AppPreferences.remindClipperEnabled;
            CheckBoxPreference remindClipperPreference =
                    (EvernoteCheckBoxPreference) findPreference(remindClipperPref.getKey());
            if(remindClipperPreference != null) {
                boolean remindClipper = remindClipperPref.get();
                remindClipperPreference.setChecked(remindClipper);
                remindClipperPreference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                boolean isChecked = (Boolean) newValue;
                                // The new value is written to the preference here, before the
                                // change is accepted.
                                remindClipperPref.set(isChecked);
                                if(!isChecked) {
                                    // Only switching the reminder off is tracked.
                                    Tracker.trackEventWithExtras("app_clipper", "switch_urlclipper_close", " ", null);
                                }
                                return true;
                            }
                        });
            }
        } else {
            Preference xgPreference = findPreference("remind_clipper");
            screen.removePreference(xgPreference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 79 is the request code the storage checkbox uses; whatever resultCode the screen
            // returns, the real permission state decides the setting.
            case 79:
                boolean granted = PermissionManager.getInstance().hasPermission(Permission.STORAGE);
                AppPreferences.collectDocumentsEnabled.set(granted);
                storageCheckBox.setChecked(granted);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen is built here, so storageCheckBox is set before onActivityResult can use it.
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/notificationsSettings");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the quick-note key triggers a rebuild, which re-reads every toggle from its stored
        // value.
        if (AppPreferences.quickNoteNotification.getKey().equals(key)) {
            setupPreferences();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        int ZERO = NotificationUtil.ZERO;
        // The listener is registered here and removed in onStop, so no rebuild happens while the
        // fragment is stopped.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        int ZERO = NotificationUtil.ZERO;
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private static final Logger2 LOGGER = Logger2.getLogger(NotificationsPreferenceFragment.class);
}
