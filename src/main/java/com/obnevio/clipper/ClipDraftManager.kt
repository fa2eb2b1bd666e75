/*
 * Manages the on-disk draft of a web clip for one note, from the first content write through
 * cleanup and the final draft save. saveIntermediates runs on an IO thread: it writes the clip
 * content file and an image URL list, then stores a clip state and the note's USN in preferences,
 * and reports success on the main thread. finalizeClip later sanitizes and validates that content,
 * compares the current USN and content class with what was recorded, and saves a NoteDraft through
 * a ClipDraftSource. That source supplies metadata, resources and the content URI, and its
 * setAttributes clears the stored state, USN and image folder before firing the FinalizeCallback.
 * File writes and sanitizing hold the edit lock for the note guid, and failures go through
 * saveFailedClip.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.edam.note.repair.EnmlRepairer
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipTask
import com.evernote.clipper.ClipUtils
import com.evernote.clipper.ClipperIcons
import com.evernote.clipper.WebClipUtils
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteDraft
import com.evernote.note.composer.richtext.RichTextUtils
import com.evernote.util.DraftFiles
import com.evernote.util.FileUtils2
import com.obnevio.evertask.R
import com.obnevio.mindmap.logError
import com.obnevio.utils.ObneVioPrefs
import content.ContentClass
import content.ContentClassUtil
import note.editing.DefaultDraftSource
import note.editing.EditSessionManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import app.auth.Note
import org.jetbrains.anko.AnkoLogger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.security.MessageDigest

/**
 * Every path and preference key built here comes from clipInfo.noteGuid, so two managers for the
 * same clip task share the same files and stored state.
 */
