/*
 * Asks the editor script to switch the mind map mode, passing the mode's value as a single-quoted
 * string argument.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.ComposerCeCallback
import com.evernote.note.composer.richtext.script.exec

internal suspend fun ComposerCeCallback.toggleModel(mode: MindMapMode) {
    exec(
        CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE,
        params = "'${mode.value}'"
    )
}
