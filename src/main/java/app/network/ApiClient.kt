/*
 * Holds one Retrofit instance for the process and hands out VelvitraApi services from it. The
 * private constructor first installs a global RxJava error handler that discards errors, then
 * tries to build Retrofit. Since building only happens while the active account is logged in,
 * getRetrofit retries it on every call that still finds it null.
 */
package app.network

import app.velvitra.api.VelvitraApi
import com.evernote.util.AppComponents
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Process-wide singleton built once on first use; retrofit is built once a logged-in account is
 * present.
 */
class ApiClient private constructor() {

    private var retrofit: Retrofit? = null

    companion object{
        @JvmField
        val unset: ApiClient? = null
        private val instance = ApiClient()
        @JvmStatic
        fun getInstance():ApiClient{
            return instance
        }
    }

    init {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(ErrorIgnoringConsumer.instance)
        buildRetrofit()
    }

    @Synchronized
    private fun buildRetrofit() {
        // Together with @Synchronized, this check keeps concurrent callers from building a second
        // instance.
        if (retrofit != null) return
        val accountManager = AppComponents.accountManager()
        // When not logged in, retrofit stays null until a later call finds a logged-in account.
        if(accountManager.activeAccountOrDefault.isLoggedIn) {
            val builder = OkHttpClient.Builder()
            // Connect timeout is 60 s; read and write timeouts are 600 s each.
            builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
            builder.readTimeout(600000, TimeUnit.MILLISECONDS)
            builder.writeTimeout(600000, TimeUnit.MILLISECONDS)
            val okHttpClient = builder.build()
            val info = AppComponents.accountManager().activeAccountOrDefault.info
            // Falls back to a fixed base URL when the account info has no service URL.
            val viewPrefix = info.serviceUrl ?: "https://app.notes.example"
            retrofit = Retrofit.Builder()
                    .baseUrl(viewPrefix)
                    .client(okHttpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .build()
        }
    }

    /**
     * Null until an account is logged in.
     */
    fun getRetrofit(): Retrofit? {
        if (retrofit == null) buildRetrofit()
        return retrofit
    }

    fun createApiService(): VelvitraApi {
        // Throws NullPointerException when no account is logged in, because getRetrofit then
        // returns null.
        return getRetrofit()!!.create(VelvitraApi::class.java)
    }
}
