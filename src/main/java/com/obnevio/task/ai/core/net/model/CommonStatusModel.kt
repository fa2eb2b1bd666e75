/*
 * Pairs a numeric result code with a message and names the codes that callers compare against.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CommonStatusModel(
    val code: Int,
    val msg: String
) : Serializable{
    companion object {
        private const val MQ_MSG_HANDLER_TEMPORARILY_FAILED = 1003// "消息队列发送消息处理失败！"
        const val AI_FAILED = 1002
        const val EXCEED_REQUEST_LIMIT = 1004 //请求超出限制
        const val EXCEED_HIGH_RISK_REQUEST_LIMIT = 1005 //高风险请求超限
        /**
         * Internal, so BaseResponseModel in this module can accept it as success alongside 0 and
         * 200.
         */
        internal const val CODE_AI_SUCESS = 8200//处理成功
        const val CODE_AI_DATA_ERROR = 100001// 数据错误！
        const val CODE_TIME_OUT_ERROR = 100002// 请求超时！
        const val CODE_AI_SERVER_INTERNAL_ERROR = 8500// 服务内部错误
        const val CODE_AUDIT_FAILED = 6403// 审核不通过
    }
}
