/*
 * Turns a content, file or document Uri into a local file path that serves as the Uri's key, or
 * null when no path can be found. toKey wraps resolvePath, which branches first on
 * document-provider authority and then on Uri scheme. Most branches read the provider's data
 * column through queryDataColumn. The downloads branch can instead copy the stream into an
 * app-owned cache directory and return the path of that copy.
 */
package com.evernote.android.media.processor

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import logging.Logger2
internal class FilePathResolver(private val context: Context) : UriKeyMapper {

    /**
     * Any exception during resolution is logged through Logger2 and becomes null, so callers only
     * ever get a path or null. This covers provider errors, a bad id or a short path.
     */
    override fun toKey(uri: Uri): String? {
        return try {
            resolvePath(uri)
        } catch (e: Exception) {
            Logger2.log(5, null, e, null)
            null
        }
    }

    @Suppress("LocalVariableName")
    @Throws(FileNotFoundException::class)
    private fun resolvePath(uri: Uri): String? {
        var path: String? = null
        var cursor: Cursor? = null
        var file_byte: ByteArray? = null
        var fileOutputStream: FileOutputStream? = null

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val authority = uri.authority
            // ExternalStorageProvider
            if ("com.android.externalstorage.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // The document id has the form volume:relative path. For example,
                // primary:DCIM/a.jpg splits into primary and DCIM/a.jpg and yields the external
                // storage root plus /DCIM/a.jpg. Ids for any other volume fall through to the
                // final null.
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()

                if (split.size >= 2 && "primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
                //DownloadProvider
            } else if ("com.android.providers.downloads.documents" == authority) {
                val id = DocumentsContract.getDocumentId(uri)
                // Ids prefixed with raw: already carry an absolute path, so stripping the prefix
                // gives it directly; for example, raw:/sdcard/Download/x.pdf becomes
                // /sdcard/Download/x.pdf.
                if (id.startsWith("raw:")) {
                    path = id.replaceFirst("raw:".toRegex(), "")
                    return path
                }
                // Below Android O the id is appended to the public downloads URI, so a non-numeric
                // id makes toLong throw. From O on, the document Uri is queried as it is.
                val contentUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        id.toLong()
                    )
                } else {
                    uri
                }

                // An empty or missing data column leads to the copy fallback below.
                path = queryDataColumn(context, contentUri, null, null)
                if (!TextUtils.isEmpty(path)) {
                    return path
                }

                // Only the first row's display name is read. A null cursor or an empty result
                // leaves realName empty, and the method then ends with null.
                var realName = ""
                cursor = context.contentResolver.query(contentUri, null, null, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        realName = it.getString(it.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME))
                    }
                }
                if (!TextUtils.isEmpty(realName)) {
                    var descriptor = context.contentResolver.openFileDescriptor(contentUri, "r")
                    val fileDescriptor = descriptor?.fileDescriptor
                    // Copies go under the app's external files directory, or under a path built by
                    // hand below Android/data when that directory is unavailable.
                    val imageSDCard: File = context.getExternalFilesDir(null) ?: File(
                        (Environment.getExternalStorageDirectory().absolutePath
                                + "/Android/data/"
                                + context.packageName
                                + "/files")
                    )
                    // Create external directory
                    if (!imageSDCard.exists()) {
                        imageSDCard.mkdirs()
                    }
                    //File Al okumayı engellemek için
                    try {
                        File(imageSDCard.path, ".nomedia")
                            .takeIf { !it.exists() }
                            ?.createNewFile()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                    val storageFileDir = File("${imageSDCard.path}/Material/")
                    if (!storageFileDir.isDirectory) {
                        storageFileDir.mkdirs()
                    }
                    // Only the last segment of the display name is kept. The canonical parent
                    // check returns null for any name that would still place the file outside the
                    // Material directory.
                    val storageFileCache = File(storageFileDir, File(realName).name)
                    if (storageFileCache.canonicalFile.parentFile != storageFileDir.canonicalFile) {
                        return null
                    }
                    // The copy runs in 8192-byte chunks and stops only when read returns -1, and
                    // zero-length reads write nothing. Because append is false, an existing cache
                    // file with the same name is overwritten.
                    val tempInputStream = FileInputStream(fileDescriptor)
                    try {
                        if (!storageFileCache.exists()) {
                            storageFileCache.createNewFile()
                        }
                        fileOutputStream = FileOutputStream(storageFileCache, false)
                        file_byte = ByteArray(8192)
                        var j = tempInputStream.read(file_byte)

                        while (j >= 0) {
                            if (j > 0) {
                                fileOutputStream.write(file_byte, 0, j)
                            }
                            j = tempInputStream.read(file_byte)
                        }
                        fileOutputStream.flush()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                // Syncing the descriptor before closing forces the written bytes
                                // to storage. Errors from either call are swallowed.
                                fileOutputStream.fd.sync()
                                fileOutputStream.close()
                            } catch (ex: IOException) {
                            }

                        }
                        try {
                            tempInputStream.close()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    }

                    // The cache file's path is returned whether or not the copy loop finished
                    // without an IOException.
                    path = storageFileCache.path.toString()
                    return path
                }

                // MediaProvider
            } else if ("com.android.providers.media.documents" == authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Media document ids look like image:42. The part before the colon picks the
                // collection, and the part after it becomes the _ID selection argument. Unknown
                // types return null, and an id with no colon makes split[1] throw.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                val contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null

                }
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(context, contentUri, MediaStore.Video.Media._ID + "=?", selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            if ("com.google.android.apps.photos.content" == uri.authority) {
                // For this provider, the Uri's last path segment is itself taken as the file path.
                path = uri.lastPathSegment
                return path
            } else if ("com.tencent.mtt.fileprovider" == uri.authority) {
                // Skip the provider's 10-character path prefix, the rest is relative to external storage
                val f = uri.path
                // A path shorter than 10 characters, or a missing one, throws here. A resulting
                // file that does not exist falls through to null.
                val newPath = f?.substring(10, f.length)
                val file = File(Environment.getExternalStorageDirectory(), newPath)
                if (file.exists()) {
                    path = file.toString()
                    return path
                }
            } else {
                // Content Uris from any other authority are resolved through their data column.
                return queryDataColumn(context, uri, null, null)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            path = uri.path
            return path
        }
        return null
    }

    /**
     * Returns the data column of the first matching row. It returns null when the query yields no
     * cursor or no rows, and use closes the cursor in every case.
     */
    private fun queryDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor = context.contentResolver.query(uri, arrayOf(MediaStore.Video.VideoColumns.DATA), selection, selectionArgs, null)

        return cursor?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)
                it.getString(index)
            } else {
                null
            }
        }
    }
}
