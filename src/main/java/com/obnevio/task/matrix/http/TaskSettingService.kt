package com.obnevio.task.matrix.http

import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.main.model.TaskSettingResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 四象限的设置
 */
interface TaskSettingService {

    // 获取任务设置
    @Headers("Content-Type: application/json")
    @GET("/third/tasks/setting")
    suspend fun getTaskSetting(
        @HeaderMap headers: Map<String, String>
    ): Response<TaskSettingResponse>

    //修改任务设置
    @Headers("Content-Type: application/json")
    @POST("/third/tasks/setting/change")
    suspend fun updateTaskSetting(
        @HeaderMap headers: Map<String, String>,
        @Body params: TaskSettingModel
    ): Response<TaskSettingResponse>

}
