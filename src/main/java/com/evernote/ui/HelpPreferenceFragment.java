/*
 * Builds the help settings screen from an XML resource and handles taps on two of its entries
 * through one shared click listener that switches on the preference key. The help entry opens a
 * view intent on the account's custom help URL, with application, revision and requesting-username
 * query parameters added. When no custom URL exists it opens a fixed help page instead, and either
 * way it then records a tracking event. The explore entry opens the explore screen only when the
 * account enables that item.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import buildinfo.BuildInfo;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.ExploreEvernoteActivity;
import com.obnevio.evertask.R;
import logging.Logger2;

import java.util.Objects;

public class HelpPreferenceFragment extends EvernotePreferenceFragment {
    private static final Logger2 LOGGER = new Logger2("HelpPreferenceFragment", null);
    public static final int DEFAULT_FLAG = 0;
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // A preference without a key fails here with a NullPointerException instead of
            // reaching the switch.
            Objects.requireNonNull(key);
            switch (key) {
                case "HelpAndLearning":
                    String username = getAccount().info().getUsername();
                    Uri uri = getAccount().info().hasCustomHelpUrl()
                            ? Uri.parse(getAccount().info().getHelpUrl()).buildUpon()
                            .appendQueryParameter("application", "YXBJAndroidNew")
                            .appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.Key.REVISION))
                            .appendQueryParameter("requestor_username", username).build() :
                            Uri.parse("https://help.notes.example/hc/?layout=inapp");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    Tracker.trackEvent("settings", "support", "help_and_learning", 0L);
                    return true;
                case "explore_yxbj":
                    if (getAccount().info().isHomeExploreItemEnabled()) {
                        Tracker.trackEvent("internal_android_click", "NoteListFragment", "about", 0L);
                        Intent intent = new Intent();
                        intent.setClass(activity, ExploreEvernoteActivity.class);
                        startActivity(intent);
                    }
                    // The click counts as handled even when the explore item is disabled, so
                    // nothing happens and no default handling runs.
                    return true;
                default:
                    // Other keys return false, so the preference's own click handling proceeds.
                    return false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_preferences);
        // Both keys must be present in help_preferences for these lookups to return preferences.
        Preference helpAndLearningPref = findPreference("HelpAndLearning");
        Preference yxbjPref = findPreference("explore_yxbj");

        helpAndLearningPref.setOnPreferenceClickListener(preferenceClickListener);
        yxbjPref.setOnPreferenceClickListener(preferenceClickListener);
    }
}
