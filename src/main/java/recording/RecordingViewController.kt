/*
 * Runs the recording panel inside a note fragment: it wires the panel's views, and one onClick
 * handles start/finish, pause/resume, marks and real-time transcription. On Android Q and later,
 * recording goes through a bound RecordingService; below Q it goes through a
 * RealTimeRecordingController. A main-looper Handler adds 1000 to elapsedMillis on each tick and
 * shows it, and pausedAtMillis holds the time given to new marks. The companion startRecording
 * resets all session state and then either starts in the service or binds to it first. Marks live
 * in the adapter's list, which this code edits in place.
 */
package recording

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.evernote.audio.RecordingService
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.MarkRecordAdapter
import com.evernote.audio.record.bean.RecordMark
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.AppLoggerHolder
import com.evernote.util.AppComponents
import com.evernote.util.KeyboardUtils
import com.evernote.widget.VolumeView
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController
import com.obnevio.audiotranscribe.controller.RealTimeTranscribeController
import com.obnevio.audiotranscribe.realtime.RealTimeRecorder
import com.obnevio.audiotranscribe.realtime.TranscribeCallback
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore
import logging.Logger2 as Logger
import usage.UsageState
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * The controller is itself the click listener for every panel control, the recording listener for
 * the service or recorder, and the transcription callback.
 */
