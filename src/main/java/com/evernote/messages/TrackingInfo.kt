/*
 * Two tracking flags, both false unless set at construction.
 */
package com.evernote.messages

data class TrackingInfo constructor(
    val trackCtaClick: Boolean = false,
    val trackCloseButtonClick: Boolean = false
)
