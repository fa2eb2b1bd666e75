package com.evernote.preferences

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

/**
 * An observable to observe a preference change event.
 */
class PreferenceChangeObservable
constructor(
        private val preferences: SharedPreferences
) {

    /**
     * Observe changes of the preferences.
     *
     * @return An observer observing changes of the preferences.
     */
    fun observeChanges(): Observable<ChangeEvent> {
        val sharedPreferenceChangeListener =
                Observable.create<ChangeEvent> { emitter: ObservableEmitter<ChangeEvent> ->
                    val sharedPreferenceChangeListener = PreferenceChangeListener(
                            emitter
                    )
                    preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
                    emitter.setDisposable(Disposables.fromRunnable {
                        preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
                    })
                }
        return sharedPreferenceChangeListener
    }

    /**
     * An event data class describing a change in the shared preferences.
     */
    data class ChangeEvent(val preferences: SharedPreferences, val key: String)

    private class PreferenceChangeListener
    constructor(private val emitter: ObservableEmitter<ChangeEvent>)
        : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (key != null) emitter.onNext(ChangeEvent(preferences, key))
        }
    }
}
