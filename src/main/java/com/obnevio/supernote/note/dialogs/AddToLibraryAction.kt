/*
 * Defines the add-to-library option for attachment menu events. It downloads the attachment into
 * the external-storage download folder on an IO thread, then passes the file and its MIME type to
 * a new LibraryListFragment for import. Any failure, including missing permission, ends in a toast
 * saying no material was attached. Other event types do nothing.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import android.os.Environment
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.util.FileUtils2
import com.evernote.util.MimeUtils
import com.evernote.util.ShareIntentUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.library.LibraryListFragment
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import util.ApiHelpers
import java.io.File

/**
 * 添加到资源库
 */
object AddToLibraryAction : DialogOption(
    optionNames = R.string.add_to_library,
    onClickAction = { fragment, _, event, trackBlock ->
        if (event is OpenAttachmentMenuEvent) {
            // Audio attachments also report a tracking key before the download starts.
            if (MimeUtils.isAudioMime(event.mime)) {
                trackBlock?.invoke("audio_buttom_click_library")
            }
            // runCatching only covers building and subscribing to the Single; errors raised inside
            // the Single reach the error callback of subscribe.
            runCatching {
                val single = Single.create<File> {
                    // Without storage permission, it requests the permission and fails this
                    // attempt at once, so the user has to tap the option again after granting it.
                    if (!PermissionManager.getInstance().isGranted(Permission.STORAGE)) {
                        PermissionManager.getInstance().requestPermission(Permission.STORAGE)
                        it.onError(Throwable())
                        return@create
                    }
                    val account =
                        ApiHelpers.getAccountForUser(
                            "AppComponents.accountManager()",
                            "AppComponents.accountManager().account"
                        )
                    // The target folder is "download" under external storage; mkdir creates only
                    // that last folder.
                    val downPath = Environment.getExternalStorageDirectory().path + "/download"
                    val downloadFolder = File(downPath)
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdir()
                    }
                    // The fourth argument is true only when the fragment exists and its note is
                    // not new; a null fragment counts as a new note.
                    val savedFilePath = FileUtils2.downloadAttachment(
                        account,
                        Evernote.getAppContext(),
                        event.url,
                        fragment?.isNewNote()?.not() ?: false,
                        downloadFolder.path
                    )
                    it.onSuccess(File(savedFilePath))
                }
                single
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        // Both subscribeOn and observeOn use the IO scheduler, so this success
                        // callback, and the import it starts, run off the main thread.
                        val uriAttachment = ShareIntentUtils.SharedFile()
                        uriAttachment.uri = Uri.fromFile(it)
                        uriAttachment.mimeType = event.mime
                        val fragment = LibraryListFragment()
                        fragment.importMaterials(arrayListOf(uriAttachment))
                    },
                        {
                            ToastUtils.showShortMessage(R.string.library_no_material_attached)
                        })
            }
        }
    }
)
