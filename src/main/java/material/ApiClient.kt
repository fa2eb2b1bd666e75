/*
 * Lazily builds and caches a single MaterialApi through Retrofit, with Gson conversion and RxJava
 * 2 call adapters, aimed at the logged-in account's serviceUrl. While no account is logged in,
 * nothing is cached, so each getApi call tries the build again. reset clears the cache so that the
 * next getApi rebuilds it against the account's current serviceUrl.
 */
package material

import com.evernote.util.AppComponents
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import io.reactivex.functions.Consumer
import com.obnevio.velvitra.request.IgnoreErrorConsumer

object ApiClient {
    private var apiService: MaterialApi? = null

    fun getApi(): MaterialApi {
        if (apiService == null) {
            // This runs on every build attempt and sets RxJava's process-wide error handler, so it
            // affects all RxJava streams, not only this API.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(IgnoreErrorConsumer)
            val active = AppComponents.accountManager().account
            if (active.isLoggedIn) {
                // Connect times out after 60 s, while reads and writes each allow 600 s (10
                // minutes).
                val client: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(600000, TimeUnit.MILLISECONDS)
                    .writeTimeout(600000, TimeUnit.MILLISECONDS)
                    .build()
                val serviceUrl =
                    AppComponents.accountManager().account.info().serviceUrl
                val apiService: Retrofit = Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .baseUrl(serviceUrl)
                    .build()
                // The local val above shadows the field, so this. is required to store into the
                // cache.
                this.apiService = apiService.create(MaterialApi::class.java)
            }
        }
        // Only built for a logged-in account; throws otherwise.
        return apiService!!
    }

    fun reset() {
        apiService = null
    }

    /**
     * Accepts any value and does nothing with it.
     */
    object IgnoreErrorConsumer : Consumer<Any> {
        override fun accept(t: Any?) {}
    }
}
