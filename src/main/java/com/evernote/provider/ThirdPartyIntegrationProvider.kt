/*
 * Gives callers read-only access to notes, resources, note attribute data and login status for the
 * active account. Each request checks caller permission, then loads the active account's file
 * helper and writable database into shared fields. For that reason query and openFile are
 * synchronized, so one request's account cannot be swapped in under another. Queries match the
 * full URI string exactly and build a strict SQLiteQueryBuilder whose projection map admits only
 * requested names made of word characters or '*'. File requests must match the single registered
 * resource pattern.
 */
package com.evernote.provider

import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.android.arch.common.BaseContentProvider
import dagger.Lazy
import java.io.File

class ThirdPartyIntegrationProvider : BaseContentProvider() {

    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Matches the whole name only, so "title" or "*" pass while "notes.title" or "count(*)" are
     * left out of the projection map, and a query naming them fails with IllegalArgumentException.
     */
    private val columnName = Regex("\\*|\\w+")

    private val accountManager: AccountManager
        get() = AppComponents.accountManager()


    /**
     * Set by injectComponent on every request. Reading it before any request has run throws.
     */
    lateinit var fileHelper: Lazy<FileHelper>

    lateinit var database: SQLiteDatabase

    /** Takes the file helper and the database of the account the request is for. */
    private fun injectComponent(account: BaseAccount) {
        fileHelper = Lazy { account.fileHelper }
        // An account without a database makes the request fail with IllegalStateException.
        database = (account.database ?: throw IllegalStateException("no database for account")).writableDatabase
    }

    private fun throwUnsupported(uri: Uri): Nothing =
        throw UnsupportedOperationException("Unsupported uri: $uri")

    // Maps the Evernote provider authority onto this app's provider authority.
    private fun rewriteUri(uri: Uri): Uri {
        // Swaps the incoming provider authority for this app's own authority before the URI is
        // resolved to a file path or login status.
        val path = uri.toString().replace("com.evernote.evernoteprovider", "com.obnevio.evertask.yinxiangprovider")
        return Uri.parse(path)
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // Only code 1 is registered, so only paths shaped like notes/a/resources/b under this
        // provider's authority can be opened.
        uriMatcher.addURI(info.authority, "notes/*/resources/*", 1)
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // A length of -1 (unknown length) exposes the whole file from offset 0.
        return AssetFileDescriptor(openFile(uri, mode), 0, -1)
    }

    @Synchronized
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Modes such as "rw" or "w" are rejected before the permission check runs.
        if (mode != "r") throwUnsupported(uri)
        EvernoteProvider.checkCallerPermission(context, uri, mode)

        if (uriMatcher.match(uri) == 1) {

            val account = accountManager.getActiveAccount() ?: throwUnsupported(uri)

            injectComponent(account)

            // A null path from the file helper is reported as an unsupported URI.
            return ParcelFileDescriptor.open(File(fileHelper.get().getFilePath(rewriteUri(uri), mode) ?: throwUnsupported(uri)), ParcelFileDescriptor.MODE_READ_ONLY)
        }

        throwUnsupported(uri)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        EvernoteProvider.checkCallerPermission(context, uri, "r")

        // Because the whole string is compared, any extra query parameter or trailing slash falls
        // through to null.
        return when (uri.toString()) {
            "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo",
            "content://com.evernote.evernoteprovider/allaccountnotes" -> accountManager.getActiveAccount()?.let {
                injectComponent(it)
                val map = projection?.filter { columnName.matches(it) }?.associate {
                    // Notes have no such column here, so it is returned as a constant NULL under
                    // its own name.
                    if (it == "linked_notebook_guid")
                        it to "null as $it"
                    else
                        it to "notes.$it"
                            .toString()
                } ?: mapOf()
                SQLiteQueryBuilder().let {
                    it.setStrict(true)
                    it.tables = "notes"
                    it.projectionMap = map
                    // Limits results to active, unrestricted notes of this content class, whatever
                    // selection the caller passes.
                    it.appendWhere("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0")
                    it
                }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/resources" -> accountManager.getActiveAccount()?.let {
                injectComponent(it)
                val map = projection?.filter { columnName.matches(it) }?.associate { it to "resources.$it".toString() } ?: mapOf()
                SQLiteQueryBuilder().let {
                    it.setStrict(true)
                    it.tables = "resources"
                    it.projectionMap = map
                    it
                }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/noteattrdata" -> {
                accountManager.getActiveAccount()?.let {
                    injectComponent(it)
                    val map = projection?.filter { columnName.matches(it) }?.associate { it to "note_attribs_map_data.$it".toString() } ?: mapOf()
                    SQLiteQueryBuilder().let {
                        it.setStrict(true)
                        it.tables = "note_attribs_map_data"
                        it.projectionMap = map
                        it
                    }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
                }
            }
            "content://com.evernote.evernoteprovider/preference/is_loggedin" -> EvernoteProvider.queryLoginStatus(rewriteUri(uri))
            "content://com.evernote.evernoteprovider/preference/username" -> EvernoteProvider.queryLoginStatus(rewriteUri(uri))
            else -> null

        }
    }
}
