/*
 * Creates one note from a personal template event. apply writes the event content to a file. For a
 * space-backed note it then stores a VelviTraNote placeholder and continues through
 * PersonalTemplateRetryConsumer; otherwise it calls applyTemplate directly. applyTemplate builds a
 * DraftNewNote whose PersonalNoteCallback supplies the file Uri and metadata and forwards the save
 * outcome to ApplyResultCallback. isSpaceBacked and saveDisposable are per-instance state that
 * each apply call overwrites.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.BaseAccount
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.EnmlFileWriter
import content.ContentClass
import app.velvitra.VelviTraNoteStore
import app.share3.VelviTraNote
import note.editing.DefaultDraftSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import app.prefs.SharedString

class PersonalTemplateApplier constructor(private val account: BaseAccount) {
    interface ApplyResultCallback {
        public fun onResult(success: kotlin.Boolean, noteGuid: String?, error: String?, isSpaceBacked: kotlin.Boolean, isApplied: kotlin.Boolean)
    }

    /**
     * This is reset on every apply and read when results are reported, so an overlapping apply
     * changes the value that earlier pending callbacks report.
     */
    private var isSpaceBacked: kotlin.Boolean
    /**
     * Holds only the file-write chain; the placeholder insert subscription is not stored here.
     */
    private var saveDisposable: Disposable?

    init {
        this.saveDisposable = null
        isSpaceBacked = false
    }

    fun apply(event: ApplyPersonalTemplateEvent, data: NoteData, context: Context?, callback: ApplyResultCallback) {
        // A random id used as the placeholder's first field and also passed to DraftNewNote, so
        // both carry the same id.
        val spaceId: String = Evernote.randomUuid()

        // A null or empty spaceGuid means the note is not space-backed; for example, "" gives
        // false.
        isSpaceBacked = !((data.spaceGuid == null) || data.spaceGuid!!.isEmpty())

        // dispose the previous ongoing request when a new one comes
        if ((saveDisposable != null) && !saveDisposable!!.isDisposed()) {
            saveDisposable!!.dispose()
        }

        // Write errors are logged here and then reported as a failure by the error consumer of the
        // subscribe below.
        val source = EnmlFileWriter.writeEnmlToFile(event.content).doOnError(ErrorLogConsumer())
        saveDisposable = source.doOnSuccess(object : Consumer<Uri?> {
            @Throws(Exception::class)
            public override fun accept(contentUri: Uri?) {
                if (contentUri == null) {
                    if (Logger2.instance.isLoggable(5, null)) {
                        Logger2.instance.write(5, null, null, "unable to save personal template as the uri of the temp file is null.")
                    }
                    // Reports failure with isApplied false, and no note is created.
                    callback.onResult(false, null, "unable to save personal template as the uri of the temp file is null.", isSpaceBacked, false)
                } else if (isSpaceBacked) {
                    // ensure the note placeholder is stored before creating the note.
                    val notePlaceHolder = VelviTraNote(spaceId, data.spaceNotebookGuid, data.spaceGuid, false, 0, true)
                    // The placeholder insert runs on the io scheduler. applyTemplate runs only
                    // after the insert emits, and an insert error is reported with its message.
                    VelviTraNoteStore().insert(notePlaceHolder).subscribeOn(Schedulers.io()).subscribe(PersonalTemplateRetryConsumer(this@PersonalTemplateApplier, contentUri, context, spaceId, data, event, callback), Consumer<Throwable> { e -> callback.onResult(false, null, e.message, isSpaceBacked, false) }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                } else {
                    applyTemplate(context, spaceId, data, contentUri, event, callback)
                }
            }
        }).subscribe(Functions.emptyConsumer(), Consumer<Throwable> { e -> callback.onResult(false, null, e.message, isSpaceBacked, false) })
    }

    /**
     * Picks the target notebook: data.notebookGuid when it is non-empty, else SharedString when it
     * is non-empty, else the account default notebook. For example, a null notebookGuid and an
     * empty SharedString give the default notebook. The two branches differ only in passing null
     * or data.spaceGuid. The last argument is true when event.source equals the PERSONAL_TEMPLATE
     * value.
     */
    @Throws(Exception::class)
    internal fun applyTemplate(context: Context?, spaceId: String, data: NoteData, contentUri: Uri, event: ApplyPersonalTemplateEvent, callback: ApplyResultCallback) {
        val space_local: String?
        if ((data.spaceGuid == null || data.spaceGuid!!.isEmpty())) {
            space_local = if (data.notebookGuid.isNullOrEmpty()) (if (!TextUtils.isEmpty(SharedString.get())) SharedString.get() else account.info().defaultNotebook) else data.notebookGuid!!
            DraftNewNote(context, spaceId, space_local, data.isLinked ?: false, false, PersonalNoteCallback(contentUri, event.title, event.source, callback), account, null, TextUtils.equals(event.source, ContentClass.PERSONAL_TEMPLATE.getValue())).saveNow()
        } else {
            space_local = if (data.notebookGuid.isNullOrEmpty()) (if (!TextUtils.isEmpty(SharedString.get())) SharedString.get() else account.info().defaultNotebook) else data.notebookGuid!!
            DraftNewNote(context, spaceId, space_local, data.isLinked ?: false, false, PersonalNoteCallback(contentUri, event.title, event.source, callback), account, data.spaceGuid, TextUtils.equals(event.source, ContentClass.PERSONAL_TEMPLATE.getValue())).saveNow()
        }
    }

    /**
     * The draft source for DraftNewNote: it supplies the file Uri, fills in title and source
     * metadata, and turns the save outcome into an ApplyResultCallback call.
     */
    private inner class PersonalNoteCallback internal constructor(private val contentUri: Uri, private val title: String?, private val source: String?, private val callback: ApplyResultCallback) : DefaultDraftSource() {
        private var isApplied = false

        override fun getContentUri(): Uri? {
            return contentUri
        }

        /**
         * A non-null title is set only when info exists. A present source is recorded, and the
         * PERSONAL_TEMPLATE source also sets the content class and marks the result as applied.
         */
        override fun addMetadata(info: MetaInfo?) {
            if (title != null && info != null) {
                info.setTitle(title)
            }
            if (source != null) {
                info?.setSource(source)
                if (source == ContentClass.PERSONAL_TEMPLATE.getValue()) {
                    info?.setContentClass(ContentClass.PERSONAL_TEMPLATE)
                    this.isApplied = true
                }
            }
        }

        override fun setAttributes(errorMsg: String?, noteGuid: String?, isSuccess: kotlin.Boolean) {
            // Success comes only from errorMsg being null, and isSuccess is not consulted.
            // isApplied is true only if addMetadata saw the PERSONAL_TEMPLATE source before this
            // call.
            callback.onResult((errorMsg == null), noteGuid, errorMsg, isSpaceBacked, isApplied)
        }
    }
}
