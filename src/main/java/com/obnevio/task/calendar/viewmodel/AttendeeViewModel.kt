/*
 * Holds the share state of one schedule event and its attendee list for the UI, and publishes
 * every change through shareStateLiveData. setShareState with init=true must run first: it fills
 * attendeeRequest with the event, organizer and page size, loads cached attendees from the
 * database and may trigger refreshData. refreshData and loadMoreData fetch pages from the server;
 * postAttendee then puts the organizer first, removes duplicate ids, diffs against the old list
 * and swaps the new list in. The invite path checks phone binding, turns sharing on at the server
 * and sends a mini-program share whose thumbnail is drawn from the event title and time range.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import com.evernote.client.AppAccountInfo
import com.evernote.util.AppComponents
import com.evernote.util.DialogHelper
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.ChangeAttendeeRightRequest
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleAttendeeRequest
import com.obnevio.task.calendar.common.ScheduleAttendeeResponse
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.common.ShareEventRequest
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.http.ScheduleApiHolder
import com.obnevio.task.util.ObservableData
import com.evernote.database.dao.DimensionUtil
import app.config2.ConfigManager
import logging.Logger2 as Logger
import app.share2.ShareUtils2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * 日程参与人的列表数据类
 */
class AttendeeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reused for every diff; calculateDiff overwrites both lists before each run, so after a post
     * they hold the latest new and previous lists.
     */
    internal val diffCallback = AttendeeDiffCallback(
        oldList = emptyList(),
        newList = emptyList()
    )

    /**
     * 网络
     */
    private val httpClient: ScheduleApiHolder by lazy(LazyThreadSafetyMode.NONE) { ScheduleApiHolder() }

    /**
     * 数据库
     */
    private val dbHelper: ScheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    /**
     * 分页加载请求对象
     */
    internal val attendeeRequest = ScheduleAttendeeRequest()

    /**
     * 分页加载参与人列表逻辑
     */
    private val booleanData by lazy { ObservableData<Boolean>() }

    /**
     * 加入日程的逻辑
     */
    private val commonCodeData by lazy { ObservableData<CommonCode>() }

    /**
     * 日程 ID
     */
    val eventId: String?
        get() = shareState.eventId

    /**
     * organizerId 组织者Id
     */
    val organizerId: String?
        get() = shareState.organizerId

    /**
     * 共享状态
     */
    internal var shareState = ScheduleShareState()

    /**
     * LiveData 数据
     */
    val shareStateLiveData = MutableLiveData(shareState)

    /**
     * 当前日程的数据
     */
    val currentShareState: ScheduleShareState
        get() = shareState

    /**
     * Returns OPTION_NOTHING when it stops at the phone-binding dialog, NONE when the event was
     * already shared or sharing succeeded, and otherwise the server's code or OPTION_ERROR.
     */
    private suspend fun inviteSuspend(): CommonCode {
        //1检查绑定
        val phoneUnbound = runCatching { accountInfo().boundMobile.isNullOrEmpty() }.getOrElse { true }
        // If reading the account throws, the phone counts as unbound, so the dialog path is taken.
        if (phoneUnbound) {
            // The flag defaults to true, so without a stored value the dialog is shown and sharing
            // is skipped.
            val needPop = ConfigManager.getInstance().getConfig("need_band_phone_for_share_event", true)
            if (needPop) {
                try {
                    // Any throw while building or showing the dialog is swallowed; OPTION_NOTHING
                    // is still returned either way.
                    val activity = AppComponents.visibility().activityOnScreen
                    val builder = DialogHelper.createPaddedAlertBuilder(activity)
                    builder.setMessage(R.string.share_wechat_miniprogram_binding_phone)
                    builder.setPositiveButton(R.string.schedule_confirm, AccountPreferenceClickListener(activity))
                    builder.setNegativeButton(R.string.schedule_cancel, DismissDialogListener)
                    builder.create().show()
                } catch (ignore: Throwable) {

                }
                return CommonCode.OPTION_NOTHING
            }
        }
        var code: CommonCode = CommonCode.NONE
        // An already shared event makes no server call, and code stays NONE.
        if (shareState.isShared) {
            shareToMiniProgram()
            return code
        }
        // shareEvent gives null when the request throws or has no body; that case becomes
        // OPTION_ERROR.
        code = shareEvent(true) ?: CommonCode.OPTION_ERROR
        // Only a NONE reply marks the state shared, which also posts LiveData, before the share
        // sheet is opened.
        if (code == CommonCode.NONE) {
            setShare(true)
            shareToMiniProgram()
        }
        return code
    }

    /**
     * 是否可以分享
     */
    fun canShare(): Boolean {
        // 1、组织者可以进行分享
        // 2、参与人根据权限判断
        return (isOrganizer()) || shareState.eventRight.canShare()
    }

    fun isEnableShare(): Boolean {
        return shareState.enableShare
    }

    fun isSharedState(): Boolean {
        return shareState.isShared
    }

    /**
     * Compares organizerId with the account number as a string; a null organizerId never matches,
     * and a failed account lookup gives false.
     */
    fun isOrganizer(): Boolean {
        return runCatching { organizerId == userIdString() }.getOrElse { false }
    }

    /**
     * The organizer can always edit; anyone else depends on the rights stored in shareState.
     */
    fun canEdit(): Boolean {

        return (isOrganizer()) || shareState.eventRight.canEdit()
    }

    /**
     * Throws if the account lookup fails; isOrganizer wraps this call, but updateRight does not.
     */
    fun userIdString(): String {
        return accountInfo().accountNumber.toString()
    }

    private fun accountInfo(): AppAccountInfo {
        return AppComponents.accountManager().account.info()
    }

    private fun context(): Context {
        return getApplication<Application>()
    }

    /**
     * With replace=true the page replaces the list; otherwise it is appended to a copy of the
     * current list. postAttendee keeps the first entry per attendeeId, so an existing attendee
     * wins over a fetched duplicate: current [A(old)] plus new [A(new), B] gives [A(old), B].
     */
    internal suspend fun mergeAttendees(newAttendees: List<ScheduleAttendee>, replace: Boolean = false) {
        val oldList = if (replace) ArrayList() else currentAttendees()
        oldList.addAll(newAttendees)
        postAttendee(oldList)
    }

    /**
     * Returns a fresh copy, so edits here do not touch shareState.attendees until postAttendee
     * swaps the list in.
     */
    private fun currentAttendees(): ArrayList<ScheduleAttendee> {
        val right = ArrayList<ScheduleAttendee>()
        right.addAll(shareState.attendees ?: emptyList())
        return right
    }

    /**
     * The index must lie within the current list; otherwise IndexOutOfBoundsException reaches the
     * caller.
     */
    suspend fun updateAttendee(index: Int, attendee: ScheduleAttendee) {
        val current = currentAttendees()
        current[index] = attendee
        postAttendee(current)
    }

    /**
     * Same index rule as updateAttendee; the removal is published through postAttendee.
     */
    suspend fun removeAttendee(index: Int) {
        val current = currentAttendees()
        current.removeAt(index)
        postAttendee(current)
    }

    /**
     * Setting page 0 makes the next loadMoreData step to page 1. The empty list clears what is
     * shown until that load.
     */
    suspend fun reloadFirstPage() {
        attendeeRequest.page.pageNumber = 0
        postAttendee(emptyList())
    }

    /**
     * The flag changes at once; the LiveData post is launched on Main.immediate.
     */
    fun setShare(share: Boolean) {
        shareState.isShared = share
        viewModelScope.launch(Dispatchers.Main.immediate) {
            shareStateLiveData.postValue(shareState)
        }
    }

    /**
     * Without a shareId nothing changes, not even the in-memory right. Otherwise it saves the
     * right for the current user on IO and then posts.
     */
    internal suspend fun updateRight(right: EventRight) {
        val shareId = shareState.shareId ?: return
        shareState.eventRight = right
        withContext(Dispatchers.IO) {
            dbHelper.updateOrInsertAttendeeRight(right, shareId, userIdString())
        }
        withContext(Dispatchers.Main.immediate) {
            shareStateLiveData.postValue(shareState)
        }
    }

    /**
     * Runs on the caller's thread. A missing shareId leaves the function through the inline
     * return, with no log. Database errors are logged, not thrown.
     */
    internal fun updateDatabase(attendee: ScheduleAttendee, delete: Boolean) {
        runCatching {
            val shareId = shareState.shareId ?: return
            if (delete) {
                dbHelper.deleteAttendee(shareId, attendee.attendeeId)
            } else {
                dbHelper.insertAttendee(attendee)
                dbHelper.updateOrInsertAttendeeRight(attendee.eventRight, shareId, attendee.attendeeId)
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel updateDatabase error $it")
            }
        }
    }

    /**
     * Runs in viewModelScope, so LiveData.value can be set directly. Passing init=true prepares
     * the paging request and the cached attendee list before the state is swapped in.
     */
    fun setShareState(scheduleShareState: ScheduleShareState, init: Boolean = false) {
        viewModelScope.launch {
            if (init && Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AttendeeViewModel setShareState init ")
            }

            if (init) {
                // Page size 100 and page 1 match what refreshData requests. A throw while setting
                // these fields is ignored.
                runCatching {
                    attendeeRequest.eventId = scheduleShareState.eventId
                    attendeeRequest.organizerId = scheduleShareState.organizerId
                    attendeeRequest.page.pageSize = 100
                    attendeeRequest.page.pageNumber = 1
                }
                if (scheduleShareState.isShared
                        && !scheduleShareState.shareId.isNullOrEmpty()
                ) {
                    // compareValues orders false before true, so the organizer, whose test is
                    // false, comes first, and the stable sort keeps the others in database order:
                    // organizer u1 and rows [u2, u1, u3] give [u1, u2, u3].
                    scheduleShareState.attendees = dbHelper.findAttendees(scheduleShareState.shareId!!)
                            .sortedWith { o1, o2 ->
                                //组织者在第一个
                                compareValues(
                                        scheduleShareState.organizerId != o1.attendeeId,
                                        scheduleShareState.organizerId != o2.attendeeId
                                )
                            }
                }
            }
            // The new state object replaces the old one, so later mutations such as setShare act
            // on the caller's instance.
            shareState = scheduleShareState
            shareStateLiveData.value = shareState
            // Only the first setup of a shared event refreshes from the server, and only when the
            // network check passes; refreshData suspends inside this launched coroutine.
            if (init && scheduleShareState.isShared
                    && !scheduleShareState.shareId.isNullOrEmpty()
            ) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "AttendeeViewModel setShareState refreshData ")
                }
                if (ScheduleOperationHelper.instance.checkNetwork(false)) {
                    refreshData()
                }
            }
        }
    }

    /**
     * Returns false without a request while a paging run is active. Otherwise it returns true when
     * the page came back full, meaning more may follow: with page size 100, 100 rows give true and
     * 37 give false. Errors are logged and give false.
     */
    suspend fun loadMoreData(): Boolean {
        return if (booleanData.isRunning()) {
            false
        } else {
            try {
                return booleanData.joinPreviousOrRun {
                    // The page number is bumped before the request and stepped back when the
                    // request fails, so the next call retries that page.
                    attendeeRequest.page.pageNumber += 1
                    val attendees = try {
                        loadDate()?.attendees ?: emptyList()
                    } catch (t: Throwable) {
                        if (t !is CancellationException) attendeeRequest.page.pageNumber -= 1
                        throw t
                    }
                    // Appends the fetched page to the current list; the organizer-first sort and
                    // de-duplication happen in postAttendee.
                    mergeAttendees(attendees)
                    attendees.size >= attendeeRequest.page.pageSize
                }
            } catch (t: Throwable) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "AttendeeViewModel loadMoreDate error $t")
                }
                return false
            }
        }
    }

    /**
     * Unlike loadMoreData there is no isRunning check here. It always requests page 1 and replaces
     * the list, so stale later pages are dropped. It returns true on a full page and false on any
     * error.
     */
    suspend fun refreshData(): Boolean {
        //刷新的逻辑
        return try {
            return booleanData.cancelPreviousThenRun {
                attendeeRequest.page.pageNumber = 1
                val attendees = loadDate()?.attendees ?: emptyList()
                mergeAttendees(attendees, true)
                attendees.size >= attendeeRequest.page.pageSize
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel refreshData error $t")
            }
            false
        }
    }

    /**
     * 加入日程
     */
    suspend fun inviteJoinPrevious(): CommonCode {
        // A second invite started while one runs returns OPTION_NOTHING at once.
        return if (commonCodeData.isRunning()) {
            CommonCode.OPTION_NOTHING
        } else {
            try {
                return commonCodeData.joinPreviousOrRun { inviteSuspend() }
            } catch (t: Throwable) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "AttendeeViewModel inviteJoinPrevious error $t")
                }
                // Errors from the invite flow are turned into a CommonCode by
                // ScheduleOperationHelper rather than thrown.
                ScheduleOperationHelper.instance.mapException(t)
            }
        }
    }

    /**
     * Null ids are sent as empty strings. A missing body counts as OPTION_ERROR, and any throw
     * gives false. It touches neither shareState nor the database.
     */
    suspend fun changeAttendeeRight(userId: String, right: EventRight): Boolean {
        return try {
            val changeAttendeeRightRequest = ChangeAttendeeRightRequest(
                    organizerId.orEmpty(), eventId.orEmpty(), userId, right
            )
            val code = httpClient.api.changeAttendeeRight(httpClient.buildAuthHeaders(), changeAttendeeRightRequest).body()?.code
                    ?: CommonCode.OPTION_ERROR
            code === CommonCode.NONE
        } catch (ignore: Throwable) {
            false
        }
    }

    /**
     * A status of true shares the event, and false sets quit. It returns the server's code, which
     * is null when the body is missing or the call throws.
     */
    suspend fun shareEvent(status: Boolean): CommonCode? {
        return try {
            val shareEventRequest = ShareEventRequest()
            shareEventRequest.eventId = eventId.orEmpty()
            shareEventRequest.organizerId = organizerId.orEmpty()
            shareEventRequest.quit = !status
            val code = httpClient.api.shareSchedule(httpClient.buildAuthHeaders(), shareEventRequest).body()?.code
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AttendeeViewModel shareEvent code = $code")
            }
            code
        } catch (t: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel shareEvent error $t")
            }
            null
        }
    }

    /**
     * 发送数据
     */
    private suspend fun postAttendee(newList: List<ScheduleAttendee>) {
        // The organizer moves to the front before distinctBy, so an organizer duplicated in the
        // list still keeps its first occurrence.
        val list = newList.sortedWith { o1, o2 ->
            compareValues(shareState.organizerId != o1.attendeeId, shareState.organizerId != o2.attendeeId)
        }.distinctBy {
            it.attendeeId
        }
        // The diff runs against the list still in shareState, so it must come before the swap
        // below.
        calculateDiff(list, shareState.attendees)
        // The swap and the post run together on the main dispatcher, so observers see the new list
        // with the state.
        withContext(Dispatchers.Main.immediate) {
            shareState.attendees = list
            shareStateLiveData.postValue(shareState)
        }
    }

    /**
     * Sends attendeeRequest as it stands, so its page number must be set beforehand. Exceptions
     * reach the callers, which catch them.
     */
    internal suspend fun loadDate(): ScheduleAttendeeResponse? {
        return httpClient.let {
            it.api.getScheduleMembers(it.buildAuthHeaders(), attendeeRequest).body()
        }
    }

    /**
     * Runs off the main thread, and a failure in the diff is swallowed.
     */
    private suspend fun calculateDiff(newList: List<ScheduleAttendee>, oldList: List<ScheduleAttendee>?) {
        runCatching {
            withContext(Dispatchers.Default) {
                diffCallback.newList = newList
                diffCallback.oldList = oldList ?: emptyList()
                DiffUtil.calculateDiff(diffCallback)
            }
        }
    }

    /**
     * Two items are the same attendee when their attendeeId matches. Their contents match when
     * name and avatar are equal and eventRight is the identical reference.
     */
    internal class AttendeeDiffCallback(
            var newList: List<ScheduleAttendee>,
            var oldList: List<ScheduleAttendee>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return newList[newPosition].attendeeName == oldList[oldPosition].attendeeName
                    && newList[newPosition].attendeeAvatar == oldList[oldPosition].attendeeAvatar
                    && newList[newPosition].eventRight === oldList[oldPosition].eventRight
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            return newList[newPosition].attendeeId == oldList[oldPosition].attendeeId
        }

    }

    /**
     * The link carries the event, organizer, inviter account number and event start time. The
     * thumbnail is the drawn card, or the bundled default when drawing fails. Any failure skips
     * the share silently.
     */
    private fun shareToMiniProgram() {
        try {
            val link = "/pages/scheduleDetail/scheduleDetail?action=share&guid=$eventId&ownerId=$organizerId&inviterId=${accountInfo().accountNumber}" + "&clickTime=${shareState.eventStartTime}"
            val context = context()
            var bitmap = buildShareBitmap()
            if (null == bitmap) {
                //兜底
                bitmap = BitmapFactory.decodeResource(
                        context.resources, R.drawable.share_wechatminiprogram_default)
            }
            var output: ByteArray
            // Quality 100 means the first attempt is PNG; each later pass lowers quality by one
            // and uses JPEG.
            var quality = 100
            val outputStream = ByteArrayOutputStream()
            // 逐步降低质量，使缩略图不超过 128KB
            while (true) {
                outputStream.reset()
                // The first pass keeps the PNG; only a card over the limit is re-encoded as JPEG,
                // whose output shrinks as quality drops.
                val format = if (quality == 100) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                bitmap!!.compress(format, quality, outputStream)
                output = outputStream.toByteArray()
                // The loop stops once quality passes below 10, after at most about 91 passes, and
                // the last over-limit bytes are still shared.
                if (output.size > 128 * 1024) {
                    if (quality-- < 10) {
                        break
                    }
                } else {
                    break
                }
            }
            ShareUtils2.shareMiniProgram(
                    context, link, "邀请你加入日程",
                    output)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Draws a 500×420 ARGB_4444 card on white: the background image scaled to 380 px high at
     * offset 10, then at offset 36 the bold title and, below it, the time range. A 760×570
     * background gives width 760*380/570 = 506, so the rect is 0,0,506,380 with integer division.
     * Any failure returns null.
     */
    private fun buildShareBitmap(): Bitmap? {
        try {
            val context = context()
            val spacing = DimensionUtil.dpToPx(context, 6f)
            //draw bitmap
            val bitmap = Bitmap.createBitmap(500, 420, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            canvas.drawColor(context.resources.getColor(R.color.yxcommon_day_ffffff))
            canvas.translate(10f, 10f)
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            val drawBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_event_share_miniprogram_bg)
            canvas.drawBitmap(drawBitmap, null, Rect(0, 0, drawBitmap.width * 380 / drawBitmap.height, 380), textPaint)
            canvas.translate(26f, 26f)
            //draw title
            textPaint.textSize = DimensionUtil.dpToPx(context, 14f).toFloat()
            textPaint.color = context.resources.getColor(R.color.yxcommon_day_333333)
            textPaint.typeface = Typeface.DEFAULT_BOLD
            // Database read on the calling thread; a missing event gives an empty title.
            val event: ScheduleEvent? = dbHelper.findEventByGuid(eventId.orEmpty())
            val staticLayout = buildStaticLayout(event?.title ?: "", textPaint, 2, 448)
            staticLayout.draw(canvas)
            // Moves down by the title's real height plus 6dp, so a one-line or two-line title both
            // leave the same gap above the time.
            canvas.translate(0f, staticLayout.height.toFloat() + spacing)
            //draw time
            textPaint.textSize = DimensionUtil.dpToPx(context, 12f).toFloat()
            textPaint.typeface = Typeface.DEFAULT
            val dateLayout = buildStaticLayout(formatTimeRange(), textPaint, 2, 448)
            dateLayout.draw(canvas)
            return bitmap
        } catch (ignore: Throwable) {
        }
        return null
    }

    /**
     * Text beyond maxLines at maxWidth pixels is cut with an ellipsis at the end.
     */
    private fun buildStaticLayout(title: String, textPaint: TextPaint, maxLines: Int, maxWidth: Int): StaticLayout {
        return StaticLayout.Builder.obtain(title, 0, title.length, textPaint, maxWidth)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setIncludePad(true)
                .setMaxLines(maxLines)
                .build()
    }

    /**
     * Uses the default time zone. All-day ends are exclusive, so endTime-1 picks the last day.
     * Same-day all-day gives "MM.dd,全天"; timed 09:00 to 10:30 on one day gives "MM.dd
     * 09:00-10:30"; crossing days repeats the date. Any failure gives an empty string.
     */
    private fun formatTimeRange(): String {
        return try {
            val startTime = shareState.eventStartTime
            val endTime = shareState.eventEndTime
            val allDay = shareState.allDay
            val startEndTxt = StringBuilder()
            // The default pattern is always replaced by applyPattern before anything is formatted.
            val dateFormat = SimpleDateFormat()

            // Midnight of the start day, compared below with midnight of the end day.
            val zeroTime = Calendar.getInstance().let {
                it.timeInMillis = startTime
                it[Calendar.HOUR_OF_DAY] = 0
                it[Calendar.MINUTE] = 0
                it[Calendar.SECOND] = 0
                it[Calendar.MILLISECOND] = 0
                it.timeInMillis
            }
            val isStartDayStart = zeroTime == Calendar.getInstance().let {
                it.timeInMillis = if (allDay) endTime - 1 else endTime
                it[Calendar.HOUR_OF_DAY] = 0
                it[Calendar.MINUTE] = 0
                it[Calendar.SECOND] = 0
                it[Calendar.MILLISECOND] = 0
                it.timeInMillis
            }
            if (allDay) {
                dateFormat.applyPattern("MM.dd")
                if (isStartDayStart) {
                    startEndTxt.append(dateFormat.format(startTime)).append(",全天")
                } else {
                    startEndTxt.append(dateFormat.format(startTime)).append("-").append(
                            dateFormat.format(endTime - 1)
                    ).append(",全天")
                }
            } else {
                dateFormat.applyPattern("MM.dd HH:mm")
                if (isStartDayStart) {
                    startEndTxt.append(dateFormat.format(startTime))
                    dateFormat.applyPattern("HH:mm")
                    startEndTxt.append("-").append(dateFormat.format(endTime))
                } else {
                    startEndTxt.append(dateFormat.format(startTime)).append("-").append(dateFormat.format(endTime))
                }
            }
            startEndTxt.toString()
        } catch (ignore: Throwable) {
            ""
        }
    }
}
