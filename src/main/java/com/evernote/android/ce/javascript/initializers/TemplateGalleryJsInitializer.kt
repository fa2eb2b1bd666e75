/*
 * Produces the gallery page's start-up JSON: the shared editor setup plus the editorType taken
 * from the URL builder.
 */
package com.evernote.android.ce.javascript.initializers

import android.content.Context
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.google.gson.Gson
import initializer.InitializerProvider
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Starts the template gallery page: the setup as JSON with the gallery's editor type added.
 */
class TemplateGalleryJsInitializer(
    @Suppress("unused") private val context: Context,
    private val setupData: TalroLinSetup,
    private val javascriptScheduler: Scheduler,
    private val infoProvider: EditorUrlBuilder
) : InitializerProvider {

    override fun generateInitializer(): Single<String> = Single.fromCallable {
        val gson = Gson()
        // Going through a JSON tree lets editorType be added without a field on TalroLinSetup; the
        // work runs on javascriptScheduler once subscribed.
        val json = gson.toJsonTree(setupData).asJsonObject
        json.addProperty("editorType", infoProvider.editorType)
        gson.toJson(json)
    }.subscribeOn(javascriptScheduler)
}
