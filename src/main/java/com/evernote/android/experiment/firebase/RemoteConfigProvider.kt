/*
 * Dagger factory that initializes the default app and gets the shared remote config instance. Only
 * on the DEV build channel does it turn on developer mode before returning the instance.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import app.buildinfo.BuildChannel
import com.google.firebase.FirebaseApp
import dagger.internal.Factory
import javax.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfigProvider(
    private val contextProvider: Provider<Context>,
    private val releaseTypeProvider: Provider<BuildChannel>
): Factory<FirebaseRemoteConfig> {

    override fun get(): FirebaseRemoteConfig {
        val context = contextProvider.get()
        val releaseType = releaseTypeProvider.get()
        // If initializeApp returns null, requireNotNull throws IllegalArgumentException here
        // instead of continuing without an app.
        requireNotNull(FirebaseApp.initializeApp(context))

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Developer mode makes the coordinator's non-forced refreshes use a 30-second cache expiry
        // instead of 12 hours.
        if (releaseType == BuildChannel.DEV) {
            val builder = FirebaseRemoteConfigSettings.Builder()
            builder.setDeveloperModeEnabled(true)

            remoteConfig.setConfigSettings(builder.build())
        }
        return remoteConfig
    }
}
