package com.evernote.provider

import accounts.Account
import accounts.AccountManager
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.EvernoteComponent
import com.evernote.android.arch.common.BaseContentProvider
import dagger.Lazy
import di.Components
import java.io.File
import javax.inject.Inject

class ThirdPartyIntegrationProvider : BaseContentProvider() {

    private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    private val accountManager: AccountManager
        get() = Components.get(context!!, EvernoteComponent::class.java).getAccountComponent()


    @Inject
    lateinit var fileHelper: Lazy<FileHelper>

    @Inject
    lateinit var database: SQLiteDatabase

    private fun injectComponent(account: Account) {

        val component = accountManager.accountComponents()[account] as ThirdPartyIntegrationProviderComponent
        component.inject(this)
    }

    // Maps the Evernote provider authority onto this app's provider authority.
    private fun rewriteUri(uri: Uri): Uri {
        val path = uri.toString().replace("com.evernote.evernoteprovider", "com.obnevio.evertask.yinxiangprovider")
        return Uri.parse(path)
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        uriMatcher.addURI(info.authority, "notes/*/resources/*", 1)
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        return AssetFileDescriptor(openFile(uri, mode), 0, -1)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") throwUnsupported(uri)
        EvernoteProvider.checkAccess(context, uri, mode)

        if (uriMatcher.match(uri) == 1) {

            val account = accountManager.currentAccount() ?: throwUnsupported(uri)

            injectComponent(account)

            return ParcelFileDescriptor.open(File(fileHelper.get().getFilePath(rewriteUri(uri), mode) ?: throwUnsupported(uri)), ParcelFileDescriptor.MODE_READ_ONLY)
        }

        throwUnsupported(uri)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        EvernoteProvider.checkAccess(context, uri, "r")

        return when (uri.toString()) {
            "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo",
            "content://com.evernote.evernoteprovider/allaccountnotes" -> accountManager.currentAccount()?.let {
                injectComponent(it)
                val map = projection?.associate {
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
                    it.appendWhere("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0")
                    it
                }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/resources" -> accountManager.currentAccount()?.let {
                injectComponent(it)
                val map = projection?.associate { it to "resources.$it".toString() } ?: mapOf()
                SQLiteQueryBuilder().let {
                    it.setStrict(true)
                    it.tables = "resources"
                    it.projectionMap = map
                    it
                }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/noteattrdata" -> {
                accountManager.currentAccount()?.let {
                    injectComponent(it)
                    val map = projection?.associate { it to "note_attribs_map_data.$it".toString() } ?: mapOf()
                    SQLiteQueryBuilder().let {
                        it.setStrict(true)
                        it.tables = "note_attribs_map_data"
                        it.projectionMap = map
                        it
                    }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
                }
            }
            "content://com.evernote.evernoteprovider/preference/is_loggedin" -> EvernoteProvider.queryPreference(rewriteUri(uri))
            "content://com.evernote.evernoteprovider/preference/username" -> EvernoteProvider.queryPreference(rewriteUri(uri))
            else -> null

        }
    }
}
