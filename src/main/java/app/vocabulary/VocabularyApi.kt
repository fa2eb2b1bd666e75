/*
 * Retrofit endpoints for vocabulary word lists. Both are POSTs carrying the token in the auth
 * header and return an unparsed ResponseBody call. The push request is serialized by the
 * configured converter, and the raw RequestBody is sent as given.
 */
package app.vocabulary

import com.obnevio.vocabulary.bean.VocabularyPushRequest
import retrofit2.http.Body
import retrofit2.http.Header as HeaderParam
import retrofit2.http.POST
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface VocabularyApi {

    @POST("/third/word/addWordsList")
    fun addWords(@HeaderParam("auth") authToken: String, @Body serverVocabularyAdd: VocabularyPushRequest): Call<ResponseBody>

    @POST("/third/word/getWordsList")
    fun getWords(@HeaderParam("auth") authToken: String, @Body requestBody: RequestBody): Call<ResponseBody>
}
