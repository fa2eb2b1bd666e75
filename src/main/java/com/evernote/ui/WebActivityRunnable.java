/*
 * Calls showTomatoUpsellMask on the web activity with the stored URL when this runnable runs.
 */
package com.evernote.ui;

class WebActivityRunnable implements Runnable {
    final WebActivity activity;
    final String url;

    WebActivityRunnable(WebActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        this.activity.showTomatoUpsellMask(this.url);
    }
}
