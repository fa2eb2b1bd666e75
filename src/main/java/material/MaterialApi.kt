/*
 * Declares the Retrofit endpoints that ApiClient turns into a working client. These cover file
 * upload, ranged binary download, paged material search and translation. Every call sends an auth
 * token and a User-Agent header. All calls except translate also send the account-type header that
 * getAccountType computes. The uploads return a Call that the caller must execute or enqueue,
 * while the other endpoints return RxJava Observables. Response bodies are parsed by the Gson
 * converter that ApiClient installs.
 */
package material

import app.attachments.AccountType
import com.evernote.util.AppComponents
import com.google.gson.JsonObject as s_2
import com.obnevio.library.bean.ApiTranslate
import com.obnevio.library.bean.LibrarySearchBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

interface MaterialApi {

    /**
     * serviceType and serviceData travel as query parameters, and the file content is sent as the
     * raw RequestBody.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingleFile(
        @Header("yxbj-auth-token") token: String,
        @Header("yxbj-account-type") accountType: Int,
        @Header("User-Agent") userAgent: String,
        @Query("serviceType") serviceType: Int,
        @Query("serviceData") serviceData: String,
        @retrofit2.http.Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * Uses the same path, headers, query parameters and body as uploadSingleFile; only the method
     * name differs.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingleFileV2(
        @Header("yxbj-auth-token") token: String,
        @Header("yxbj-account-type") accountType: Int,
        @Header("User-Agent") userAgent: String,
        @Query("serviceType") serviceType: Int,
        @Query("serviceData") serviceData: String,
        @retrofit2.http.Body requestBody: RequestBody
    ): Call<ResponseBody>

    @Streaming
    @GET("/files/common-services/binary-datas")
    fun downloadBinaryData(
        @Header("yxbj-auth-token") token: String,
        @Header("yxbj-account-type") type: Int,
        @Header("User-Agent") userAgent: String,
        @Header("Range") range: String,
        @Query("serviceType") serviceType: Int,
        @Query("serviceData") serviceData: String
    ): io.reactivex.Observable<ResponseBody>

    /**
     * All four query values are non-null, so callers must supply keyword, lastId, lastScore and
     * pageSize on every page request.
     */
    @Headers("Content-Type: application/json")
    @GET("/material-lib-service/restful/materials/search")
    fun searchMaterials(
        @Header("yxbj-auth-token") token: String,
        @Header("yxbj-account-type") accountType: Int,
        @Header("User-Agent") userAgent: String,
        @Query("keyword") keyword: String,
        @Query("lastId") lastId: String,
        @Query("lastScore") lastScore: Float,
        @Query("pageSize") pageSize: Int
    ): io.reactivex.Observable<LibrarySearchBean>

    /**
     * The JsonObject body is sent as JSON. Unlike the other calls, no account-type header is sent.
     */
    @Headers("Content-Type: application/json")
    @POST("/material-lib-service/restful/materials/translate")
    fun translateMaterial(
        @Header("yxbj-auth-token") token: String,
        @Header("User-Agent") userAgent: String,
        @retrofit2.http.Body body: s_2
    ): io.reactivex.Observable<ApiTranslate>

    companion object {
        // Reads the current account on each call. A business user yields AccountType.BUSINESS.id,
        // and every other user yields AccountType.INDIVIDUAL.id.
        fun getAccountType(): Int {
            val accountInfo =
                AppComponents.accountManager().account.info()
            val isLoggedInBusiness = accountInfo.isBusinessUser
            return (if (isLoggedInBusiness) AccountType.BUSINESS else AccountType.INDIVIDUAL).id
        }
    }
}
