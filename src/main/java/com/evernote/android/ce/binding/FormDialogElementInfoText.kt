/*
 * Informational text element whose type defaults to infoText and whose sort order is 0.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class FormDialogElementInfoText(
    val type: String = "infoText",
    val content: String
) : FormDialogElement(type, 0)
