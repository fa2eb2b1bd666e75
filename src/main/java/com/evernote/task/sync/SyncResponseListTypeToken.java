/*
 * Gson type token capturing List<SyncResponse>, letting a JSON array deserialize into that generic
 * list type.
 */
package com.evernote.task.sync;

import com.evernote.task.model.SyncResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SyncResponseListTypeToken extends TypeToken<List<SyncResponse>> {

    SyncResponseListTypeToken(TaskSyncService taskSyncService) {
    }
}
