/*
 * Holds the logic behind the quick new-note buttons and related note actions. getButtonsForSpace
 * moves the stored button list through three preference keys. Each step reads the older key, adds
 * newer button types, writes the next key and empties the old one, and the result is then filtered
 * by type and space. prepareNewNoteIntent turns a chosen NoteType into a launch intent with its
 * target activity, extras and an account-dependent notebook. stopBatchShareNotes sends a signed
 * stop-sharing request, and BatchStopSharingCallback keeps failed guids in preferences so the next
 * call sends them again.
 */
package com.obnevio.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import app.composer.ComposerUtils
import app.velvitra.VelviTraStore
import httpclient.HttpClient
import net.UserAgentInterceptor
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.prefs.SharedString
import httpcallback.JsonCallback
import nl.ShareDispatcher
import snote.SNoteConstants

object QuickNoteButtons : AnkoLogger {

    /**
     * Converts stored names to NoteType in order, leaving out HANDWRITING, AUDIO, REMINDER, ATTACH
     * and CAMERA. A name that is not a NoteType makes valueOf throw; the exception is logged and
     * the name skipped. For example, ["TEXT", "AUDIO", "FOO"] gives [TEXT].
     */
    private fun parseButtonTypes(list: MutableList<String>): ArrayList<NoteType> {
        val buttonArraylist = arrayListOf<NoteType>()
        val buttonArray = ArrayList<NoteType>(list.size)

        for (s in list) {
            try {
                val type = NoteType.valueOf(s)
                when (type) {
                    NoteType.HANDWRITING,
                    NoteType.AUDIO,
                    NoteType.REMINDER,
                    NoteType.ATTACH,
                    NoteType.CAMERA -> {
                    }
                    else -> buttonArray.add(type)
                }
            } catch (e: IllegalArgumentException) {
                error(e.toString())
            }
        }
        return buttonArray
    }


    private fun currentAccount(): BaseAccount {
        // Read anew on each call, so it follows a change of default account.
        return AppComponents.accountManager().defaultAccount
    }


