/*
 * Runs a manager recheck, which the manager's handler starts on a new thread when a deadline falls
 * due.
 */
package com.evernote.ui.helper;

class UploadCheckRunnable implements Runnable {
   final NotebookUploadManager manager;

   UploadCheckRunnable(NotebookUploadManager manager) {
      this.manager = manager;
   }

   public void run() {
      this.manager.scheduleNextCheck();
   }
}
