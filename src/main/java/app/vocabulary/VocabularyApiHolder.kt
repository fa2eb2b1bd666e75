/*
 * Lazily builds and caches a single VocabularyApi whose base URL is the current account's service
 * URL. Two fields of this singleton, the API and its URL, hold the cached state between calls.
 * Each rebuild attempt also replaces RxJava's process-wide error handler with one that drops every
 * error.
 */
package app.vocabulary

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as CallAdapterFactory
import com.evernote.util.AppComponents
import retrofit2.converter.gson.GsonConverterFactory as ConverterFactory
import io.reactivex.functions.Consumer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

object VocabularyApiHolder {
    private var cachedApi: VocabularyApi? = null
    private var cachedBaseUrl: Any? = null

    fun getApi(): VocabularyApi {
        val currentAccount = AppComponents.accountManager().account
        // A rebuild happens when nothing is cached, or when a logged-in account's URL differs from
        // the cached one; for a logged-out account, the existing API is kept.
        if (cachedApi == null || (currentAccount.isLoggedIn && currentAccount.info().serviceUrl != cachedBaseUrl)) {
            // Installs the ignoring handler on every attempt to build the API.
            RxJavaPlugins.setErrorHandler(ErrorIgnoringConsumer)
            val accountManager = AppComponents.accountManager()
            val account = accountManager.account

            // If the account is logged out and nothing is cached yet, nothing is built here, and
            // the final return throws NullPointerException.
            if (account.isLoggedIn) {
                // Connect timeout is 60 s, and read and write timeouts are 600 s, which is 10
                // minutes each.
                val client: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60000, TimeUnit.MILLISECONDS)
                    .readTimeout(600000, TimeUnit.MILLISECONDS)
                    .writeTimeout(600000, TimeUnit.MILLISECONDS)
                    .build()
                val vocabularyEndpoints = AppComponents.accountManager().account.info().serviceUrl

                val retrofit = Retrofit.Builder().apply {
                    client(client)
                    addConverterFactory(ConverterFactory.create())
                    addCallAdapterFactory(CallAdapterFactory.create())
                    baseUrl(vocabularyEndpoints)
                }.build()

                // Rebuilt whenever a logged-in account's service URL differs from the cached one.
                cachedApi = retrofit.create(VocabularyApi::class.java)
                // Storing the URL gives the next call a value to compare against, which decides
                // whether to rebuild.
                cachedBaseUrl = vocabularyEndpoints
            }
        }

        return cachedApi!!
    }

    /**
     * Installed as RxJava's global handler, so errors RxJava cannot deliver are discarded for the
     * whole process instead of reaching the default handler.
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // ignore
        }
    }
}
