package app.provider

import okhttp3.OkHttpClient

/** Hands out the app's HTTP client (cached, see [OkHttpClientFactory]) to the Retrofit providers. */
class OkHttpCreator(private val factory: OkHttpClientFactory) {

    fun create(): OkHttpClient = factory.createClient()
}
