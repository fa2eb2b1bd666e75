/*
 * Models one VelviTra record that Gson fills from JSON and that moves to and from a local database
 * table. fromCursor builds a live record from one row. toContentValues writes back only the fields
 * that are set, so a sparse record carries just those columns. The key-only constructor yields a
 * record holding only guid and a tombstone flag, which defaults to true, and keys exposes guid as
 * the single identifying column.
 */
package app.share3

import android.content.ContentValues
import android.database.Cursor
import app.remote.getIntOrNull
import com.davemorrissey.labs.subscaleview.c_2
import com.google.gson.annotations.SerializedName

data class VelviTra(
    @SerializedName("guid")
    override val guid: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("joinPermission")
    val joinPermission: Int?,
    @SerializedName("ownerUserId")
    val ownerUserId: String?,
    @SerializedName("ownerUserName")
    val ownerUserName: String?,
    @SerializedName("updateUserId")
    val updateUserId: String?,
    @SerializedName("updateUserName")
    val updateUserName: String?,
    @SerializedName("createTime")
    val createTime: Long?,
    @SerializedName("updateTime")
    val updateTime: Long?,
    @SerializedName("isSharing")
    val isSharing: Boolean?,
    @SerializedName("noteCount")
    val noteCount: Int?,
    @SerializedName("isActive")
    override val isActive: Boolean?,
    @SerializedName("isTombstone")
    override val isTombstone: Boolean?,
    @SerializedName("shardId")
    val shardId: String?
) : VelviTraRecord(isTombstone) {
    // Record that carries only the key and the tombstone flag
    constructor(guid: String?, isTombstone: Boolean? = true) : this(
        guid, null, null, null, null, null, null, null, null, null, null, null, isTombstone, null
    )

    /**
     * A one-element array, so the record is identified by guid alone; for a key-only record this
     * is its only data apart from the tombstone flag.
     */
    override val keys: Array<String?>
        get() = arrayOf(guid)

    companion object {
        // Reads one row at the cursor's current position. isTombstone is always false here,
        // because stored rows are live. Integer flags go through c_2.flagToBoolean, and join_permission and
        // note_count through e_2.e. shardId is passed by name because the positional list stops
        // before isTombstone.
        @JvmStatic
        fun fromCursor(cursor: Cursor): VelviTra {
            // Arguments up to isActive are positional and must follow the constructor order.
            // join_permission and note_count are read through getIntOrNull by column name, while
            // every other column is looked up with getColumnIndex first.
            return VelviTra(
                cursor.getString(cursor.getColumnIndex("guid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getIntOrNull("join_permission"),
                cursor.getString(cursor.getColumnIndex("owner_user_id")),
                cursor.getString(cursor.getColumnIndex("owner_user_name")),
                cursor.getString(cursor.getColumnIndex("update_user_id")),
                cursor.getString(cursor.getColumnIndex("update_user_name")),
                cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")),
                c_2.flagToBoolean(cursor.getInt(cursor.getColumnIndex("is_sharing"))),
                cursor.getIntOrNull("note_count"),
                c_2.flagToBoolean(cursor.getInt(cursor.getColumnIndex("is_active"))),
                shardId = cursor.getString(cursor.getColumnIndex("shardId")),
                isTombstone = false
            )
        }
    }

    /**
     * Returns guid unchanged; guidValue below does the same.
     */
    val guidText: String?
        get() = guid

    /**
     * Each column is put only when its field is non-null. So VelviTra("g1") yields just guid=g1,
     * and a database update with these values sets only that column. isTombstone is never written.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            if (guid != null) {
                put("guid", guid)
            }
            if (name != null) {
                put("name", name)
            }
            if (joinPermission != null) {
                put("join_permission", joinPermission)
            }
            if (ownerUserId != null) {
                put("owner_user_id", ownerUserId)
            }
            if (ownerUserName != null) {
                put("owner_user_name", ownerUserName)
            }
            if (updateUserId != null) {
                put("update_user_id", updateUserId)
            }
            if (updateUserName != null) {
                put("update_user_name", updateUserName)
            }
            if (createTime != null) {
                put("create_time", createTime)
            }
            if (updateTime != null) {
                put("update_time", updateTime)
            }
            if (isSharing != null) {
                // Booleans are stored as integers, true as 1 and false as 0, the integer column
                // that fromCursor reads back for is_sharing.
                put("is_sharing", if (isSharing) 1 else 0)
            }
            if (noteCount != null) {
                put("note_count", noteCount)
            }
            if (isActive != null) {
                put("is_active", if (isActive) 1 else 0)
            }
            // This column is named shardId in camel case, the same name fromCursor reads, unlike
            // the snake_case columns above.
            if (shardId != null) {
                put("shardId", shardId)
            }
        }
    }

    val guidValue: String?
        get() = guid
}
