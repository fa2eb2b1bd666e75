/*
 * Retrofit endpoints for a voice service. Both POST a JSON body with the token in an auth header
 * and return an Observable of CommonResponse.
 */
package app.voice

import com.google.gson.JsonObject as s_2
import com.obnevio.library.bean.CommonResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface VoiceApi {
  @Headers(value = ["Content-Type: application/json"])
  @POST("/third/voice/api/voice/createVoiceConverterTextTask")
  fun createVoiceConverterTextTask(@Header(value = "auth") token: String?, @Body body: s_2): Observable<CommonResponse>

  @Headers(value = ["Content-Type: application/json"])
  @POST("/third/voice/api/voice/reportNoteWithVoice")
  fun reportNoteWithVoice(@Header(value = "auth") token: String?, @Body body: s_2): Observable<CommonResponse>
}
