package com.evernote.client

import com.evernote.util.FileStorage
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider
import userstore.BootstrapClient

class ClientProvider(private val accountProvider: Provider<BaseAccount>, private val fileSupportProvider: Provider<FileStorage>) : Factory<BootstrapClient> {
    override fun get(): BootstrapClient {
        val account = accountProvider.get()
        val fileSupport = fileSupportProvider.get()
        // A fresh user store client of the account's service host on every call, buffering in the
        // export directory.
        return ThriftClients.userStoreForHost(account.info().getServiceHost(), null, File(fileSupport.exportDir))
    }
}
