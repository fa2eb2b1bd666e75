package com.obnevio.websocket.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread

/**
 * Every operation runs on a background thread through doAsync against the active (or default)
 * account's database, and delivers its callback on the UI thread.
 */
object WebSocketDatabase : AnkoLogger {
    fun insert(bean: WebSocketReceiveBean) {
        val insertCallback: ActionCallback? = null
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                db.beginTransaction()
                val values = ContentValues()
                values.put("id", bean.id)
                values.put("type", bean.type)
                values.put("data", Gson().toJson(bean.data))
                // replace() inserts the row, or overwrites an existing row with the same id, so
                // receiving the same message twice keeps one row.
                db.replace("websocket", null, values)
                db.setTransactionSuccessful()
                if (insertCallback != null) {
                    uiThread {
                        insertCallback.onSuccess()
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (insertCallback != null) {
                    uiThread {
                        insertCallback.onFailure()
                    }
                }
            } finally {
                // endTransaction() commits only if setTransactionSuccessful() was reached, and
                // rolls back otherwise.
                db?.endTransaction()
            }
        }
    }

    @SuppressLint("Recycle")
    fun loadAll(callback: LoadCallback) {
        doAsync {
            var db: SQLiteDatabase? = null
            val list = arrayListOf<WebSocketReceiveBean>()
            try {
                db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                db!!.beginTransaction()

                // Columns are read by position as id, type, data, so the websocket table must keep
                // that column order for SELECT *.
                val cursor = db!!.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // Each row is parsed in its own try, so one unparseable row is skipped
                        // without losing the rest.
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            bean.data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)
                            //本次消息保留时间
                            val keepTime = 182L * 24L * 60L * 60L * 1000L
                            val oldTime = System.currentTimeMillis() - keepTime
                            // The time field is treated as epoch milliseconds. A row stamped 200
                            // days ago falls before oldTime and is dropped.
                            if (bean.data.time.toLong() > oldTime) {
                                list.add(bean)
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        } finally {
                            // Advancing in finally keeps the loop moving even when a row throws,
                            // so it cannot spin on a bad row.
                            cursor.moveToNext()
                        }
                    }
                }
                db!!.setTransactionSuccessful()
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            // This runs even after a failure, so the callback may receive an empty or partial
            // list.
            uiThread {
                // Reverses the order in which the cursor returned the rows before handing them
                // over.
                list.reverse()
                callback.onLoaded(list)
            }
        }
    }

    @SuppressLint("Recycle")
    fun countUnread(callback: CountCallback) {
        doAsync {
            var db: SQLiteDatabase? = null
            var count = 0
            try {
                db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                db!!.beginTransaction()

                val cursor = db!!.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val bean = WebSocketReceiveBean()
                            bean.id = cursor.getString(0)
                            bean.type = cursor.getString(1)
                            bean.data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)
                            //本次消息保留时间
                            val keepTime = 182L * 24L * 60L * 60L * 1000L
                            val oldTime = System.currentTimeMillis() - keepTime
                            // A message counts only if it is inside the window and still unread.
                            if (bean.data.time.toLong() > oldTime && !bean.data.isRead) {
                                count++
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db!!.setTransactionSuccessful()
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            // The count is delivered even if the query failed, in which case it is 0 or partial.
            uiThread {
                callback.onCount(count)
            }
        }
    }

    @SuppressLint("Recycle")
    fun markAllRead(callback: ActionCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                db!!.beginTransaction()

                val cursor = db!!.rawQuery("SELECT * from websocket", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val id = cursor.getString(0)
                            val type = cursor.getString(1)

                            val data = Gson().fromJson(cursor.getString(2), WebSocketReceiveBean.Data::class.java)
                            //mark as read if still unread
                            if (!data.isRead) {
                                data.isRead = true

                                val values = ContentValues()
                                values.put("id", id)
                                values.put("type", type)
                                values.put("data", Gson().toJson(data))
                                // The whole data JSON is written back with isRead set, and the
                                // other fields are carried over from the parsed copy.
                                db!!.update("websocket", values, "id = ?", arrayOf(id))
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db!!.setTransactionSuccessful()
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                db?.endTransaction()
            }
            // onSuccess runs after the pass whether or not individual rows failed. onFailure is
            // never called here.
            uiThread {
                callback?.onSuccess()
            }
        }
    }

    @SuppressLint("Recycle")
    fun markRead(id: String, callback: ActionCallback?) {
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppComponents.accountManager().activeAccountOrDefault.database.writableDatabase
                db!!.beginTransaction()

                // The id is passed as a bound argument, so the query matches only that id.
                val cursor = db!!.rawQuery("SELECT * from websocket WHERE id = ?", arrayOf(id))
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val type: String = cursor.getString(1)
                            val json: String = cursor.getString(2)
                            val data = Gson().fromJson(json, WebSocketReceiveBean.Data::class.java)
                            data.isRead = true
                            val newJson = Gson().toJson(data)
                            info(newJson)

                            val values = ContentValues()
                            values.put("id", id)
                            values.put("type", type)
                            values.put("data", newJson)
                            // The row is updated in place, leaving every row with a different id
                            // untouched.
                            db!!.update("websocket", values, "id =?", arrayOf(id))
                        } catch (exception: Exception) {
                            info(exception.toString())
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                db!!.setTransactionSuccessful()
            } catch (exception: Exception) {
                info(exception.toString())
            } finally {
                db?.endTransaction()
            }
            // As in markAllRead, success is reported even when the row was missing or could not be
            // parsed.
            uiThread {
                callback?.onSuccess()
            }
        }
    }

    /**
     * Callbacks are invoked on the UI thread.
     */
    interface LoadCallback {
        fun onLoaded(beans: ArrayList<WebSocketReceiveBean>)
    }

    interface CountCallback {
        fun onCount(count: Int)
    }

    interface ActionCallback {
        fun onSuccess()
        fun onFailure()
    }
}
