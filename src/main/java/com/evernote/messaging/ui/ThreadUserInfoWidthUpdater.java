/*
 * As a Runnable, re-runs ThreadUserInfoView.updateLayout with the view's current width and true,
 * reaching the view through the SizeListener that holds it.
 */
package com.evernote.messaging.ui;

class ThreadUserInfoWidthUpdater implements Runnable {
    final ThreadUserInfoView.SizeListener holder;

    ThreadUserInfoWidthUpdater(ThreadUserInfoView.SizeListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        ThreadUserInfoView threadUserInfoView = this.holder.threadUserInfoView;
        threadUserInfoView.updateLayout(threadUserInfoView.getWidth(), true);
    }
}
