/*
 * Turns an Attachment into a new Attachment for the note composer, either as an added item or as a
 * replacement for existing. An added one gets an unused file name and is built by the fragment's
 * createAttachmentTask, then passed to AttachmentCreateTaskSizeAction. A replacement is posted to
 * the fragment's handler as an AttachmentCreateTaskReplaceTask.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class AttachmentCreateTask(internal val fragment: NewNoteFragment<*>
                           , private val attachment: Attachment
                           , private val existing: Attachment?
                           , private val resource: DraftResource?
                           , private val uri: Uri?
                           , internal val size: Long
                           , private val extra: Long) : Runnable {

  /** The attachment this one replaces (null when it is added as a new one). */
  fun getOldResource(): Attachment? = existing

  override fun run() {
    var fileName = attachment.mFileName
    // Only added attachments are renamed, and a number is appended even when the plain name is
    // free: if getExtension gives jpg for photo.jpg, the loop tries photo 1.jpg, photo 2.jpg and
    // so on until the composer has no attachment by that name.
    if (existing == null) {
      // Find a reasonable name that's not in use
      val extension = StringUtils.getExtension(fileName)
      val suffix = if (extension == null) "" else "." + extension
      val noSuffix = fileName.substring(0, fileName.length - suffix.length)
      var increment = 1
      do {
        fileName = noSuffix + " " + increment++ + suffix
      } while (fragment.composer.getAttachmentByFileName(fileName) != null)
    }
    try {
      // The uri is used only when no draft resource was given.
      val att = if (resource == null)
        Attachment(fragment.appContext, uri, 0, fileName, attachment.mMime, size, null, null)
      else
        Attachment(fragment.appContext, resource, 0, fileName, attachment.mMime, size, null)
      if (existing == null) {
        // Creation subscribes on the io scheduler, and andThen starts the size action only after
        // it completes, with signals moved to the main thread.
        fragment.createAttachmentTask(att)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Completable.create(AttachmentCreateTaskSizeAction(this, att)))
            .subscribe()
      } else {
        fragment.mHandler.post(AttachmentCreateTaskReplaceTask(this, att))
      }
    } catch (e: IOException) {
      // Only IOException is caught here; it is logged and a generic error toast is shown.
      NewNoteFragment.LOG.error("Failed to create attachment", e)
      ToastUtils.showMessageWithGravity(R.string.unknown_error, 1, 0)
    }

  }

}
