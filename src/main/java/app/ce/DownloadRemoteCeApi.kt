/*
 * Retrofit interface fetching a URL given per call, with the body returned as a Single string.
 */
package app.ce

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadRemoteCeApi {


    @GET
    fun resolve(@Url url: String): Single<String>

}
