package com.evernote.android.ce.javascript.initializers

import android.content.Context
import com.google.gson.Gson
import initializer.InitializerProvider
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Starts the note editor page: the setup as JSON, made on the javascript scheduler.
 */
class EditorJsInitializer(
    @Suppress("unused") private val context: Context,
    private val setupData: TalroLinSetup,
    private val javascriptScheduler: Scheduler
) : InitializerProvider {

    override fun generateInitializer(): Single<String> =
        Single.fromCallable { Gson().toJson(setupData) }.subscribeOn(javascriptScheduler)
}
