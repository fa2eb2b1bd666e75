/*
 * Base content provider whose data operations all throw UnsupportedOperationException by default.
 * Subclasses override only the operations they serve. They can call denyAccess to refuse a
 * specific uri with a SecurityException. onCreate reports success and does no setup.
 */
package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

abstract class BaseContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Throws a [SecurityException] for a content uri that may not be accessed
     * @param uri incoming uri
     */
    protected fun denyAccess(uri: Uri): Nothing {
        throw SecurityException("Not allowed to access $uri")
    }

    /**
     * Each default throws instead of returning an empty result. An unsupported call therefore
     * reaches the caller as an error rather than looking like an absence of data.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? =
        throw UnsupportedOperationException()

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException()

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? =
        throw UnsupportedOperationException()

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int =
        throw UnsupportedOperationException()
}
