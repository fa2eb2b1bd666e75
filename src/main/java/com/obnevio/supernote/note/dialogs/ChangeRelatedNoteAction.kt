/*
 * Defines the change-related-note option. For a link menu event, it reports a tracking key and
 * restarts the task-note search, seeded with the value LinkUtils parses from the href; with a null
 * fragment, only the tracking runs.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.evertask.R
import app.space.LinkUtils

/**
 * 更改关联笔记
 */
object ChangeRelatedNoteAction : DialogOption(
    optionNames = R.string.change_related_note,
    onClickAction = { fragment, editorController, event, trackBlock ->
        if (event is LinkMenuEvent) {
            trackBlock?.invoke("associatednotes_bottom_editor")
            fragment?.startTaskNoteSearch(LinkUtils.parseLinkValue(Uri.parse(event.href)))
        }
    }
)
