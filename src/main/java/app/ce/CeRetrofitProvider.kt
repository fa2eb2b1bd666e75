/*
 * Builds a Retrofit instance for the CE API whose base URL comes from the injected CE address,
 * using a client from OkHttpCreator, the string converter and the RxJava2 call adapter; each get
 * call builds a new instance.
 */
package app.ce

import android.net.Uri
import app.converter.StringConverterFactory
import app.provider.OkHttpCreator
import dagger.internal.Factory
import javax.inject.Provider
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class CeRetrofitProvider(
    private val uriProvider: Provider<Uri>,
    private val rxJava2CallAdapterFactoryProvider: Provider<RxJava2CallAdapterFactory>,
    private val converterFactoryProvider: Provider<StringConverterFactory>,
    private val okHttpCreatorProvider: Provider<OkHttpCreator>
) : Factory<Retrofit> {

    override fun get(): Retrofit {
        val fullUri = uriProvider.get()

        val rxJava2CallAdapterFactory = rxJava2CallAdapterFactoryProvider.get()
        val converterFactory = converterFactoryProvider.get()
        val okHttpCreator = okHttpCreatorProvider.get()

        val baseUrl = "${fullUri.scheme}://${fullUri.host}/"

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpCreator.create())
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(rxJava2CallAdapterFactory)
            .build()
    }

}
