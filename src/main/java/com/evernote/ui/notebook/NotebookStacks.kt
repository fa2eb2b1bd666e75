/*
 * Reads distinct notebook stack names, local and from remote notebooks outside the account's
 * business, dropping null stacks.
 */
package com.evernote.ui.notebook

import com.evernote.util.AppComponents
import data.Converter
import data.Fetcher
import java.io.IOException

@Throws(IOException::class)
fun getNotebookStacks(): MutableList<String> {
    val account = AppComponents.accountManager().account
    val args =
        stacksBuffer.get() ?: arrayOf("")
            .also { stacksBuffer.set(it) }
    // The business id fills the single ? placeholder. The array is reused per thread, so each call
    // overwrites it.
    args[0] = account.info().businessId.toString()
    return Fetcher.of(
        account.databaseHelper.readableDatabase.rawQuery(
            "SELECT DISTINCT stack FROM notebooks UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?",
            args
        )
    ).toList(Converter.STRING).filterNotNull().toMutableList()
}

/**
 * Holds one bind-argument array per thread, created on that thread's first call.
 */
val stacksBuffer: ThreadLocal<Array<String>> = ThreadLocal<Array<String>>()
