/*
 * Click handler for an entrance icon. A null or empty url does nothing. Otherwise the url opens as
 * an in-app deep link for the activity's account when DeepLinkHandler supports it, or else in a
 * WebActivity with cookies. A click event is recorded either way.
 */
package com.obnevio.main.activity

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import app.deeplink.DeepLinkHandler

//点击图标的点击事件
class EntranceClickListener(private val activity: MainActivity, private val url:String?):View.OnClickListener {
    override fun onClick(v: View?) {
        if (!TextUtils.isEmpty(url)) {
            if (url!!.let {DeepLinkHandler.isSupportedUrl(it) }) {
                activity.startActivity(DeepLinkHandler.getIntentForDeepLink(activity.account, activity, url))
            } else {
                activity.startActivity(WebActivity.createCookieIntent(activity, Uri.parse(url), true, true))
            }
            // Reached only for a non-empty url, so the event counts clicks that started a screen.
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_3","",null)
        }
    }
}
