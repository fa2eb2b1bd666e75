/*
 * Injection factory that asks its provider for an account on each get() and returns that account's
 * lazily created FileHelper.
 */
package com.evernote.client

import com.evernote.provider.FileHelper
import dagger.internal.Factory
import javax.inject.Provider

class FileHelperProvider(private val accountProvider: Provider<BaseAccount>) : Factory<FileHelper> {
    override fun get(): FileHelper = accountProvider.get().fileHelper
}
