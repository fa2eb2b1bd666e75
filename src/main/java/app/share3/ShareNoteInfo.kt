/*
 * A mutable holder for a shared note's guid, owner user id, shard id and title, each nullable and
 * defaulting to an empty string. Getters exist only for the owner id and shard id, while every
 * field has a setter.
 */
package app.share3

/**
 * Contains info about a shared note.
 */
data class ShareNoteInfo(
    private var guid: String? = "",
    private var ownerUserId: String? = "",
    private var shardId: String? = "",
    private var title: String? = ""
) {
    fun getOwnerUserId(): String? {
        return ownerUserId
    }

    fun getShardId(): String? {
        return shardId
    }

    fun setGuid(guid: String?) {
        this.guid = guid
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setOwnerUserId(ownerUserId: String?) {
        this.ownerUserId = ownerUserId
    }

    fun setShardId(shardId: String?) {
        this.shardId = shardId
    }
}
