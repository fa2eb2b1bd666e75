package realtime

/**
 * Receives the text the real-time transcription service recognised.
 */
interface RealTimeCallback {
    fun onResult(text: String?)
}
