/*
 * Callback that receives a note's attachment with a list of doubles.
 */
package app.talrolin

import com.evernote.note.composer.Attachment

interface AttachmentListener {
    fun onAttachment(noteGuid: String?, attachment: Attachment, hash:List<Double>)
}
