/*
 * Relays the end of a sync stream to the service: completion and error both call onSyncCompleted,
 * so the service handles either outcome the same way.
 */
package com.evernote.task.sync;

import app.composer.ComposerUtils;

class SyncCompletionObserver extends ComposerUtils {

    final TaskSyncService service;

    SyncCompletionObserver(TaskSyncService taskSyncService) {
        this.service = taskSyncService;
    }

    @Override // app.composer.ComposerUtils
    public void onComplete() {
        TaskSyncService.onSyncCompleted(this.service);
    }

    @Override // app.composer.ComposerUtils
    public void onError(Throwable throwable) {
        TaskSyncService.onSyncCompleted(this.service);
    }
}
