package com.evernote.android.ce.event

/**
 * The template gallery page reports an analytics event for the app to track (category, action,
 * label).
 */
data class SuperTemplateAnalytic(
    val category: String?,
    val action: String?,
    val label: String?
) : CeEvent()
