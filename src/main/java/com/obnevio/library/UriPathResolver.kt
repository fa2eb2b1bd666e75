/*
 * Turns a content or file Uri into a filesystem path. The resolver branches on the
 * documents-provider authority, then on the content or file scheme. Most branches rebuild a path
 * from the document id or look up the media _data column. Some branches copy the content into an
 * app-specific Material directory and return that copy's path. Any exception during resolution
 * ends as null.
 */
package com.obnevio.library

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import com.evernote.Evernote
import logging.Logger2 as Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object UriPathResolver {
    private val appContext: Context = Evernote.getEvernoteApplicationContext()

    /**
     * Copies the Uri's bytes to <external files dir>/Material/<display name> and returns that
     * path. It returns null when the provider reports no display name.
     */
    private fun copyUriToMaterialDir(uri: Uri): String? {
        val context = appContext
        // A null cursor or an empty result leaves the name null or empty. The method then returns
        // before anything is created.
        var fileName = context.contentResolver.query(uri, null, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            } else {
                ""
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return null
        }

        var parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
        var fileDescriptor = parcelFileDescriptor?.fileDescriptor

        var dir = context.getExternalFilesDir(null)
        // getExternalFilesDir returns null when external storage is unavailable. The same
        // app-specific path is then built by hand from the storage root and the package name.
        val rootDir = if (dir == null) {
            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/files"
        } else {
            dir.path
        }
        dir = File(rootDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        try {
            //隐藏缓存图片
            val f = File(dir.path, ".nomedia")
            if (!f.exists()) {
                f.createNewFile()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        val cacheDir = "${dir.path}/Material/"
        dir = File(cacheDir)
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
        // Only the last name segment is used so the copy stays inside the material directory
        val localFile = File(dir, File(fileName).name)

        val inputStream = FileInputStream(fileDescriptor)
        var fos: FileOutputStream? = null
        try {
            if (!localFile.exists()) {
                localFile.createNewFile()
            }
            // Two sources with the same display name map to the same file. The later copy
            // overwrites the earlier one because the stream opens without append.
            fos = FileOutputStream(localFile, false)
            var len: Int
            val tmp = ByteArray(8192)
            while (inputStream.read(tmp).also { len = it } >= 0) {
                if (len > 0) {
                    fos.write(tmp, 0, len)
                }
            }
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (fos != null) {
                try {
                    // Syncing the descriptor before closing pushes the written bytes to the
                    // storage device. Errors from the sync or the close are ignored.
                    fos.fd.sync()
                    fos.close()
                } catch (e: IOException) {
                }
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return localFile.path
    }

    /**
     * Returns the first row's _data column, or null for a null cursor or no rows. The Audio
     * constant names the same column in every MediaStore table.
     */
    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        return context.contentResolver.query(uri, arrayOf(MediaStore.Audio.Media.DATA), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
            } else {
                null
            }
        }
    }

    @SuppressLint("NewApi")
    private fun resolveFilePath(uri: Uri): String? {
        var activity = appContext

        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // An external-storage document id has the form volume:relative path. For example,
            // primary:Download/a.pdf becomes <storage root>/Download/a.pdf. Other volumes fall
            // through to the final null.
            if ("com.android.externalstorage.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()

                if (split.size >= 2 && "primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val id = DocumentsContract.getDocumentId(uri)
                // A raw: id already carries the absolute path, so only the prefix is stripped.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:".toRegex(), "")
                } else {
                    var contentUri = uri
                    // Below Android O, the numeric id is appended to the public downloads Uri. A
                    // non-numeric id makes toLong throw, and the lookup ends as null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                    }
                    var path = queryDataColumn(activity, contentUri, null, null)
                    // When the provider exposes no _data value, the file is copied so that a real
                    // path still comes back.
                    if (TextUtils.isEmpty(path)) {
                        path = copyUriToMaterialDir(contentUri)
                    }
                    return path
                }
            } else if ("com.android.providers.media.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // An id such as image:42 selects the images table and queries the row whose _id is
                // 42. Any other type returns null.
                val contentUri = when (split[0]) {
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> return null
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(activity, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            if ("com.google.android.apps.photos.content" == uri.authority) {
                return uri.lastPathSegment
            } else if ("com.tencent.mtt.fileprovider" == uri.authority) {
                // Drops the first 10 characters of the Uri path and looks up the rest under the
                // storage root. Returns null if no such file exists.
                val file = File(Environment.getExternalStorageDirectory(), uri.path?.substring(10))
                return if (file.exists()) file.toString() else null
            } else if ("com.huawei.hidisk.fileprovider" == uri.authority) {
                return copyUriToMaterialDir(uri)
            } else {
                return queryDataColumn(activity, uri, null, null)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }

        return null
    }

    /**
     * Public entry point. Any Exception from resolution is logged and reported as null, so null
     * means either unresolvable or failed.
     */
    fun getFilePathFromUri(uri: Uri): String? {
        var path: String? = null
        try {
            path = resolveFilePath(uri)
        } catch (e: Exception) {
            Logger.logThrowable(5, null, e, null)
        }
        return path
    }
}
