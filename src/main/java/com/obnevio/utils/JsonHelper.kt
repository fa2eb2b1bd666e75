/*
 * Wraps one shared Gson instance for serializing and parsing, and turns failures into empty
 * results instead of exceptions: an empty string, null, or an empty list.
 */
package com.obnevio.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import logging.Logger2
import java.lang.reflect.Type
import java.util.ArrayList

object JsonHelper {
    private val gson = Gson()

    @JvmStatic
    fun toJson(data: Any?): String {
        return runCatching {
            gson.toJson(data)
        }.getOrElse {
            return ""
        }
    }

    @JvmStatic
    fun <T : Any> fromJson(jsonStr: String, classType: Type): T? {
        try {
            // The cast is unchecked, so a mismatch between T and classType shows up where the
            // caller uses the result, not here.
            return gson.fromJson<T>(jsonStr, classType) as T
        }catch (e:Throwable){
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, e, "error:${e.message}")
            }
            return null
        }
    }

    @JvmStatic
    fun getGson(): Gson {
        return gson
    }

    @JvmStatic
    fun <T> fromJsonList(json: String, cls: Class<T>): List<T> {
        val gson = Gson()
        return runCatching {
            val mList: MutableList<T> = ArrayList()
            // The whole text is parsed as a JSON array and each element is mapped to cls, using a
            // fresh Gson rather than the shared one; one malformed element or non-array input
            // discards everything and yields an empty list.
            val array = JsonParser().parse(json).asJsonArray
            for (elem in array) {
                mList.add(gson.fromJson(elem, cls))
            }
            mList
        }.getOrElse { ArrayList() }
    }
}
