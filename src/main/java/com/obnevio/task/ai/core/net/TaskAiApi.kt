package com.obnevio.task.ai.core.net

import com.obnevio.task.ai.core.net.model.BaseResponseModel
import com.obnevio.task.ai.core.net.model.LimitCountModel
import retrofit2.http.GET as f_2
import retrofit2.http.Header as i_2
import retrofit2.http.Query as t_2

/**
 * 任务AI接口
 */
interface TaskAiApi {

    /**
     *  获取用户AI剩余次数
     */
    @f_2("/third/ai-gateway/user-request-counter")
    suspend fun fetchUserRequestCounter(
        @i_2("auth") auth: String,
        @t_2("app_type") appType: Int
    ): BaseResponseModel<LimitCountModel>
}
