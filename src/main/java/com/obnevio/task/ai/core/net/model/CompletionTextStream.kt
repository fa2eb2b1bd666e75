/*
 * Holds one streamed completion piece; Gson maps the snake_case keys onto the annotated fields,
 * and absent keys leave their defaults.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CompletionTextStream {
    @SerializedName("request_id")
    var requestId: String? = null
    var created: Long = 0L
    var text: String? = null
    @SerializedName("finish_reason")
    var finishReason: String? = null

    @SerializedName("finish_reason_msg")
    var finishReasonMsg: String? = null

    @SerializedName("blocked_words")
    var blockedWords: MutableList<BlockedWords>? = null
}
