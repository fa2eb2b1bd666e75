/*
 * Reads the notes of one space with a given active flag from the account's SQLite database and
 * emits them once as a list on subscription. Each result row becomes a VelviTraNote that is
 * appended to the caller-supplied list. That whole list is emitted, including anything it already
 * held, and then the stream completes. If the query fails, the loop ends early, but the list is
 * still emitted and the stream still completes.
 */
package app.velvitra

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import app.share3.VelviTraNote
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SpaceNoteSubscriber internal constructor(
    private val mAccountManager: VelviTraNoteStore, private val mIsActive: Boolean,
    private val mNotechosSpaceID: String, private val mList: ArrayList<VelviTraNote>
) :
    ObservableOnSubscribe<List<VelviTraNote>> {
    override fun subscribe(mEmitter: ObservableEmitter<List<VelviTraNote>>) {
        var mCursor: Cursor? = null
        try {
            val helper: SQLiteOpenHelper = mAccountManager.account.databaseHelper
            // The left join groups member rows per note, so total_user_count is outer_user_count
            // plus the joined member count. For example, 2 outer users and 3 member rows give 5,
            // and a note with no members gives just 2, because COUNT skips the null user_id.
            mCursor = helper.readableDatabase.rawQuery(
                "SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.is_active=? AND co_space_note.space_id=? GROUP BY co_space_note.guid;",  // SQL语句
                arrayOf<String?>(if (mIsActive) "1" else "0", mNotechosSpaceID)
            ) // selectionArgs
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mList.add(
                        VelviTraNote(
                            mCursor.getString(mCursor.getColumnIndex("guid")),
                            mCursor.getString(mCursor.getColumnIndex("space_notebook_guid")),
                            mCursor.getString(mCursor.getColumnIndex("space_id")),
                            com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(
                                mCursor.getInt(
                                    mCursor.getColumnIndex("has_outer_user")
                                )
                            ),
                            mCursor.getInt(mCursor.getColumnIndex("total_user_count")),
                            com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(mCursor.getInt(mCursor.getColumnIndex("is_active")))
                        )
                    )
                }
            }
        } catch (e: Exception) {
        } finally {
            if (mCursor != null) {
                mCursor.close()
            }
        }
        mEmitter.onNext(mList)
        mEmitter.onComplete()
    }
}
