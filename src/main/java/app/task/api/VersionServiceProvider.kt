/*
 * Lazily builds and caches one Retrofit client for the version endpoint, using the active
 * account's service URL as the base URL. getService builds the client only while none is cached
 * and the active account is logged in. If nothing is cached after that check, it throws
 * NullPointerException.
 */
package app.task.api

import com.evernote.util.AppComponents
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object VersionServiceProvider {

    private var service: VersionService? = null

    fun getService(): VersionService {
        if (service == null) {
            val accountManager = AppComponents.accountManager()
            val account = accountManager.activeAccountOrDefault
            // When the account is not logged in, nothing is cached. A later call made after login
            // can still build the service.
            if (account.isLoggedIn) {
                val builder = OkHttpClient.Builder()
                // The connect timeout is 60 seconds. The read and write timeouts are 10 minutes
                // each (10 * 60 * 1000 ms).
                builder.connectTimeout(60 * 1000.toLong(), TimeUnit.MILLISECONDS)
                builder.readTimeout(10 * 60 * 1000.toLong(), TimeUnit.MILLISECONDS)
                builder.writeTimeout(10 * 60 * 1000.toLong(), TimeUnit.MILLISECONDS)
                val httpClient = builder.build()

                val dragonBoatManager = AppComponents.accountManager()
                val userAccount = dragonBoatManager.activeAccountOrDefault.info

                // The account's service URL is used as the base URL. The cached service keeps this
                // host even if the active account changes afterwards.
                val host = userAccount.serviceUrl
                val retrofitBuilder = Retrofit.Builder()
                retrofitBuilder.client(httpClient)
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
                // The RxJava2 adapter is registered, but the declared method returns a plain Call,
                // which Retrofit serves without that adapter.
                retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                retrofitBuilder.baseUrl(host)
                val retrofit = retrofitBuilder.build()

                service = retrofit.create(VersionService::class.java)
            }
        }
        return service ?: throw NullPointerException()
    }
}