open class RecordingViewController(noteFragment: NewNoteFragment<*>, view: View) : RecordingControl,
    RecordingService.RecordingListener, View.OnClickListener, TranscribeCallback {

    private val rootLayout: LinearLayout = view as LinearLayout
    private val volumeView: VolumeView
    private lateinit var durationText: TextView
    private val transcribeContainer: LinearLayout
    private val transcribeIcon: ImageView
    private val transcribingContainer: LinearLayout
    private val transcribingAnimation: LottieAnimationView
    private val transcribingMarkIcon: ImageView
    private val transcribeResult: EditText
    private val recordMarkIcon: ImageView
    internal lateinit var recordMarkText: TextView
    private lateinit var markDurationText: TextView
    private lateinit var markEditText: EditText
    private val pauseIcon: ImageView
    private val markList: RecyclerView
    private val markAdapter: MarkRecordAdapter

    /**
     * Read only on Q and later. While it is null, checkServiceReady returns false and service
     * calls are skipped, and the companion startRecording binds to the service instead of
     * starting.
     */
    @JvmField internal var recordingService: RecordingService? = null
    /**
     * boundContext and serviceConnection are set together when binding, so onDestroy can unbind
     * with the same context; both are cleared after unbinding.
     */
    private var boundContext: Context? = null
    private var serviceConnection: ServiceConnection? = null
    internal val noteFragment: NewNoteFragment<*>

    /**
     * Stored by the companion startRecording and passed again when ivStart starts a new recording
     * from state 1.
     */
    private var completionCallback: Runnable? = null
    private var stopCallback: Runnable? = null
    private var startTimeMillis: Long = 0
    /**
     * Recorded time in milliseconds. It moves only in 1000 steps and is reset to 0 on start, on
     * stop and when starting in the service fails.
     */
    private var elapsedMillis = 0

    /**
     * Time given to marks. It is -1 after a start and is set to elapsedMillis on pause or when the
     * mark input opens outside state 3. Integer division turns -1 into a mark at second 0.
     */
    private var pausedAtMillis = -1
    /**
     * True while a mark added in state 3 is waiting for its text; a second tap on the mark button
     * removes that mark again.
     */
    private val isMarking = AtomicBoolean(false)
    /**
     * Set by correctCanAddMarkStatus. While false, mark taps in a SuperNoteFragment open the
     * paywall instead.
     */
    private var canAddMark = false
    /**
     * A new name is generated on each start and passed to the service or recorder, and to the
     * transcriber.
     */
    private var sessionName = ""
    private var realTimeRecorder: RealTimeRecordingController? = null
    private var realTimeTranscriber: RealTimeTranscribeController? = null
    private val uiHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each message adds 1000 ms and shows whole seconds; for example, 59000 becomes 60000 and
     * shows 60 s. Only what == 101 schedules the next tick, so removeMessages(101) stops the
     * clock.
     */
    private val timerHandler: Handler by lazy { Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            elapsedMillis += 1000
            durationText.text = TimeFormat.WITH_HOURS.getTimeString((elapsedMillis / 1000).toLong())
            if (message.what == 101) {
                timerHandler.sendEmptyMessageDelayed(101, 1000L)
            }
            return true
        }
    }) }

    /**
     * Done saves the typed text as a mark at pausedAtMillis, replacing the last mark if it has the
     * same time. It then clears the input, shows the finish text and hides the keyboard, and posts
     * RecordingHintReset after 500 ms. It returns true for every action, so all editor actions are
     * consumed.
     */
    private val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (noteFragment is SuperNoteFragment) {
                    noteFragment.trackNoteEditorBlock("audio_recoding_click_entertext")
                }
                addMark(pausedAtMillis)
                markEditText.setText("")
                markEditText.visibility = View.GONE
                markDurationText.text = ""
                val drawable = rootLayout.resources.getDrawable(R.drawable.ic_recording_mark_finish)
                recordMarkText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                recordMarkText.text =
                    noteFragment.context!!.resources.getString(R.string.recording_mark_finish)
                recordMarkText.visibility = View.VISIBLE
                KeyboardUtils.hideKeyboardForView(noteFragment.requireContext(), markEditText)
                timerHandler.postDelayed(RecordingHintReset(this@RecordingViewController), 500L)
            }
            return true
        }
    }

    /**
     * Every clickable control is routed to onClick. The idle transcribe button is shown and the
     * transcribing container is hidden until transcription starts.
     */
    init {
        this.noteFragment = noteFragment
        volumeView = rootLayout.findViewById<View>(R.id.volumeView) as VolumeView
        durationText = rootLayout.findViewById<View>(R.id.tvDuration) as TextView
        // 添加转写Btn icon
        transcribeContainer =
            rootLayout.findViewById<View>(R.id.container_audio_transcribe) as LinearLayout
        transcribeIcon =
            rootLayout.findViewById<View>(R.id.iv_audio_transcribe) as ImageView
        transcribingContainer =
            rootLayout.findViewById<View>(R.id.container_audio_transcribing) as LinearLayout
        transcribingAnimation =
            rootLayout.findViewById<View>(R.id.iv_audio_transcribing) as LottieAnimationView
        transcribingMarkIcon =
            rootLayout.findViewById<View>(R.id.iv_transcribing_mark) as ImageView
        transcribeResult =
            rootLayout.findViewById<View>(R.id.audio_transcribe_result) as EditText
        // mark Btn icon
        recordMarkIcon = rootLayout.findViewById<View>(R.id.ivRecordMark) as ImageView
        recordMarkText = rootLayout.findViewById<View>(R.id.tvRecordMark) as TextView
        recordMarkIcon.setOnClickListener(this)
        recordMarkText.setOnClickListener(this)
        transcribingMarkIcon.setOnClickListener(this)
        transcribeIcon.setOnClickListener(this)
        transcribingAnimation.setOnClickListener(this)
        transcribeContainer.visibility = View.VISIBLE
        transcribingContainer.visibility = View.GONE

        markDurationText = rootLayout.findViewById<View>(R.id.tvMarkDuration) as TextView
        markEditText = rootLayout.findViewById<View>(R.id.etMark) as EditText
        markEditText.setOnEditorActionListener(editorActionListener)

        rootLayout.findViewById<View>(R.id.ivStart).setOnClickListener(this)

        pauseIcon = rootLayout.findViewById<View>(R.id.ivPause) as ImageView
        pauseIcon.setOnClickListener(this)

        // mark list
        markList = rootLayout.findViewById(R.id.recyclerView)
        markList.layoutManager = LinearLayoutManager(noteFragment.context, RecyclerView.VERTICAL, false)
        markAdapter = MarkRecordAdapter()
        markList.adapter = markAdapter
    }

    /**
     * Commits any mark still being typed before the panel is hidden. stopRealTime(true) also stops
     * the transcriber's or recorder's recording.
     */
    override fun prepareView() {
        if (markEditText.visibility == View.VISIBLE) {
            addMark(pausedAtMillis)
        }

        rootLayout.visibility = View.GONE
        stopRealTime(true)
    }

    override fun addToView(viewGroup: ViewGroup?) {
        rootLayout.visibility = View.VISIBLE
    }

    override fun getMarks(): List<RecordMark> {
        return markAdapter.getData()
    }

    /**
     * Timing is driven by timerHandler, so this and updateTimerText do nothing.
     */
    override fun resetTimer() {
        // 无操作
    }

    override fun updateTimerText() {
        // 无操作
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivStart -> {
                // 开始或结束录制
                if (noteFragment is SuperNoteFragment) {
                    noteFragment.trackNoteEditorBlock("audio_recoding_click_finish")
                }
                // State 1 is also what getRecordingState returns when there is no service or
                // recorder, so in that case this branch starts a new recording using the stored
                // callbacks and start time.
                if (getRecordingState() == 1) {
                    isMarking.set(false)
                    recordMarkIcon.setImageResource(R.drawable.ic_recording_mark)
                    startRecording(
                        noteFragment.context,
                        completionCallback,
                        stopCallback, startTimeMillis)
                    setTranscribeEnabled(true)
                } else {
                    noteFragment.finishAudioRecording()
                    setTranscribeEnabled(false)
                    stopRealTime(true)
                }
            }

            R.id.ivPause -> {
                // 暂停或继续录制
                if (noteFragment is SuperNoteFragment) {
                    noteFragment.trackNoteEditorBlock("audio_recoding_click_stop")
                }
                // In state 3, the tap resumes. The tick is restarted with a 1 s delay, so the
                // clock continues from elapsedMillis.
                if (getRecordingState() == 3) {
                    isMarking.set(false)
                    recordMarkIcon.setImageResource(R.drawable.ic_recording_mark)
                    pauseIcon.setImageResource(R.drawable.ic_recording_start)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkServiceReady("pause()")) {
                            recordingService!!.resumeRecording()
                        }
                    } else {
                        realTimeRecorder?.resumeRecording()
                    }
                    volumeView.resume()
                    timerHandler.sendEmptyMessageDelayed(101, 1000L)
                    setTranscribeEnabled(true)
                } else {
                    pauseIcon.setImageResource(R.drawable.ic_recording_pause)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (checkServiceReady("pause()")) {
                            recordingService!!.pauseRecording()
                        }
                    } else {
                        realTimeRecorder?.pauseRecording()
                    }
                    // The pause time is captured here so that marks added while paused get this
                    // time rather than a later one.
                    pausedAtMillis = elapsedMillis
                    volumeView.pause()
                    timerHandler.removeMessages(101)
                    setTranscribeEnabled(false)
                    // Only transcription stops; recording stays paused and can be resumed.
                    stopRealTime(false)
                }
            }

            // The paywall check repeats the one in onRecordMarkClick, so a blocked user never
            // reaches the transcriber mark. The mark toggle runs unless a state-3 mark is already
            // pending.
            R.id.tvRecordMark -> {
                if (noteFragment is SuperNoteFragment) {
                    noteFragment.trackNoteEditorBlock("audio_recoding_click_entertext")
                    if (!canAddMark) {
                        noteFragment.showPaywall("recording.mark")
                        return
                    }
                }
                if (getRecordingState() != 3 || !isMarking.get()) {
                    onTranscribingMarkClick()
                    onRecordMarkClick()
                }
            }

            R.id.ivRecordMark -> {
                onRecordMarkClick()
            }

            R.id.iv_transcribing_mark -> {
                onTranscribingMarkClick()
                onRecordMarkClick()
            }

            // The controller for the current API level is created on first use and reused after
            // that. Below Q, the recorder handles both recording and transcription.
            R.id.iv_audio_transcribe -> {
                if (noteFragment == null || noteFragment.isDetached) {
                    return
                }
                val activity = noteFragment.activity ?: return
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (realTimeTranscriber == null) {
                        realTimeTranscriber = RealTimeTranscribeController(noteFragment)
                    }
                    realTimeTranscriber?.setFileName(sessionName)
                    realTimeTranscriber?.setTranscribeListener(this)
                    realTimeTranscriber?.startTranscribe(activity)
                } else {
                    if (realTimeRecorder == null) {
                        realTimeRecorder = RealTimeRecordingController(noteFragment)
                    }
                    realTimeRecorder?.setTranscribeListener(this)
                    realTimeRecorder?.startTranscribe(activity)
                }
            }

            R.id.iv_audio_transcribing -> {
                stopRealTime(false)
            }
        }
    }

    /**
     * Forwards a mark to whichever real-time controller exists, but only when marks are allowed.
     */
    private fun onTranscribingMarkClick() {
        if (canAddMark) {
            realTimeTranscriber?.addMark()
        }
        if (canAddMark) {
            realTimeRecorder?.addMark()
        }
    }

    /**
     * In state 3, the first tap adds a mark at pausedAtMillis right away and opens the input; the
     * second tap removes the last mark and its volume marker. In other states, any pending text is
     * committed first, then the input opens at the current elapsed time, and the mark is only
     * stored when Done is pressed.
     */
    private fun onRecordMarkClick() {
        if (noteFragment is SuperNoteFragment) {
            noteFragment.trackNoteEditorBlock("audio_recoding_click_tagbutton")
            if (!canAddMark) {
                noteFragment.showPaywall("recording.mark")
                return
            }
        }

        if (getRecordingState() == 3) {
            if (isMarking.get()) {
                recordMarkIcon.setImageResource(R.drawable.ic_recording_mark)
                isMarking.set(false)
                if (markEditText.visibility == View.VISIBLE) {
                    resetMarkInput()
                }
                try {
                    volumeView.removeMark()
                    (getMarks() as MutableList<RecordMark>).removeAt(getMarks().size - 1)
                    markAdapter.notifyDataSetChanged()
                } catch (e: java.lang.Exception) {
                    Logger.log("remove mark at last position Exception = $e")
                }
            } else {
                recordMarkIcon.setImageResource(R.drawable.ic_recording_mark_pause)
                isMarking.set(true)
                addMark(pausedAtMillis)
                volumeView.addMark()
                KeyboardUtils.showKeyboard(noteFragment.requireContext(), markEditText)
                markEditText.visibility = View.VISIBLE
                markDurationText.text = TimeFormat.WITH_HOURS.getTimeString((pausedAtMillis / 1000).toLong())
                markEditText.setText("")
                markEditText.isFocusable = true
                markEditText.requestFocus()
                recordMarkText.visibility = View.GONE
            }
        } else {
            recordMarkIcon.setImageResource(R.drawable.ic_recording_mark)
            isMarking.set(false)
            if (markEditText.visibility == View.VISIBLE) {
                addMark(pausedAtMillis)
            }
            KeyboardUtils.showKeyboard(noteFragment.requireContext(), markEditText)
            markEditText.visibility = View.VISIBLE
            volumeView.addMark()
            pausedAtMillis = elapsedMillis
            markDurationText.text = TimeFormat.WITH_HOURS.getTimeString((pausedAtMillis / 1000).toLong())
            markEditText.setText("")
            markEditText.isFocusable = true
            markEditText.requestFocus()
            recordMarkText.visibility = View.GONE
        }
    }

    /**
     * Clears and hides the input and restores the hint text with no drawable, so the panel is
     * ready for the next mark.
     */
    private fun resetMarkInput() {
        KeyboardUtils.hideKeyboardForView(noteFragment.requireContext(), markEditText)
        markEditText.setText("")
        markEditText.visibility = View.GONE
        markDurationText.text = ""
        recordMarkText.visibility = View.VISIBLE
        recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        recordMarkText.text = noteFragment.context!!.resources.getString(R.string.recording_text_hint)
    }

    /** Puts the mark text back to its hint: no compound drawables, the recording hint string. */
    fun resetMarkHint() {
        recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        noteFragment.context?.let { recordMarkText.text = it.resources.getString(R.string.recording_text_hint) }
    }

    /**
     * Times are stored as whole seconds. For example, 65000 gives a mark at 65.0; if the last mark
     * is 65.0, then 65.0 * 1000 equals 65000 and that mark is replaced. A value of 65500 also
     * gives 65.0, but 65000 ≠ 65500, so a second mark is appended.
     */
    private fun addMark(timeMillis: Int) {
        logger.info("RecordActivity onEditorAction = ${markEditText.text}", null)
        if (getMarks() != null && getMarks().size > 0) {
            val last = getMarks()[getMarks().size - 1]

            val mark = RecordMark((timeMillis / 1000).toFloat(), markEditText.text.toString())
            if (last.time * 1000.0f == timeMillis.toFloat()) {
                (getMarks() as MutableList<RecordMark>).set(getMarks().size - 1, mark)
                markAdapter.notifyDataSetChanged()
            } else {
                markAdapter.addData(mark)
            }
        } else {
            val mark = RecordMark((timeMillis / 1000).toFloat(), markEditText.text.toString())
            markAdapter.addData(mark)
        }
    }

    fun showTranscribing() {
        setTranscribingVisible(true)
    }

    fun hideTranscribing() {
        setTranscribingVisible(false)
    }

    fun setTranscribeText(text: String) {
        transcribeResult.setText(text)
    }

    /**
     * Swaps the two containers and starts or cancels the animation. It also clears the result text
     * every time, so callers must read the text first.
     */
    private fun setTranscribingVisible(visible: Boolean) {
        transcribingContainer.visibility = if (visible) View.VISIBLE else View.GONE
        transcribeContainer.visibility = if (visible) View.GONE else View.VISIBLE
        if (visible) {
            transcribingAnimation.playAnimation()
        } else {
            transcribingAnimation.cancelAnimation()
        }
        transcribeResult.setText("")
    }

    /**
     * A disabled transcribe icon is dimmed to half opacity.
     */
    private fun setTranscribeEnabled(enabled: Boolean) {
        if (transcribeIcon != null) {
            transcribeIcon.isEnabled = enabled
            transcribeIcon.alpha = if (enabled) 1f else 0.5f
        }
    }

    /**
     * Does nothing without a context. The transcript is copied into the editor before
     * setTranscribingVisible clears it, so this order matters. isDone also stops the controller's
     * recording, not just transcription.
     */
    private fun stopRealTime(isDone: Boolean) {
        val context = noteFragment.context ?: return
        if (transcribeResult != null &&
            !TextUtils.isEmpty(transcribeResult.text.toString())
        ) {
            noteFragment.setEditorContent(transcribeResult.text.toString())
        }
        setTranscribingVisible(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realTimeTranscriber?.let {
                it.stopTranscribe(context)
                if (isDone) {
                    it.stopRecording()
                }
            }
        } else {
            realTimeRecorder?.let {
                it.stopTranscribe(context)
                if (isDone) {
                    it.stopRecording()
                }
            }
        }
    }

    /**
     * Controllers and the connection are nulled after release, so later calls skip them.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realTimeTranscriber?.let {
                it.destroy()
                realTimeTranscriber = null
            }
            serviceConnection?.let {
                boundContext?.unbindService(it)
                serviceConnection = null
                boundContext = null
            }
        } else {
            realTimeRecorder?.let {
                it.destroy()
                realTimeRecorder = null
            }
        }
    }

    /**
     * The File returned by stopRecording is discarded here.
     */
    override fun release() {
        stopRecording(noteFragment.context)
    }

    /**
     * Needs a non-null recordingService. If starting throws IOException, the listener is not set,
     * the clock and display go back to 0, and transcription is disabled.
     */
    protected fun startInService(completion: Runnable?, stopCallback: Runnable?, timeMillis: Long) {
        try {
            recordingService!!.startRecording(sessionName, completion, stopCallback, timeMillis)
            recordingService!!.setListener(this)
        } catch (e: IOException) {
            logger.info(
                "playInService e = $e", null
            )
            e.printStackTrace()
            timerHandler.removeMessages(101)
            elapsedMillis = 0
            durationText.text = TimeFormat.WITH_HOURS.getTimeString(0L)
            volumeView.pause()
            setTranscribeEnabled(false)
        }
    }

    /**
     * The caller tag is only used in the log line when the service is null.
     */
    private fun checkServiceReady(
        caller: String
    ): Boolean {
        if (recordingService == null) {
            logger.warn(
                "$caller called while service is null", null)
        }

        return recordingService != null
    }

    /**
     * Returns 1 whenever no service (Q and later) or no recorder (below Q) is available.
     */
    fun getRecordingState(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkServiceReady("status()")) {
                return recordingService!!.state
            }
        } else {
            if (realTimeRecorder != null) {
                return realTimeRecorder!!.getState()
            }
        }
        return 1
    }

    /**
     * Values under 10 become 0; otherwise the result is |45 − v| × 2 / 100. For example, 30 gives
     * 15, then 30, then 0.3; 60 also gives 0.3, and 45 gives 0.
     */
    fun updateVolume(volumn: Double) {
        var volumn = volumn
        if (volumn < 10) {
            volumn = 0.0
        } else {
            volumn = 45 - volumn
            volumn = abs(volumn)
            volumn *= 2
        }
        volumn /= 100
        volumeView.setVolume(volumn.toFloat())
    }

    /**
     * Posts to the main looper because the companion startRecording touches views and the timer
     * handler.
     */
    override fun startRecording(
        context: Context?,
        completion: Runnable?,
        stopCallback: Runnable?,
        timeMillis: Long
    ) {
        uiHandler.post(
            Runnable {
                startRecording(
                    this,
                    context,
                    completion,
                    stopCallback,
                    timeMillis
                )
            })
    }

    /**
     * Stops the clock first. It returns the service's file on Q and later, the recorder's fixed
     * record path below Q, and null when neither exists.
     */
    override fun stopRecording(context: Context?): File? {
        elapsedMillis = 0
        timerHandler.removeMessages(101)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkServiceReady("stop()")) {
                return recordingService!!.finishRecording()
            }
        } else {
            if (realTimeRecorder != null) {
                realTimeRecorder?.stopRecording()
                return File(RealTimeRecorder.getRecordFilePath())
            }
        }
        return null
    }

    companion object {
        private val logger: Logger = Logger("RecordingController", null)

        /**
         * All session state is reset before recording starts, so the time, marks and input from a
         * previous session never carry over. The tick starts at once, before the service is bound.
         * context is needed on the binding branch, and the connection keeps the start parameters.
         */
        fun startRecording(
            controller: RecordingViewController,
            context: Context?,
            completion: Runnable?,
            stopCallback: Runnable?,
            timeMillis: Long
        ) {
            controller.setTranscribeEnabled(true)// 启动录制时启用转写按钮
            controller.correctCanAddMarkStatus()
            controller.completionCallback = completion
            controller.stopCallback = stopCallback
            controller.startTimeMillis = timeMillis
            controller.elapsedMillis = 0
            controller.pausedAtMillis = -1
            // Clearing the adapter's own list in place relies on getData returning a mutable list.
            controller.markAdapter.getData().clear()
            controller.markAdapter.notifyDataSetChanged()
            controller.volumeView.reset()
            controller.resetMarkInput()
            controller.isMarking.set(false)
            controller.recordMarkIcon.setImageResource(R.drawable.ic_recording_mark)
            controller.sessionName = AppLoggerHolder.generateFileName()
            controller.pauseIcon.setImageResource(R.drawable.ic_recording_start)
            controller.elapsedMillis = 0
            controller.timerHandler.sendEmptyMessage(101)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (controller.recordingService != null) {
                    controller.startInService(completion, stopCallback, timeMillis)
                } else {
                    logger.info("Starting service", null)
                    val connection = RecordingServiceConnection(
                        controller, completion, stopCallback, timeMillis
                    )
                    controller.boundContext = context
                    controller.serviceConnection = connection
                    context!!.bindService(
                        Intent(context, RecordingService::class.java),
                        connection,
                        Context.BIND_AUTO_CREATE
                    )
                }
            } else {
                if (controller.realTimeRecorder == null) {
                    controller.realTimeRecorder = RealTimeRecordingController(controller.noteFragment)
                }
                controller.realTimeRecorder?.startRecording(
                    controller.sessionName, completion, stopCallback, timeMillis)
                controller.realTimeRecorder?.setRecordingListener(controller)
            }
        }
    }

    /**
     * Leaves canAddMark unchanged when no paywall info is stored, when no "recording.mark" block
     * is found, or when an exception is caught. A free-trial status equal to USING sets it to true
     * without checking the service level. A missing entry for the account's service level fails at
     * the !! and lands in the catch.
     */
    private fun correctCanAddMarkStatus() {
        try {
            val paywallData = PaywallInfoStore.loadInfo() ?: return
            val serviceLevel = AppComponents.accountManager()
                .currentAccount.info().getServiceLevel().getValue()
            if (paywallData.freeTrialStatus == UsageState.USING.code) {
                canAddMark = true
                return
            }
            var targetPaywallData: SupernotePaywallData? = null
            for (data in paywallData.paywallData) {
                if (data.serviceLevel == serviceLevel) {
                    targetPaywallData = data
                    break
                }
            }
            // No paywall data for [serviceLevel] ends up in the catch below
            for (config in targetPaywallData!!.blockDataList) {
                if (TextUtils.equals(config.code, "recording.mark")) {
                    canAddMark = config.canUseModel
                    break
                }
            }
        } catch (e: java.lang.Exception) {
            logger.error("correctCanAddMarkStatus()::Got an error: $e", null)
        }
    }
}
