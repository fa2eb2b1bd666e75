package com.obnevio.mine.fragment

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.deeplink.DeepLinkHandler
import app.model2.ServiceConfig
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents

/**
 * Click on the Mine screen's ad banner: opens the ad's purchase link (kept in [ServiceConfig.token])
 * in the app when it is a supported deep link, otherwise in a web page. No link, no action.
 */
class AdClickListener(private val fragment: MineFragment, private val adConfig: ServiceConfig?) : View.OnClickListener {

    override fun onClick(v: View) {
        val url = adConfig?.token
        val context = fragment.context
        if (TextUtils.isEmpty(url) || context == null) {
            return
        }
        val intent = if (DeepLinkHandler.isSupportedUrl(url)) {
            DeepLinkHandler.getIntentForDeepLink(AppComponents.accountManager().activeAccountOrDefault, context, url!!)
        } else {
            WebActivity.createAdIntent(context, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent != null) {
            context.startActivity(intent)
            Tracker.trackEventWithParams("redesign", "my_account", "ad_click", null)
        }
    }
}
