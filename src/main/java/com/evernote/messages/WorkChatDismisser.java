package com.evernote.messages;

/**
 * Started (on its own thread) by {@link WorkChatLoadingActivity} once both the minimum splash time
 * has passed and the message sync is done: closes the loading screen on the main thread.
 */
class WorkChatDismisser implements Runnable {

    private final WorkChatLoadingActivity activity;

    WorkChatDismisser(WorkChatLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finishLoading();
            }
        });
    }
}
