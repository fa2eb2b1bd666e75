/*
 * Defines the audio-transcribe option. It acts only on an OpenAttachmentMenuEvent coming from a
 * SuperNoteFragment that is still attached to its activity. For an audio attachment whose state
 * matches the loaded download state's name, it transcribes the attachment's hash using the
 * fragment's note GUID and data store. Audio that has not finished downloading is silently
 * ignored.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtils
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import remote.DownloadState as LoadState
import app.speech.AudioType

/**
 * 转文字
 */
object AudioTranscribeAction : DialogOption(
    optionNames = R.string.audio_transcribe,
    onClickAction = { fragment, _, event, _ ->
        if (event is OpenAttachmentMenuEvent && fragment is SuperNoteFragment && fragment.isAttachedToActivity()) {
            if (MimeUtils.isAudioMime(event.mime) && event.state == LoadState.loaded.name) {
                val transcribeController = NoteTranscribeController(fragment, AudioType.AUDIO_SUPER_NOTE.value)
                transcribeController.transcribeResource(fragment.noteGuidText, fragment.dataStore, event.hash)
            }
        }
    }
)
