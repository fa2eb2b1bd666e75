/*
 * Downloads an editor bundle as a zip, unpacks it under the editor's external storage path and
 * reports the file URI of its entry page, reusing an earlier extraction when it can. loadEditor
 * compares the URL in the editor's marker file with the current URL and either reports the
 * extracted entry at once, or clears the folder and calls downloadEditor. downloadEditor fetches
 * the zip on the RxJava io scheduler, writes and extracts it through extractEntry, deletes it, may
 * rewrite the marker through writeTextFile, and delivers the result on the main thread. An empty
 * result string stands for "no entry page", and the subscriber reports it as onError.
 */
package app.editor

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import io.reactivex.internal.operators.single.SingleCreate
import ioutil.IoUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import logging.Logger2
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins as ErrorHandlers
import io.reactivex.schedulers.Schedulers as IoSchedulers
import okio.buffer
import okio.sink

class DynamicEditorManager(dynamicEditorData: EditorData) {
    /**
     * Read only by getFeatureVersion, to choose the X-Feature-Version header.
     */
    private val mEditorData: EditorData = dynamicEditorData
    /**
     * Also used by extractEntry for its log lines.
     */
    val TAG: String = "DynamicEditorManager"

    /**
     * If there is no marker file, the editor is downloaded and the marker written. A marker equal
     * to currentUrl with the entry present reports the entry's URI without network access. A
     * matching marker with the entry missing clears the folder and downloads without rewriting the
     * marker. A different URL clears it and downloads, rewriting the marker. Exceptions thrown
     * synchronously here become onError.
     */
    fun loadEditor(editor: BaseEditor, callback: EditorCallback) {
        try {
            val editorExternalPath: String = editor.externalEditorPath()

            val urlFile: String = editor.urlFileName
            val extractPath: String = editorExternalPath + "/" + editor.folderName
            val destUrlFile = File(editorExternalPath, urlFile)
            if (!destUrlFile.exists()) {
                val parent = destUrlFile.parentFile
                // With a marker name that has no directory part, such as CurrentTalroLinURL.txt,
                // this also creates the editor's external path, where the zip is later written.
                if (!parent.exists()) {
                    parent.mkdirs()
                }

                downloadEditor(editor, callback, true, destUrlFile)
            } else {
                val previousUrl: String = readFileAsString(destUrlFile)
                // An exact match works because writeTextFile stores currentUrl with nothing added.
                if (previousUrl == editor.currentUrl) {
                    val fullPath: String = editor.entryFile

                    // The entry is checked under folderName, while downloadEditor extracts under
                    // defaultEditorFolder, so a cached entry is found only when both name the same
                    // folder.
                    val entry = File(extractPath, fullPath)
                    if (entry.exists()) {
                        val ceEntryUrl = Uri.fromFile(entry)
                        callback.onSuccess(ceEntryUrl.toString())
                    } else {
                        clearDirectory(extractPath)
                        downloadEditor(editor, callback, false, destUrlFile)
                    }
                } else {
                    clearDirectory(extractPath)
                    downloadEditor(editor, callback, true, destUrlFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError()
        }
    }

    /**
     * An empty path returns true without deleting; otherwise the folder and everything in it are
     * removed.
     */
    private fun clearDirectory(extractPath: String): Boolean {
        if (TextUtils.isEmpty(extractPath)) {
            return true
        }
        val extractPathFile = File(extractPath)
        return extractPathFile.deleteRecursively()
    }

    /**
     * Nothing runs until the subscribe at the end, so on this path the callback always arrives
     * later, on the main thread.
     */
    private fun downloadEditor(
        editor: BaseEditor,
        callback: EditorCallback,
        writeUrlToFile: Boolean,
        destUrlFile: File
    ) {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "downloadTalroLin for " + editor.editorType + ", url = " + editor.currentUrl
            )
        }

        val ceAndroidList: SingleOnSubscribe<String> = SingleOnSubscribe { emitter ->
            var fout: FileOutputStream? = null
            var body: ResponseBody? = null
            var ceAndroidUrl: String = ""
            try {
                val url = editor.currentUrl
                val builder: Request.Builder = Request.Builder()
                // With an empty URL, builder.build() throws because no url was set; the catch
                // below then emits an empty string, which ends in onError.
                if (!TextUtils.isEmpty(url)) {
                    builder.url(url)
                }
                builder.addHeader("X-Feature-Version", getFeatureVersion(this@DynamicEditorManager))
                // execute blocks until the response arrives, which is why this runs on the io
                // scheduler.
                val call: okhttp3.Call = OkHttpClient().newCall(builder.build())
                val response: Response = call.execute()
                body = response.body
                // A non-2xx code or a missing body goes to emitter.onError and from there to
                // callback.onError.
                if (!response.isSuccessful || body == null) {
                    Log.e(TAG, "HTTP Response code: " + response.code)
                    emitter.onError(Throwable())
                    IoUtils.closeQuietly(body)
                } else {
                    body.contentLength()
                    val mediaType: MediaType? = body.contentType()
                    if (mediaType != null) {
                        Log.e(
                            TAG,
                            mediaType.type + "/" + mediaType.subtype
                        )
                        val subtype: String = mediaType.subtype
                        // Only a subtype containing zip, such as application/zip, is saved; any
                        // other or a missing type emits an empty string.
                        if (subtype.contains("zip")) {
                            val destFile = File(
                                editor.externalEditorPath(), editor.zipFileName
                            )
                            fout = FileOutputStream(destFile)

                            val sink1 = fout.sink()
                            val sink8 = sink1.buffer()
                            sink8.writeAll(body.source())
                            sink8.flush()

                            // The sync must precede sink8.close, because closing the sink also
                            // closes fout and its descriptor.
                            fout.fd.sync()
                            sink8.close()

                            // extract the zip file
                            val extractPath: String = editor.externalEditorPath() + "/" +
                                    editor.defaultEditorFolder + "/"
                            // If extraction throws, the zip is not deleted and the marker is not
                            // written, so the next loadEditor downloads again.
                            ceAndroidUrl = extractEntry(
                                this@DynamicEditorManager, destFile,
                                extractPath, editor.entryFile
                            )

                            if (destFile.exists()) {
                                destFile.delete()
                            }

                            if (writeUrlToFile) {
                                writeTextFile(this@DynamicEditorManager, destUrlFile, editor.currentUrl)
                            }
                            if (!TextUtils.isEmpty(ceAndroidUrl)) {
                                Log.e(TAG, "ceFileUrl=" + ceAndroidUrl)
                            }
                        }
                    }
                    // fout was already closed through sink8; the close calls here and in the
                    // catches cover paths where the sink never got that far.
                    IoUtils.closeQuietly(body)
                    if (fout != null) {
                        try {
                            fout.close()
                        } catch (closeError: Exception) {
                            closeError.printStackTrace()
                        }
                    }

                    emitter.onSuccess(ceAndroidUrl)
                }
            } catch (e: Exception) {
                // An Exception here still emits the current ceAndroidUrl, which is empty unless
                // extraction had finished, so the callback's outcome depends on how far the work
                // got.
                e.printStackTrace()
                IoUtils.closeQuietly(body)
                if (fout != null) {
                    try {
                        fout.close()
                    } catch (closeError: Exception) {
                        closeError.printStackTrace()
                    }
                }
                emitter.onSuccess(ceAndroidUrl)
            } catch (e: Throwable) {
                // Other throwables are rethrown after closing, leaving RxJava to handle them.
                IoUtils.closeQuietly(body)
                if (fout != null) {
                    try {
                        fout.close()
                    } catch (closeError: Exception) {
                        closeError.printStackTrace()
                    }
                }
                throw e
            }
        }

        // onAssembly passes the new Single through any global RxJava assembly hook before the
        // schedulers are attached.
        ErrorHandlers.onAssembly(
            SingleCreate<String>(
                ceAndroidList
            )
        )
            .subscribeOn(IoSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Any> { url ->
                    if (!TextUtils.isEmpty(url as String)) {
                        Log.e(TAG, "path=" + url)
                        callback.onSuccess(url)
                    } else {
                        // An empty string means no entry page was found.
                        callback.onError()
                    }
                },
                Consumer<Any> { throwable ->
                    Log.e(TAG, "error=" + throwable)
                    callback.onError()
                })
    }

    /**
     * The builder is pre-sized from the byte length. A read failure is printed and gives an empty
     * string, which normally differs from currentUrl and so causes a fresh download.
     */
    private fun readFileAsString(file: File): String {
        var string: String = ""
        try {
            FileReader(file).use { reader ->
                val fileSize: Int = file.length().toInt()
                val output: StringBuilder =
                    if (fileSize > 0) StringBuilder(fileSize) else StringBuilder()
                val buffer: CharArray = CharArray(DEFAULT_BUFFER_SIZE)
                var len: Int
                while ((reader.read(buffer)
                        .also { len = it }) >= 0
                ) {
                    output.append(buffer, 0, len)
                }
                string = output.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return string
    }

    companion object {
        /**
         * Writes each file entry under talroLinPath and returns the file URI of the entry whose
         * name equals fullPath exactly, or an empty string if none does; with android.html, only a
         * root-level android.html matches. Exceptions are printed and rethrown after the stream
         * closes, leaving any files already written on disk.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun extractEntry(
            dynamicEditorManager: DynamicEditorManager,
            zipFile: File?,
            talroLinPath: String?,
            fullPath: String?
        ): String {
            val bufferSize: Int = 8192
            var entryUrl: String = ""
            val classLoader: ZipInputStream = ZipInputStream(
                BufferedInputStream(FileInputStream(zipFile))
            )
            try {
                val buffer: ByteArray = ByteArray(bufferSize)
                var entry: ZipEntry?
                while ((classLoader.getNextEntry().also { entry = it }) != null) {
                    // entry is non-null here because the loop condition just checked it.
                    val target: File = File(talroLinPath, entry!!.getName())
                    // skip entries that would be written outside the extraction folder
                    if (talroLinPath != null &&
                        !target.canonicalPath.startsWith(File(talroLinPath).canonicalPath + File.separator)
                    ) {
                        continue
                    }
                    if ((entry!!.getName() == fullPath)) {
                        val ceAndroidUrl: Uri = Uri.fromFile(target)
                        entryUrl = ceAndroidUrl.toString()
                        Log.e(dynamicEditorManager.TAG, target.getAbsolutePath())
                        Log.e(dynamicEditorManager.TAG, entryUrl)
                    }
                    // File entries create their parent folder, so zips without separate directory
                    // entries still extract.
                    val directory = (if (entry!!.isDirectory())
                        target
                    else
                        target.parentFile)
                    // A failed mkdirs is only logged; the FileOutputStream below then throws and
                    // ends the extraction.
                    if (!directory.isDirectory && !directory.mkdirs()) {
                        Log.e(
                            dynamicEditorManager.TAG,
                            "Failed to ensure directory: " + directory.absolutePath
                        )
                    }
                    if (entry!!.isDirectory()) {
                        continue
                    }
                    FileOutputStream(target).use { fout ->
                        while (true) {
                            // -1 marks the end of the current entry, not of the archive, so each
                            // loop copies exactly one entry.
                            val count = classLoader.read(buffer)
                            if (count == -1) break
                            fout.write(buffer, 0, count)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            } finally {
                classLoader.close()
            }

            return entryUrl
        }

        /**
         * Throws when passed null; "3" for the new version, otherwise "2".
         */
        @JvmStatic
        fun getFeatureVersion(dynamicEditorManager: DynamicEditorManager?): String {
            return if (dynamicEditorManager!!.mEditorData.isNewVersion()) "3" else "2"
        }

        /**
         * Deletes any existing file, creates missing parent folders and writes the UTF-8 bytes of
         * content; null content leaves the file as it was. Errors are printed, not thrown, so
         * downloadEditor still emits its result if the marker cannot be written.
         */
        @JvmStatic
        fun writeTextFile(
            dynamicEditorManager: DynamicEditorManager?,
            file: File,
            content: String?
        ) {
            if (content == null) {
                return
            }

            try {
                val filePath: String = file.absolutePath
                val bytes: ByteArray = content.toByteArray(Charsets.UTF_8)
                var outStream: FileOutputStream? = null
                try {
                    val f: File = File(filePath)
                    if (f.exists()) {
                        f.delete()
                    }

                    if (!f.parentFile.isDirectory) {
                        f.parentFile.mkdirs()
                    }

                    f.createNewFile()
                    outStream = FileOutputStream(f)
                    outStream.write(bytes)
                    outStream.flush()
                } finally {
                    outStream?.close()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
