/*
 * Moshi-serializable CeEvent carrying hash, url, reference and count for audio wave data.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetAudioWaveDataEvent(val hash: String, val url: String, val reference: String, val count: Int) : CeEvent()
