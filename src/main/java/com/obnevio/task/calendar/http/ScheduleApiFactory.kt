package com.obnevio.task.calendar.http

import com.evernote.util.AppComponents
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import net.UserAgentInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Creates the schedule API service.
 */
class ScheduleApiFactory {

    /**
     * The client is built only once per factory, on first use inside createApi.
     */
    private val clientLazy by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor(ScheduleLogger).apply { level = HttpLoggingInterceptor.Level.BASIC })
            .addInterceptor(UserAgentInterceptor())
            .build()
    }

    /**
     * The base URL comes from the account's viewMode, falling back to the service's (ShardUrls)
     * when the account has none.
     */
    fun createApi(): CalendarApiService {
        return Retrofit.Builder()
            .client(clientLazy)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(
                kotlin.runCatching { AppComponents.accountManager().account.info().serviceUrl }
                    .getOrNull() ?: ai.ShardUrls.baseUrl()
            )
            .build()
            .create(CalendarApiService::class.java)
    }
}
