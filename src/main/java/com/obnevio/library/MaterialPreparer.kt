/*
 * Builds the Observable source that fills in a picked local file's metadata before it is stored.
 * On subscribe it sets the material's id, extension, name, mime type and content hash. It then
 * sets media fields by file type: audio gets a length, video gets a cover image and a length, and
 * other types get neither. Last it stamps the times, marks the material as a new, unsynced, dirty
 * record of the active account, emits it once and completes. All the work, including hashing,
 * Glide decoding and metadata reads, runs on the subscribing thread.
 */
package com.obnevio.library

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.c_2
import com.evernote.Evernote
import com.evernote.android.edam.EdamClients
import com.evernote.util.AppComponents
import com.evernote.util.FileUtils2
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import logging.Logger2
import activation.ActivationResult
import app.attachments.SyncStatus
import java.io.File

internal class MaterialPreparer(private val fragment: LibraryListFragment,
                                private val material: Material) : io.reactivex.ObservableOnSubscribe<Material> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Material>) {
        // Runs in the fragment's scope, so requireContext and context resolve against it;
        // requireContext throws when the fragment is not attached.
        fragment.run {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "fileUri = ${material.fileUri}")
            }

            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "localFilePath = ${material.localFilePath}")
            }

            // An existing id is kept; only a null or empty one is replaced with a random UUID.
            if (material.materialId.isNullOrEmpty()) {
                material.materialId = Evernote.randomUuid()
            }

            // The extension is taken from the path only when none is set; MimeTypeMap returns an
            // empty string for a path it cannot parse.
            if (material.extension.isNullOrEmpty()) {
                val file = material.localFilePath
                material.extension = MimeTypeMap.getFileExtensionFromUrl(file)
            }
            // The last segment of the file URI is the file name together with its extension.
            val uri = Uri.fromFile(File(material.localFilePath))
            val lastPathSegment = uri.lastPathSegment

            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "file lastPathSegment = $lastPathSegment")
            }

            // Strips the dot and extension, so /sdcard/a/talk.mp3 with extension mp3 becomes talk.
            // removeSuffix is case-sensitive, so talk.MP3 with extension mp3 keeps its whole name.
            material.name = lastPathSegment?.removeSuffix(".${material.extension}")

            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "material name = ${material.name}")
            }

            // The platform guess is used only when no mime type is set. Both values are then
            // passed to c_2.mimeType, and its result is stored.
            if (material.mime.isNullOrEmpty()) {
                material.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.extension)
            }
            material.mime = c_2.mimeType(material.extension, material.mime)

            // Stores the file content hash as hex. The cover image is named after this hash, so
            // files with identical content write to the same cover file.
            material.resourceHash = EdamClients.bytesToHex(FileUtils2.hashFile(File(material.localFilePath)).second as ByteArray)

            // audio formats get an audio length; video formats get a cover image and a video length
            val extension = material.extension!!
            // Audio is checked first; only extensions not in the audio list go on to the video
            // check.
            if (!androidx.appcompat.view.a_2.audioTypes().any { extension.equals(androidx.appcompat.view.a_2.audioExtension(it), ignoreCase = true) }) {
                val videoExtension = material.extension!!
                // Extensions that are in neither list get no length and no cover.
                if (androidx.appcompat.widget.b_2.videoTypes().any { videoExtension.equals(androidx.appcompat.widget.b_2.videoExtension(it), ignoreCase = true) }) {
                    if (material.resourceHash != null) {
                        try {
                            if (Logger2.isLoggable(4, null)) {
                                Logger2.log(4, null, null, "generateCoverImageFile = ${material.localFilePath}")
                            }
                            // Blocks this thread until Glide decodes a bitmap from the local file.
                            // Any failure is only logged, and the material is then left without a
                            // cover path.
                            val bitmap = Glide.with(requireContext()).asBitmap().load(material.localFilePath).submit().get()
                            if (bitmap != null) {
                                // The cover is saved as hash.png, and its absolute path is kept on
                                // the material.
                                val coverImageFile = FileUtils2.saveBitmap(false, context,
                                    "${material.resourceHash}.png", bitmap)
                                material.localCoverImagePath = coverImageFile.absolutePath
                            }
                        } catch (e: Throwable) {
                            if (Logger2.isLoggable(6, null)) {
                                Logger2.log(6, null, e, "generateCoverImageFile: failed")
                            }
                        }
                    }

                    // The length stays 0 when the path is empty, the retriever throws, or no
                    // duration is reported.
                    var duration = 0L
                    val localFilePath = material.localFilePath
                    if (!TextUtils.isEmpty(localFilePath)) {
                        val retriever = MediaMetadataRetriever()
                        var durationText: String? = null
                        try {
                            if (localFilePath != null) {
                                retriever.setDataSource(localFilePath)
                            }
                            durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        } finally {
                            // release runs whether the read succeeds or fails, so the retriever's
                            // native resources are always freed.
                            retriever.release()
                        }
                        // METADATA_KEY_DURATION is given in milliseconds; a null value becomes 0.
                        duration = durationText?.toLong() ?: 0
                    }
                    // Integer division to whole seconds: 95432 ms becomes 95, and anything under
                    // 1000 ms becomes 0.
                    material.videoLength = duration / 1000
                }
            } else {
                // The same duration read as in the video branch, stored here as the audio length.
                var duration = 0L
                val localFilePath = material.localFilePath
                if (!TextUtils.isEmpty(localFilePath)) {
                    val retriever = MediaMetadataRetriever()
                    var durationText: String? = null
                    try {
                        if (localFilePath != null) {
                            retriever.setDataSource(localFilePath)
                        }
                        durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    } finally {
                        retriever.release()
                    }
                    duration = durationText?.toLong() ?: 0
                }
                material.audioLength = duration / 1000
            }

            // The two times come from separate clock reads and can differ slightly;
            // clientUpdateTime copies updateTime exactly.
            material.createTime = System.currentTimeMillis()
            material.updateTime = System.currentTimeMillis()
            material.clientUpdateTime = material.updateTime
            // Records a create operation that is still unsynced and whose file still has to be
            // uploaded.
            material.status = Operation.CREATE.id
            material.dirty = c_2.flagToBoolean(ActivationResult.fromId(2))
            material.hasDirtyFile = true
            material.syncState = SyncStatus.UN_SYNC.id
            material.active = c_2.flagToBoolean(ActivationResult.fromId(2))
            val accountManager = AppComponents.accountManager()
            // The owner is the account returned by activeAccountOrDefault, stored as a string user
            // id.
            material.accountId = accountManager.activeAccountOrDefault.getUserId().toString()

            // Emits exactly one material and then completes. A throwable raised above escapes
            // subscribe, and Observable.create passes it to onError.
            emitter.onNext(material)
            emitter.onComplete()
        }
    }
}
