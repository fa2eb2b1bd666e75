/*
 * Splits the shared message stream so that the first message runs one trim of the log file before
 * being passed on for writing.
 */
package com.evernote.android.arch.log

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class TrimMapper(private val owner: FileLogTree) :
    Function<Observable<FileLogTree.LogMessage>, ObservableSource<FileLogTree.LogMessage>> {
    override fun apply(value: Observable<FileLogTree.LogMessage>): ObservableSource<FileLogTree.LogMessage> {
        // take(1) completes on the first message, which runs FileTrimTask, and onErrorComplete
        // swallows a failed trim. The merge with value carries every message, the first included,
        // on to the writer.
        return value
            .take(1)
            .ignoreElements()
            .doOnComplete(FileTrimTask(owner))
            .onErrorComplete()
            .toObservable<FileLogTree.LogMessage>()
            .mergeWith(value)
    }
}
