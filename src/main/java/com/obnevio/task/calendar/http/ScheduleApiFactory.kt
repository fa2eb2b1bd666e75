package com.obnevio.task.calendar.http

import com.evernote.util.AppComponents
import converter.ConverterFactory
import httplog.HttpLogInterceptor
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
            .apply { e(8, TimeUnit.SECONDS) }
            .apply { a(HttpLogInterceptor(ScheduleLogger).apply { setLevel(1) }) }
            .apply { a(UserAgentInterceptor()) }
            .build()
    }

    /**
     * The base URL comes from the account's viewMode, falling back to the fixed host if reading
     * the account throws.
     */
    fun createApi(): CalendarApiService {
        return Retrofit.Builder()
            .client(clientLazy)
            .b(ConverterFactory.create())
            .baseUrl(
                kotlin.runCatching { AppComponents.accountManager().account.info().viewMode }
                    .getOrDefault("https://www.obnevio.com")
            )
            .build()
            .create(CalendarApiService::class.java)
    }
}
