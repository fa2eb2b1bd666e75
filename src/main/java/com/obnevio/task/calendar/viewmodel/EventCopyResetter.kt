/*
 * Readies a copied event to be saved as a new one: a fresh guid and timestamps, cleared recurrence
 * exceptions and sync time, and optionally a new uid.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.Evernote
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 复制事件时，重置生成新ID事件的属性
 *
 */
internal object EventCopyResetter {

    /**
     * 准备复制事件数据
     * 将事件复制所需要的参数都准备好
     *
     * @param resetId 是否重置 uid，false 只重置 guid
     */
    operator fun invoke(event: ScheduleEvent, resetId: Boolean) {
        event.guid = Evernote.generateGuid()
        //重置客户端更新时间
        event.clientUpdateTime = System.currentTimeMillis()
        //重新设置创建时间
        event.createTime = System.currentTimeMillis()
        //重复规则的例外日期
        event.exdate = null
        //重复规则的例外规则
        event.exrule = null
        //附加的日期
        event.rdate = null

        event.recurrenceId = null
        //同步时间
        event.syncTime = 0

        if (resetId) {
            // Copies the new guid into the uid, so both match; with resetId false the copy keeps
            // the source uid.
            event.eventUid = event.guid
        }
    }
}
