/*
 * Click handler for a task-home row that branches on the special flag. Ordinary rows pass the
 * item's guid and title to the TaskListActionListener. Special rows are tracked first. They then
 * either open the template page in a WebActivity, when the guid equals the template path, or
 * launch a WeChat mini program page, with a toast if WeChat is not installed.
 */
package com.evernote.task.ui.binder

import android.net.Uri
import android.view.View
import android.widget.Toast
import ai.ShardUrls
import app.config2.ConfigManager
import app.share2.TaskListActionListener
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.TaskListItem
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.evertask.R
import com.obnevio.evertask.wxapi.WechatApiHolder
import logging.Logger2

internal class ItemClickListener(
    private val special: Boolean,
    private val item: TaskListItem,
    private val itemClick: TaskListActionListener,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (special) {
            if (item.getItemGuid() == "/pages/templ/template") {
                Tracker.trackEvent("homepage", "task_templatet_click", "task_templatet_click", null)
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "trackTaskHomeClick eventLabel:task_templatet_click")
                }
                // The URL carries the current account's service level and account number as query
                // parameters, read at click time.
                val url = "${ShardUrls.baseUrl()}/list-template?serviceLevel=${
                    AppComponents.accountManager().account.info().serviceLevel.value
                }&userId=${
                    AppComponents.accountManager().account.info().accountNumber
                }"
                val context = view.context
                val intent = WebActivity.createBasicIntent(context, Uri.parse(url))
                intent.putExtra("EXTRA_SHOW_HEADER", true)
                intent.putExtra("EXTRA_LEFT_ICON_STYLE", 1)
                context?.startActivity(intent)
                // Returning here skips the cooperation tracking and the mini program launch below.
                return
            } else {
                Tracker.trackEvent(
                    "homepage",
                    "cooperation_click",
                    "cooperation_click",
                    null
                )
            }

            // A remote config flag, false by default, chooses which of the two mini program paths
            // is opened.
            val showNewPath: Boolean =
                ConfigManager.getInstance().getConfig("show_new_assist_path", false)
            val path = if (showNewPath) "/pages/collaborative/list" else "/pages/index/index?tabIndex=1"

            // Opens the collaboration page in the WeChat mini program
            runCatching {
                // runCatching swallows any exception from the WeChat check or launch, so a failure
                // leaves the click with no effect; a null context also does nothing.
                view.context?.let { context ->
                    if (!WechatApiHolder.isWeChatInstalled(WechatApiHolder.getApi(), context)) {
                        Toast.makeText(
                            context,
                            R.string.wechat_not_installed_account_preference,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val req = WXLaunchMiniProgram.Req().apply {
                            userName = "YOUR_MINI_PROGRAM_ID"
                            this.path = path
                            // The release build of the mini program is used when billing is
                            // enabled, and the preview build otherwise.
                            miniprogramType = if (Evernote.isBillingEnabled()) {
                                WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                            } else {
                                WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                            }
                        }
                        WechatApiHolder.getApi().sendReq(req)
                    }
                }
            }
        } else {
            // Ordinary rows leave opening the list entirely to the listener.
            itemClick.onTaskListOpened(item.getItemGuid(), item.getItemTitle())
        }
    }
}
