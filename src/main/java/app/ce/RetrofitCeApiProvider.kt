/*
 * Creates the DownloadRemoteCeApi implementation from the injected Retrofit, so its calls use that
 * instance's base URL, client and converters.
 */
package app.ce

import dagger.internal.Factory
import javax.inject.Provider
import retrofit2.Retrofit

class RetrofitCeApiProvider(private val retrofitProvider: Provider<Retrofit>) :
        Factory<DownloadRemoteCeApi> {

    override fun get(): DownloadRemoteCeApi {
        return retrofitProvider.get().create(DownloadRemoteCeApi::class.java)
    }

}
