/*
 * Reads activeAccountOrDefault from the app account manager and returns its info, usable wherever
 * a () -> AppAccountInfo is expected.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.client.AppAccountInfo
import com.evernote.util.AppComponents

object ActiveAccountProvider : () -> AppAccountInfo {
    override fun invoke(): AppAccountInfo {
        return AppComponents.accountManager().activeAccountOrDefault.info()
    }
}
