/*
 * Defines how a transcription request reports its result: either a CommonResponse on success or an
 * Exception on failure.
 */
package audio.transcribe

import com.obnevio.library.bean.CommonResponse

interface TranscribeCallback {
    fun onSuccess(response: CommonResponse)
    fun onFailure(e: Exception)
}
