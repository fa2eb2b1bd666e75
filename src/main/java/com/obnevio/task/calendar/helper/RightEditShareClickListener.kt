/*
 * Click handler for the edit-and-share row: it passes EDIT_AND_SHARE to the select listener, then
 * asks for the delayed dismiss that ends the dialog's coroutine.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.helper.EventSyncHelper.EventRightSelectListener
import android.view.View
import com.obnevio.task.calendar.common.EventRight

class RightEditShareClickListener(
        private val selectListener: EventRightSelectListener,
        private val dismissAction: DismissDelayedAction)
    : View.OnClickListener {
    override fun onClick(v: View) {
        selectListener.invoke(EventRight.EDIT_AND_SHARE)
        dismissAction.invoke()
    }
}
