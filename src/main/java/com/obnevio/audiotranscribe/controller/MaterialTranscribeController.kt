/*
 * Runs audio transcription for library materials: it binds the transcribe button on each list or
 * grid row, submits a material when the button is tapped, and maps the server's response code onto
 * the callback field. A tap calls startTranscribe. That method reports offline as a failure, asks
 * for sync first, or builds a SubmitTranscribeTask and runs it directly or hands it to a
 * confirmation dialog. The task's result comes back through a TranscribeCallback. Its onSuccess
 * feeds handleTranscribeResponse, and its onFailure chooses between onPause and onStart.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.view.a_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.attachments.SyncStatus
import app.config2.ConfigManager
import app.errors.ProcessingException
import app.speech.AudioType
import app.tracking2.EventTracker
import audio.transcribe.TranscribeCallback
import audio.transcribe.TranscribeController
import audio.transcribe.TranscribeLoadingCallback
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.evertask.R
import com.obnevio.library.LibraryListFragment
import com.obnevio.library.bean.CommonResponse
import com.obnevio.library.bean.Material
import com.obnevio.utils.ClickThrottle
import dialog.DialogHelper
import kotlinx.coroutines.launch

class MaterialTranscribeController(private val fragment: LibraryListFragment) : BaseNoteTranscribeController(fragment) {
    init {
        // requireActivity throws IllegalStateException while the fragment is detached; runCatching
        // swallows that, so construction never fails and callback is simply not replaced.
        kotlin.runCatching {
            val activity = fragment.requireActivity()
            val audioType = AudioType.AUDIO_MATERIAL.value
            callback = TranscribeController(activity, audioType)
        }
    }

    /**
     * Expects (Activity, CommonResponse, Material) in that order, as onSuccess in startTranscribe
     * passes them. An empty list returns at once, while a shorter list or a wrong type throws
     * inside runCatching.
     */
    fun handleTranscribeResponse(vararg args : Any?) {
        if (args.isEmpty()) return
        val runResult = runCatching {
            val activity = args[0] as Activity
            val commonResponse = args[1] as CommonResponse
            val material = args[2] as Material
            val param = commonResponse.data
            // Code 0 passes the response data to onCustomEvent and reports asr_success, 2 shows
            // the fragment's paywall banner, and 13 reports asr_time_limit and calls onError with
            // the material id.
            when (commonResponse.code) {
                0 -> {
                    callback?.onCustomEvent(activity, param)
                    EventTracker.reportLibraryEvent(
                        action = "asr_success",
                        subCategory = "success",
                        materialGuid = material.materialId
                    )
                }
                2 -> {
                    fragment.showPaywallBanner()
                }
                13 -> {
                    EventTracker.reportLibraryEvent(
                        action = "asr_time_limit",
                        subCategory = "show_time_limit",
                        materialGuid = material.materialId
                    )
                    callback?.onError(material.materialId)
                }
                // Codes 14 to 17 map to the sync text, onStop, onStart and onTimeUpdate; 14 sends
                // the same string startTranscribe shows for an unsynced material.
                14 -> {
                    callback?.onFinalText(activity.getString(R.string.toast_sync_material))
                }
                15 -> {
                    callback?.onStop()
                }
                16 -> {
                    callback?.onStart()
                }
                17 -> {
                    callback?.onTimeUpdate(timeMillis = param)
                }
                else -> {
                    callback?.onStart()
                }
            }
        }
        // Only exceptions thrown while decoding or dispatching land here. For example, a list of
        // one element fails at args[1] and ends in onStart.
        if (runResult.isFailure) {
            callback?.onStart()
        }
    }

    override fun getFragment(): EvernoteFragment? = fragment

    /**
     * The fragment parameter shadows the constructor's fragment, so the click handler launches in
     * the caller's fragment, which must be non-null at tap time or fragment!! throws. A holder of
     * any other type leaves all three views null, so nothing is shown or wired.
     */
    fun populateAudioTranscribeUI(fragment: Fragment?, holder: RecyclerView.ViewHolder, material: Material, hasPaused: Boolean) {
        var transcribeContainer: FrameLayout? = null
        var transcribeIcon: ImageView? = null
        var transcribeLoading: ImageView? = null
        when (holder) {
            is LibraryListFragment.ListItemHolder -> {
                transcribeContainer = holder.transcribeContainer
                transcribeIcon = holder.transcribeIcon
                transcribeLoading = holder.transcribeLoading
                // The idle icon is set on every bind, so a recycled row does not keep the text
                // icon that startLoadingAnimation sets.
                transcribeIcon!!.setImageResource(R.drawable.vd_library_list_item_transcribe)
            }
            is LibraryListFragment.GridItemHolder -> {
                transcribeContainer = holder.transcribeContainer
                transcribeIcon = holder.transcribeIcon
                transcribeLoading = holder.transcribeLoading
                transcribeIcon!!.setImageResource(R.drawable.vd_library_grid_item_transcribe)
            }
        }
        // Hidden when paused or when the file extension matches none of the supported suffixes;
        // the match ignores case. A null extension hides it as well.
        val visible = !hasPaused && material.extension != null && material.extension!!.let {
            a_2.audioTypes().any { extension ->
                it.endsWith(a_2.audioExtension(extension), ignoreCase = true)
            }
        }
        transcribeContainer?.visibility = if (visible) View.VISIBLE else View.GONE
        transcribeIcon?.visibility = if (visible) View.VISIBLE else View.GONE
        // The spinner always starts hidden on bind; only startLoadingAnimation shows it.
        transcribeLoading?.visibility = View.GONE

        transcribeContainer?.setOnClickListener {
            fragment!!.lifecycleScope.launch {
                val activity = fragment.activity
                // The activity is read at tap time; a detached fragment gives null and the tap
                // does nothing.
                if (activity != null) {
                    EventTracker.reportLibraryEvent(
                        action = "asr_audio",
                        subCategory = "audio",
                        materialGuid = material.materialId
                    )
                    // The loading callback travels as args[2], so SubmitTranscribeTask can start
                    // the spinner when it actually runs.
                    startTranscribe(activity, material, object :
                        TranscribeLoadingCallback {
                        override fun startLoadingAnimation() {
                            transcribeLoading?.visibility = View.VISIBLE
                            if (holder is LibraryListFragment.ListItemHolder) {
                                transcribeIcon?.setImageResource(R.drawable.vd_library_list_item_transcribe_text)
                            } else if (holder is LibraryListFragment.GridItemHolder) {
                                transcribeIcon?.setImageResource(R.drawable.vd_library_grid_item_transcribe_text)
                            }
                            transcribeLoading?.let {
                                // Pivots at the view's centre (0.5 of its own width and height)
                                // and turns from 0 to 360 degrees every 1500 ms, repeating until
                                // the animation is cleared.
                                val rotateAnimation = RotateAnimation(
                                    0f, 360f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f
                                ).apply {
                                    fillAfter = true
                                    duration = 1500
                                    repeatCount = Animation.INFINITE
                                    interpolator = AccelerateDecelerateInterpolator()
                                }
                                it.startAnimation(rotateAnimation)
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Args are (Activity, Material, optional TranscribeLoadingCallback). args[0] is only used by
     * onSuccess; the dialog below uses the constructor fragment's activity.
     */
    fun startTranscribe(vararg args: Any?) {
        if (ClickThrottle.isFastClickWithin(500)) return
        if (args.isEmpty()) return
        val activity = args[0] as Activity
        val material = args[1] as Material
        // Without a third argument, the task gets a null loading callback and no spinner starts.
        val otherArgs = if (args.size > 2) {
            args[2] as TranscribeLoadingCallback?
        } else {
            null
        }
        val transcribeCallback = object :
            TranscribeCallback {
            override fun onSuccess(commonResponse: CommonResponse) {
                handleTranscribeResponse(activity, commonResponse, material)
            }

            override fun onFailure(error: Exception) {
                // ProcessingException leads to onPause and anything else to onStart.
                // TranslateErrorConsumer wraps errors in a plain Exception, so request errors take
                // the onStart path.
                when (error) {
                    is ProcessingException -> {
                        callback?.onPause()
                    }
                    else -> {
                        callback?.onStart()
                    }
                }
            }
        }
        // Offline is checked first and sent through the same onFailure with a ProcessingException,
        // so it ends in onPause without any request.
        if (DisplayUtils.isOffline(Evernote.getAppContext())) {
            transcribeCallback.onFailure(ProcessingException())
        } else if (material.syncState != SyncStatus.SUCCESS.id) {
            callback?.onFinalText(fragment.getString(R.string.toast_sync_material))
        } else {
            val activity = fragment.requireActivity()
            material.audioLength
            var showPopup = false
            val task = SubmitTranscribeTask(this, otherArgs, material, transcribeCallback)
            // With the flag unset, the default false applies and the task runs at once; when it is
            // true, the task is handed to the dialog instead.
            showPopup = ConfigManager.getInstance().getConfig("show_submit_audio_transcriptions_popup", false)
            if (showPopup) {
                DialogHelper.buildJoinDialog(
                    activity,
                    activity.getString(R.string.dialog_submit_transcriptions_title),
                    activity.getString(R.string.dialog_submit_transcriptions_msg),
                    activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                    activity.getString(R.string.dialog_submit_transcriptions_btn_no),
                    null,
                    task,
                    null
                ).show()
            } else {
                task.run()
            }
        }
    }

    /**
     * Returns true regardless of material or network state.
     */
    override fun canTranscribe() : Boolean {
        return true
    }
}
