package com.evernote;

import com.evernote.preferences.PreferenceChangeObservable;

/**
 * Passes only preference change events whose key equals this preference's key. Other event types
 * fail the cast.
 */
class KeyPredicate implements xn.k_2 {
    final Prefs.Preference2 key;

    KeyPredicate(Prefs.Preference2 key) {
        this.key = key;
    }

    @Override
    public boolean test(Object o) throws Exception {
        PreferenceChangeObservable.ChangeEvent event = (PreferenceChangeObservable.ChangeEvent) o;
        return this.key.key.equals(event.getKey());
    }
}
