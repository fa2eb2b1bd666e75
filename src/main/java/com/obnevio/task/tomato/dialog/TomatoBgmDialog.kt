/*
 * Shows a bottom sheet listing the background sounds from the activity-shared clock view model and
 * plays the tapped sound through the singleton TomatoVoicePlayer, with the playing sound's name in
 * a header. The adapter's click lambda calls selectVoice, which starts playback and either calls
 * updateTomatoBgm or, for a vip sound on a basic account, sets isLocked so the sound is only
 * previewed. A PlaybackCallback is added in onViewCreated and removed in onDismiss; it toggles the
 * tapped row's spinner and, while locked, starts a 60-second timer that closes the sheet. On
 * dismiss, the clock state decides whether playback stops or falls back to play(null).
 */
package com.obnevio.task.tomato.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.client.tracker.Tracker
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.TomatoVoice
import com.obnevio.task.tomato.focus.TomatoClockViewModel
import com.obnevio.task.tomato.voice.PlaybackCallback
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger2
import tomatostate.TomatoState

/**
 * 番茄音选择单例弹窗
 */
class TomatoBgmDialog(val selectUrl: String = "") : BottomSheetDialogFragment(){

    /**
     * Scoped to the hosting activity, so voices and stateLiveData are the same objects the clock
     * screen uses.
     */
    internal val clockViewModel: TomatoClockViewModel by activityViewModels()

    /**
     * Cancelled in onPause and onDismiss, and before startCountDownTimer makes a new one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Row index last tapped; setProgressVisible looks up only this row, so spinner callbacks touch
     * only the last tapped row.
     */
    private var selectedIndex: Int = 0

    /**
     * True while a vip sound is previewed on a basic account; cleared by choosing a non-vip sound
     * or once onProgress starts the countdown.
     */
    private var isLocked = false

