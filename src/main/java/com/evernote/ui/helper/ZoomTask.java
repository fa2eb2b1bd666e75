/*
 * Runnable whose run method does nothing when invoked.
 */
package com.evernote.ui.helper;

class ZoomTask implements Runnable {

    @Override
    public void run() {
    }
}
