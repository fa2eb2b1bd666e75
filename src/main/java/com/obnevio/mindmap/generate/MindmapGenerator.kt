/*
 * Builds a mind map note whose root node lists notes as its children, then saves that map as a new
 * note. noteBookDir first works out the permission bits granted by the account tier. If the
 * notebook-directory bit is missing, it shows a paywall and stops. Otherwise, on the IO
 * dispatcher, it reads guid and title rows from the notes provider and turns each row into a
 * linked child Node. It serializes the tree with Gson into hidden ENML, writes that to a
 * timestamped .enml file and hands the file to DraftNewNote. The draft source's setAttributes
 * callback logs an event and opens the saved note on the main thread.
 */
package com.obnevio.mindmap.generate

import tier.AccountTier
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AppComponents
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.mindmap.analytics.AnalyticsParams
import com.obnevio.mindmap.paywall.MindMapPayWall
import content.ContentClass
import note.editing.DefaultDraftSource
import navigation.ActivityIntents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.space.LinkUtils
import app.auth.Note
import permission.MindMapPermission as PermissionType
import app.tracking.TrackingParamKey
import java.io.File

/**
 * Holds no state; each call works only on its arguments and the account components.
 */
object MindmapGenerator {

    /**
     * Only the values of selectNotes, taken as note guids, are used; the keys are ignored. from
     * becomes the analytics label.
     */
    fun noteBookDir(
        activity: Activity,
        notebookId: String?,
        selectNotes: HashMap<Int, String>?,
        from: String?,
    ) {
        // Other activity types return with no feedback, since the paywall needs
        // supportFragmentManager and the work needs lifecycleScope.
        if (activity !is AppCompatActivity) return
        val notesIds = selectNotes?.values?.toList()
        val account = com.evernote.util.AppComponents.defaultAccount()
        val permission = PermissionType.PERMISSION_NOTEBOOK_DIR
        // Example: PREMIUM yields EXPORT_IMG or NOTEBOOK_DIR, so the mask test passes. PRO adds
        // OUTLINE as well. Any other tier leaves per at 0, so the test fails whenever the
        // notebook-dir value is nonzero.
        AppComponents.accountManager().activeAccountOrDefault.accountType.run {
            // Permission bits granted by the account tier
            var per = 0
            if (this == AccountTier.PRO) {
                per = per or PermissionType.PERMISSION_OUTLINE.value
            }
            if (this == AccountTier.PREMIUM || this == AccountTier.PRO) {
                per = per or PermissionType.PERMISSION_EXPORT_IMG.value or permission.value
            }

            if ((permission.value and per) != permission.value) {
                MindMapPayWall.showPayWall(
                    activity.supportFragmentManager,
                    MindMapPayWall.Type.NOTEBOOK_DIR, ""
                )
                // run is inline, so this return leaves noteBookDir itself and no coroutine is
                // launched.
                return
            }
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            // A null notebookId falls back to the default notebook only for where the file and
            // draft go. The query below still tests notebookId itself, so null there lists notes
            // from every notebook.
            val id = notebookId ?: account.info().defaultNotebook
            var name = activity.resources.getString(R.string.mindmap_node_mindmap_table)
            val nodes: MutableList<Node> = mutableListOf()
            // Each child below passes "1" as its third argument, which is the root's id, and the
            // children share the nodes list that the lambda fills.
            val note: Node = Node("1", name, children = nodes)

            // Tolerates a null cursor and closes it through use. It appends one node per row in
            // cursor order, so "updated DESC" puts the most recently updated notes first.
            val inserNotes: (cursor: Cursor?) -> Unit = {
                it?.use {
                    if (it.moveToFirst()) {
                        do {
                            val guid = it.getString(it.getColumnIndex("guid"))
                            val title = it.getString(it.getColumnIndex("title"))
                            val url = LinkUtils.getNoteLink(
                                AppComponents.accountManager().activeAccountOrDefault,
                                guid,
                                ""
                            ).toString()
                            val ur = RelatedUrl("note", url, title)
                            nodes.add(Node(guid, title, "1", ur))
                        } while (it.moveToNext())
                    }
                }
            }
            // With no selected notes, every active note is listed, limited to one notebook when
            // notebookId is given; otherwise each selected guid is queried on its own, so children
            // follow the order of the map's values. The values taken before this ran are read: the
            // caller's map may be cleared meanwhile (the list's selection ends).
            if (notesIds.isNullOrEmpty()) {
                var selection = "is_active=?"
                var selectionArgs = arrayOf("1")
                if (null != notebookId) {
                    selection = "is_active=? AND notebook_guid=?"
                    selectionArgs = arrayOf("1", notebookId)
                }
                inserNotes.invoke(
                    account.provider().query(
                        Uri.withAppendedPath(
                            ProviderContract.CONTENT_AUTHORITY_URI,
                            "allnotes"
                        ), arrayOf("guid", "title"), selection,
                        selectionArgs, "updated DESC"
                    )
                )
            } else {
                // Safe to unwrap here because notesIds is non-empty.
                for (guid in notesIds!!) {
                    inserNotes.invoke(
                        account.provider().query(
                            Uri.withAppendedPath(
                                ProviderContract.CONTENT_AUTHORITY_URI,
                                "allnotes"
                            ), arrayOf(
                                "guid",
                                "title"
                            ), "guid=?",
                            arrayOf(guid), "updated DESC"
                        )
                    )
                }
            }
            // Runs after every query has finished, so the JSON holds all children added above.
            val json: String = Gson().toJson(note)
            // The mind map tree is stored as hidden JSON inside the note body
            val enml = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$json</center>
             </en-note>
            """.trimIndent()

            val rootDir = account.fileHelper().getNotePath2(id, false, true)


            val dir = File(rootDir)
            // Creates any missing parent folders so that createNewFile can succeed.
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // The file is named from the current time in milliseconds, giving
            // rootDir/<millis>.enml.
            val enmlFilePath: String =
                StringBuilder(rootDir).append(File.separatorChar)
                    .append(System.currentTimeMillis())
                    .append(".enml").toString()

            val enmlFile: File = File(enmlFilePath)
            enmlFile.createNewFile()
            enmlFile.writeBytes(enml.toByteArray())

            // The draft is saved to the notebook resolved above, reading its content from the file
            // just written through getContentUri.
            DraftNewNote(Evernote.getInstance(),
                null,
                id,
                false,
                true,
                object : DefaultDraftSource() {
                    override fun getContentUri(): Uri {
                        return Uri.fromFile(enmlFile)
                    }

                    override fun setAttributes(
                        notebookId: String?,
                        noteId: String?,
                        isDraft: Boolean
                    ) {
                        // When the callback receives a non-null notebookId, it returns before any
                        // tracking or navigation.
                        if (notebookId !=null) return
                        val analytics =
                            AnalyticsParams().apply {
                                page = "mindmap_editor"
                                label = from.orEmpty()
                                if (noteId != null) {
                                    addParam(
                                        Pair(
                                            TrackingParamKey.NOTE_ID,
                                            noteId
                                        )
                                    )
                                }
                                addParam(
                                    Pair(
                                        TrackingParamKey.USER_ID, com.evernote.util.AppComponents.accountManager().toString()
                                    )
                                )
                            }

                        Tracker.trackEvent(
                            analytics.page,
                            "click_create_mindmap_table",
                            analytics.label,
                            analytics.params,
                            null
                        )
                        // The try covers only the launch call, and any throwable from it is
                        // dropped. A destroyed activity gets no launch at all.
                        if (!activity.isDestroyed) try {
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                // After the switch to Main, the job is checked again for
                                // cancellation, and a null noteId leaves nothing to open.
                                if (isActive && noteId != null) activity.run {
                                    val intent: Intent =
                                        com.evernote.util.AppComponents.accountManager()
                                            .activeAccountOrDefault
                                            .notes()
                                            .getViewNoteIntent(noteId, true, false)
                                            ?: Intent("com.obnevio.action.VIEW_NOTE").apply {
                                                setClass(
                                                    this@run,
                                                    ActivityIntents.ActivityRouter.noteViewActivity()
                                                )
                                                putExtra("note_guid", noteId)
                                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            }
                                    startActivity(intent)
                                }
                            }
                        } catch (ignored: Throwable) {
                        }

                    }

                    override fun addMetadata(metaInfo: MetaInfo) {
                        // Uses the same string as the root node's name, so the note title matches
                        // the map's root label.
                        metaInfo.setTitle(activity.resources.getString(R.string.mindmap_node_mindmap_table))
                        metaInfo.setContentClass(ContentClass.MINDMAP)
                    }

                    override fun getSyncPriority(note: Note?): Int {
                        // Every note gets the same sync priority, whatever note is passed in.
                        return 1
                    }

                    override fun getTags(): MutableList<String>? = null

                }, com.evernote.util.AppComponents.defaultAccount()
            ).saveNow()
        }
    }
}
