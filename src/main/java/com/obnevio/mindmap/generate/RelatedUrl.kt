/*
 * A link attached to a Node, given as a type, URL and title.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(
    val type: String,
    val url: String,
    val title: String
)
