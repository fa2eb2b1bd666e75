/*
 * Gson-mapped model of a space record: creator, flags, counts, owner, shard and update info. Every
 * field is a mutable var filled from the JSON key in its SerializedName, and the class is
 * Serializable for Java serialization.
 */
package com.obnevio.velvitra.bean

import com.google.gson.annotations.SerializedName
import com.obnevio.retrofit.bean.velvitra.CreateUserBean
import com.obnevio.retrofit.bean.velvitra.UpdateUserBean
import java.io.Serializable

class SpaceProto : Serializable {

    @SerializedName("createTs")
    var createTs: Long? = null

    @SerializedName("createUser")
    var createUser: CreateUserBean? = null

    /**
     * Read from the JSON key uuid, not guid; it starts as an empty string rather than null.
     */
    @SerializedName("uuid")
    var guid = ""

    @SerializedName("isActive")
    var isActive: Boolean? = null

    @SerializedName("isSharing")
    var isSharing: Boolean? = null

    @SerializedName("isTombstone")
    var isTombstone: Boolean? = null

    @SerializedName("joinPermission")
    var joinPermission: Int? = null

    /**
     * The five update counters are non-null and start at 0, while the flags, timestamps and user
     * fields are nullable and start as null.
     */
    @SerializedName("membersUpdateCount")
    var membersUpdateCount: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("noteCount")
    var noteCount: Int? = null

    @SerializedName("notebooksUpdateCount")
    var notebooksUpdateCount: Int = 0

    @SerializedName("notesUpdateCount")
    var notesUpdateCount: Int = 0

    @SerializedName("ownerId")
    var ownerId: String? = null

    @SerializedName("shardId")
    var shardId: String? = null

    @SerializedName("spaceUpdateCount")
    var spaceUpdateCount: Int = 0

    @SerializedName("tombstoneUpdateCount")
    var tombstoneUpdateCount: Int = 0

    @SerializedName("updateTs")
    var updateTs: Long? = null

    @SerializedName("updateUser")
    var updateUser: UpdateUserBean? = null

    @SerializedName("updateUserId")
    var updateUserId: Int? = null
}