class ClipDraftManager(
    private val mAccount: BaseAccount,
    private val mContext: Context,
    val clipInfo: ClipTask
) : AnkoLogger {

    /**
     * saveFailedClip sets attempts equal to priority, so once a clip has been saved as failed this
     * returns false.
     */
    fun canRetry(): Boolean {
        return clipInfo.attempts < clipInfo.priority
    }

    /**
     * Returns the stored ClipState ordinal plus one, so 0 means either no entry or a name that
     * does not parse. For example, a stored name of the third constant has ordinal 2 and returns
     * 3, which isFailedClip reads as failure.
     */
    fun getClipState(): Int {
        val value = ObneVioPrefs.getStringWithDefault(mContext, clipInfo.noteGuid, null)
        if (value == null) {
            return 0
        }

        var result = 0
        try {
            // valueOf throws for names outside ClipState; the catch leaves result at 0.
            result = ClipState.valueOf(value).ordinal + 1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * @param imageUrl image url resource.
     * @return 以url的md5值为文件名的图片路径, 草稿目录不可用时为null
     */
    fun getImageFilePath(imageUrl: String): String? {
        // The file name is the digest key of the URL, so the same URL always maps to the same file
        // inside the clipDraft folder.
        val filename = urlToKey(imageUrl)
        val draftFolder = getDraftFolder() ?: return null
        return "$draftFolder/$filename"
    }

    /**
     * Reads the list written by saveIntermediates, one URL per line, and skips blank lines. The
     * HashSet drops duplicates and does not keep file order. A missing folder, a missing file or a
     * read error each produce a list that is empty or partial.
     */
    fun loadImageUrls(): List<String> {
        val nameSet = HashSet<String>()
        val imageUrlsPath = buildImageUrlsPath()
        if (buildImageUrlsPath() == null) {
            return ArrayList(nameSet)
        }
        val listFile = File(imageUrlsPath)
        if (!listFile.exists()) {
            return ArrayList(nameSet)
        }

        // Errors are only logged at INFO level, and lines read before the error stay in the
        // result.
        try {
            FileInputStream(listFile).use { fileInput ->
                BufferedReader(InputStreamReader(fileInput)).apply {
                    forEachLine {
                        if (it.isNotEmpty()) {
                            nameSet.add(it)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
        return ArrayList(nameSet)
    }

    /**
     * The digest is created on first use and shared by all urlToKey calls on this instance.
     */
    private val msgDigest: MessageDigest by lazy { MessageDigest.getInstance("MD5") }

    fun urlToKey(url: String): String {
        return DraftEditHelper.urlToKey(url, msgDigest)
    }

    /**
     * The list file sits in the same clipDraft folder as the images. Its fixed name goes through
     * the URL digest, so the stored file name is a key, not the literal name.
     */
    private fun buildImageUrlsPath(): String? {
        return getImageFilePath("clip_image_urls.data")
    }

    /**
     * The stored count grows by one; canRetry compares it against priority.
     */
    fun incrementAttempts() {
        clipInfo.saveAttempts(clipInfo.attempts + 1)
    }

    /**
     * @return true if the clipping process failed.
     */
    fun isFailedClip(): Boolean {
        // 3 is the state saveIntermediates records when its failedClip flag is set.
        return getClipState() == 3
    }

    /**
     * Only the clip content file is checked. If the draft folder lookup fails, the path is null
     * and this counts as no draft.
     */
    fun hasDraftFile(): Boolean {
        val enml = File(buildEnmlPath() ?: return false)
        return enml.exists() && !enml.isDirectory
    }

    fun saveFailedClip(callback: ((result: Boolean) -> Unit)?) {
        try {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "saveFailedClip")
            }
            val href = RichTextUtils.toHref(clipInfo.localUrl)
            var index: Int = href.indexOf("://")
            index = if (index >= 0) index + 3 else index
            val title = if (index < 0) href else href.substring(index)
            // Writes a placeholder article with the error illustration and failure text linking to
            // the clip URL. The title is null, so the note title is left unchanged, and there is
            // no image list. The callback runs later on the main thread.
            saveIntermediates(
                WebClipUtils.buildArticleNote(
                    ClipUtils.createIllustration(mContext, R.raw.ic_clip_error),
                    Evernote.getAppContext().getString(R.string.clip_failed), href, title
                ),
                null,
                null,
                true,
                callback
            )
            // Making attempts equal priority stops canRetry from allowing another try of this
            // clip.
            clipInfo.saveAttempts(clipInfo.priority)
            clipInfo.prepare()
        } catch (e: Exception) {
            logError("Failed to saveFailedClip: $clipInfo", e)
        }
        // The failure event is tracked even when the block above threw.
        Tracker.trackEvent("app_clipper", "save_urlclipper_fail", " ", null)
    }

    /**
     * Nothing runs until the Observable below is subscribed. The body then runs on an IO thread
     * and emits exactly one Boolean on every path, and the callback receives it on the main
     * thread. With a null content path it emits false without taking the edit lock.
     */
    fun saveIntermediates(
        content: String?,
        title: String?,
        imageUrls: List<String>?,
        failedClip: Boolean,
        callback: ((result: Boolean) -> Unit)?
    ) {
        val source = ObservableOnSubscribe<Boolean> {
            val clipGuid = clipInfo.noteGuid
            val enmlPath = buildEnmlPath()
            if (enmlPath == null) {
                it.onNext(false)
                it.onComplete()
                return@ObservableOnSubscribe
            }
            try {
                // The lock is taken before the first file write and released in finally, so an
                // exception still unlocks the note.
                EditSessionManager.getInstance().lockEditing(clipInfo.noteGuid)
                val urlsPath = buildImageUrlsPath()
                DraftFiles.writeStringToFile(clipGuid, enmlPath, content)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "Clipped ENML saved to: $enmlPath")
                }

                // A null or empty title leaves the note's title as it was.
                if (!title.isNullOrEmpty()) {
                    WebClipUtils.setTitle(mAccount, clipInfo, title)
                }

                // Save all the image urls to a file, one per line.
                if (urlsPath != null && !imageUrls.isNullOrEmpty()) {
                    val buffer = StringBuilder()
                    // Empty entries are skipped, matching loadImageUrls. A null or empty list
                    // leaves any earlier list file in place.
                    for (line in imageUrls) {
                        if (line.isEmpty()) {
                            continue
                        }
                        buffer.append(line)
                        buffer.appendln()
                    }
                    DraftFiles.writeStringToFile(clipGuid, urlsPath, buffer.toString())
                }

                // The defaults are state 1 and the plain post class. If the note's current content
                // class equals either of the two checked classes, the state becomes 2 and the
                // abstract-disabled post class is used. finalizeClip asks for an abstract only for
                // state 1.
                var contentClass = ContentClassUtil.POST_WECHAT_WEB_CLIP
                var clipState = 1

                val isMarkDown =
                    ClipNoteRepository.getContentClassOfNote(ClipNoteRepository.getInstance(), mAccount, clipInfo.noteGuid)
                if (isMarkDown != null && isMarkDown.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED) == 0) {
                    clipState = 2
                    contentClass = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                } else if (isMarkDown != null && isMarkDown.compareTo(ContentClassUtil.WEB_CLIP_CONTENT_CLASS) == 0) {
                    clipState = 2
                    contentClass = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                }

                // Failure replaces state 1 or 2 with 3 but keeps the content class chosen above.
                if (failedClip) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "set failed clip flag.")
                    }
                    clipState = 3
                }
                // The state is stored as the enum name at index clipState - 1, so getClipState
                // returns the same number. For example, 2 stores values()[1], which reads back as
                // ordinal 1 + 1 = 2.
                ObneVioPrefs.putString(mContext, clipGuid, ClipState.values()[clipState - 1].name)
                WebClipUtils.setContentClass(mAccount, clipInfo, contentClass)

                // Save the latest USN
                val usn = mAccount.notes().getUsn(clipInfo.noteGuid)
                ObneVioPrefs.putInt(
                    mContext,
                    buildUsnKey(),
                    usn
                )
                it.onNext(true)
            } catch (e: java.lang.Exception) {
                logError("saveIntermediates failed", e)
                it.onNext(false)
            } finally {
                EditSessionManager.getInstance().unlockEditing(clipInfo.noteGuid)
                it.onComplete()
            }
        }

        // The work runs on the IO scheduler and the result is observed on the Android main thread,
        // so the callback runs on the main thread.
        Observable.create(source)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(success: Boolean) {
                    callback?.invoke(success)
                }
            })
    }

    /**
     * The content file has the fixed name clip_content.enml inside the folder returned by
     * getDraftPath for the note guid.
     */
    private fun buildEnmlPath(): String? {
        var draftFolder: String?
        try {
            draftFolder = mAccount.files().getDraftPath(clipInfo.noteGuid, false, true)
        } catch (e: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
            draftFolder = null
        }
        // The folder lookup failure leaves draftFolder null, and then this returns null so
        // callers' null checks fire.
        return draftFolder?.let { "$it/clip_content.enml" }
    }

    /**
     * A clip not marked failed is sanitized first; if sanitizing fails, the clip is saved as
     * failed and onFinished gets a null error. Otherwise, matching USNs and a content class other
     * than the two WECHAT classes lead to a NoteDraft save, whose result reaches the callback
     * through ClipDraftSource.setAttributes. Any other case calls onFinished directly.
     */
    fun finalizeClip(resources: Map<String, DraftResource>?, callback: FinalizeCallback) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "finalizing clip, failed status: ${isFailedClip()}")
        }

        // If the clipping process did not fail
        if (!isFailedClip()) {
            // let's start the cleanup process.
            val resMap = resources ?: mapOf()
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "start sanitizerIntermediateArticleContent")
            }
            // With no content path, sanitizing counts as failed. The edit lock covers only
            // sanitizeEnml and is released in finally.
            val sanitized = if (buildEnmlPath() != null) {
                try {
                    EditSessionManager.getInstance().lockEditing(clipInfo.noteGuid)
                    sanitizeEnml(resMap)
                } catch (e: Exception) {
                    logError("sanitizerIntermediateArticleContent failed", e)
                    false
                } finally {
                    EditSessionManager.getInstance().unlockEditing(clipInfo.noteGuid)
                }
            } else {
                false
            }

            // The callback fires with a null error once the asynchronous failed-clip save reports,
            // whatever result that save has.
            if (!sanitized) {
                saveFailedClip {
                    callback.onFinished(clipInfo.noteGuid, null)
                }
                return
            }

            // Detect abnormal state after html content sanitization.
            if (!File(buildEnmlPath()).exists()) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "file got deleted after sanitized")
                }
            }
        }

        // Linked clips take their notebook guid from the task; other clips look it up from the
        // note.
        val notebookGuid = if (clipInfo.isLinked) {
            clipInfo.linkedNotebookGuid
        } else {
            mAccount.notes().getNotebookGuidForNote2(clipInfo.noteGuid, false)
        }

        // Get the USN
        val usn = mAccount.notes().getUsn(clipInfo.noteGuid)
        val savedUsn = ObneVioPrefs.getInt3(mContext, buildUsnKey(), usn)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "current usn is $usn, saved usn is $savedUsn")
        }

        // If the current usn differs from the saved one, the note has been refreshed
        // and this clipping instance quits the finalization process.
        val isMarkDown = ClipNoteRepository.getContentClassOfNote(ClipNoteRepository.getInstance(), mAccount, clipInfo.noteGuid)
                ?: "null"
        val markDownValid =
            isMarkDown.equals(ContentClassUtil.WECHAT_WEB_CLIP, true) ||
                    isMarkDown.equals(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED, true)
        // Both class comparisons ignore case.
        if (usn == savedUsn && !markDownValid) {
            val state = getClipState()
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                val currentState = getClipState()
                Log.i(loggerTag, "current state is ${if (currentState != 0) ClipState.values()[currentState - 1].name else null}")
            }

            // An abstract is requested only for state 1. States 2 and 3 and a missing state (0) do
            // not request one.
            val needGenNoteAbstract = state == 1

            val notebookName: String? = mAccount.notebooks().getNotebookName(
                notebookGuid,
                clipInfo.isLinked
            )

            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "the usn of note ${clipInfo.noteGuid} is $usn")
                }
                // The draft save reads the content path, the resource list and the notebook name
                // through this source, and reports its finish to the callback through it.
                val draftSource =
                    ClipDraftSource(
                        notebookName,
                        buildEnmlPath()!!,
                        resources?.values?.toList(),
                        needGenNoteAbstract,
                        callback
                    )
                // The draft is built with the USN read above.
                val draftManager: Draft =
                    NoteDraft(mContext, clipInfo.noteGuid, notebookGuid, false, draftSource, mAccount, usn)

                // Clipper icons 0 and 1 are removed unless the clip failed and has no resources.
                // In that case they stay, and getResources2 supplies icon 1.
                if (!isFailedClip() || (resources != null && !resources.isEmpty())) {
                    val firstIcon = ClipperIcons.getDraftResource(mContext, 0)
                    val secondIcon = ClipperIcons.getDraftResource(mContext, 1)
                    draftManager.removeResource2(firstIcon, true, false)
                    draftManager.removeResource2(secondIcon, true, false)
                }

                // Completion is reported later through ClipDraftSource.setAttributes. If anything
                // here throws, the callback gets the exception text right away and success
                // tracking is skipped.
                draftManager.save2(true, false, null, false)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "draft.saveAndExit is called")
                }
            } catch (e: Exception) {
                logError("finalize", e)
                callback.onFinished(clipInfo.noteGuid, e.toString())
                return
            }


            // Track the note guid when the note clipping process ends successfully.
            if (!isFailedClip()) {
                val dimensions = java.util.HashMap<String, String>()
                dimensions["clipper_note_guid"] = clipInfo.noteGuid
                Tracker.trackEventWithDimensions("app_clipper", "save_urlclipper_sucess", " ", null, dimensions)
            }
        } else {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the note ${clipInfo.noteGuid} has been refreshed, quit finalization!!!")
            }
            // This path reports the note guid to onFinished.
            callback.onFinished(clipInfo.noteGuid, null)
        }
    }

    /**
     * Deletes every entry in the clipDraft folder, including the images and the URL list, and then
     * the folder itself. Files go first because File.delete fails on a non-empty directory. Only
     * one level is walked, and errors are logged rather than thrown.
     */
    private fun cleanupDraftImageFolder() {
        val draftFolder = getDraftFolder() ?: return
        try {
            val clipImageFolder = File(draftFolder)
            if (clipImageFolder.isDirectory && clipImageFolder.exists()) {
                for (fileName in clipImageFolder.list()) {
                    val imageFile = File(clipImageFolder, fileName)
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "deleting ${imageFile}")
                    }
                    imageFile.delete()
                }
                clipImageFolder.delete()
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(
                        loggerTag,
                        "draft image folder $clipImageFolder gets cleaned successfully."
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, "failed to cleanup draft image folder, reason = $e")
            }
        }
    }

    /**
     * noteGuid identifies the clip's note. error is null on the refreshed-note and failed-clip
     * paths, and carries exception text when the draft save throws.
     */
    interface FinalizeCallback {
        fun onFinished(noteGuid: String?, error: String?)
    }

    /**
     * As an inner class it reads clipInfo, mContext and isFailedClip of the outer manager. The
     * failed status is re-read from preferences on each call rather than captured.
     */
    inner class ClipDraftSource(
        private val notebookName: String?,
        private val mEnmlFilePath: String,
        private val resources: List<DraftResource>?,
        private val needGenNoteAbstract: Boolean,
        private val callback: FinalizeCallback
    ) : DefaultDraftSource(),
        AnkoLogger {

        /**
         * Used only to log how long the draft took to prepare before saving.
         */
        private val startTimeMillis: Long = System.currentTimeMillis()

        override fun addMetadata(metainfo: MetaInfo) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(
                    loggerTag,
                    "getMetaInfo: needGenNoteAbstract = $needGenNoteAbstract, isFailedClip = ${isFailedClip()}"
                )
            }
            // WITH_ABSTRACT is set only when an abstract was requested and the clip is not failed.
            // Three clip bookkeeping keys are removed, and the source URL and the success flag are
            // recorded.
            metainfo.setContentClass(if (needGenNoteAbstract && !isFailedClip()) ContentClass.WITH_ABSTRACT else ContentClass.WITHOUT_ABSTRACT)
                .apply {
                    removeAppData("ANDROID_CLIP_ATTEMPT")
                    removeAppData("ANDROID_CLIP_DEVICE_ID")
                    removeAppData("APP_DATA_ANDROID_CLIP_LOCAL_UUID")
                    putAppData("comObnevioClipboardWebclipUrl", clipInfo.localUrl)
                    putAppData("comObnevioClipSuccess", if (isFailedClip()) "false" else "true")
                }

            // If app data is non-empty and lacks the webclip key, the key is set to "false"; an
            // existing value is kept.
            metainfo.appData?.let {
                if (it.isNotEmpty()) {
                    if (!it.keys.contains("comObnevioClipboardWebclip")) {
                        metainfo.putAppData("comObnevioClipboardWebclip", "false")
                    }
                }
            }
        }

        /**
         * Returns true even if the timing log throws.
         */
        override fun canSyncFromServer(): Boolean {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onSaveStart")
                }
                val currTime = System.currentTimeMillis()

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, " took ${currTime - startTimeMillis} ms to prep draft for save")
                }
            } catch (e: Exception) {
                logError("onSaveStart failed", e)
            }
            return true
        }

        /**
         * A failed clip supplies only clipper icon 1 and ignores the passed resources. Otherwise
         * the passed list is used, or an empty list if it is null.
         */
        override fun getResources2(): List<DraftResource> {
            return if (isFailedClip()) mutableListOf(
                ClipperIcons.getDraftResource(
                    mContext,
                    1
                )
            ) else resources ?: mutableListOf()
        }

        /**
         * The draft reads the content from the sanitized file at this path.
         */
        override fun getContentUri(): Uri {
            return Uri.fromFile(File(mEnmlFilePath))

        }

        override fun bindMetadata(metainfo: MetaInfo) {
        }

        override fun getSyncPriority(note: Note): Int {
            return 1
        }

        override fun isSupported(): Boolean {
            return true
        }

        /**
         * The state entry (stored under the guid) and the USN entry are cleared, then the
         * clipDraft folder. The finally block fires the callback even if cleanup throws.
         */
        override fun setAttributes(error: String?, noteguid: String, flag: Boolean) {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onSaveFinish: error = $error, : GUID: $noteguid, notebook name is $notebookName")
                }

                // Clean up the clip state and the saved USN
                ObneVioPrefs.remove(mContext, noteguid)
                ObneVioPrefs.remove(mContext, buildUsnKey())
                cleanupDraftImageFolder()
            } catch (e: Exception) {
                logError("onSaveFinish error", e)
            } finally {
                callback.onFinished(noteguid, error)
            }
        }
    }

    /**
     * Builds the note path plus "/clipDraft" and creates it when it is not a directory. Returns
     * null only when the note path lookup throws FileNotFoundException.
     */
    private fun getDraftFolder(): String? {
        try {
            val clipImageFolder = mAccount.files().getNotePath2(clipInfo.noteGuid, false, true) + "/clipDraft"
            val folder = File(clipImageFolder)
            if (!folder.isDirectory) {
                folder.mkdirs()
            }
            return clipImageFolder
        } catch (e: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
        }

        return null
    }

    /**
     * For guid "g1" the key is "g1_usn_key". This keeps the USN entry separate from the state
     * entry stored under the bare guid.
     */
    private fun buildUsnKey(): String {
        return "${clipInfo.noteGuid}_usn_key"
    }

    /**
     * Wraps the cleaned HTML in an en-note document with the ENML DTD, writes it to a .temp file
     * and validates it. If it passes, the temp file replaces the draft. If not, the temp file is
     * repaired into .temp2 and validated again, and the draft is replaced only if that passes. The
     * return value is the last validation result, and after a failed repair the draft file is
     * unchanged.
     */
    private fun sanitizeEnml(resources: Map<String, DraftResource>): Boolean {
        val draftFile = File(buildEnmlPath())
        val tempEnmlPath = "${buildEnmlPath()}.temp"
        val tempEnml = File(tempEnmlPath)
        val content = FileUtils2.readFromFile(draftFile).toString()
        val noteDoc = StringBuilder()
        noteDoc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        noteDoc.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
        noteDoc.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
        // The resource map goes to NoteHtmlCleaner together with the raw clipped content.
        noteDoc.append(NoteHtmlCleaner(resources).cleanHtml(content))
        noteDoc.append("</en-note>")
        FileUtils2.writeToFile(tempEnmlPath, noteDoc.toString())

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "validate sanitized enml.")
        }
        var result: Boolean = EnmlRepairer.validate(tempEnml, false)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "the sanitized enml validation status is $result.")
        }

        if (result) {
            // The old draft is deleted first because File.renameTo's behaviour with an existing
            // target depends on the platform.
            if (draftFile.exists()) {
                draftFile.delete()
            }
            tempEnml.renameTo(draftFile)
        } else {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "sanitized html content does not pass enml validation, try repairing it using EnmlValidator...")
            }

            val tempEnml2 = File("${buildEnmlPath()}.temp2")
            // use closes both file streams. bos is flushed before fos closes, so buffered output
            // reaches .temp2.
            FileInputStream(tempEnml).use { fis ->
                FileOutputStream(tempEnml2).use { fos ->
                    val bos = BufferedOutputStream(fos, 8192)
                    EnmlRepairer.repair(
                        BufferedInputStream(fis, 8192),
                        bos,
                        EnmlRepairer.defaultOptions()
                    )
                    bos.flush()
                }
            }
            // The second validation passes true where the first passed false.
            result = EnmlRepairer.validate(tempEnml2, true)
            if (!result) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "enml validation failed after repair..")
                }
            } else {
                if (draftFile.exists()) {
                    draftFile.delete()
                }
                if (tempEnml.exists()) {
                    tempEnml.delete()
                }
                tempEnml2.renameTo(draftFile)
            }
        }
        return result
    }
}
