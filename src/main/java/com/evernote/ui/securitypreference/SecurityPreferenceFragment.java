package com.evernote.ui.securitypreference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.obnevio.evertask.R;

/**
 * Security settings: the passcode (PIN) lock. Turning it on asks for a new PIN (PinLockActivity
 * in MODE_SET); turning it off removes the PIN. The switch always shows whether a PIN is set.
 */
public class SecurityPreferenceFragment extends EvernotePreferenceFragment {

    private SwitchPreference passcodePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        passcodePreference = new SwitchPreference(getActivity());
        passcodePreference.setKey("PIN_ENABLED_SWITCH");
        passcodePreference.setPersistent(false);
        passcodePreference.setTitle(R.string.passcode);
        passcodePreference.setSummary(R.string.passcode_description);
        passcodePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (Boolean.TRUE.equals(newValue)) {
                    // The switch turns on only once a PIN was chosen (see onResume).
                    Intent intent = new Intent(getActivity(), PinLockActivity.class);
                    intent.putExtra(PinLockActivity.EXTRA_MODE, PinLockActivity.MODE_SET);
                    startActivityForResult(intent, PinLockActivity.REQUEST_CODE);
                    return false;
                }
                PinLockHelper.disable(getActivity());
                return true;
            }
        });
        screen.addPreference(passcodePreference);
        setPreferenceScreen(screen);
    }

    @Override
    public void onResume() {
        super.onResume();
        passcodePreference.setChecked(PinLockHelper.isPinSet(getActivity()));
    }
}
