package com.evernote.util

import android.app.Application

class ApplicationScopedProvider(private val applicationProvider: ho.a_2<Application>) : gn.b_2<AnimationUpdateListener> {

    /**
     * Each call builds a new AnimationUpdateListener from the current Application.
     */
    override fun get(): AnimationUpdateListener = AnimationUpdateListener(applicationProvider.get())
}
