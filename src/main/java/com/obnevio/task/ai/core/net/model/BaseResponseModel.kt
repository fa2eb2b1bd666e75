/*
 * Wraps a reply's typed payload, status and event, and decides success from the status code alone.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BaseResponseModel<T>(
    val data: T?,
    val status: CommonStatusModel?,
    val event: String
) : Serializable {
    fun isSuccess(): Boolean {
        // A null status fails every comparison, so it counts as failure.
        return (status?.code == 0) || (status?.code == 200)
                || (status?.code == CommonStatusModel.CODE_AI_SUCESS)
    }
}
