/*
 * Creates a draft, keeps any exception text instead of throwing, and posts a DraftCreateResultTask
 * to the fragment's handler.
 */
package com.evernote.ui

import android.content.Intent

class DraftCreateTask(val fragment: NewNoteFragment<*>, val intent: Intent?) : Runnable {

  override fun run() {
    var message: String? = null
    try {
      fragment.createDraft(true)
    } catch (e: Exception) {
      message = e.toString()
      NewNoteFragment.LOG.error("Draft creation failure" + e.toString(), e)
    }
    // These checks run even after a failed createDraft.
    val err = !fragment.fetchPermissions2(false) || !fragment.checkNotebookReady()

    fragment.mHandler.post(DraftCreateResultTask(this, err, message))
  }
}
