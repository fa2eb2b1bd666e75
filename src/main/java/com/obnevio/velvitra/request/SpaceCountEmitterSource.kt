/*
 * Builds the JSON parameters for a space sync-count request and emits them once before completing.
 * Each (entityType, offset) pair becomes one entityListData entry, with its clientReceiveCount
 * taken from the matching SyncOffsets field. The params also carry spaceId and the space's update
 * count from the repository.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

private class SpaceCountEmitterSource constructor(
        private val repository: SpaceRepository,
        private val list: java.util.ArrayList<Pair<Number, Number>>?,
        private val counts: SpaceRepository.SyncOffsets,
        private val spaceId: String) : ObservableOnSubscribe<JsonObject> {

    override fun subscribe(emitter: ObservableEmitter<JsonObject>) {
        val array = JsonArray()
        // A null list and an empty list are handled the same way.
        if (list != null && list.isNotEmpty()) {
            list.forEach {
                array.add( JsonObject().apply {
                    this.addProperty("entityType", it.first)
                    this.addProperty("offset", it.second)
                    // Entity types 2 to 5 report their own received counts; others report 0.
                    this.addProperty("clientReceiveCount", when (it.first.toInt()) {
                        2 -> counts.notebookOffset
                        3 -> counts.noteOffset
                        4 -> counts.memberOffset
                        5 -> counts.tombstoneOffset
                        else -> 0
                    })
                })
            }
        } else {
            // With no pairs, this sends a zeroed entry for each of entity types 2, 3, 4 and 5,
            // giving four entries.
            for (i in 2..5) {
                array.add(JsonObject().apply {
                    this.addProperty("entityType", i)
                    this.addProperty("offset", 0)
                    this.addProperty("clientReceiveCount", 0)
                })
            }
        }

        // The update count is read from the repository at subscribe time, not when this source is
        // constructed.
        val params = repository.buildJsonParams(
                Pair("spaceId", spaceId),
                Pair("updateCount", repository.getSpaceUpdateCount2(spaceId)),
                Pair("entityListData", array))

        emitter.onNext(params)
        emitter.onComplete()

    }

}
