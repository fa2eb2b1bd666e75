/*
 * Lists app identifiers whose Moshi JSON names equal their id strings.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class CeApp(val id: String) {
    @Json(name = "ce")
    CE("ce"),

    @Json(name = "templatemanager")
    TEMPLATE_MANAGER("templatemanager"),

    @Json(name = "peso")
    PESO("peso"),
}
