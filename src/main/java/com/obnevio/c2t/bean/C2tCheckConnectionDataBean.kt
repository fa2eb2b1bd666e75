/*
 * Connection check payload: a nullable connection flag and a full name.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
    val hasConnection: Boolean?,
    val fullName: String?
)
