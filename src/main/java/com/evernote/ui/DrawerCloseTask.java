/*
 * Runnable that shows the collect prompt for the given drawer activity when run.
 */
package com.evernote.ui;

class DrawerCloseTask implements Runnable {
    @Override
    public void run() {
        DrawerAbstractActivity.showCollectPrompt(activity);
    }

    DrawerCloseTask(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    final DrawerAbstractActivity activity;
}
