package com.evernote.android.media.processor

import do_.a_2
import io.reactivex.internal.operators.single.SingleFromCallable
import java.util.concurrent.Callable

/**
 * Builds the storage and drops incomplete items before the first use.
 */
internal class LazyStorageFunction(private val processor: MediaProcessor) : () -> SharedPreferencesStorage {

    override fun invoke(): SharedPreferencesStorage {
        // On the worker thread it builds the storage directly; waiting on the processing scheduler
        // from there could block.
        return if (processor.schedulerProvider.isOnThread()) {
            val sharedPreferencesStorage = SharedPreferencesStorage(processor.context,
                    processor.schedulerProvider)
            // Incomplete items are removed before the storage is returned, so callers never see
            // them.
            processor.removeIncompleteItems(sharedPreferencesStorage)
            sharedPreferencesStorage
        } else {
            // Off the worker thread the storage is created on the processing scheduler and awaited
            a_2.l(
                    SingleFromCallable(Callable {
                        SharedPreferencesStorage(processor.context, processor.schedulerProvider).also {
                            processor.removeIncompleteItems(it)
                        }
                    })
            ).C(
                    processor.processingScheduler
            ).e().d() as SharedPreferencesStorage
        }
    }
}
