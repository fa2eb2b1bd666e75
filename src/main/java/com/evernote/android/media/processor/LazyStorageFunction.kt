/*
 * Builds a SharedPreferencesStorage on demand and passes it to removeIncompleteItems before
 * returning it. On the worker thread, both steps run directly. From any other thread, both run on
 * the worker's scheduler and the caller blocks until the storage is ready. Any exception from that
 * work reaches the caller through blockingGet.
 */
package com.evernote.android.media.processor

import io.reactivex.Single

internal class LazyStorageFunction(private val processor: MediaProcessor) : () -> SharedPreferencesStorage {

    override fun invoke(): SharedPreferencesStorage {
        return if (processor.schedulerProvider.isOnThread()) {
            val sharedPreferencesStorage = SharedPreferencesStorage(processor.context,
                    processor.schedulerProvider)
            processor.removeIncompleteItems(sharedPreferencesStorage)
            sharedPreferencesStorage
        } else {
            // Off the worker thread the storage is created on the processing scheduler and awaited
            Single.fromCallable {
                SharedPreferencesStorage(processor.context, processor.schedulerProvider).also {
                    processor.removeIncompleteItems(it)
                }
            }.subscribeOn(
                    processor.schedulerProvider.scheduler
            ).blockingGet()
        }
    }
}
