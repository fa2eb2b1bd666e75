/*
 * Contract for a store that holds pipeline uris, processed items and an image id counter.
 * SharedPreferencesStorage implements it and checks the worker thread.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal interface MediaProcessorStorage {

    fun addUris(uris: List<Uri>)

    fun addItem(item: MediaProcessorItem)

    fun removeUri(uri: Uri)

    fun removeItem(item: MediaProcessorItem)

    fun updateItem(item: MediaProcessorItem)

    fun getUris(): List<Uri>

    fun getItems(): List<MediaProcessorItem>

    fun clearUris()

    fun clear()

    fun nextImageId(): Int
}
