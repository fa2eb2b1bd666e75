package com.obnevio.velvitra.request

import android.net.Uri
import app.callback.ApiCallback
import com.evernote.util.AppComponents
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.error.ErrorHandler
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action as a_2

/**
 * Runs when the stream completes and reads the response that LinkResponseStore left in ref.
 */
internal class LinkRunnable(
    private val ref: Ref.ObjectRef<GenerateLinkResponseBean>,
    private val callback: ApiCallback?
) : a_2 {
    override fun run() {
        val currentAccount = AppComponents.accountManager().account
        val account = currentAccount.info()
        val bean = ref.element
        // Any status other than 0 counts as failure, and so does a missing bean.
        if (bean == null || bean.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(bean?.commonResponse?.status ?: 1000))
        } else {
            // The shared link carries the account's user name as a query parameter.
            callback?.onEvent(ref.element!!.url + "&userName=" + Uri.encode(if (!android.text.TextUtils.isEmpty(account.displayName)) account.displayName else account.username))
        }
    }
}
