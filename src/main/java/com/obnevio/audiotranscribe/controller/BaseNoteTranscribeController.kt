/*
 * Decides whether the open note screen may start an audio transcription, and explains any refusal
 * through the shared callback. A subclass supplies the screen through getFragment and may set
 * callback; canTranscribe reads both and returns the verdict, sending a message to the user only
 * when the screen is a live note editor that refuses.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.evertask.R
import space.SpaceRole
import audio.transcribe.TranscribeListener

abstract class BaseNoteTranscribeController(fragment: EvernoteFragment?) {
    protected var callback: TranscribeListener? = null
    abstract fun getFragment(): EvernoteFragment?

    protected open fun canTranscribe(): Boolean {
        // A null fragment, or any fragment that is not a NewNoteFragment, returns false without
        // sending any message.
        if (getFragment() is NewNoteFragment<*>) {
            val noteFragment = getFragment() as NewNoteFragment<*>
            val noteHeader = noteFragment.noteHeaderView
            // A detached screen or a missing header also returns false with no message, because
            // the checks below need the header.
            if (noteFragment.isDetached || noteHeader == null) {
                return false
            }
            // The user's role in the note's space; ROLE_NONE (0) when the note is in no space.
            val spaceRole = (noteFragment as? CeNoteFragment)?.getSpaceRole() ?: SpaceRole.ROLE_NONE.role
            if (spaceRole != SpaceRole.ROLE_NONE.role) {
                // A space note: only the space's owner may transcribe.
                val isOwner = spaceRole == SpaceRole.OWNER.role
                if (!isOwner && callback != null) {
                    callback?.onPartialText(getFragment()!!.getString(R.string.only_owner_of_space_can_transcribe))
                }
                return isOwner
            } else {
                // Outside a space, permission rests on the header's share check alone; a refusal
                // sends the note-owner message as partial text.
                val hasValidSharePrivilege = noteHeader.isSharedWithCurrentUser()
                if (!hasValidSharePrivilege && callback != null) {
                    callback?.onPartialText(getFragment()!!.getString(R.string.only_owner_of_note_can_transcribe))
                }
                return hasValidSharePrivilege
            }
        }
        return false
    }
}
