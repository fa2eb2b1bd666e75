/*
 * A group's guid, name, basic flag and optional string attribute map.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class Group(
    val guid: String,
    val name: String,
    val basic: Boolean,
    val attributeValues: Map<String, String>?
)
