/*
 * Dagger factory object: create() returns itself, and get() returns MessageManager.getInstance()
 * on each call.
 */
package com.evernote.util

import com.evernote.messages.MessageManager

object MessageManagerProvider : dagger.internal.Factory<MessageManager> {
    @JvmStatic
    fun create(): MessageManagerProvider = this

    override fun get(): MessageManager = MessageManager.getInstance()
}
