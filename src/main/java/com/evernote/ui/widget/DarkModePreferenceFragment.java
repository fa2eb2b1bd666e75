/*
 * Builds its screen in code from two non-persistent preferences whose starting state is read from
 * AppPreferences, so changes stay in the widgets until the menu listener applies them. The
 * light/dark list is shown only when the follow-system switch starts off. The switch's change
 * listener and the menu listener both get this fragment and reach its fields directly.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.evernote.AppPreferences;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Dark mode settings: follow the system setting, or pick light or dark. Choices take effect when
 * the user applies them from the toolbar's done item (the app restarts with the new theme).
 */
public class DarkModePreferenceFragment extends PreferenceFragment {
    static final Logger2 LOG = new Logger2("DarkModePreferenceFragment", null);

    /**
     * Package-private so the change and menu listeners can add or remove the list and read both
     * choices.
     */
    PreferenceGroup preferenceGroup;
    ListPreference darkModePreference;
    SwitchPreference followSystemSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        preferenceGroup = screen;

        followSystemSwitch = new SwitchPreference(context);
        followSystemSwitch.setKey("dark_mode_follow_system");
        followSystemSwitch.setTitle("Follow system");
        // Not persistent: toggling never writes to shared preferences by itself.
        followSystemSwitch.setPersistent(false);
        // Boolean.TRUE.equals treats a null stored value as false.
        followSystemSwitch.setChecked(Boolean.TRUE.equals(AppPreferences.useFollowSystem.getValue()));
        followSystemSwitch.setOnPreferenceChangeListener(new FollowSystemChangeListener(this));
        screen.addPreference(followSystemSwitch);

        darkModePreference = new ListPreference(context);
        darkModePreference.setKey("dark_mode_choice");
        darkModePreference.setTitle(R.string.dark_model_title);
        darkModePreference.setEntries(new CharSequence[]{"Light", "Dark"});
        darkModePreference.setEntryValues(new CharSequence[]{"light", "dark"});
        darkModePreference.setPersistent(false);
        // Maps the stored flag onto the entry values, "dark" for true and "light" otherwise,
        // including null.
        darkModePreference.setValue(Boolean.TRUE.equals(AppPreferences.useDarkTheme.getValue()) ? "dark" : "light");
        // The list is left off the screen while following the system, since the explicit choice
        // would be overridden.
        if (!followSystemSwitch.isChecked()) {
            screen.addPreference(darkModePreference);
        }
        setPreferenceScreen(screen);
    }

    /** The toolbar listener that offers to apply the choices. */
    public DarkModeMenuListener createMenuListener() {
        return new DarkModeMenuListener(this);
    }
}
