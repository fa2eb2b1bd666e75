/*
 * Models a note record keyed by guid and spaceId, filled by Gson from JSON and written to storage
 * through toContentValues, which drops null fields. @JvmOverloads gives Java callers constructors
 * without isTombstone, which then defaults to false.
 */
package app.share3

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

data class VelviTraNote @JvmOverloads constructor(
    @SerializedName("guid")
    override val guid: String?,
    @SerializedName("spaceNotebookGuid")
    val spaceNotebookGuid: String?,
    @SerializedName("spaceId")
    val spaceId: String?,
    @SerializedName("hasOuterUser")
    val hasOuterUser: Boolean?,
    @SerializedName("outerUserCount")
    val outerUserCount: Int?,
    @SerializedName("isActive")
    override val isActive: Boolean?,
    @SerializedName("isTombstone")
    override val isTombstone: Boolean? = false
) : VelviTraRecord(isTombstone) {
    // Record that carries only the keys and the tombstone flag
    constructor(guid: String?, spaceId: String?, isTombstone: Boolean? = false) : this(
        guid, null, spaceId, null, null, null, isTombstone
    )

    /**
     * The order is fixed, guid then spaceId. Here the key-only constructor defaults isTombstone to
     * false, so a deletion marker needs true passed explicitly.
     */
    override val keys: Array<String?>
        get() = arrayOf(guid, spaceId)

    val guidValue: String?
        get() = guid

    /**
     * Writes only non-null fields, with booleans as 1 or 0, and never stores isTombstone. So
     * VelviTraNote("n1", "s1") gives just guid=n1 and space_id=s1.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            if (guid != null) {
                put("guid", guid)
            }
            if (spaceNotebookGuid != null) {
                put("space_notebook_guid", spaceNotebookGuid)
            }
            if (spaceId != null) {
                put("space_id", spaceId)
            }
            if (hasOuterUser != null) {
                put("has_outer_user", if (hasOuterUser) 1 else 0)
            }
            if (outerUserCount != null) {
                put("outer_user_count", outerUserCount)
            }
            if (isActive != null) {
                put("is_active", if (isActive) 1 else 0)
            }
        }
    }
}
