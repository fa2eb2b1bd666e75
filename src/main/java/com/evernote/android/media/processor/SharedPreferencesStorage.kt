/*
 * Persists pipeline uris, processed items and an image id counter in a private SharedPreferences
 * file, and keeps in-memory copies loaded once at construction. Uris are saved as one string
 * joined by '|', and items as a Gson JSON array. Every public method first calls assertThread,
 * then changes the in-memory data and writes it back with apply, which does not wait for the disk
 * write.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import logging.Logger2

private const val KEY_MEDIA_PROCESSOR_ITEMS = "MEDIA_PROCESSOR_ITEMS"

private const val KEY_URIS = "URIS_IN_PIPELINE"

private const val KEY_IMAGE_ID_COUNTER = "IMAGE_ID_COUNTER"

// Upper bound for stored uris and items, the oldest entries are dropped first
private const val MAXIMUM_STORE_SIZE = 100

internal class SharedPreferencesStorage(
        context: Context,
        private val worker: MediaProcessorWorker) : MediaProcessorStorage {

    private val prefs = context.getSharedPreferences("media_processor_storage", Context.MODE_PRIVATE)

    /**
     * Empty segments are dropped and duplicates are removed, keeping the first occurrence, so
     * "a||b|a" loads as [a, b].
     */
    private val pipelineUris = (prefs.getString(KEY_URIS, null).run {
        if (isNullOrEmpty()) {
            mutableListOf<Uri>()
        } else {
            split("|").filter { !it.isEmpty() }.map { Uri.parse(it) }.toMutableList()
        }
    }).distinct().toMutableList()

    /**
     * A missing or empty value gives an empty list. Otherwise the JSON is parsed, duplicates are
     * removed by equals, and the list is sorted to match the order addItem keeps.
     */
    private val items = (prefs.getString(KEY_MEDIA_PROCESSOR_ITEMS, null).run {
        if (isNullOrEmpty()) {
            mutableListOf<MediaProcessorItem>()
        } else {
            GsonHolder.gson.fromJson(this, Array<MediaProcessorItem>::class.java)!!.toList()
        }
    }).distinct().toMutableList().apply {
        sort()
    }

    /**
     * Starts at 0 when never written, so the first id handed out is 1.
     */
    private var imageIdCounter = prefs.getInt(KEY_IMAGE_ID_COUNTER, 0)

    private fun SharedPreferences.Editor.writeItems(key: String, items: MutableList<MediaProcessorItem>): SharedPreferences.Editor {
        return putString(key, GsonHolder.gson.toJson(items.toTypedArray())!!)
    }

    /**
     * Appends each uri followed by '|' and then drops the final character, so [a, b] becomes "a|b"
     * and an empty list becomes "", which loads back as no uris.
     */
    private fun SharedPreferences.Editor.writeUris(key: String, uris: MutableList<Uri>): SharedPreferences.Editor {
        return putString(key, StringBuilder().also { builder ->
            uris.forEach { builder.append("$it|") }
        }.toString().let {
            if (it.isNotEmpty()) {
                it.substring(0, it.lastIndex)
            } else {
                ""
            }
        })
    }

    override fun addUris(uris: List<Uri>) {
        worker.assertThread()

        // Duplicates are not filtered here; distinct removes them only on the next load.
        this.pipelineUris.addAll(uris)
        // Remove uris if more than 100 are there, remove the oldest
        while (this.pipelineUris.size > MAXIMUM_STORE_SIZE) {
            this.pipelineUris.removeAt(0)
        }
        prefs.edit().writeUris(KEY_URIS, this.pipelineUris).apply()

        Logger2.d { "Added uri to pipeline ${uris.size}" }
    }

    override fun removeUri(uri: Uri) {
        worker.assertThread()

        // Removes only the first equal entry, so a duplicate added through addUris remains.
        this.pipelineUris.remove(uri)
        prefs.edit().writeUris(KEY_URIS, this.pipelineUris).apply()

        Logger2.d { "Removed uri from pipeline $uri" }
    }

    override fun nextImageId(): Int {
        worker.assertThread()

        // Increment, persist and return run under the same lock that clear takes for its reset;
        // after clear, the next id is 1 again.
        synchronized(this) {
            imageIdCounter++
            prefs.edit().putInt(KEY_IMAGE_ID_COUNTER, imageIdCounter).apply()
            return imageIdCounter
        }
    }

    override fun clear() {
        worker.assertThread()

        this.pipelineUris.clear()
        this.items.clear()
        synchronized(this) {
            imageIdCounter = 0
            // Clearing the editor erases all three keys, counter included.
            prefs.edit().clear().apply()
        }

        Logger2.d { "Cleared storage" }
    }

    override fun removeItem(item: MediaProcessorItem) {
        worker.assertThread()

        items.remove(item)
        prefs.edit().writeItems(KEY_MEDIA_PROCESSOR_ITEMS, items).apply()

        Logger2.d { "Removed item $item" }
    }

    override fun getUris(): List<Uri> {
        worker.assertThread()

        return ArrayList(this.pipelineUris)
    }

    override fun addItem(item: MediaProcessorItem) {
        worker.assertThread()

        // The list is already sorted and the new item is appended last, so any trim removes the
        // lowest existing item, never the new one.
        this.items.add(item)
        // Remove items if more than 100 are there, remove the oldest
        while (this.items.size > MAXIMUM_STORE_SIZE) {
            this.items.removeAt(0)
        }
        this.items.sort()
        prefs.edit().writeItems(KEY_MEDIA_PROCESSOR_ITEMS, items).apply()

        Logger2.d { "Added item $item" }
    }

    override fun clearUris() {
        worker.assertThread()

        pipelineUris.clear()
        prefs.edit().writeUris(KEY_URIS, pipelineUris).apply()

        Logger2.d { "Cleared uris in pipeline" }
    }

    override fun getItems(): List<MediaProcessorItem> {
        worker.assertThread()

        return ArrayList(items)
    }

    override fun updateItem(item: MediaProcessorItem) {
        worker.assertThread()

        // Matches by id, not equals; when no stored item has that id, nothing changes or is
        // written.
        val index = items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            items[index] = item
            prefs.edit().writeItems(KEY_MEDIA_PROCESSOR_ITEMS, items).apply()

            Logger2.d { "Updated item $item" }
        }
    }
}
