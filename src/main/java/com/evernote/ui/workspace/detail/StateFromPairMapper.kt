/*
 * Unpacks an account and guid pair and returns the view model's content search for that guid and
 * the account's user and business ids.
 */
package com.evernote.ui.workspace.detail

import com.evernote.client.BaseAccount
import io.reactivex.functions.Function

private class StateFromPairMapper(private val viewModel: WorkspaceDetailViewModel) :
        Function<Any, Any> {

    override fun apply(objects: Any): Any {
        // The guid half may be null and is passed to searchContent unchanged.
        val (account, guid) = objects as Pair<BaseAccount, String?>

        return viewModel.searchContent(
                guid,
                account.info.userId,
                account.info.businessId
        )
    }
}
