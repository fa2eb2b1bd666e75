/*
 * Changes one attendee's permission. It shows a rights dialog, tracks the choice, confirms
 * removals, checks the network, then applies the change. On success it edits the attendee list or
 * leaves the screen. The dialogs are awaited one after another, and every early return leaves the
 * list unchanged.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.content.Intent
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventAttendeeActivity.showRightDialogContinuation(
    attendee: ScheduleAttendee,
    position: Int
) {
    val helper = ScheduleOperationHelper.instance
    val rightType = helper.showEventRightDialog(attendee.eventRight)
    // Picking the right the attendee already has ends here, before tracking or any request.
    if (rightType == attendee.eventRight) {
        return
    }
    //埋点
    val action = when (rightType) {
        EventRight.NONE -> "remove_member"
        EventRight.READONLY -> "click_view"
        EventRight.SHAREABLE -> "click_invite1"
        EventRight.EDIT_AND_SHARE -> "click_edit"
        else -> ""
    }
    Tracker.trackEvent("schedule_invite_set", "permission_set", action, null)
    //删除操作给出提示,确保正确修改
    if (rightType == EventRight.NONE) {
        val removeRequest = helper.showRemoveAttendeeDialog()
        // An answer of zero from the removal prompt stops the flow before the network check.
        if (removeRequest.toInt() == 0) {
            return
        }
    }
    if (!helper.checkNetwork(false)) {
        ToastUtils.showShortMessage(R.string.event_no_network)
        return
    }
    val success = changeAttendeeRight(attendee, rightType)
    if (success) {
        if (rightType == EventRight.NONE) {
            // When the current user removes themself, the screen returns OK with an exit flag
            // instead of editing the list.
            if (attendee.attendeeId == accessViewModel().userIdString()) {
                //移除自己
                val data = Intent()
                data.putExtra("EXIT_EVENT_DETAIL", true)
                setResult(Activity.RESULT_OK, data)
                finish()
                return
            }
            accessViewModel().removeAttendee(position)
        } else {
            // A copy gets the new right, and it replaces the entry at position.
            val newAttendee = attendee.copy()
            newAttendee.eventRight = rightType
            accessViewModel().updateAttendee(position, newAttendee)
        }
    } else {
        ToastUtils.showShortMessage(R.string.event_fail_and_try_again)
    }
}