    /**
     * Lazy because requireContext needs an attached fragment; first read in onViewCreated. The
     * lambda hides the old row's spinner before selectedIndex moves, then returns selectVoice's
     * result, which is true, so the adapter moves its highlight.
     */
    internal val adapter: TomatoBgmAdapter by lazy {
        TomatoBgmAdapter(
            requireContext(),
            emptyList(),
            selectUrl, { voice, position ->
                setProgressVisible(false)
                Tracker.trackEvent("tomato_focus", "click_to_choose_sounds", "${voice.id}-${voice.name}", null)
                selectedIndex = position
                selectVoice(voice, position)

            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        countDownTimer?.cancel()
        TomatoVoicePlayer.instance.removeListener(voiceListener)
        // During start, continue or ready, a locked preview is stopped and replaced by play(null);
        // otherwise play(null) runs only when nothing is prepared. Any other state, pause
        // included, stops playback.
        val state = clockViewModel.stateLiveData.value
        if(state == TomatoState.TOMATO_START || state == TomatoState.TOMATO_CONTINUE || state == TomatoState.TOMATO_READY){
            // 专注期间
            if(isLocked){
                TomatoVoicePlayer.instance.stopPlay()
                TomatoVoicePlayer.instance.play(null)
            }else{
                if (!TomatoVoicePlayer.instance.isPrepared())
                    TomatoVoicePlayer.instance.play(null)
            }
        }else{
            TomatoVoicePlayer.instance.stopPlay()
        }
        // Reports the sound the player still points at; the next check reports leaving with no
        // prepared sound.
        clockViewModel.voices.value.find { it.url == TomatoVoicePlayer.instance.currentUrl }?.let {
            Tracker.trackEvent("tomato_focus", "click_to_leave_withsounds", "${it.id}-${it.name}", null)
        }
        if(!TomatoVoicePlayer.instance.isPrepared()){
            Tracker.trackEvent("tomato_focus", "click_to_leave_withnosounds", "", null)
        }

        clockViewModel.updateBackgroundMusicState()
        Logger2.d { "TomatoBgmDialog  onDismiss " }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tomato_bgm_bottom_sheet_layout,container, false)
    }

    /**
     * The timer is not restarted on resume, so a pending auto-dismiss is dropped once the sheet
     * pauses.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    /**
     * Dims the window by 0.4, clears the sheet background, fixes its height to peekHeight and
     * opens it expanded.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.window?.setDimAmount(0.4f)
        val bottomSheet = dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.background = ColorDrawable(Color.TRANSPARENT)

        val bottomSheetLayoutParams: ViewGroup.LayoutParams? = bottomSheet?.getLayoutParams()
        bottomSheetLayoutParams?.height = peekHeight
        if (bottomSheet != null) {
            bottomSheet?.setLayoutParams(bottomSheetLayoutParams)
        }
        if (bottomSheet != null) {
            BottomSheetBehavior.from<FrameLayout?>(bottomSheet).apply {
                this.peekHeight = this@TomatoBgmDialog.peekHeight
                state = BottomSheetBehavior.STATE_EXPANDED
                this.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            // Peek height equals the sheet height, so a drag down that settles in
                            // hidden or collapsed closes the dialog.
                            BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                            BottomSheetBehavior.STATE_COLLAPSED -> dismiss()
                            BottomSheetBehavior.STATE_DRAGGING -> {}
                            BottomSheetBehavior.STATE_EXPANDED -> {}
                            else -> {}
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }
                })
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.bottom_sheet_close).setOnClickListener {
            dismiss()
        }

        val bottomListView: RecyclerView = view.findViewById(R.id.bottom_sheet_voice_list)



        // Ids come from getItemId (the voice id), letting notifyDataSetChanged keep matching rows.
        adapter.setHasStableIds(true)
        bottomListView.adapter = adapter

        // Collection is suspended while the fragment is not resumed. An empty list only shows the
        // network toast and keeps the rows already shown.
        lifecycleScope.launchWhenResumed {
            clockViewModel.voices.collect {
                if(it.isNullOrEmpty()){
                    ToastUtils.showToast(R.string.tomato_network_error)
                }else{
                    adapter.items = it
                    adapter.notifyDataSetChanged()
                    // Run after items are replaced, so the header matches the player's current url
                    // against the fresh list.
                    refreshBgmState(TomatoVoicePlayer.instance.currentUrl)
                }
            }
        }

        // Tapping the header re-highlights the playing sound, unless a preview is locked, then
        // scrolls the list to it.
        view.findViewById<TextView>(R.id.bottom_sheet_bgm_state).setOnClickListener {
            clockViewModel.voices.value.firstOrNull {
                it.url == TomatoVoicePlayer.instance.currentUrl
            }?.let {
                Tracker.trackEvent("tomato_focus", "click", "playing_music_button", null)
                // 还原选择状态
                if(!isLocked){
                    adapter.selectUrl = TomatoVoicePlayer.instance.currentUrl
                    adapter.notifyDataSetChanged()
                }
                // 滚动到选中项目
                runCatching {
                    val position = clockViewModel.voices.value.indexOf(it)
                    bottomListView.scrollToPosition(position)
                }

            }
        }
        // While the sheet is shown, any state other than these four stops playback.
        clockViewModel.stateLiveData.observe(viewLifecycleOwner, {
            when (it) {
                TomatoState.TOMATO_CONTINUE, TomatoState.TOMATO_PAUSE, TomatoState.TOMATO_START, TomatoState.TOMATO_READY -> {
                }
                else -> {
                    TomatoVoicePlayer.instance.stopPlay()
                }
            }
        })
        // Added after the view exists because the callbacks reach requireView through
        // setProgressVisible.
        TomatoVoicePlayer.instance.addListener(voiceListener)
    }

    /**
     * 75% of screen height; a 2000 px screen gives 1500.
     */
    private val peekHeight by lazy { (DisplayUtils.getScreenHeight() * 0.75f).toInt() }

    /**
     * Needs a live view. The header is hidden when no voice has this url or the matching voice has
     * an empty url; otherwise it shows the localized name.
     */
    internal fun refreshBgmState(url: String?){
        val voice = clockViewModel.voices.value.find {
            it.url == url
        }
        if(voice != null){
            requireView().findViewById<TextView>(R.id.bottom_sheet_bgm_state).text = if (isChineseLocale) voice.name else voice.nameEn
            requireView().findViewById<TextView>(R.id.bottom_sheet_bgm_state).visibility = if(voice.url.isNotEmpty()) View.VISIBLE else View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.bottom_sheet_bgm_state).visibility = View.GONE
        }
    }

