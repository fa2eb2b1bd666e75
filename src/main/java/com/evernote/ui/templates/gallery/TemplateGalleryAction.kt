/*
 * Wraps a bridge message, which may be null, as the gallery's single action type.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.BridgeMessage

sealed class TemplateGalleryAction {
    data class HandleJsRequest(val event: BridgeMessage?) : TemplateGalleryAction()
}
