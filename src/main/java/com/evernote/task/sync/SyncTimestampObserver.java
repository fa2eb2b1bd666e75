/*
 * Starts an upload-and-sync with a timestamp: an emitted value is used when one arrives, and the
 * constructor's fallback timestamp is used on error.
 */
package com.evernote.task.sync;

import app.composer.ComposerUtils;

class SyncTimestampObserver extends ComposerUtils {
    final long timestamp;

    final TaskSyncService service;

    SyncTimestampObserver(TaskSyncService taskSyncService, long timestamp) {
        this.service = taskSyncService;
        this.timestamp = timestamp;
    }

    @Override // app.composer.ComposerUtils
    public void onError(Throwable throwable) {
        TaskSyncService.uploadAndSync(this.service, this.timestamp);
    }

    @Override // app.composer.ComposerUtils
    public void onNext(Object value) {
        // The emitted value must be a non-null Long; any other type throws here before the sync
        // starts.
        Long time = (Long) value;
        TaskSyncService.uploadAndSync(this.service, time.longValue());
    }
}
