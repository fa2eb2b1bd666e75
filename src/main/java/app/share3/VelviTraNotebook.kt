/*
 * Models a notebook record keyed by guid alone, carrying its spaceId, creator and updater ids,
 * timestamps and flags. Gson fills it from JSON. fromCursor rebuilds it from a table row, and
 * toContentValues writes non-null fields back under the same column names that fromCursor reads.
 * The key-only constructor defaults isTombstone to true for deletion markers.
 */
package app.share3

import android.content.ContentValues
import android.database.Cursor
import com.davemorrissey.labs.subscaleview.c_2
import com.google.gson.annotations.SerializedName

data class VelviTraNotebook(
    @SerializedName("guid")
    override val guid: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("spaceId")
    val spaceId: String?,
    @SerializedName("createUserId")
    val createUserId: String?,
    @SerializedName("updateUserId")
    val updateUserId: String?,
    @SerializedName("createTime")
    val createTime: Long?,
    @SerializedName("updateTIme")
    val updateTIme: Long?,
    @SerializedName("hasOuter")
    val hasOuter: Boolean?,
    @SerializedName("isActive")
    override val isActive: Boolean?,
    @SerializedName("isTombstone")
    override val isTombstone: Boolean? = false
) : VelviTraRecord(isTombstone) {
    // Record that carries only the key and the tombstone flag
    constructor(guid: String?, isTombstone: Boolean? = true) : this(
        guid, null, null, null, null, null, null, null, null, isTombstone
    )

    /**
     * Only guid identifies a notebook, even though spaceId is also carried; a key-only record has
     * no spaceId at all.
     */
    override val keys: Array<String?>
        get() = arrayOf(guid)

    companion object {
        // Reads the current cursor row, always as a live record with isTombstone set to false.
        // Named arguments keep the columns tied to the right fields. has_outer and is_active are
        // converted from integers with c_2.flagToBoolean.
        @JvmStatic
        fun fromCursor(cursor: Cursor): VelviTraNotebook {
            // create_time and update_time are read with getLong, so they always arrive as non-null
            // Longs. The null checks in toContentValues skip them only for records built from JSON
            // or the key-only constructor.
            return VelviTraNotebook(
                guid = cursor.getString(cursor.getColumnIndex("guid")),
                name = cursor.getString(cursor.getColumnIndex("name")),
                spaceId = cursor.getString(cursor.getColumnIndex("space_id")),
                createUserId = cursor.getString(cursor.getColumnIndex("create_user_id")),
                updateUserId = cursor.getString(cursor.getColumnIndex("update_user_id")),
                createTime = cursor.getLong(cursor.getColumnIndex("create_time")),
                updateTIme = cursor.getLong(cursor.getColumnIndex("update_time")),
                hasOuter = c_2.flagToBoolean(cursor.getInt(cursor.getColumnIndex("has_outer"))),
                isActive = c_2.flagToBoolean(cursor.getInt(cursor.getColumnIndex("is_active"))),
                isTombstone = false
            )
        }
    }

    /**
     * guidText and guidValue both return guid unchanged.
     */
    val guidText: String?
        get() = guid

    /**
     * Adds one column per non-null field, so a key-only record yields only guid; isTombstone is
     * never written.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            if (guid != null) {
                put("guid", guid)
            }
            if (name != null) {
                put("name", name)
            }
            if (spaceId != null) {
                put("space_id", spaceId)
            }
            if (createUserId != null) {
                put("create_user_id", createUserId)
            }
            if (updateUserId != null) {
                put("update_user_id", updateUserId)
            }
            if (createTime != null) {
                put("create_time", createTime)
            }
            // The field keeps the updateTIme spelling, which is also the JSON key Gson matches.
            // Its column is update_time, the same one fromCursor reads.
            if (updateTIme != null) {
                put("update_time", updateTIme)
            }
            // Stored as 1 or 0, the integer form that fromCursor reads back for has_outer and
            // is_active.
            if (hasOuter != null) {
                put("has_outer", if (hasOuter) 1 else 0)
            }
            if (isActive != null) {
                put("is_active", if (isActive) 1 else 0)
            }
        }
    }

    val guidValue: String?
        get() = guid
}
