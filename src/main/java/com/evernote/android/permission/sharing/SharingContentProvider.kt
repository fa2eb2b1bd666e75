/*
 * Serves files to other apps by URI, answering only for URIs present in the shared grantedFiles
 * map that pairs each URI with a file and an access mode. getType, openFile and query each look
 * the URI up in that map, and openFile and query throw FileNotFoundException for unknown URIs. The
 * lazily resolved helpers are injected in onCreate, and the map and authority live in the
 * companion object.
 */
package com.evernote.android.permission.sharing

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import services.ServiceLocator
import app.platform.time.MimeTypeResolver
import dagger.Lazy as RemoteConfigLazyProvider
import app.resource.lookup.SharingIntentHelper
import app.resource.lookup.SharingProviderInjector
import app.resource.lookup.SharingResourceResolver
import java.io.File
import java.io.FileNotFoundException

open class SharingContentProvider : BaseContentProvider() {

    lateinit var mimeTypeFinder: RemoteConfigLazyProvider<MimeTypeResolver>

    /**
     * Unknown URIs do not throw here; they get the generic binary type instead of a resolved one.
     */
    override fun getType(uri: Uri): String? {
        return grantedFiles[uri]?.let { (file, _) ->
            mimeTypeFinder.get().getMimeType(file)
        } ?: "application/octet-stream"
    }

    lateinit var fileSharingAppAdapter: RemoteConfigLazyProvider<SharingResourceResolver>

    override fun onCreate(): Boolean {
        // Fills the lateinit helper fields, so any use of them before this injection fails with an
        // uninitialized property error.
        ServiceLocator.getComponent(context!!, SharingProviderInjector::class.java).inject(this)
        return true
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // Copies the authority declared for this provider into the companion, where code outside
        // the provider instance can read it.
        authority = info.authority
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (file, accessMode) = grantedFiles[uri] ?: (return throwAndFail(uri))
        // The requested mode must be listed in the granted mode's modes, so a request for "w" on
        // an entry whose modes hold only "r" fails with the same exception as an unknown URI.
        return if (mode in accessMode.modes) {
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        } else {
            throwAndFail(uri)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (file, _) = grantedFiles[uri] ?: (return throwAndFail(uri))

        // A null projection selects DEFAULT_PROJECTION; otherwise DATA is appended when absent, so
        // the result always has a DATA column.
        val columns = projection?.run {
            if (contains(MediaStore.MediaColumns.DATA)) {
                this
            } else {
                this + MediaStore.MediaColumns.DATA
            }
        } ?: DEFAULT_PROJECTION
        val row = ArrayList<Any?>(columns.size)

        // Only DISPLAY_NAME and SIZE get values, so DATA and any other requested column hold null
        // in the row.
        columns.forEach {
            row.add(
                when (it) {
                    OpenableColumns.DISPLAY_NAME -> fileSharingAppAdapter.get().getDisplayNameForMimeType(file) ?: file.name
                    OpenableColumns.SIZE -> file.length()
                    else -> null
                }
            )
        }

        // The cursor always holds exactly one row, built in the order of columns.
        val cursor = MatrixCursor(columns, 1)
        cursor.addRow(row.toTypedArray())
        return cursor
    }

    private fun throwAndFail(uri: Uri): Nothing = throw FileNotFoundException("No access granted to $uri")

    companion object {
        lateinit var authority: String

        // Mutable map held in the companion object, shared by every instance of this provider;
        // lookups use the full URI as the key.
        @SuppressLint("UseSparseArrays")
        val grantedFiles = mutableMapOf<Uri, Pair<File, SharingIntentHelper.AccessMode>>()

        private val DEFAULT_PROJECTION = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA)
    }
}
