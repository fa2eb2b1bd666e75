package audio.transcribe

/** Shows that a transcription request is being submitted. */
interface TranscribeLoadingCallback {
    fun startLoadingAnimation()
}
