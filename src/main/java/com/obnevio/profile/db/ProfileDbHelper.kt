/*
 * Runs maintenance and sync work against the active account's SQLite database on background
 * threads. cleanMessages deletes messages whose content holds a fixed marker text, then deletes
 * threads with no messages left and sets each other thread's last_read_message_id from its message
 * rows. fetchUserInfos collects distinct user ids from identities rows that have no nickname and
 * posts them, with the auth token, to the service's profile endpoint from the UI thread.
 * insertAttachment replaces one message_attachments row and reports through FinishCallback. Each
 * database pass runs in one transaction that commits only if it reaches setTransactionSuccessful,
 * while an exception in one row is logged and that row skipped.
 */
package com.obnevio.profile.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import httpclient.HttpClient
import httprequest.HttpRequestBuilder
import com.evernote.util.AppComponents
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ai.ShardUrls
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object ProfileDbHelper : AnkoLogger {

    /**
     * Completion hook for insertAttachment, called on the UI thread after the write succeeds or
     * fails, and directly on the caller's thread when shard_id is empty.
     */
    fun interface FinishCallback {
        fun finish()
    }

    @SuppressLint("Recycle")
    fun cleanMessages() {
        // Runs on a background thread and posts nothing back to the UI thread, so the caller gets
        // no completion signal.
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppComponents.accountManager().account.databaseHelper.writableDatabase
                // The deletes and updates below commit together, and if an exception escapes
                // before setTransactionSuccessful, endTransaction rolls all of them back.
                db.beginTransaction()
                var cursor = db.rawQuery(
                    "SELECT * from messages",
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            // Column 0 is read as the message id and column 4 as the content, so
                            // this depends on the column order that SELECT * returns.
                            val id = cursor.getString(0)
                            val content = cursor.getString(4)
                            if (!TextUtils.isEmpty(content)) {
                                if (content.contains("<msg>\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd")) {
                                    db.delete(
                                        "messages",
                                        "message_id = ?",
                                        arrayOf(id)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            if (Log.isLoggable(
                                    loggerTag,
                                    Log.INFO
                                )
                            ) {
                                Log.i(loggerTag, e.toString())
                            }
                        } finally {
                            // Advancing in finally moves the loop on even when a row throws, so
                            // one bad row cannot stall it.
                            cursor.moveToNext()
                        }
                    }
                }
                cursor?.close()

                // Threads are scanned after the deletes and in the same transaction, so a thread
                // whose only messages were just removed now counts zero.
                cursor = db.rawQuery("SELECT * from message_threads", null)
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val id: String = cursor.getString(0)
                            if (Log.isLoggable(
                                    loggerTag,
                                    Log.INFO
                                )
                            ) {
                                Log.i(loggerTag, id.toString())
                            }
                            // This cursor is closed once the thread has been handled.
                            val messageCursor =
                                db.rawQuery(
                                    "SELECT * from messages WHERE message_thread_id = ?",
                                    arrayOf(id)
                                )
                            if (Log.isLoggable(
                                    loggerTag,
                                    Log.INFO
                                )
                            ) {
                                Log.i(loggerTag, messageCursor.count.toString())
                            }
                            val count = messageCursor.count
                            // A thread with no matching messages is deleted outright; for example,
                            // a thread whose two messages both held the marker is removed here.
                            if (count == 0) {
                                db.delete(
                                    "message_threads",
                                    "message_thread_id = ?",
                                    arrayOf(id)
                                )
                            } else {
                                // The last row the query returns becomes last_read_message_id; the
                                // query has no ORDER BY, so if rows come back with ids 5, 9, 7,
                                // then 7 is stored.
                                if (messageCursor.moveToLast()) {
                                    val values = ContentValues()
                                    values.put(
                                        "last_read_message_id",
                                        messageCursor.getString(0)
                                    )
                                    db.update(
                                        "message_threads",
                                        values,
                                        "message_thread_id = ?",
                                        arrayOf(id)
                                    )
                                }
                            }
                            messageCursor.close()
                        } catch (e: Exception) {
                            if (Log.isLoggable(
                                    loggerTag,
                                    Log.INFO
                                )
                            ) {
                                Log.i(loggerTag, e.toString())
                            }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor?.close()

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
        }
    }

    fun fetchUserInfos() {
        // The login check runs on the calling thread, so a logged-out account returns before any
        // query or request.
        val activeAccount = AppComponents.accountManager().account
        if (!activeAccount.isLoggedIn) {
            return
        }
        // Filled on the background thread and read afterwards in uiThread, which runs once the
        // background block has finished.
        val userIds = JsonArray()
        doAsync {
            var writableDB: SQLiteDatabase? = null
            try {
                writableDB =
                    AppComponents.accountManager().account.databaseHelper.writableDatabase
                writableDB.beginTransaction()
                val cursor = writableDB.rawQuery(
                    "SELECT * from identities",
                    null
                )
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            // Column 6 is taken as the user id and column 2 as the nickname, and
                            // only rows with an empty nickname add an id.
                            val userId: String =
                                cursor.getString(6)
                            val nickName: String =
                                cursor.getString(2)
                            if (TextUtils.isEmpty(nickName)) {
                                if (Log.isLoggable(
                                        loggerTag,
                                        Log.INFO
                                    )
                                ) {
                                    Log.i(loggerTag, "userId --- $userId")
                                }
                                // userIds 去重
                                var hasUserId = false
                                // Linear scan over the ids collected so far; rows with ids 12, 15,
                                // 12 give the list [12, 15].
                                for (i in 0 until userIds.size()) {
                                    val element = userIds.get(i)
                                    // asString yields the raw id without quotes, so an id already
                                    // collected is not added again.
                                    if (element.asString == userId) {
                                        hasUserId = true
                                    }
                                }
                                if (!hasUserId) {
                                    userIds.add(userId)
                                }
                            }
                        } catch (e: Exception) {
                            if (Log.isLoggable(
                                    loggerTag,
                                    Log.INFO
                                )
                            ) {
                                Log.i(loggerTag, e.toString())
                            }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor.close()
                // The transaction only reads, so committing it writes nothing; endTransaction in
                // finally still closes it.
                writableDB.setTransactionSuccessful()
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, e.toString())
                }
            } finally {
                writableDB?.endTransaction()
            }
            // Also runs after a failed query, in which case the list holds whatever rows were read
            // before the failure.
            uiThread {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, userIds.toString())
                }
                // An empty list means no request is sent.
                if (userIds.size() != 0) {
                    // The URL is the account's service URL followed by
                    // /third/profile/fetchUsersInfoById.
                    val urlString = StringBuilder()
                    urlString.append(AppComponents.accountManager().account.info().serviceUrl)
                    urlString.append("/third/profile/")
                    urlString.append("fetchUsersInfoById")
                    val jsonObject = JsonObject()
                    jsonObject.add("Id", userIds)


                    jsonObject.addProperty(
                        "token",
                        AppComponents.accountManager().account.authenticationToken
                    )
                    jsonObject.addProperty("needAuditNickname", false)

                    val httpRequestBuilder: HttpRequestBuilder =
                        HttpClient.getInstance()
                            .newRequest()
                    httpRequestBuilder.url(
                        urlString.toString()
                    )
                    httpRequestBuilder.jsonBody(jsonObject)
                    // Handling of the reply is left to ContactedUsersResponseHandler.
                    httpRequestBuilder.execute(
                        ContactedUsersResponseHandler()
                    )
                }
            }
        }
    }

    fun insertAttachment(
        guid: String,
        shard_id: String,
        user_id: Int,
        callbackI: FinishCallback
    ) {
        // insert attachment message
        if (TextUtils.isEmpty(shard_id)) {
            // An empty shard_id skips the write and calls finish synchronously on the caller's
            // thread.
            callbackI.finish()
            return
        }
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppComponents.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()

                val note = ContentValues()
                note.put("guid", guid)
                // message_id, message_thread_id and ordering are all written as 0, while both URLs
                // below are derived from shard_id through ShardUrls.
                note.put("message_id", 0)
                note.put("message_thread_id", 0)
                note.put("ordering", 0)
                note.put("shard_id", shard_id)
                note.put("type", 1)
                note.put("user_id", user_id)
                note.put("note_store_url", ShardUrls.notestoreUrl(shard_id))
                note.put("web_prefix_url", ShardUrls.shardUrl(shard_id))
                note.put("snippet", "")
                // replace deletes any existing row that conflicts with this one on a unique
                // constraint and then inserts it, so repeating the call for the same key leaves
                // one row.
                db.replace("message_attachments", null, note)
                db.setTransactionSuccessful()
                uiThread { callbackI.finish() }
            } catch (e: Exception) {
                // A failure gets the same finish call as a success, with no error passed to the
                // caller.
                uiThread { callbackI.finish() }
            } finally {
                db?.endTransaction()
            }
        }
    }
}
