package com.evernote.client

import com.evernote.android.edam.EdamClients
import com.evernote.util.FileStorage
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider

class ClientProvider(private val accountProvider: Provider<BaseAccount>, private val fileSupportProvider: Provider<FileStorage>) : Factory<Any> {
    override fun get(): Any {
        val account = accountProvider.get()
        val fileSupport = fileSupportProvider.get()
        // A fresh client on every call, using the account's xName and the export directory.
        return EdamClients.create(account.info().getServiceHost(), File(fileSupport.exportDir))
    }
}
