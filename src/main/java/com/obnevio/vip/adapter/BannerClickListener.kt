/*
 * Opens a banner's purchase URL when the banner is tapped. A URL that the deep-link handler
 * supports becomes an in-app intent for the default account. Any other URL opens as a promo web
 * page. Exceptions from building or starting either intent are caught and logged, so they never
 * escape onClick.
 */
package com.obnevio.vip.adapter

import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import app.deeplink.DeepLinkHandler
import logging.Logger2

/**
 * 点击 banner 的点击事件监听
 */
internal class BannerClickListener(private val bannerListAdapter: BannerListAdapter,
                                   private val purchaseUrl: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (purchaseUrl.isNullOrEmpty()) {//no purchase url don't response the click action
            return
        }
        val context = bannerListAdapter.context
        // startActivity can throw, for example when no activity handles the intent; runCatching
        // turns that into a log line.
        kotlin.runCatching {
            if (DeepLinkHandler.isSupportedUrl(purchaseUrl)) {
                val account = AppComponents.defaultAccount()
                val intent = DeepLinkHandler.getIntentForDeepLink(
                    account, context, purchaseUrl
                )
                context.startActivity(intent)
            } else {
                val intent = WebActivity.createPromoIntent(
                    context, Uri.parse(purchaseUrl), null
                )
                context.startActivity(intent)
            }
        }.onFailure {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "open banner purchaseUrl error:$it")
            }
        }
    }

}