    /**
     * Playback starts and the header updates before the lock check. Vip sounds on a basic account
     * set isLocked and skip updateTomatoBgm; other sounds clear it and run updateTomatoBgm in
     * lifecycleScope.
     */
    private fun selectVoice(item: TomatoVoice, position: Int): Boolean {
        Logger2.d { "TomatoBgmDialog  updateTomatoBgm ${item.name}" }
        TomatoVoicePlayer.instance.let { player ->
            player.play(item)
            refreshBgmState(item.url)
            if(item.vip && player.isBasicAccount()){
                isLocked = true
            }else{
                isLocked = false
                lifecycleScope.launch {
                    updateTomatoBgm(item)
                }
            }

        }
        return true
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows off screen, so nothing changes;
     * onBindViewHolder hides the spinner on rebind anyway.
     */
    private fun setProgressVisible(isVisible: Boolean){
        val rv = requireView().findViewById<RecyclerView>(R.id.bottom_sheet_voice_list)
        rv.findViewHolderForAdapterPosition(selectedIndex)?.let {
            (it as TomatoBgmAdapter.TomatoBgmHolder).progress().visibility = if(isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Evaluated once; any failure reading the locale falls back to Chinese names.
     */
    private val  isChineseLocale: Boolean by lazy {
        try {
            ChinaNetworkUtil.isChineseLocale(requireContext().resources.configuration.locale)
        }catch (throwable: Throwable){
            true
        }
    }

    private val voiceListener = object : PlaybackCallback {

        override fun onStart() {
            setProgressVisible(false)
        }

        override fun onDownloading(){
           setProgressVisible(true)
        }

        // && binds tighter than ||: clips up to 10000 ms start the countdown when current equals
        // duration, longer clips on the first progress call. An 8000 ms clip fires at current
        // 8000; a 30000 ms clip fires at once. Clearing isLocked keeps it to one start.
        override fun onProgress(current: Int, duration: Int) {
            if(isLocked){
                if(duration <= 10000 && duration == current || duration > 10000){
                    // 只启动一次倒计时
                    startCountDownTimer()
                    isLocked = false
                }
            }
        }

        override fun onCompletion(){
            setProgressVisible(false)
        }

        override fun onError() {
            setProgressVisible(false)
            ToastUtils.showToast(R.string.tomato_network_error)
        }
    }

    /**
     * Runs 60000 ms in all; the 10000 ms ticks do nothing, and onFinish closes the sheet.
     */
    private fun startCountDownTimer(){
        Logger2.d { "TomatoBgmDialog  startCountDownTimer " }
        countDownTimer?.cancel()
        countDownTimer = null
        countDownTimer = object : CountDownTimer(60000, 10000) {
            override fun onTick(millisUntilFinished: Long) {

            }
            override fun onFinish() {
               dismiss()
            }
        }
        countDownTimer?.start()
    }

    /**
     * Inner so it can read isChineseLocale. items is replaced wholesale by the voices collector,
     * and selectUrl decides which rows are highlighted.
     */
    internal inner class TomatoBgmAdapter(context: Context?, var items: List<TomatoVoice>, var selectUrl: String,
     val onItemClick: ((voice: TomatoVoice, position: Int) -> Boolean)?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater: LayoutInflater
        /**
         * Set only when a highlighted row is bound; a click refreshes this row too, so the old
         * highlight is cleared.
         */
        internal var selectedPosition: Int = 0
        override fun getItemCount(): Int {
            return items.size
        }


        /**
         * Any failure, such as a bad index or id conversion, yields 0.
         */
        override fun getItemId(position: Int): Long {
            return runCatching {
                items[position].id.toLong()
            }.getOrDefault(0L)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.tomato_bgm_sheet_item_layout, parent, false)
            return TomatoBgmHolder(view)
        }

        /**
         * Looks up the row's views once and hands them out through the accessors.
         */
        inner class TomatoBgmHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

            private val nameView: TextView = itemView.findViewById(R.id.tomato_bgm_tv)
            private val vipView: ImageView = itemView.findViewById(R.id.tomato_bgm_vip)
            private val iconView: ImageView = itemView.findViewById(R.id.tomato_bgm_icon)
            private val progressView: View = itemView.findViewById(R.id.progress_bar)
            private val frameView: View = itemView.findViewById(R.id.tomato_bgm_fl)
            fun frameLayout(): View {
                return frameView
            }

            fun icon(): ImageView {
                return iconView
            }

            fun name(): TextView {
                return nameView
            }

            fun progress(): View {
                return progressView
            }

            fun vip(): ImageView {
                return vipView
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as TomatoBgmHolder
            // Reset on each bind so a recycled row never keeps another row's spinner.
            viewHolder.progress().visibility = View.GONE
            val voice = items[position]

            viewHolder.name().text = if (isChineseLocale) voice.name else voice.nameEn
            viewHolder.vip().visibility = if (voice.vip) View.VISIBLE else View.GONE
            val iconView = viewHolder.icon()
            val options = RequestOptions()
                .placeholder(R.drawable.ic_tomato_bgm_voice_default)  // 图片加载出来前，显示的图片
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            // DiskCacheStrategy.DATA keeps the fetched source data on disk; the placeholder shows
            // until the icon loads.
            Glide.with(iconView).asDrawable().load(voice.icon).apply(options).into(iconView)
            // Matched by url, so every row with the selected url is highlighted.
            val isSelected = selectUrl == voice.url
            viewHolder.frameLayout().isSelected = isSelected
            viewHolder.name().isSelected = isSelected
            if(isSelected){
                selectedPosition = viewHolder.absoluteAdapterPosition

            }
            viewHolder.itemView.setOnClickListener {
                // position is captured at bind time. Example: highlight at 2, tap 5: selectUrl
                // changes and rows 2 and 5 rebind, and binding row 5 sets selectedPosition to 5.
                if (onItemClick?.invoke(voice, position) == true) {
                    selectUrl = voice.url
                    notifyItemChanged(selectedPosition)
                    notifyItemChanged(position)
                }
            }
        }

        init {
            // Inflater comes from the context passed in and serves every onCreateViewHolder call.
            inflater = LayoutInflater.from(context)
        }
    }

    companion object{
        /**
         * runCatching and let are inline, so the return exits show when a sheet with this tag is
         * visible. A hidden one is removed synchronously first. A failure here is swallowed and a
         * new sheet is still shown.
         */
        @JvmStatic fun show(fragmentManager: FragmentManager){
            Tracker.trackEvent("tomato_focus", "click", "background_sounds_button", null)
            runCatching {
                fragmentManager.findFragmentByTag("TomatoBgmDialog ")?.let {
                    if(it.isVisible){
                        return
                    }else{
                        fragmentManager.beginTransaction().remove(it).commitNow()
                    }
                }
            }
            // Seeded with the player's current url so the playing sound is highlighted; the tag
            // has a trailing space and must match the lookup above.
            TomatoBgmDialog(TomatoVoicePlayer.instance.currentUrl).show(fragmentManager, "TomatoBgmDialog ")
        }
    }
}
