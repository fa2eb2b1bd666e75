/*
 * Runs the ReloadTask composer's reloadContent(false, true) on its own thread once started.
 */
package com.evernote.note.composer.richtext;

class ContentReloadThread extends Thread {

    final ReloadTask reloadTask;

    ContentReloadThread(ReloadTask task) {
        this.reloadTask = task;
    }

    @Override
    public void run() {
        this.reloadTask.composer.reloadContent(false, true);
    }
}
