package com.evernote;

import com.evernote.preferences.PreferenceChangeObservable;

import io.reactivex.functions.Predicate;

/**
 * Passes only preference change events whose key equals this preference's key.
 */
class KeyPredicate implements Predicate<PreferenceChangeObservable.ChangeEvent> {
    final AppPreferences.Preference2<?> key;

    KeyPredicate(AppPreferences.Preference2<?> key) {
        this.key = key;
    }

    @Override
    public boolean test(PreferenceChangeObservable.ChangeEvent event) throws Exception {
        return this.key.getKey().equals(event.getKey());
    }
}
