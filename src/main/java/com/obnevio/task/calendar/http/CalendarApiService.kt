/*
 * Declares the Retrofit endpoints for the task agenda backend. ScheduleApiFactory turns this
 * interface into a live client, and ScheduleApiHolder supplies the authorization header map that
 * every call takes as its first argument. Every method is a suspend function, so it must be called
 * from a coroutine. Each one returns Response<T>, so an HTTP error status comes back as a value
 * the caller has to check, while a network failure still throws.
 */
package com.obnevio.task.calendar.http

import com.obnevio.task.calendar.common.ChangeAttendeeRightRequest
import com.obnevio.task.calendar.common.ConfirmResponse
import com.obnevio.task.calendar.common.FestivalResponse
import com.obnevio.task.calendar.common.ScheduleAttendeeRequest
import com.obnevio.task.calendar.common.ScheduleAttendeeResponse
import com.obnevio.task.calendar.common.ScheduleDetailRequest
import com.obnevio.task.calendar.common.ScheduleDetailResponse
import com.obnevio.task.calendar.common.SchedulePullRequest
import com.obnevio.task.calendar.common.SchedulePullResponse
import com.obnevio.task.calendar.common.SchedulePushRequest
import com.obnevio.task.calendar.common.SchedulePushResponse
import com.obnevio.task.calendar.common.ScheduleSaveRequest
import com.obnevio.task.calendar.common.ShareEventRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CalendarApiService {

    @POST("/third/tasks/agenda/save/v3")
    @Headers("Content-Type: application/json")
    suspend fun saveSchedule(@HeaderMap headers: Map<String, String>, @Body params: ScheduleSaveRequest): Response<SchedulePushResponse>

    @POST("/third/tasks/agenda/detail")
    @Headers("Content-Type: application/json")
    suspend fun getScheduleDetail(@HeaderMap headers: Map<String, String>, @Body params: ScheduleDetailRequest): Response<ScheduleDetailResponse>

    /**
     * Answers with SchedulePullResponse, while saveSchedule, listSchedulesBySharedId and
     * pushSchedules all answer with SchedulePushResponse.
     */
    @POST("/third/tasks/agenda/sync/pull/v2")
    @Headers("Content-Type: application/json")
    suspend fun pullSchedules(@HeaderMap headers: Map<String, String>, @Body params: SchedulePullRequest): Response<SchedulePullResponse>

    /**
     * The only GET here. Each params entry becomes a URL query parameter instead of a JSON body.
     */
    @GET("/third/tasks/sync/holiday")
    @Headers("Content-Type: application/json")
    suspend fun getHolidays(@HeaderMap headers: Map<String, String>, @QueryMap params: Map<String, String>): Response<FestivalResponse>

    /**
     * The body is a plain string map, which Gson writes as a flat JSON object of string fields.
     */
    @POST("/third/tasks/agenda/listBySharedId")
    @Headers("Content-Type: application/json")
    suspend fun listSchedulesBySharedId(@HeaderMap headers: Map<String, String>, @Body params: Map<String, String>): Response<SchedulePushResponse>

    /**
     * Shares ConfirmResponse with shareSchedule, so callers of both read the same result type.
     */
    @POST("/third/tasks/agenda/chmod")
    @Headers("Content-Type: application/json")
    suspend fun changeAttendeeRight(@HeaderMap headers: Map<String, String>, @Body params: ChangeAttendeeRightRequest): Response<ConfirmResponse>

    @POST("/third/tasks/agenda/share")
    @Headers("Content-Type: application/json")
    suspend fun shareSchedule(@HeaderMap headers: Map<String, String>, @Body params: ShareEventRequest): Response<ConfirmResponse>

    @POST("/third/tasks/agenda/members")
    @Headers("Content-Type: application/json")
    suspend fun getScheduleMembers(@HeaderMap headers: Map<String, String>, @Body params: ScheduleAttendeeRequest): Response<ScheduleAttendeeResponse>

    @POST("/third/tasks/agenda/push")
    @Headers("Content-Type: application/json")
    suspend fun pushSchedules(@HeaderMap headers: Map<String, String>, @Body params: SchedulePushRequest): Response<SchedulePushResponse>
}
