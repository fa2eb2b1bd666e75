/*
 * Handles the outcome of marking one message in the profile message list as read. On success it
 * sets the read flag on the item at the adapter position, redraws that row and opens the URL the
 * message carries. Messages of type "21" are tracked and open a supported deep link, a web page,
 * or the task home when they have no URL. Any other type opens a supported deep link or wraps the
 * URL in an openWebActivity deep link.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import app.deeplink.DeepLinkHandler
import logging.Logger2
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDatabase

/**
 * position must still index adapter.fragment.messages when onSuccess runs, since the read flag is
 * set on that list entry.
 */
class ProfileMessageClickHandler(private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter, private val position: Int, private val finalWebSocketReceiveBean: WebSocketReceiveBean?) : WebSocketDatabase.ActionCallback {

    override fun onSuccess() {
        Logger2.info("ProfileMyMessageListFragment success.....")
        val webSocketReceiveBean = adapter.fragment.messages[position] as WebSocketReceiveBean
        webSocketReceiveBean.data.isRead = true
        adapter.notifyItemChanged(position)
        // The captured message must be non-null here, or the !! throws.
        if (finalWebSocketReceiveBean!!.type == "21") {
            Tracker.track("my","notification","click_list", null)
            if (finalWebSocketReceiveBean.data != null && !TextUtils.isEmpty(finalWebSocketReceiveBean.data.url)) {
                if (DeepLinkHandler.isSupportedUrl(finalWebSocketReceiveBean.data.url.trim())) {
                    // This branch uses the fragment's account, while the other type uses the
                    // active or default account.
                    adapter.fragment.startActivity(DeepLinkHandler.getIntentForDeepLink(adapter.fragment.account, adapter.fragment.requireContext(), finalWebSocketReceiveBean.data.url.trim()))
                } else {
                  adapter.fragment.startActivity(WebActivity.createBasicIntent(adapter.fragment.context, Uri.parse(finalWebSocketReceiveBean.data.url.trim())))
                }
                Tracker.track("my","notification","jump_link", null);
            } else {
                TaskHomeActivity.startTaskHome(adapter.fragment.context)
            }
        } else {
            val context = adapter.fragment.context
            val webSocketReceiveBean = finalWebSocketReceiveBean
            // Without a context, message or URL this branch opens nothing and gives no feedback.
            if (context != null && webSocketReceiveBean != null && !TextUtils.isEmpty(webSocketReceiveBean.data.url)) {
                val url = webSocketReceiveBean.data.url
                if (DeepLinkHandler.isSupportedUrl(url.trim())) {
                    val intent = DeepLinkHandler.getIntentForDeepLink(AppComponents.accountManager().activeAccountOrDefault, context, url.trim())
                    // getIntentForDeepLink may return null, and then nothing is started.
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                } else {
                    // Unsupported URLs are wrapped in an openWebActivity deep link. The URL is
                    // encoded first, so any '&' in it stays part of the url parameter.
                    val intent = DeepLinkHandler.getIntentForDeepLink(AppComponents.accountManager().activeAccountOrDefault, context, "evertask://openWebActivity?url="+Uri.encode(url))
                    if (intent != null) {
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onFailure() {
        Logger2.info("ProfileMyMessageListFragment failed.....")
    }

}
