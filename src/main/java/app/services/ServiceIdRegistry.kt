/*
 * Maps each listed service class to a fixed integer id, all between 2147000000 and 2147000012,
 * below Int.MAX_VALUE. The map is built once, when the object is first accessed, and is read-only.
 * A class that is not listed gets null from a lookup. The ids 2147000002 and 2147000011 are not
 * used. @JvmStatic lets Java callers read the map through a static getter.
 */
package app.services

import com.evernote.client.BackgroundTaskService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.task.sync.TaskSyncService
import com.evernote.widget.EvernoteWidgetListService
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.vocabulary.service.VocabularySyncService

object ServiceIdRegistry {

    // Fixed numeric id for each service class
    @JvmStatic
    val serviceIds: Map<Class<out Any>, Int> = mapOf(
            WebClipperService::class.java to 2147000000,
            EvernoteService::class.java to 2147000001,
            EvernoteWidgetListService::class.java to 2147000003,
            ReminderService::class.java to 2147000004,
            MessageSyncService::class.java to 2147000005,
            BackgroundTaskService::class.java to 2147000006,
            SyncService::class.java to 2147000007,
            com.evernote.android.appindexing.AppIndexingService::class.java to 2147000008,
            TaskSyncService::class.java to 2147000009,
            LibrarySyncService::class.java to 2147000010,
            VocabularySyncService::class.java to 2147000012
        )

}
