package com.obnevio.retrofit.bean.velvitra

import app.share3.VelviTra
import com.obnevio.velvitra.bean.SpaceProto

/**
 * Wraps a single SpaceProto from a response; space starts as an empty SpaceProto, so the
 * converters read defaults when the server sent none.
 */
class SpaceResponse : CommonResponseBean() {
    var space: SpaceProto = SpaceProto()

    companion object {
        fun toVelviTra(bean: SpaceResponse): VelviTra {
            val guid = bean.space.getGuid()
            val name = bean.space.getName()
            val joinPermission = bean.space.getJoinPermission()
            // Owner and update-user ids are turned into strings because VelviTra takes them as
            // text.
            val ownerId = bean.space.getOwnerId().toString()
            // A missing creating user yields an empty owner name rather than null; the same rule
            // holds for the update user below.
            val ownerName = bean.space.getCreateUser()?.getNickName() ?: ""
            val updateUserId = bean.space.getUpdateUserId().toString()
            val updateUserName = bean.space.getUpdateUser()?.getNickName() ?: ""
            val createTs = bean.space.getCreateTs()
            val updateTs = bean.space.getUpdateTs()
            val sharing = bean.space.isSharing()
            val noteCount = bean.space.getNoteCount()
            val active = bean.space.isActive()
            val tombstone = bean.space.isTombstone()
            val shardId = bean.space.getShardId()
            return VelviTra(guid, name, joinPermission, ownerId, ownerName, updateUserId,
                updateUserName, createTs, updateTs, sharing, noteCount, active, tombstone, shardId)
        }

        // Builds a SpaceBean whose space list holds exactly one copy of the response space.
        fun toSpaceBean(bean: SpaceResponse): SpaceBean{
            var spaceBean = SpaceBean()
            var space = SpaceProto()
            space.setGuid(bean.space.getGuid())
            space.setName(bean.space.getName())
            // The !! calls here throw NullPointerException if join permission, timestamps or shard
            // id are absent, unlike toVelviTra, which passes them through unchecked.
            space.setJoinPermission(bean.space.getJoinPermission()!!)
            space.setOwnerId(bean.space.getOwnerId().toString())
            space.setUpdateUserId(bean.space.getUpdateUserId())
            space.setCreateTs(bean.space.getCreateTs()!!)
            space.setUpdateTs(bean.space.getUpdateTs()!!)
            space.setSharing(bean.space.isSharing())
            space.setActive(bean.space.isActive())
            space.setTombstone(bean.space.isTombstone())
            space.setSpaceUpdateCount(bean.space.getSpaceUpdateCount())
            space.setNotebooksUpdateCount(bean.space.getNotebooksUpdateCount())
            space.setNotesUpdateCount(bean.space.getNotesUpdateCount())
            space.setMembersUpdateCount(bean.space.getMembersUpdateCount())
            space.setShardId(bean.space.getShardId()!!)
            // The list is set fresh before adding, so the result never holds an earlier space.
            spaceBean.setSpace(arrayListOf())
            spaceBean.getSpace().add(space)
            return spaceBean
        }
    }
}
