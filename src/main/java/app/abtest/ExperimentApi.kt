/*
 * Retrofit declarations for the two A/B test POST endpoints. Both send the user agent and auth
 * token as headers along with a prebuilt JSON body, and each returns its parsed result as an
 * RxJava Observable.
 */
package app.abtest

import com.obnevio.abtest.ExperimentResult
import com.obnevio.abtest.WinGroupResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import io.reactivex.Observable

internal interface ExperimentApi {

    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/participate/experiment")
    fun participateExperiment(
        @Header("User-Agent") userAgent: String,
        @Header("auth") token: String,
        @Body body: RequestBody
    ): Observable<ExperimentResult>

    /**
     * Asks for the test's winning group; a response without data is treated upstream as not yet
     * decided.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/abtest/api/win/group")
    fun fetchWinGroup(
        @Header("User-Agent") userAgent: String,
        @Header("auth") token: String,
        @Body body: RequestBody
    ): Observable<WinGroupResult>
}
