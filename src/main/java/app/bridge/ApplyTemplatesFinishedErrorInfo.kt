/*
 * Error details that Gson serializes into the applyTemplatesFinished call, under the keys
 * errorCode and errorMsg; both fields default to null.
 */
package app.bridge

import com.google.gson.annotations.SerializedName

data class ApplyTemplatesFinishedErrorInfo(
    @SerializedName("errorCode")
    val errorCode: Int? = null,
    @SerializedName("errorMsg")
    val errorMessage: String? = null
)
