/*
 * Gson type token capturing List<SyncRequest>, letting a JSON array deserialize into that generic
 * list type.
 */
package com.evernote.task.sync;

import com.evernote.task.model.SyncRequest;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class SyncItemListTypeToken extends TypeToken<List<SyncRequest>> {

    SyncItemListTypeToken(TaskSyncService taskSyncService) {
    }
}
