/*
 * Exports the mind map open in the rich-text editor as a PNG in the shared Pictures folder.
 * exportAsImage checks storage permission and then starts a background coroutine. That coroutine
 * asks the editor bridge for the rendered image and the root node text at the same time, through
 * query, which suspends until the editor's callback answers or one second passes.
 * saveImageCoroutine then writes the decoded bytes under the title on the IO dispatcher and
 * registers the file with the media scanner, and a toast reports success or failure.
 */
package com.obnevio.mindmap.export

import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Base64
import com.evernote.Evernote
import java.io.File
import app.contract.ResultCallback
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.script.ComposerCeCallback
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import either.Either
import eitherutils.getOrDefault
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import logging.Logger2

object MindMapExporter {

    fun exportAsImage(ce: RichTextComposerCe) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "[SCAN_PEN] - mindmap export as image")
        }

        // Without storage permission the method only asks for it and returns, so no export runs in
        // that call.
        val pm = PermissionManager.getInstance()
        if (!pm.hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE)
            return
        }

        val bridge = ce.editorBridge
        // The outer try turns every failure into Left, including a null from either query, so
        // exactly one of the two toasts is shown.
        GlobalScope.launch {
            val result = try {
                // Each query falls back to null on failure instead of failing the parent job
                val imageBytesDeferred = async {
                    val imageResult = try {
                        Either.Right(queryImage(bridge))
                    } catch (e: Throwable) {
                        Either.Left(e)
                    }
                    imageResult.getOrDefault(null)
                }
                val titleDeferred = async {
                    val titleResult = try {
                        Either.Right(queryTitle(bridge))
                    } catch (e: Throwable) {
                        Either.Left(e)
                    }
                    titleResult.getOrDefault(null)
                }
                // A failed query yields null here, and !! turns it into an exception caught by the
                // outer try, so a missing title or image shows the failure toast.
                val title = titleDeferred.await()!!
                val imageBytes = imageBytesDeferred.await()!!
                val ret = withContext(Dispatchers.Main) {
                    saveImageCoroutine(title, imageBytes)
                }
                // saveImageCoroutine reports errors as Left instead of throwing, and check turns
                // that Left into an exception so it also reaches the failure toast.
                check(ret is Either.Right)
                Either.Right(Unit)
            } catch (e: Throwable) {
                Either.Left(e)
            }
            if (result is Either.Right) {
                ToastUtils.showShortMessage(R.string.mindmap_image_saved)
            }
            if (result is Either.Left) {
                ToastUtils.showShortMessage(R.string.mindmap_save_image_failed)
            }
        }
    }

    /**
     * Writes the PNG bytes to the shared Pictures folder as "<title>_<time>.png" and has the media
     * scanner add it to the gallery. Right holds the written file, Left the failure.
     */
    private suspend fun saveImageCoroutine(title: String, imageBytes: ByteArray): Either<Throwable, File> =
        withContext(Dispatchers.IO) {
            try {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // mkdirs is tried only when the folder is missing; if it still fails, the
                // IOException is caught below and returned as Left.
                if (!dir.exists() && !dir.mkdirs()) {
                    throw java.io.IOException("cannot create $dir")
                }
                // Characters a file name may not hold are replaced.
                val safeTitle = title.replace(Regex("[\\\\/:*?\"<>|\\s]+"), "_")
                // The millisecond timestamp keeps repeated exports of one title apart; for
                // example, "My plan" becomes "My_plan_<millis>.png".
                val file = File(dir, "${safeTitle}_${System.currentTimeMillis()}.png")
                file.writeBytes(imageBytes)
                MediaScannerConnection.scanFile(Evernote.getAppContext(), arrayOf(file.absolutePath), arrayOf("image/png"), null)
                Either.Right(file)
            } catch (e: Throwable) {
                Either.Left(e)
            }
        }

    private suspend fun queryImage(ceCallback: ComposerCeCallback?) : ByteArray{
        // The editor answers with a data URL, and stripping the PNG prefix leaves plain Base64 to
        // decode.
        val base64Str = ceCallback?.query(CeCommand.MIND_MAP_EXPORT_AS_IMAGE)
        return Base64.decode(base64Str?.replace("data:image/png;base64,", ""), Base64.DEFAULT)
    }

    private suspend fun queryTitle(ceCallback: ComposerCeCallback?): String {
        val title = ceCallback?.query(CeCommand.MIND_MAP_ROOT_NODE_TEXT)!!
        // An empty root node text is replaced by a fixed default title, so the file name keeps a
        // readable stem.
        return title.ifEmpty { "无标题" }
    }

    /**
     * This runs queryCommandValue on the main dispatcher and waits at most 1000 ms. On expiry a
     * TimeoutCancellationException reaches queryImage or queryTitle, whose async wrapper turns it
     * into null.
     */
    private suspend fun ComposerCeCallback.query(command: CeCommand):String? {
        val builder = CommandBuilder(command)
        return withContext(Dispatchers.Main) {
            withTimeout(1000) {
                // The wait is cancellable, so if the editor never invokes the callback,
                // withTimeout ends it and throws.
                suspendCancellableCoroutine { continuation ->
                    queryCommandValue(
                        builder, false,
                        ResultCallback { value ->
                            val text = value as String?
                            if (Logger2.isLoggable(3, null)) {
                                Logger2.log(3, null, null, "[SCAN_PEN] - queryCommandValue $command - $text")
                            }
                            continuation.resume(text)
                        }
                    )
                }
            }
        }
    }
}
