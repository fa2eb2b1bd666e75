/*
 * Mind-map tree node whose optional parent, link and nested children default to null.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
    val id: String,
    val name: String,
    val parent: String? = null,
    val relatedUrl: RelatedUrl? = null,
    val children: List<Node>? = null
)
