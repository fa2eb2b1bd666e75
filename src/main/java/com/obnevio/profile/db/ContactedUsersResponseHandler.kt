/*
 * Parses a JSON user-info response and, for each contacted user in it, copies a display name into
 * the name column of matching rows in the active account's identities table. Each user gets its
 * own background task, and each task runs one transaction. The task scans every identities row and
 * compares column 6 with the user's id. When they match, it picks a name and updates all rows for
 * that id. Errors at any level are only logged through ProfileDbHelper.info, and a failed request
 * changes nothing.
 */
package com.obnevio.profile.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchUsersInfoById
import httpcallback.JsonCallback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

class ContactedUsersResponseHandler : JsonCallback() {
    override fun onSuccess(code: Int, responseText: String?) {
        try {
            val data: FetchUsersInfoById = Gson().fromJson(responseText, FetchUsersInfoById::class.java)
            // A null data or contactedUsers list throws at the !! here, so the outer catch logs it
            // and no task is scheduled.
            for (i in 0 until data.data?.contactedUsers!!.size) {
                ProfileDbHelper.doAsync {
                    var db: SQLiteDatabase? = null
                    // The index is read inside the task, so each task handles exactly one
                    // contacted user.
                    val contactedUser = data.data?.contactedUsers!![i]
                    try {
                        var value = ""
                        db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                        // The transaction commits only if setTransactionSuccessful is reached on a
                        // matching row; otherwise endTransaction in the finally rolls it back.
                        db.beginTransaction()

                        val cursor: Cursor = db.rawQuery("SELECT * from identities", null)
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast) {
                                try {
                                    // The user id is read by column position, so this depends on
                                    // the column order of identities; a null in that column throws
                                    // and the inner catch skips the row.
                                    val userId: String = cursor.getString(6)
                                    if (userId == contactedUser.userId) {
                                        // The display name is the nickname, else the email, else the phone
                                        if (!TextUtils.isEmpty(contactedUser.nickName)) {
                                            value = contactedUser.nickName!!
                                        }
                                        if (value.isNullOrEmpty() && !TextUtils.isEmpty(contactedUser.email)) {
                                            value = contactedUser.email!!
                                        }
                                        if (value.isNullOrEmpty() && !TextUtils.isEmpty(contactedUser.phone)) {
                                            value = contactedUser.phone!!
                                        }
                                        if (value.isNotEmpty()) {
                                            ProfileDbHelper.info("userName --- $value")
                                        }
                                        val values = ContentValues()
                                        values.put("name", value)
                                        // This updates every row with that user_id, not just the
                                        // cursor row, and the scan goes on, so duplicate ids are
                                        // updated again with the same value.
                                        db.update("identities", values, "user_id = ?", arrayOf(userId))
                                        db.setTransactionSuccessful()
                                    }
                                } catch (e: Exception) {
                                    ProfileDbHelper.info(e.toString())
                                } finally {
                                    // Advancing in finally means a row that throws is skipped
                                    // instead of stopping the loop.
                                    cursor.moveToNext()
                                }
                            }
                        }
                        cursor.close()
                    } catch (e: Exception) {
                        ProfileDbHelper.info(e.toString())
                    } finally {
                        // db stays null if opening the writable database threw, which is why the
                        // call is null-safe.
                        db?.endTransaction()
                    }
                }
            }
        } catch (e: Exception) {
            ProfileDbHelper.info(e.toString())
        }
    }

    /**
     * A failed request leaves identities untouched.
     */
    override fun onFailure(code: Int, failureText: String?) {}


}
