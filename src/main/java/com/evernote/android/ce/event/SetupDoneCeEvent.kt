/*
 * Event carrying a module name and a version string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetupDoneCeEvent(
    val module: String,
    val version: String
) : CeEvent()
