package com.evernote.client

/**
 * The account's local update count: the highest update sequence number stored for its notes and
 * notebooks, i.e. how far the local copy has been synced.
 */
object UpdateCounter {

    @JvmStatic
    fun getCount(account: BaseAccount): Int {
        val db = account.database?.readableDatabase ?: return 0
        db.rawQuery(
            "SELECT MAX(m) FROM (SELECT MAX(usn) AS m FROM notes UNION ALL SELECT MAX(usn) AS m FROM notebooks)",
            null
        ).use { cursor ->
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else 0
        }
    }
}
