/*
 * Dagger factory. Each get() call asks the injected Context for the same private SharedPreferences
 * file, opened under a fixed name.
 */
package com.evernote.android.experiment

import android.content.Context
import android.content.SharedPreferences
import dagger.internal.Factory
import javax.inject.Provider

class RemoteConfigPrefsFactory(
    private val contextProvider: Provider<Context>
): Factory<SharedPreferences> {

    override fun get(): SharedPreferences {
        val context = contextProvider.get()
        return context.getSharedPreferences("FirebaseRemoteConfigFile", Context.MODE_PRIVATE)
    }
}
