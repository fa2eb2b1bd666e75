/*
 * Moshi-serializable CeEvent reporting mind map toolbar state; every field is nullable, so the
 * JSON may omit any of them, and relatedUrl nests an OpenNodeLinkEvent.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapToolbarStatusEvent(
    val hidden: Boolean?,
    val canAddChild: Boolean?,
    val canAddSibling: Boolean?,
    val canDeleteNode: Boolean?,
    val canEditLink: Boolean?,
    val undo: Boolean?,
    val redo: Boolean?,
    val canIncreaseIndent: Boolean?,
    val canDecreaseIndent: Boolean?,
    val relatedUrl: OpenNodeLinkEvent?
): CeEvent()
