/*
 * Lists the transcription lifecycle, text, timing, error and free-form custom events that a
 * receiver such as TranscribeController handles.
 */
package audio.transcribe

interface TranscribeListener {
    fun onStart()
    fun onStop()
    fun onPause()
    fun onPartialText(text: String?)
    fun onFinalText(text: String?)
    fun onTimeUpdate(timeMillis: String)
    fun onError(text: String?)

    fun onCustomEvent(vararg args: Any?)
}
