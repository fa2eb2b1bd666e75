/*
 * Builds the preference screen in code. Its first row, which can't be selected, shows the
 * package's versionName formatted into R.string.version_number. A second non-selectable "Build"
 * row is added only when the build info yields a revision. Any exception while reading the
 * revision is logged as a warning and that row is left out.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

import buildinfo.BuildInfo;
import logging.Logger2;

/**
 * The "About" settings page (opened from the Mine tab through EvernotePreferenceActivity):
 * the app version and build revision.
 */
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    private static final Logger2 LOGGER = new Logger2("AboutPreferenceFragment", null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        Preference version = new Preference(context);
        version.setKey("about_version");
        version.setTitle(R.string.title_profile_about);
        // versionName gives an empty string when the package lookup fails, so formatting still
        // succeeds.
        version.setSummary(context.getString(R.string.version_number, versionName(context)));
        version.setSelectable(false);
        screen.addPreference(version);

        String revision = null;
        try {
            // Read through the application context, not the activity.
            revision = BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.Key.REVISION);
        } catch (Exception e) {
            LOGGER.warn("build revision unavailable", e);
        }
        // A revision lookup that threw leaves revision null, so this check covers both a missing
        // value and a failure.
        if (revision != null) {
            Preference build = new Preference(context);
            build.setKey("about_revision");
            build.setTitle("Build");
            build.setSummary(revision);
            build.setSelectable(false);
            screen.addPreference(build);
        }

        setPreferenceScreen(screen);
    }

    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionName can be null when the manifest declares none.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
