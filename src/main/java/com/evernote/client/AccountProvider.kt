package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Reads and writes an account's data through its content URIs: queries go to the account's
 * NoteQueryHelper, inserts and updates to its ProviderWriteHelper, deletes to its DeleteHelper.
 */
class AccountProvider internal constructor(private val account: BaseAccount) {

    fun query(uri: Uri, projection: Array<out String?>?, selection: String?,
              selectionArgs: Array<out String?>?, sortOrder: String?): Cursor? =
        account.noteQueryHelper.query(uri, projection, selection, selectionArgs, sortOrder)

    fun insert(uri: Uri, values: ContentValues): Uri? =
        account.providerWriteHelper.insert(uri, values)

    /** Same as [insert] with the arguments the other way round. */
    fun insertValues(values: ContentValues, uri: Uri): Uri? = insert(uri, values)

    fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int =
        account.providerWriteHelper.bulkInsert(uri, values)

    fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String?>?): Int =
        account.providerWriteHelper.update(uri, values, selection, selectionArgs)

    /** Updates the row that matches values on matchColumns, or inserts it. */
    fun upsert(values: ContentValues, uri: Uri, vararg matchColumns: String) =
        account.providerWriteHelper.upsert(values, uri, *matchColumns)

    fun insertOrUpdate(values: ContentValues, uri: Uri, vararg matchColumns: String) =
        upsert(values, uri, *matchColumns)

    fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int =
        account.deleteHelper.delete3(uri, selection, selectionArgs)
}
