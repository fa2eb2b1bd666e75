package summary

/** Receives a text that was looked up asynchronously (e.g. a note's shard id), or the failure. */
interface TextCallback {
    fun onResult(text: String?)

    fun onFailure(t: Throwable)
}
