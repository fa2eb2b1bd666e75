/*
 * Reads and changes the task settings over HTTP through a Retrofit service that is built lazily on
 * the first request. Each public suspend call builds a new authorization header, so the token is
 * read from the current account on every request. The base URL and the client are fixed once the
 * service exists. The client times out connects, reads and writes after five seconds, adds a
 * user-agent interceptor and logs through MatrixHttpLogger.
 */
package com.obnevio.task.matrix.http

import com.evernote.util.AppComponents
import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.main.model.TaskSettingResponse
import encoding.Base642
import net.UserAgentInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 负责与任务相关的网络请求
 */
class TaskSettingRepository {

    private val serviceLazy: TaskSettingService by lazy {
        Retrofit.Builder()
            .apply {
                client(
                    OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.SECONDS)
                        .addInterceptor(UserAgentInterceptor())
                        .addInterceptor(HttpLoggingInterceptor(MatrixHttpLogger).apply {
                            // BASIC logs only the request and response lines, without headers or
                            // bodies.
                            level = HttpLoggingInterceptor.Level.BASIC
                        }).build()
                )
                addConverterFactory(GsonConverterFactory.create())
                baseUrl(
                    runCatching {
                        // This is read only once, when the lazy service is first created. If the
                        // account lookup throws, a fixed default host is used instead.
                        AppComponents.accountManager().account.info().serviceUrl
                    }.getOrElse { "https://www.notes.example" }
                )
            }.build()
            .create(TaskSettingService::class.java)
    }

    /**
     * 构建请求头
     */
    private fun buildAuthHeaders(): Map<String, String> {
        return kotlin.run {
            mapOf(
                "authorization" to kotlin.runCatching {
                    // A null token becomes empty before encoding. Any failure in the lookup or the
                    // encoding gives an empty header value instead of an exception.
                    val auth = AppComponents.accountManager().account.info().authToken ?: ""
                    String(Base642.encode(auth.toByteArray(), 2))
                }.getOrDefault("")
            )
        }
    }

    suspend fun getTaskSetting(): Response<TaskSettingResponse> {
        return serviceLazy.getTaskSetting(buildAuthHeaders())
    }

    suspend fun changeTaskSetting(taskSettingModel: TaskSettingModel): Response<TaskSettingResponse> {
        return serviceLazy.updateTaskSetting(buildAuthHeaders(), taskSettingModel)
    }
}
