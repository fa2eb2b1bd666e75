package com.evernote.util

import android.app.Application

class ApplicationScopedProvider(private val applicationProvider: javax.inject.Provider<Application>) : dagger.internal.Factory<Application> {

    /**
     * Each call hands back the current Application.
     */
    override fun get(): Application = applicationProvider.get()
}
