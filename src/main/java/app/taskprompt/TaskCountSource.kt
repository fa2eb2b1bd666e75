/*
 * Counts the active account's task rows whose guid is not 'default', emitting one Int and then
 * completing. A missing or empty cursor or any exception thrown by the query yields 0, so failures
 * surface as a zero count rather than as an error.
 */
package app.taskprompt

import android.database.Cursor
import com.evernote.util.AppComponents
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object TaskCountSource : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var cursor: Cursor? = null
        try {
            val accountManager = AppComponents.accountManager()
            val account = accountManager.account
            val helper = account.databaseHelper
            cursor = helper.readableDatabase
                .rawQuery("SELECT COUNT(*) from task WHERE guid <> 'default'", null)
            if (cursor != null && cursor.moveToFirst()) {
                emitter.onNext(cursor.getInt(0))
            } else {
                emitter.onNext(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emitter.onNext(0)
        } finally {
            // Closing in finally releases the cursor whether the query succeeded, returned no row
            // or threw.
            cursor?.close()
        }
        emitter.onComplete()
    }
}
