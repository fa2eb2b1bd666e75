/*
 * Converts a SpaceResponse, whose space field holds a SpaceProto, into two other forms. toVelviTra
 * passes the space's fields straight into a VelviTra, turning ids into strings and missing creator
 * or updater nicknames into empty strings. toSpaceBean copies fields into a new SpaceProto and
 * wraps it as the single entry of a new SpaceBean. Both methods only read bean.space and keep no
 * state, so they can be called in any order.
 */
package com.obnevio.retrofit.bean.velvitra

import app.share3.VelviTra
import com.obnevio.velvitra.bean.SpaceProto

class SpaceResponse : CommonResponseBean() {
    var space: SpaceProto = SpaceProto()

    companion object {
        fun toVelviTra(bean: SpaceResponse): VelviTra {
            val guid = bean.space.guid
            val name = bean.space.name
            val joinPermission = bean.space.joinPermission
            // Owner and update-user ids are turned into strings because VelviTra takes them as
            // text.
            val ownerId = bean.space.ownerId.toString()
            // A space with no createUser gives an empty owner name rather than null, and the same
            // holds for updateUser two lines below.
            val ownerName = bean.space.createUser?.nickName ?: ""
            val updateUserId = bean.space.updateUserId.toString()
            val updateUserName = bean.space.updateUser?.nickName ?: ""
            val createTs = bean.space.createTs
            val updateTs = bean.space.updateTs
            val sharing = bean.space.isSharing
            val noteCount = bean.space.noteCount
            val active = bean.space.isActive
            val tombstone = bean.space.isTombstone
            val shardId = bean.space.shardId
            return VelviTra(guid, name, joinPermission, ownerId, ownerName, updateUserId,
                updateUserName, createTs, updateTs, sharing, noteCount, active, tombstone, shardId)
        }

        fun toSpaceBean(bean: SpaceResponse): SpaceBean{
            var spaceBean = SpaceBean()
            var space = SpaceProto()
            space.guid = bean.space.guid
            space.name = bean.space.name
            // The !! calls here throw NullPointerException if join permission, timestamps or shard
            // id are absent, unlike toVelviTra, which passes them through unchecked.
            space.joinPermission = bean.space.joinPermission!!
            space.ownerId = bean.space.ownerId.toString()
            space.updateUserId = bean.space.updateUserId
            space.createTs = bean.space.createTs!!
            space.updateTs = bean.space.updateTs!!
            space.isSharing = bean.space.isSharing
            space.isActive = bean.space.isActive
            space.isTombstone = bean.space.isTombstone
            // Unlike toVelviTra, this copy carries the four update counters but not noteCount or
            // the owner and updater names.
            space.spaceUpdateCount = bean.space.spaceUpdateCount
            space.notebooksUpdateCount = bean.space.notebooksUpdateCount
            space.notesUpdateCount = bean.space.notesUpdateCount
            space.membersUpdateCount = bean.space.membersUpdateCount
            space.shardId = bean.space.shardId!!
            // A new empty list is set before adding, so the returned bean holds only this one
            // space.
            spaceBean.setSpace(arrayListOf())
            spaceBean.getSpace().add(space)
            return spaceBean
        }
    }
}
