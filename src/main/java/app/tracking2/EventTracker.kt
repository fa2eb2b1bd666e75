package app.tracking2

import android.text.TextUtils
import app.speech.AudioType
import app.tracking.TrackingParamKey
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents

/**
 * Builds the category, modular and action triple for the tracker and attaches the user id plus any
 * note or material id.
 */
object EventTracker {
    /**
     * send note editor event
     *
     * @param dataType 音频类型
     * @param action 事件名称
     * @param noteGuid 笔记guid
     */
    fun reportNoteEditorEvent(dataType: Int, action: String?, noteGuid: String?) {
        val category: String
        val modular: String

        // Real-time and super-note audio report under "supernote"/"note_editor_block"; every other
        // type, uno-note included, reports under "note"/"note_editor".
        if (dataType == AudioType.AUDIO_REAL_TIME.value || dataType == AudioType.AUDIO_SUPER_NOTE.value) {
            category = "supernote"
            modular = "note_editor_block"
        } else if (dataType == AudioType.AUDIO_UNO_NOTE.value) {
            category = "note"
            modular = "note_editor"
        } else {
            category = "note"
            modular = "note_editor"
        }

        sendEvent(
            category,
            modular,
            action,
            noteGuid,
            null
        )
    }

    /**
     * send realTime event
     *
     * @param action 事件名称
     * @param noteGuid 笔记guid
     */
    fun reportRealTimeEvent(action: String?, noteGuid: String?) {
        // Same as reportNoteEditorEvent with the real-time type, so the event lands in
        // "supernote"/"note_editor_block".
        reportNoteEditorEvent(AudioType.AUDIO_REAL_TIME.value, action, noteGuid)
    }

    /**
     * send unoNote event
     *
     * @param action 事件名称
     * @param guid 笔记guid
     */
    fun reportUnoNoteEvent(action: String?, guid: String?) {
        reportNoteEditorEvent(AudioType.AUDIO_UNO_NOTE.value, action, guid)
    }

    /**
     * send library event
     *
     * @param action
     * @param subCategory
     * @param materialGuid 资料ID
     */
    fun reportLibraryEvent(action: String?, subCategory: String?, materialGuid: String?) {
        // Argument order differs from the note events: action goes in the modular slot and
        // subCategory in the action slot, and the guid is sent as MATERIAL_ID, not NOTE_ID.
        sendEvent("Library", action, subCategory, null, materialGuid)
    }

    /**
     * 发送事件
     * @param category 事件分类
     * @param modular 分类细化
     * @param action 事件，为空时发送" "
     * @param noteGuid 笔记guid
     * @param id 标识ID
     */
    private fun sendEvent(category: String, modular: String?, action: String?, noteGuid: String?, id: String?) {
        val context: MutableMap<TrackingParamKey, String> = HashMap()
        val account = AppComponents.accountManager().account.info()
        // USER_ID is always set, as the account number turned into a string.
        context[TrackingParamKey.USER_ID] = account.accountNumber.toString() + ""

        // Empty or null ids are left out of the context map rather than sent as empty values.
        if (!TextUtils.isEmpty(noteGuid)) {
            context[TrackingParamKey.NOTE_ID] = noteGuid!!
        }
        if (!TextUtils.isEmpty(id)) {
            context[TrackingParamKey.MATERIAL_ID] = id!!
        }
        // A null or empty action is sent as a single space, so the tracker never gets an empty
        // action.
        Tracker.trackEvent(category, modular, if (TextUtils.isEmpty(action)) " " else action!!, context, null)
    }
}
