/*
 * Injection factory that asks its provider for an account on each get() and returns that account's
 * MessageUtil from MessageUtil.getInstance.
 */
package com.evernote.client

import com.evernote.messaging.MessageUtil
import dagger.internal.Factory
import javax.inject.Provider

class MessageUtilProvider(private val accountProvider: Provider<BaseAccount>) : Factory<MessageUtil> {
    override fun get(): MessageUtil = accountProvider.get().messages()
}
