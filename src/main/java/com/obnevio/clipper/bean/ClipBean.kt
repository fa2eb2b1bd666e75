/*
 * Clip payload whose fields Gson maps from the JSON keys of the same name; @Keep stops the class
 * from being stripped or renamed.
 */
package com.obnevio.clipper.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ClipBean(
    @SerializedName("title")
    val title : String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("baseURL")
    val baseURL : String = "",
    @SerializedName("imageSources")
    val imageSources : List<String>? = null
)
