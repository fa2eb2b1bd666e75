package com.evernote.task.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import ai.AdPromotionBanner
import com.evernote.task.model.Promotion
import com.evernote.task.ui.widget.dismissProgressBar
import com.obnevio.vip.ui.TimePaymentActivity
import com.obnevio.wallet.WalletPayment
import com.obnevio.wallet.request.orders.PurchaseRecordResult

/**
 * Answer to the free-trial banner's purchase-limit check: while the account can still start a free
 * trial the banner's link is opened, otherwise the payment page. The loading view goes away either
 * way.
 */
internal class TaskPaywallHandler(
    private val promotion: Promotion,
    private val activity: Activity?
) : WalletPayment.PurchaseLimitCallback {

    override fun onSuccess(orderResult: PurchaseRecordResult?) {
        val host = activity ?: return
        (host as? AppCompatActivity)?.dismissProgressBar()
        val url = promotion.url
        if (orderResult?.limit?.freeTrialAvailable() == true && !url.isNullOrEmpty()) {
            AdPromotionBanner.handleClick(host, url)
        } else {
            // The payment page gets the offer code that the banner's link carries.
            val offerCode = runCatching { Uri.parse(url).getQueryParameter("offerCode") }.getOrNull() ?: ""
            host.startActivity(Intent(host, TimePaymentActivity::class.java).putExtra("OfferCode", offerCode))
        }
    }

    override fun onFailure() {
        (activity as? AppCompatActivity)?.dismissProgressBar()
    }
}