    /**
     * 停止分享笔记
     */
    fun stopBatchShareNotes(delIds: ArrayList<String>?) {
        // Any exception while building or sending the request is printed and swallowed, and the
        // caller is not told.
        try {
            // Guids from an earlier failed request are kept under this key and sent again together
            // with the new ones.
            val stopShareId = ObneVioPrefs.getList<String>(Evernote.getAppContext(), "delete_notes_guids")
            // Nothing is sent only when both the new ids and the pending ids are null or empty.
            if ((delIds == null || delIds.isEmpty()) && (stopShareId == null || stopShareId.isEmpty())) {
                return
            }

            // Pending guids come first, then the new ones, and duplicates are kept. For example,
            // pending [a] and delIds [b] give [a, b].
            val allNotesIds = arrayListOf<String>()
            if (stopShareId != null && !stopShareId.isEmpty()) {
                allNotesIds.addAll(stopShareId)
            }
            if (delIds != null && !delIds.isEmpty()) {
                allNotesIds.addAll(delIds)
            }

            // The callback holds this same list object, so what it saves back reflects later
            // changes to it, including the reverse below.
            val batchStopSharingCallback = BatchStopSharingCallback(allNotesIds)
            val urlSuffix = "/third/share/note/batchStopSharing"
            // After reversing, [a, b] becomes [b, a]. The signed string and guidArr are both
            // filled from the loop below, so they share this order.
            allNotesIds.reverse()
            val guidStringBuilder = java.lang.StringBuilder()
            val guidStringArr = JSONArray()
            allNotesIds.indices.forEach { i ->
                guidStringBuilder.append(allNotesIds[i])
                guidStringArr.put(allNotesIds[i])
            }
            val info = currentAccount().info
            val urlBuilder = StringBuilder()
            // The base URL comes from info.serviceUrl, with the endpoint path appended.
            urlBuilder.append(info.serviceUrl)
            urlBuilder.append(urlSuffix)
            val url = urlBuilder.toString()

            val timeStamp = System.currentTimeMillis().toString()
            // The signed input is the guids joined with no separator, then the timestamp, then a
            // fixed suffix. With [b, a] and timestamp T it is "ba" + T + suffix. The same
            // timestamp string is sent in the body.
            val string = guidStringBuilder.toString() + timeStamp + "BST"
            val token = ShareDispatcher.getInstance().sign(string)
            val jsonObject = JSONObject()
            jsonObject.put("authToken", currentAccount().authenticationToken)
            jsonObject.put("guidArr", guidStringArr)
            jsonObject.put("timeStamp", timeStamp)
            jsonObject.put("token", token)
            jsonObject.put("userAgent", UserAgentInterceptor.getUserAgent())
            val cBuilder = HttpClient.getInstance().newRequest()
            cBuilder.url(url)
            cBuilder.jsonBody(jsonObject)
            // The outcome is handled only in the callback; this method returns before it arrives.
            cBuilder.execute(batchStopSharingCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Decides what stays pending under delete_notes_guids after the request: an empty list on
     * success, the full guid list on any failure.
     */
    class BatchStopSharingCallback(private val guids: ArrayList<String>) : JsonCallback() {

        override fun onError(code: Int, error: String) {
            // Errors reported here keep every guid for the next stopBatchShareNotes call.
            ObneVioPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", (guids))
        }

        override fun onSuccess(code: Int, response: String) {
            try {
                var result = JSONObject(response)
                // Success needs both HTTP 200 and a body field code equal to the string "200". A
                // 200 response with any other code, or with none, keeps the guids pending.
                if (code == 200 && result.has("code") && "200" == result.optString("code")) {
                    ObneVioPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", arrayListOf())
                } else {
                    ObneVioPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", (guids))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // A body that is not valid JSON is treated as a failure.
                ObneVioPrefs.putList(Evernote.getAppContext(), "delete_notes_guids", (guids))
            }

        }
    }

    /**
     * Returns null when buttonJSON is null or is a type without a branch below. Otherwise it
     * returns the same intent, now given its target activity, extras and tracking.
     */
    fun prepareNewNoteIntent(context: Context, intent: Intent, buttonJSON: NoteType?, isStartBySkittle: Boolean, velviTraId: String?, velviTraNotebookId: String?): Intent? {
        if (buttonJSON == null) {
            return null
        }
        // sourceOfNewNote is only the label sent with the skittle tracking event at the end.
        var sourceOfNewNote = ""
        var accountType = -1
        when (buttonJSON) {
            NoteType.HANDWRITING -> {
                sourceOfNewNote = "quick_handwriting"
                intent.action = "com.obnevio.action.NEW_HANDWRITING"
                intent.setClass(context, com.evernote.note.composer.NewNoteActivity::class.java)
            }
            NoteType.CAMERA -> {
                sourceOfNewNote = "quick_camera"
                // CAMERA, AUDIO and ATTACH open the same activity and differ only in the NOTE_TYPE
                // extra: 1, 2 and 7.
                intent.putExtra("NOTE_TYPE", 1)
                intent.setClass(context, com.evernote.note.composer.NewNoteActivity::class.java)
            }
            NoteType.AUDIO -> {
                sourceOfNewNote = "quick_audio"
                intent.putExtra("NOTE_TYPE", 2)
                intent.setClass(context, com.evernote.note.composer.NewNoteActivity::class.java)
                if (isStartBySkittle) {
                    Tracker.trackEvent("create", "audio_entrance", " ", null)
                }
            }
            NoteType.REMINDER -> {
                sourceOfNewNote = "quick_reminder"
                intent.setClass(context, com.evernote.note.composer.ReminderDialogActivity::class.java)
            }
            NoteType.TEXT, NoteType.NEW_NOTE -> {
                sourceOfNewNote = "new_note"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.ATTACH -> {
                sourceOfNewNote = "quick_attach"
                intent.putExtra("NOTE_TYPE", 7)
                intent.setClass(context, com.evernote.note.composer.NewNoteActivity::class.java)
            }

            NoteType.LIBRARY -> {
                sourceOfNewNote = "new_note"
                intent.action = "com.obnevio.action.NEW_LIBRARY_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.SUPER_NOTE -> {
                sourceOfNewNote = "new_note"
                intent.putExtra("SOURCE", SNoteConstants.S_NOTE_INTERNAL)
                intent.action = "com.obnevio.action.SUPER_NOTE"
                intent.setClass(context, NewNoteActivity::class.java)
            }
            NoteType.MIND_MAP -> {
                sourceOfNewNote = "new_note"
                intent.putExtra("CONTENT_CLASS", SNoteConstants.M_NOTE_CONTENT_CLASS)
                intent.setClass(context, NewNoteActivity::class.java)
            }
            else -> return null
        }
        // Every handled type gets ACTION_CAUSE 2.
        intent.putExtra("ACTION_CAUSE", 2)
        //按账户类型决定是否为新笔记指定关联笔记本
        val accountManager = AppComponents.accountManager()
        val defaultAccount = accountManager.defaultAccount
        // accountType is 1 when the default account is logged into business and 2 when only
        // another account is. Otherwise it is 3 for a China-region default account and 4 for any
        // other. Only the value 1 changes the intent.
        accountType = if (defaultAccount.isBusinessLoggedIn()) {
            1
        } else {
            val allAccounts = accountManager.getAllAccounts()
            var isHaveBusinessAccount = false
            for (account in allAccounts) {
                if (account.isBusinessLoggedIn()) {
                    isHaveBusinessAccount = true
                }
            }
            if (!isHaveBusinessAccount) {
                val account = accountManager.defaultAccount
                if (!account.info.isChinaRegion) {
                    4
                } else {
                    3
                }
            } else {
                2
            }
        }

        if (accountType == 1) {
            // A linked notebook the caller already put in the intent is kept. Otherwise the
            // default account's default business notebook is used.
            if (!intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
                val accountManager = AppComponents.accountManager()
                val account = accountManager.defaultAccount
                val info = account.info
                intent.putExtra("LINKED_NOTEBOOK_GUID", info.defaultBusinessNotebook)
            }
        }

        // Space extras are added only for non-empty ids.
        if (!NullSafeStrings.isEmptyText(velviTraId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
        }

        if (!NullSafeStrings.isEmptyText(velviTraNotebookId)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
        }

        if (isStartBySkittle) {
            Tracker.trackEvent("new_note", sourceOfNewNote, "skittle", null)
        }
        return intent
    }

    fun getButtons(): List<NoteType> {
        // An empty space id means no space, so the space-owner checks below are skipped.
        return getButtonsForSpace("")
    }

    /**
     * 处理调整新笔记按钮的逻辑
     */
    fun getButtonsForSpace(velviTraId: String): MutableList<NoteType> {
        //查看新笔记按钮的版本号，根据版本号进行新按钮的顺序调整
        try {
            // First step: a non-empty list under the oldest key gains LIBRARY and MIND_MAP if they
            // are missing and moves to the V2 key. The old key is overwritten with an empty list,
            // so this step runs only once.
            var list: MutableList<String>? = com.evernote.AppPreferences2.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")
            if (null != list && !list.isEmpty()) {
                //用户之前自定义过按钮（sp 中的KEY： QUICK_NOTE_BUTTON_CONFIGURATION 能取到对应的值）
                val buttonArray = NoteType.fromStringList(list)
                if (!buttonArray.contains(NoteType.LIBRARY)) {
                    buttonArray.add(NoteType.LIBRARY)
                }
                if (!buttonArray.contains(NoteType.MIND_MAP)) {
                    buttonArray.add(NoteType.MIND_MAP)
                }
                com.evernote.AppPreferences2.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION",
                        NoteType.toStringArrayList(arrayListOf()))
                com.evernote.AppPreferences2.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                        NoteType.toStringArrayList(buttonArray))
            }

            // Second step: SUPER_NOTE goes in at index 1 and MIND_MAP at the end if missing, then
            // the list is cut to the skittle item limit and moved to the V3 key. For example, a
            // 4-type list lacking both grows to 6, and a limit of 5 then drops the MIND_MAP just
            // added.
            list = com.evernote.AppPreferences2.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")
            if (null != list && list.size > 0) {
                //用户之前自定义过按钮（sp 中的KEY： QUICK_NOTE_BUTTON_CONFIGURATION_V2 能取到对应的值）
                val buttonArray = NoteType.fromStringList(list)
                if (!buttonArray.contains(NoteType.SUPER_NOTE)) {
                    buttonArray.add(1, NoteType.SUPER_NOTE)
                }
                if (!buttonArray.contains(NoteType.MIND_MAP)) {
                    val size = buttonArray.size
                    try {
                        buttonArray.add(size, NoteType.MIND_MAP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                var maxNumber = SkittlesController.getItemLimit()
                if (buttonArray.size > maxNumber) {
                    val subList = ArrayList(buttonArray.subList(0, maxNumber))
                    buttonArray.clear()
                    buttonArray.addAll(subList)
                }
                com.evernote.AppPreferences2.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                        NoteType.toStringArrayList(arrayListOf()))
                com.evernote.AppPreferences2.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3",
                        NoteType.toStringArrayList(buttonArray))
            }

            // Third step: the list under V3 is read and filtered by parseButtonTypes. A non-empty
            // stored list is returned even if filtering leaves it empty.
            val list2 = com.evernote.AppPreferences2.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")
            if (list2 != null && !list2.isEmpty()) {
                val listData = parseButtonTypes(list2)

                //倒序遍历，删除元素不影响尚未检查的下标
                for (index in listData.indices.reversed()) {
                    when (listData[index]) {
                        NoteType.HANDWRITING -> {
                            if (!TextUtils.isEmpty(velviTraId) && !(VelviTraStore().isSpaceOwner(velviTraId).blockingFirst(false) as Boolean)) {
                                listData.removeAt(index)
                            }
                        }
                        NoteType.AUDIO -> {
                            if (!ComposerUtils.canUseEditor) {
                                listData.removeAt(index)
                            }
                        }
                        NoteType.REMINDER -> {
                            if (!ComposerUtils.isPremiumAccount) {
                                listData.removeAt(index)
                            }
                        }
                        NoteType.CAMERA,
                        NoteType.ATTACH -> {

                        }
                        else -> {
                        }
                    }
                }
                return listData
            }
        } catch (e: Exception) {
            // Any exception in the steps above is logged, and the defaults below are returned
            // instead.
            error(e.toString())
        }
        //共享空间的新笔记默认按钮不显示提醒按钮
        if (!TextUtils.isEmpty(velviTraId) && !(VelviTraStore().isSpaceOwner(velviTraId).blockingFirst(false) as Boolean)) {
            // Reached when no stored list exists or a step failed. blockingFirst blocks the
            // calling thread until the owner check emits, and an empty stream counts as not owner.
            // Members of a space who do not own it get the defaults without the reminder button.
            return ArrayList(NoteType.getDefaultConfigWithoutReminder())
        }
        // Everyone else, including the no-space case, gets the full default set copied into a new
        // mutable list.
        return ArrayList(NoteType.getNotetypeDefaultConfig())
    }

    /**
     * 新建笔记时补充笔记本参数
     */
    fun putNoteBookExtras(intent: Intent?) {
        // Nothing is added when no shared notebook guid is stored.
        val sharedGUID: String? = if (!TextUtils.isEmpty(SharedString.get())) {
            SharedString.get()
        } else {
            return
        }

        var accountInfo = currentAccount().notebooks()
        // A guid known as a linked notebook of the current account goes under
        // LINKED_NOTEBOOK_GUID, and any other guid under NOTEBOOK_GUID. A null intent gets
        // neither.
        if (accountInfo.linkedNotebookExists(sharedGUID)) {
            intent?.putExtra("LINKED_NOTEBOOK_GUID", SharedString.get())
        } else {
            intent?.putExtra("NOTEBOOK_GUID", SharedString.get())
        }
    }

}
