package com.obnevio.library

/**
 * Abstract callback, labelled by tag, for completion, error and progress events keyed by hashCode.
 */
abstract class TaskCallback(val tag: String) {

    abstract fun onCompleted(hashCode: Int)

    abstract fun onError(hashCode: Int, e: Throwable?)

    abstract fun onProgress(hashCode: Int, currentProgress: Int)
}
