/*
 * Repeats the pre-share request after the handler's delay, but only while the handler's weakly
 * held activity still exists and is not destroyed.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;

class DelayedPreShareTask implements Runnable {
    private final WeChatMiniProgramShare owner;

    DelayedPreShareTask(WeChatMiniProgramShare share) {
        this.owner = share;
    }

    @Override
    public void run() {
        Activity activity = this.owner.handler.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            this.owner.requestPreShare();
        }
    }
}
