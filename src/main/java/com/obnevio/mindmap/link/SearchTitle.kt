/*
 * Holds the data for a header row in the search list; a null or empty subtitle hides its line.
 */
package com.obnevio.mindmap.link

class SearchTitle(
    var title: String,
    val subtitle: String? = null
)
