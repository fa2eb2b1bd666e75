/*
 * Maps a session string to the API service's createNotebook call, sending a JSON body built from
 * the space id, notebook name, notebook guid and the space's update counts.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonObject
import app.network.ApiClient
import io.reactivex.functions.Function

internal class NoteUpdateMapper(private val spaceId: String, private val notebookName: String, private val legacyNotebookGuid: String) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(session: Any): Any {
        session as String
        val json = JsonObject()
        json.addProperty("spaceId", spaceId)
        json.addProperty("notebookName", notebookName)
        json.addProperty("originalNotebookGuid", legacyNotebookGuid)
        // Creates the shared SpaceRequest when none is set, so getInstance below returns an
        // instance.
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        json.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
        return ApiClient.getInstance().createApiService().createNotebook(session, json)
    }

}
