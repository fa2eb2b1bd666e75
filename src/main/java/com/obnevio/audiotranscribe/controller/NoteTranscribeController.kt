/*
 * Sends one audio attachment of a note to a voice service for transcription and passes the outcome
 * to a listener. transcribeResource checks the note, finds the attachment in the draft, measures
 * its length and then calls submitTranscribe, either at once or through a confirmation dialog.
 * submitTranscribe posts the request on an io thread, and handleTranscribeResponse maps the reply
 * code to one listener method on the main thread. Every outcome goes through the callback set in
 * init, so if that construction fails, all reports are silently dropped.
 */
package com.obnevio.audiotranscribe.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.JsonObject
import com.obnevio.evertask.R
import com.obnevio.library.bean.CommonResponse
import com.obnevio.utils.ClickThrottle
import app.config2.ConfigManager as ConfigurationManager
import converter.ConverterTypes
import dialog.DialogHelper
import logging.Logger2
import app.network.ApiClient
import com.evernote.note.composer.draft.Draft
import app.speech.AudioType
import app.speech.RequestType
import app.tracking2.EventTracker
import audio.transcribe.TranscribeController
import app.voice.VoiceApi

class NoteTranscribeController(private val fragment: NewNoteFragment<RichTextComposerCe>, private val noteType: Int) : BaseNoteTranscribeController(fragment) {
    fun getNoteFragment(): NewNoteFragment<RichTextComposerCe> = fragment

    override fun getFragment(): EvernoteFragment? = fragment

    init {
        // If requireActivity throws because the fragment is not attached, callback stays null and
        // later callback calls do nothing.
        runCatching {
            callback = TranscribeController(fragment.requireActivity(), noteType)
        }
    }

    /**
     * Expects activity, response and note guid in that order; a wrong type or too few arguments
     * throws, and the failure branch calls onStart, the same as an unknown code.
     */
    fun handleTranscribeResponse(vararg params: Any?) {
        if (params.isEmpty()) return
        runCatching {
            val activity = params[0] as Activity
            val response = params[1] as CommonResponse
            val finalNoteGuid = params[2] as String
            when (response.getCode()) {
                // 0 and 66200 both count as success
                0, 66200 -> {
                    callback?.onCustomEvent(activity, response.getData())
                    EventTracker.reportNoteEditorEvent(noteType, "audio_asr_success", finalNoteGuid)
                }
                // Each remaining listed code maps to one listener method: 66705 passes the
                // response data to onTimeUpdate, and 66204 passes the note guid to onError.
                66703 -> callback?.onStop()
                66705 -> callback?.onTimeUpdate(response.getData())
                66204 -> callback?.onError(finalNoteGuid)
                else -> callback?.onStart()
            }
        }.onFailure {
            callback?.onStart()
        }
    }

