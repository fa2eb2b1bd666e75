/*
 * Models a membership row keyed by the pair of userId and spaceId. Gson fills it from JSON, and
 * toContentValues turns its non-null fields into columns. The two-key constructor builds a record
 * for deletions whose tombstone flag defaults to true.
 */
package app.share3

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

data class VelviTraMember(
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("spaceId")
    val spaceId: String?,
    @SerializedName("avatarUrl")
    var avatarUrl: String?,
    @SerializedName("userName")
    val userName: String?,
    @SerializedName("role")
    val role: Int?,
    @SerializedName("joinTime")
    val joinTime: Long?,
    @SerializedName("isActive")
    override val isActive: Boolean?,
    @SerializedName("isTombstone")
    override val isTombstone: Boolean? = false
) : VelviTraRecord(isTombstone) {
    // Record that carries only the keys and the tombstone flag
    constructor(userId: String?, spaceId: String?, isTombstone: Boolean? = true) : this(
        userId, spaceId, null, null, null, null, null, isTombstone
    )

    /**
     * Exposes userId as the guid required by VelviTraRecord.
     */
    override val guid: String?
        get() = userId

    /**
     * The order is fixed, userId then spaceId. A member is identified by the pair rather than by
     * userId alone, even though guid returns only userId.
     */
    override val keys: Array<String?>
        get() = arrayOf(userId, spaceId)

    /**
     * Only non-null fields become columns and isTombstone is never written, so
     * VelviTraMember("u1", "s1") yields just user_id=u1 and space_id=s1.
     */
    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            if (userId != null) {
                put("user_id", userId)
            }
            if (spaceId != null) {
                put("space_id", spaceId)
            }
            // avatarUrl is a var, so whatever value it holds when this runs is what gets written.
            if (avatarUrl != null) {
                put("avatar_url", avatarUrl)
            }
            if (userName != null) {
                put("user_name", userName)
            }
            if (role != null) {
                put("role", role)
            }
            if (joinTime != null) {
                put("join_time", joinTime)
            }
            if (isActive != null) {
                put("is_active", if (isActive) 1 else 0)
            }
        }
    }
}
