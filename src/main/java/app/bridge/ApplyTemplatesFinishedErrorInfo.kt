package app.bridge

import serialization.SerializedName

/**
 * Both fields are optional and serialized as errorCode and errorMsg.
 */
data class ApplyTemplatesFinishedErrorInfo(
    @SerializedName("errorCode")
    val errorCode: Int? = null,
    @SerializedName("errorMsg")
    val errorMessage: String? = null
)
