package com.obnevio.audiotranscribe.controller

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.obnevio.evertask.R
import space.SpaceRole
import audio.transcribe.TranscribeListener

/**
 * Holds the listener shared by transcribe controllers and the access check that runs before any
 * submission.
 */
abstract class BaseNoteTranscribeController(fragment: EvernoteFragment?) {
    protected var callback: TranscribeListener? = null
    abstract fun getFragment(): EvernoteFragment?

    protected open fun canTranscribe(): Boolean {
        // Only a NewNoteFragment can pass. Any other fragment, or null, returns false with no
        // message.
        if (getFragment() is NewNoteFragment<*>) {
            val noteFragment = getFragment() as NewNoteFragment<*>
            val noteHeader = noteFragment.mNoteHeaderView
            // A detached fragment or a missing header fails silently, because there is no view
            // left to warn through.
            if (noteFragment.isDetached || noteHeader == null) {
                return false
            }
            if (noteFragment.hasTitleText()) {
                // In this branch the result of getPostItCount is compared with the OWNER role, and
                // only an equal value is allowed to transcribe.
                val isOwner = noteFragment.getPostItCount() == SpaceRole.OWNER.role
                if (!isOwner && callback != null) {
                    callback?.onPartialText(getFragment()!!.getString(R.string.only_owner_of_space_can_transcribe))
                }
                return isOwner
            } else {
                // In the other branch the header's share privilege decides. On refusal a different
                // message is sent.
                val hasValidSharePrivilege = noteHeader.hasValidSharePrivilege()
                if (!hasValidSharePrivilege && callback != null) {
                    callback?.onPartialText(getFragment()!!.getString(R.string.only_owner_of_note_can_transcribe))
                }
                return hasValidSharePrivilege
            }
        }
        return false
    }
}
