/*
 * Sends the account type to the editor script as a single-quoted string argument, and does nothing
 * when the editor bridge is null.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.exec

internal suspend fun MindMapFragment.injectUserType() {
    composer.editorBridge?.run {
        exec(
            command = CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE,
            params = "'${account.accountType.toStringValue()}'"
        )
    }
}
