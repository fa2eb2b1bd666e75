/*
 * Wraps offline event saving and two Android prompts as suspendable calls.
 * SaveOfflineEventsCoroutine groups events by share, gives each group one new client update time,
 * and writes dirty copies through the shared repository before it refreshes the cache and
 * reminders. ConfirmDialogCoroutine and SnackbarRevokeCoroutine suspend on
 * suspendCancellableCoroutine. Their click listeners only record a choice in a shared Ref, or
 * resume directly for the revoke action. The dismiss listener or callback then resumes with an
 * integer code. EventRightSelectListener and EventRightDismissListener pair up the same way around
 * a Ref holding an EventRight.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import android.content.DialogInterface
import android.support.design.widget.HackedSnackbar
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.util.DialogHelper
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class EventSyncHelper {

    /**
     * Created on first use; the nested classes reach it only through the companion's single
     * instance, so they all share one repository.
     */
    private val eventRepository: ScheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    companion object {
        private val TAG = "ScheduleOperationHelper"
        private val instance = EventSyncHelper()
    }

    class SaveOfflineEventsCoroutine(private val events: List<ScheduleEvent>) {

        /**
         * Any exception thrown inside is caught and returned as a failed Result rather than
         * propagated.
         */
        suspend operator fun invoke() = runCatching<Unit> {
            val eventsGroupByShareId = mutableMapOf<String, MutableList<ScheduleEvent>>()
            events.forEach { event ->
                val shareId = event.shareId ?: event.guid
                // An event without a shareId is keyed by its own guid, so it forms a group of its
                // own.
                eventsGroupByShareId.getOrPut(shareId) {
                    mutableListOf()
                }.add(event)
            }
            // The lambda's events shadows the constructor list; from here on it means only this
            // share's group.
            eventsGroupByShareId.forEach { (shareId, events) ->
                val maxUpdateTimeByControl = events.map {
                    (if (it.clientUpdateTime > 0) it.clientUpdateTime else it.syncTime)
                }.max() ?: 0L
                // Example: event times 1000 and 2000 with the clock at 1500 give max(2000, 1500) +
                // 1 = 2001, strictly later than every event in the group and the current time.
                val clientUpdateTime = max(maxUpdateTimeByControl, System.currentTimeMillis()) + 1
                // Never go below the update time already stored for this share
                val result = max(clientUpdateTime, instance.eventRepository.getLocalUpdateTimeByShareId(shareId))
                // Counts only rows whose upsert returned a positive value; it is used only in the
                // log line below.
                var row = 0L
                events.forEach { event ->
                    val isUpdated = event.copy().apply {
                        // The conversion and new fields are applied to a copy, so the objects in
                        // events keep their original times and zone. The cache update below
                        // receives those original objects.
                        ScheduleOperationHelper.instance.convertToUtc(this)
                        this.clientUpdateTime = result
                        // The same result time is stamped on every row in the group, and each row
                        // is flagged dirty.
                        dirty = true
                    }.run {
                        instance.eventRepository.updateOrInsertEvent(this)
                    } > 0
                    if (isUpdated) {
                        row++
                    }
                }
                scheduleLogD(TAG) { "saveOfflineEvents shareId = $shareId row=$row size = ${events.size}" }
                // Writes the group's time once more at share level, after its rows are stored.
                instance.eventRepository.updateClientUpdateTimeByShareId(shareId, result)
                ScheduleEventCacheDataHelper.updateEvents(events)
                // Runs inside the group loop, so reminders are rescheduled once per share.
                ReminderScheduler.instance.reschedule()
            }
        }
    }

    /**
     * Holds the caller's Ref, so the choice made here is what EventRightDismissListener later
     * resumes with.
     */
    class EventRightSelectListener(
            private val selectRight: Ref.ObjectRef<EventRight>,
            private val tvEventRightEditShare: TextView,
            private val selectedIcon: Int,
            private val tvEventRightShare: TextView,
            private val tvEventRightView: TextView
    ) : (EventRight) -> Unit {
        override fun invoke(right: EventRight) {
            selectRight.element = right
            // The slots are start, top, end, bottom. Only the row matching right gets selectedIcon
            // at the end; the other two end slots are cleared with 0.
            tvEventRightEditShare.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_event_right_edit_share, 0, if (right == EventRight.EDIT_AND_SHARE) selectedIcon else 0, 0)
            tvEventRightShare.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_event_right_share, 0, if (right == EventRight.SHAREABLE) selectedIcon else 0, 0)
            tvEventRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_event_right_view, 0, if (right == EventRight.READONLY) selectedIcon else 0, 0)
        }
    }

    class EventRightDismissListener(
            private val continuation: CancellableContinuation<EventRight>,
            private val selectRight: Ref.ObjectRef<EventRight>
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            // Resumes with whatever the Ref holds at dismissal, which is the caller's initial
            // value if no right was picked.
            continuation.resume(selectRight.element)
        }
    }

    class SnackbarRevokeListener(
            private val continuation: CancellableContinuation<Int>
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // Uses the same -2 as the confirm dialog's negative button. SnackbarDismissCallback
            // skips the action dismissal, so this is the only resume on that path.
            continuation.resume(-2)
        }
    }

    class SnackbarDismissCallback(
            private val continuation: CancellableContinuation<Int>
    ) : BaseTransientBottomBar.BaseCallback<HackedSnackbar>() {
        override fun onDismissed(transientBottomBar: HackedSnackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Every dismissal except the revoke action resumes here. A click on the revoke action
            // resumes through SnackbarRevokeListener.
            if (event != DISMISS_EVENT_ACTION) {
                // Timeout, swipe and other dismissals all report 1.
                continuation.resume(1)
            }
        }
    }

    class ConfirmDialogNegativeListener(
            private val selected: Ref.IntRef,
            private val continuation: CancellableContinuation<Int>
    ) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            // Only records which; the dismiss listener resumes the coroutine after the dialog
            // closes.
            selected.element = which
        }
    }

    class ConfirmDialogPositiveListener(
            private val selected: Ref.IntRef,
            private val continuation: CancellableContinuation<Int>
    ): DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            selected.element = which
        }
    }

    class ConfirmDialogDismissListener(
            private val selected: Ref.IntRef,
            private val continuation: CancellableContinuation<Int>
    ) : DialogInterface.OnDismissListener {
        // Positive button gives 1, negative button gives -2, anything else -1
        override fun onDismiss(di: DialogInterface) {
            // The Ref starts at 0. A dismissal with no button clicked, such as a back press on a
            // cancelable dialog, keeps 0 and falls to -1.
            when(selected.element) {
                DialogInterface.BUTTON_POSITIVE -> continuation.resume(1)
                DialogInterface.BUTTON_NEGATIVE -> continuation.resume(-2)
                else -> continuation.resume(-1)
            }
        }
    }

    class ConfirmDialogCoroutine(
            private val context: Activity,
            private val cancelable: Boolean,
            private val message: String,
            private val showNegativeButton: Boolean,
            private val negativeBtnStr: String?,
            private val showPositiveButton: Boolean,
            private val positionBtnStr: String?
    ) {
        suspend operator fun invoke(): Int = suspendCancellableCoroutine { continuation ->
            val selected = Ref.IntRef().apply {
                // 0 is neither BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2), so it marks the case
                // where no button was pressed.
                element = 0
            }
            val builder = DialogHelper.createPaddedAlertBuilder(context)
            builder.setCancelable(cancelable)
            builder.setMessage(message)
            if (showNegativeButton) {
                // A null or empty label falls back to the string resource.
                builder.setNegativeButton(if (negativeBtnStr.isNullOrEmpty()) context.getString(R.string.cancel) else negativeBtnStr, ConfirmDialogNegativeListener(selected, continuation))
            }
            if (showPositiveButton) {
                builder.setPositiveButton(if (positionBtnStr.isNullOrEmpty()) context.getString(R.string.schedule_confirm) else positionBtnStr, ConfirmDialogPositiveListener(selected, continuation))
            }
            // This is the dialog's only resume point. A button click dismisses the dialog, so the
            // choice is read here after the click listener has stored it.
            builder.setOnDismissListener(ConfirmDialogDismissListener(selected, continuation))
            builder.show()
        }
    }

    class SnackbarRevokeCoroutine(
            private val context: Activity,
            private val view: View,
            private val message: String
    ) {
        // Resumes with -2 when the revoke action is clicked, 1 on any other dismissal
        suspend operator fun invoke() = suspendCancellableCoroutine<Int> { continuation ->
            HackedSnackbar.make(view, message, HackedSnackbar.LENGTH_LONG).apply {
                setActionTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_ffffffff_11))
                setAction(context.getString(R.string.event_drag_snackbar_revoke), SnackbarRevokeListener(continuation))
                // With the action listener above, each way the snackbar can close resumes the
                // continuation exactly once.
                addCallback(SnackbarDismissCallback(continuation))
            }.show()
        }
    }
}
