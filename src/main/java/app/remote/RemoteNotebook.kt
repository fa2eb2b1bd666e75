/*
 * Holds one notebook row read from an Android Cursor as a data class with nullable fields. The
 * secondary constructor maps snake_case columns onto the primary constructor by position. The
 * companion CREATOR hands that constructor to callers as a StringConverter, and toString prints
 * every property.
 */
package app.remote

import android.database.Cursor
import query.StringConverter
import app.model.enums.NotificationMode

/**
 * Every parameter has a default, so RemoteNotebook() builds an all-null instance, except
 * subscriptionSettings, which starts as NONE and cannot be null. The var fields can be changed
 * after construction, while equals, hashCode and copy cover every property listed here.
 */
data class RemoteNotebook(var guid: String? = null, var usn: Int? = null, var shareName: String? = null, val userName: String? = null, val shardId: String? = null, val sharedNotebookGlobalId: String? = null, val uri: String? = null, val uploaded: Long? = null, val syncMode: Int? = null, var notebookGuid: String? = null, val noteStoreUrl: String? = null, val webPrefixUrl: String? = null, var stack: String? = null, val dirty: Boolean? = null, var permissions: Int? = null, val businessId: Int? = null, var subscriptionSettings: NotificationMode = NotificationMode.NONE, val areSubscriptionSettingsDirty: Boolean? = null, val shareId: Int? = null, val userId: Int? = null, var needsCatchUp: Boolean? = null, val noteCount: Int? = null, val nbOrder: Long? = null, var linkedUpdateCount: Int? = null, var contact: String? = null, val userLastUpdated: Int? = null, var publishedToBusiness: Boolean? = null, val shareNameDirty: Boolean? = null, val stackDirty: Boolean? = null, val downloaded: Boolean? = null, val nameStringGroup: String? = null, val nameNumVal: Int? = null, val stackStringGroup: String? = null, val stackNumVal: Int? = null, val remoteSource: Int? = null, var notebookUsn: Int? = null, var serviceUpdated: Long? = null, var serviceCreated: Long? = null) {

    /**
     * Arguments are positional and must follow the primary constructor's parameter order; a new
     * property needs its column read at the matching position. The query must select every column
     * named here, since getColumnIndex returns -1 for a missing one. The column share_key fills
     * sharedNotebookGlobalId. Fields read with getLong or compared with == 1 are never null on
     * this path, and a stored 2 in dirty yields false because only exactly 1 counts as true. An
     * unknown subscription_settings value that fromValue cannot map falls back to NONE.
     */
    constructor(c: Cursor): this(
        c.getString(c.getColumnIndex("guid")),
        c.getIntOrNull("usn"),
        c.getString(c.getColumnIndex("share_name")),
        c.getString(c.getColumnIndex("user_name")),
        c.getString(c.getColumnIndex("shard_id")),
        c.getString(c.getColumnIndex("share_key")),
        c.getString(c.getColumnIndex("uri")),
        c.getLong(c.getColumnIndex("uploaded")),
        c.getIntOrNull("sync_mode"),
        c.getString(c.getColumnIndex("notebook_guid")),
        c.getString(c.getColumnIndex("notestore_url")),
        c.getString(c.getColumnIndex("web_prefix_url")),
        c.getString(c.getColumnIndex("stack")),
        c.getInt(c.getColumnIndex("dirty")) == 1,
        c.getIntOrNull("permissions"),
        c.getIntOrNull("business_id"),
        NotificationMode.fromValue(c.getInt(c.getColumnIndex("subscription_settings"))) ?: NotificationMode.NONE,
        c.getInt(c.getColumnIndex("are_subscription_settings_dirty")) == 1,
        c.getIntOrNull("share_id"),
        c.getIntOrNull("user_id"),
        c.getInt(c.getColumnIndex("needs_catch_up")) == 1,
        c.getIntOrNull("note_count"),
        c.getLong(c.getColumnIndex("nb_order")),
        c.getIntOrNull("linked_update_count"),
        c.getString(c.getColumnIndex("contact")),
        c.getIntOrNull("user_last_updated"),
        c.getInt(c.getColumnIndex("published_to_business")) == 1,
        c.getInt(c.getColumnIndex("share_name_dirty")) == 1,
        c.getInt(c.getColumnIndex("stack_dirty")) == 1,
        c.getInt(c.getColumnIndex("downloaded")) == 1,
        c.getString(c.getColumnIndex("name_string_group")),
        c.getIntOrNull("name_num_val"),
        c.getString(c.getColumnIndex("stack_string_group")),
        c.getIntOrNull("stack_num_val"),
        c.getIntOrNull("remote_source"),
        c.getIntOrNull("notebook_usn"),
        c.getLong(c.getColumnIndex("service_updated")),
        c.getLong(c.getColumnIndex("service_created")))

    companion object {
        // @JvmField exposes CREATOR to Java as a plain static field on RemoteNotebook rather than
        // through the Companion object.
        @JvmField
        val CREATOR = object : StringConverter<RemoteNotebook> {
            // Delegates to the Cursor constructor, so it reads only the row the cursor currently
            // points at and does not move the cursor.
            override fun convert(it: Cursor): RemoteNotebook = RemoteNotebook(it)
        }
    }

    /**
     * This replaces the generated data class toString, so any property added to the primary
     * constructor must also be added to this string by hand.
     */
    override fun toString(): String {
        return "RemoteNotebook(guid=$guid, usn=$usn, shareName=$shareName, userName=$userName, shardId=$shardId, sharedNotebookGlobalId=$sharedNotebookGlobalId, uri=$uri" + ", uploaded=$uploaded, syncMode=$syncMode, notebookGuid=$notebookGuid, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, stack=$stack, dirty=$dirty, permissions=$permissions, businessId=$businessId, subscriptionSettings=$subscriptionSettings, areSubscriptionSettingsDirty=$areSubscriptionSettingsDirty" + ", shareId=$shareId, userId=$userId, needsCatchUp=$needsCatchUp, noteCount=$noteCount, nbOrder=$nbOrder, linkedUpdateCount=$linkedUpdateCount, contact=$contact" + ", userLastUpdated=$userLastUpdated, publishedToBusiness=$publishedToBusiness, shareNameDirty=$shareNameDirty, stackDirty=$stackDirty, downloaded=$downloaded, nameStringGroup=$nameStringGroup, nameNumVal=$nameNumVal, stackStringGroup=$stackStringGroup, stackNumVal=$stackNumVal, remoteSource=$remoteSource, notebookUsn=$notebookUsn, serviceUpdated=$serviceUpdated, serviceCreated=$serviceCreated)"
    }
}
