/*
 * Shows a bottom-aligned dialog for choosing an event right, then suspends until it closes. A Ref
 * holds the current choice and is shared by the select listener and the dismiss listener. Each
 * row's click passes its right to the select listener and then triggers a delayed dismiss, and the
 * dismiss listener then resumes the caller.
 */
package com.obnevio.task.calendar.helper

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.helper.EventSyncHelper.EventRightDismissListener
import com.obnevio.task.calendar.helper.EventSyncHelper.EventRightSelectListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the dismiss listener resumes the continuation with the chosen right (the default
 * when the dialog is closed without a choice).
 */
suspend fun EventRightDialogCoroutine(defaultRight: EventRight) = suspendCancellableCoroutine<EventRight> { cont ->
    val right = Ref.ObjectRef<EventRight>()
    right.element = defaultRight
    val dialog = Dialog(AppComponents.visibility().currentActivity, R.style.event_right_dialog)
    dialog.setContentView(R.layout.dialog_event_right_layout)
    // Bottom sheet style: full width, wrapped height, anchored to the bottom
    dialog.window?.run {
        val lp = attributes
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM
        attributes = lp
    }
    // The dismiss listener is the only place in this function that gets cont, so row clicks just
    // record a choice and close the dialog.
    dialog.setOnDismissListener(EventRightDismissListener(cont, right))
    val tvEditSharing = dialog.findViewById<TextView>(R.id.tv_event_right_edit_share)
    val tvShare = dialog.findViewById<TextView>(R.id.tv_event_right_share)
    val tvView = dialog.findViewById<TextView>(R.id.tv_event_right_view)
    val tvNone = dialog.findViewById<TextView>(R.id.tv_event_right_none)
    val selectListener = EventRightSelectListener(right, tvEditSharing, R.drawable.ic_event_right_selected, tvShare, tvView)
    // One delayed-dismiss action is shared by all four rows, and it does nothing once the dialog
    // is no longer showing.
    val dismissAction = DismissDelayedAction(dialog, dialog.window)
    tvNone.setOnClickListener(RightNoneClickListener(selectListener, dismissAction))
    tvEditSharing.setOnClickListener(RightEditShareClickListener(selectListener, dismissAction))
    tvShare.setOnClickListener(RightShareableClickListener(selectListener, dismissAction))
    tvView.setOnClickListener(RightReadonlyClickListener(selectListener, dismissAction))
    // Applies the default right through the same path as a click, without the dismiss, before the
    // dialog is shown.
    selectListener.invoke(right.element)
    dialog.show()
}
