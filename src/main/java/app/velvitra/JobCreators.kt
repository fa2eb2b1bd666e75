package app.velvitra

import android.database.Cursor
import app.share3.VelviTra
import app.share3.VelviTraRecord
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Reads the spaces of co_space as records for [VelviTraStore.listSpaceModels]: the active ones, or
 * also those in the trash when [withTrash] is set. A failed query emits what was read so far.
 */
class JobCreators(
    private val store: VelviTraStore,
    private val withTrash: Boolean
) : ObservableOnSubscribe<List<VelviTraRecord>> {

    override fun subscribe(emitter: ObservableEmitter<List<VelviTraRecord>>) {
        val spaces = ArrayList<VelviTraRecord>()
        var cursor: Cursor? = null
        try {
            cursor = if (withTrash) {
                store.account.queryHelper().query(store.uri, null, null, null, null)
            } else {
                store.account.queryHelper().query(store.uri, null, "is_active=?", arrayOf("1"), null)
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    spaces.add(VelviTra.fromCursor(cursor))
                }
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
        emitter.onNext(spaces)
        emitter.onComplete()
    }
}
