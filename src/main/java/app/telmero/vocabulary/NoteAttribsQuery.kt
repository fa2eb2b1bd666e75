/*
 * Looks up one note's attribute row by guid and emits the comma-separated uuids stored in its JSON
 * value, but only when the JSON's type is 1. The query runs each time a subscriber subscribes to
 * the Observable. No row, a different type and any exception all end with an empty list and
 * completion, and onErrorReturnItem maps any error that reaches the stream to an empty list as
 * well.
 */
package app.telmero.vocabulary

import android.database.Cursor
import android.util.Log
import com.evernote.util.AppComponents
import logging.Logger2 as Logger
import org.json.JSONObject
import io.reactivex.Observable

object NoteAttribsQuery {

    @JvmStatic
    fun loadAttributeUuids(guid: String): Observable<List<String>> =
        Observable.create<List<String>> { emitter ->
            var cursor: Cursor? = null
            try {
                // Any failure reaching the account or its database here falls into the catch
                // below.
                cursor = AppComponents.accountManager().account.databaseHelper
                    .readableDatabase
                    .rawQuery("SELECT * FROM note_attribs_map_data WHERE guid = ?", arrayOf(guid))
                // With no row, or a type other than 1, an empty list is emitted and the stream
                // completes.
                if (cursor != null && cursor.moveToFirst()) {
                    val valueJson = cursor.getString(cursor.getColumnIndexOrThrow("value"))
                    val jsonObject = JSONObject(valueJson)
                    // The check compares the parsed JSON value with the Int 1. A type stored as
                    // the string "1" does not match, so it gives the empty-list path.
                    if (jsonObject.get("type") == 1) {
                        // The uuid value is turned into a string and split on commas, so "a,b"
                        // becomes ["a", "b"]. An empty string gives [""], not an empty list.
                        val uuidList = jsonObject.get("uuid").toString().split(",").toMutableList()
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - getVocabularyCardById ...array size = $uuidList")
                        }
                        emitter.onNext(uuidList)
                        emitter.onComplete()
                    }
                }
                // In RxJava's create emitter, onComplete disposes the emitter. After the type-1
                // branch this check is false, so no second empty list goes out.
                if (!emitter.isDisposed) {
                    emitter.onNext(ArrayList())
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                // This path covers a missing "value" column, malformed JSON and a missing "type"
                // or "uuid" key.
                emitter.onNext(ArrayList())
                emitter.onComplete()
            } finally {
                // The cursor is closed on every path, including the early emission and the catch.
                cursor?.close()
            }
        }.onErrorReturnItem(ArrayList())
}
