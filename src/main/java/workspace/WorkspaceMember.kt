package workspace

import android.content.ContentValues
import sharing.RecipientType
import types.WorkspacePrivilege

/**
 * One membership of a workspace: who (recipient type and id) holds which privilege, who shared it,
 * and when the service created and last updated it. Stored in the workspaces_membership table.
 */
data class WorkspaceMember(
    val workspaceGuid: String,
    val recipientType: RecipientType,
    val recipientId: Long,
    val sharerUserId: Int?,
    val entityOwnerId: Int?,
    val serviceCreated: Long?,
    val serviceUpdated: Long?,
    val privilege: WorkspacePrivilege?
) {
    /** The row of the workspaces_membership table. */
    fun toContentValues(): ContentValues = ContentValues().apply {
        put("workspace_guid", workspaceGuid)
        put("recipient_type", recipientType.value)
        put("recipient_id", recipientId)
        put("sharer_user_id", sharerUserId)
        put("entity_owner_id", entityOwnerId)
        put("service_created", serviceCreated)
        put("service_updated", serviceUpdated)
        put("privilege", privilege?.value)
    }
}
