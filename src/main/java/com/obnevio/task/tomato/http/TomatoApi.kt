/*
 * Declares the Retrofit endpoints for pomodoro data: reading and writing the config, updating
 * default durations and background music, uploading pomodoro items, and fetching the current count
 * and per-task statistics. Each call takes the authorization header value from its caller and
 * declares a JSON content type. All calls but one return RxJava Observables, which send nothing
 * until subscribed. updateBgMusic is a suspend function that returns the Retrofit Response, so its
 * caller checks the HTTP status itself.
 */
package com.obnevio.task.tomato.http

import com.obnevio.task.tomato.bean.PomodoroItem
import com.obnevio.task.tomato.bean.TaskPomodoro
import com.obnevio.task.tomato.bean.TaskPomodoroRequest
import com.obnevio.task.tomato.bean.TodayTomatoCount
import com.obnevio.task.tomato.bean.TomatoBaseBean
import com.obnevio.task.tomato.bean.TomatoConfig
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import io.reactivex.Observable

/**
 * JvmSuppressWildcards keeps Kotlin from writing wildcard generics such as Map<String, ? extends
 * Object> into the Java signatures that Retrofit reads for the Map and List body parameters.
 */
@JvmSuppressWildcards
interface TomatoApi {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Returns the raw ResponseBody rather than a parsed bean, so the caller has to parse the
     * config itself.
     */
    @GET("third/tasks/app/inventory/pomodoro/config")
    @Headers("Content-Type: application/json")
    fun getConfig(
        @Header("authorization") authorization: String
    ): Observable<ResponseBody>

    @PUT("third/tasks/app/inventory/pomodoro/config")
    @Headers("Content-Type: application/json")
    fun putConfig(
        @Header("authorization") authorization: String,
        @Body info: TomatoConfig
    ): Observable<TomatoBaseBean>

    /**
     * The body is a free-form map, so the keys sent are whatever the caller puts in it.
     */
    @Headers("Content-Type: application/json")
    @PUT("third/tasks/app/inventory/pomodoro/config/defaultDurations")
    fun updateDefaultDurations(
        @Header("authorization") authorization: String,
        @Body info: Map<String, Any>
    ): Observable<TomatoBaseBean>

    /**
     * Values are typed Any?, so the map may hold null entries; whether they are written depends on
     * the converter the Retrofit instance uses.
     */
    @Headers("Content-Type: application/json")
    @PUT("third/tasks/app/inventory/pomodoro/config/bgMusic")
    suspend fun updateBgMusic(
        @Header("authorization") authorization: String,
        @Body info: Map<String, Any?>
    ): Response<TomatoBaseBean>

    /**
     * The map's list value is nullable, matching the declared body type.
     */
    @Headers("Content-Type: application/json")
    @POST("third/tasks/app/inventory/pomodoro/upload")
    fun uploadPomodoroItems(
        @Header("authorization") authorization: String,
        @Body info: Map<String, List<PomodoroItem>?>
    ): Observable<TomatoBaseBean>

    @GET("third/tasks/app/inventory/pomodoro/statistic/current")
    @Headers("Content-Type: application/json")
    fun getTodayCount(
        @Header("authorization") authorization: String
    ): Observable<TodayTomatoCount>

    @Headers("Content-Type: application/json")
    @POST("third/tasks/app/inventory/pomodoro/statistic/task")
    fun postTaskStatistic(
        @Header("authorization") authorization: String,
        @Body info: TaskPomodoroRequest
    ): Observable<TaskPomodoro>
}
