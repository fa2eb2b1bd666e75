/*
 * Runs on the fragment's handler after DraftCreateTask and applies its outcome. It always hides
 * progress first, then either loads the intent into the new draft or shows the message and closes
 * the screen.
 */
package com.evernote.ui

import android.text.TextUtils
import com.evernote.util.ToastUtils

class DraftCreateResultTask(private val task: DraftCreateTask, private val err: Boolean, private val message: String?) : Runnable {

    override fun run() {
      val fragment = task.fragment
      fragment.hideProgress()

      if (err) {
        return
      }

      if (!fragment.isAttachedToActivity) {
        // Not attached to an activity: discard and exit
        fragment.exitDrafts2(true)
        return
      }

      // Success needs a draft and no captured exception message.
      if (fragment.draft != null && TextUtils.isEmpty(message)) {
        fragment.handleNewNoteIntent(task.intent)
        fragment.initNoteHeader()
      } else {
        val toast = ToastUtils.Builder(message, 1)
        toast.prepare()
        toast.show()
        fragment.discardUnsavedNoteAndExit2()
        fragment.finishActivity()
      }
    }

}
