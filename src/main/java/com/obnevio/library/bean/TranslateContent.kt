/*
 * Gson model of a list of timed text entries plus string tags. @Keep stops code shrinking from
 * removing it, and the companion check decides whether a JSON string holds usable content.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.google.gson.annotations.SerializedName

@Keep
class TranslateContent {

    @SerializedName("content")
    var content: List<TranslateText>? = null

    @SerializedName("tags")
    var tags: List<String>? = null

    companion object {

        /**
         * Returns true only when the string parses into this class and its content list is
         * non-null and non-empty. Null input, bad JSON, a missing content field or an empty list
         * each throw inside the try and give false.
         */
        fun verifyContent(content: String?): Boolean {
            return try {
                val contentObj = Gson().fromJson<TranslateContent>(content!!, object : TypeToken<TranslateContent>() {}.type)
                check(!contentObj.content!!.isEmpty())
                true
            } catch (e: Throwable) {
                false
            }
        }
    }
}