    fun transcribeResource(finalNoteGuid: String?, draft: Draft?, mUri: String?) {
        // The guid, draft and mUri must all be present, or the method returns before even the
        // tracking event.
        if (TextUtils.isEmpty(finalNoteGuid)) {
            return
        }
        draft ?: return
        if (TextUtils.isEmpty(mUri)) {
            return
        }
        val reportName = if (noteType == AudioType.AUDIO_SUPER_NOTE.value) "audio_bottom_click_asr" else "audio_click_asr"
        // The click is tracked before the permission check, so refused attempts are counted too.
        EventTracker.reportNoteEditorEvent(noteType, reportName, finalNoteGuid)
        if (!canTranscribe()) {
            return
        }
        runCatching {
            val accountContext = AppComponents.accountManager().account.notes()
            // A note USN of zero or below stops here with the sync-note message.
            if (accountContext.getUsn(finalNoteGuid) <= 0) {
                callback?.onFinalText(fragment.getString(R.string.toast_sync_note))
                return
            }
            var resourceUSN = 0
            var resUri: Uri? = null
            var resourceGUID = ""

            // The first resource whose hash string equals mUri supplies the guid, USN and uri. If
            // none matches, resourceUSN stays 0 and the next check shows the sync-note message.
            val resList = draft.getResources(false)
            if (resList.isNotEmpty()) {
                for (resource in resList) {
                    if (ConverterTypes.hashToString(resource.mResourceHash) == mUri) {
                        resourceGUID = resource.mGuid
                        resourceUSN = resource.mUSN
                        resUri = resource.uri
                        break
                    }
                }
            }

            if (resourceUSN <= 0) {
                callback?.onFinalText(fragment.getString(R.string.toast_sync_note))
                return
            }
            // This return is silent: it sends no message when the activity is gone or the guid is
            // empty.
            if (fragment.activity == null || TextUtils.isEmpty(resourceGUID)) {
                return
            }
            // MediaPlayer reports the duration in milliseconds. If the uri is null or preparing
            // fails, the duration stays 0 and submitTranscribe leaves it out of the request. The
            // release in finally frees the player on both paths.
            var duration: Long = 0L
            resUri?.toString()?.let { uri ->
                val mediaPlayer = MediaPlayer()
                try {
                    mediaPlayer.setDataSource(Evernote.getAppContext(), Uri.parse(uri))
                    mediaPlayer.prepare()
                    duration = mediaPlayer.duration.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "getAudioDuration error:$e")
                    }
                } finally {
                    mediaPlayer.release()
                }
            }
            val transcriptionSubmitListener: Runnable = object : Runnable {
                override fun run() {
                    submitTranscribe(fragment.activity!!, finalNoteGuid!!, resourceGUID, duration);
                }
            }
            // The flag defaults to false, so without it the request goes out at once. With it, the
            // runnable is handed to the dialog, and submission happens only if the dialog runs it.
            val showTranscriptionPopup = ConfigurationManager.getInstance().getConfig("show_submit_audio_transcriptions_popup", false);
            if (showTranscriptionPopup) {
                val activity = fragment.activity!!
                DialogHelper.buildJoinDialog(
                        activity,
                        activity.getString(R.string.dialog_submit_transcriptions_title),
                        activity.getString(R.string.dialog_submit_transcriptions_msg),
                        activity.getString(R.string.dialog_submit_transcriptions_btn_ok), activity.getString(R.string.dialog_submit_transcriptions_btn_no), null,
                        transcriptionSubmitListener, null).show();
            } else {
                transcriptionSubmitListener.run();
            }
        }.onFailure {
            // Any exception thrown above is caught here, including a null activity hit by the !!
            // operators. It is logged, and the user sees the sync-note message.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "NoteTranscribeController ,audio transcriptions in super note error:$it")
            }
            callback?.onFinalText(fragment.getString(R.string.toast_sync_note))
        }
    }

    // params: activity, note guid, resource guid, duration
    @SuppressLint("CheckResult")
    fun submitTranscribe(vararg params: Any?) {
        // A call within 500 ms of the previous one is dropped before any argument is read.
        if (ClickThrottle.isFastClickWithin(500)) {
            return;
        }
        if (params.isEmpty()) return
        val activity = params[0] as Activity
        val finalNoteGuid = params[1] as String
        val resourceGuid = params[2] as String
        val duration = params[3] as Long
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "NoteTranscribeController duration=${duration}")
        }

        val account = AppComponents.accountManager().account
        // A logged-out account returns silently, with no listener call.
        if (!account.isLoggedIn) {
            return
        }

        if (TextUtils.isEmpty(finalNoteGuid) || TextUtils.isEmpty(resourceGuid)) {
            callback?.onFinalText(fragment.getString(R.string.toast_sync_note))
            return
        }
        // Without a network the listener gets onPause and no request is built.
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            callback?.onPause()
            return
        }

        val body = JsonObject()
        body.addProperty("requestType", RequestType.YX.value)
        body.addProperty("noteGuid", finalNoteGuid)
        body.addProperty("resourceGuid", resourceGuid)
        val shardId = account.info().getShardId()
        body.addProperty("shardId", shardId)
        // The duration is sent only when it is positive, so a failed measurement, which leaves it
        // at 0, omits the key.
        if (duration > 0) {
            body.addProperty("duration", duration)
        }
        // The request runs on the io scheduler and its result is delivered on the main thread. A
        // reply goes to handleTranscribeResponse; a stream error calls onStart and logs the error.
        // Exceptions thrown while building the call, such as a null Retrofit instance, are caught
        // with no report.
        runCatching {
            val baseRetrofit = ApiClient.getInstance().getRetrofit()!!
            val voiceApi = baseRetrofit.create(VoiceApi::class.java)
            val authenticationToken = account.authToken
            voiceApi.createVoiceConverterTextTask(authenticationToken, body)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<CommonResponse> {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "NoteTranscribeController transcribeAudioInNote,$it")
                        }
                        handleTranscribeResponse(activity, it, finalNoteGuid);
                    }, io.reactivex.functions.Consumer<Throwable> {
                        callback?.onStart()
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, null, "NoteTranscribeController transcribeAudioInNote error=$it");
                        }
                    }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }.onFailure {
        }
    }
}
