/*
 * Launches a mini program through the WeChat SDK on click, after tracking the click. If WeChat is
 * not installed it shows a long toast and stops, and a null activity does nothing.
 */
package com.obnevio.task.mine

import android.view.View
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.evertask.R
import com.obnevio.evertask.wxapi.WechatApiHolder

internal class WeChatAssistantClickListener(
    activity: WeChatIdentifyActivity?
) : View.OnClickListener {

    private val activity = activity

    override fun onClick(v: View?) {
        Tracker.trackEvent("recognition_wechat", "assistant_click", "", null)
        activity?.runCatching {
            if (!WechatApiHolder.isWeChatInstalled(WechatApiHolder.getApi(), this)) {
                Toast.makeText(
                    this, R.string.wechat_not_installed_account_preference,
                    Toast.LENGTH_LONG
                ).show()
                // Because runCatching is inline, this return leaves onClick itself.
                return
            }

            // Exceptions thrown while building the request or in sendReq are caught by runCatching
            // and dropped.
            val req = WXLaunchMiniProgram.Req()
            // 填小程序原始ID
            req.userName = "YOUR_MINI_PROGRAM_ID"
            //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.path = "/pages/wecom-asst/index?scene=302"
            // 可选打开 开发版 ， 体验版和正式版（0 正式版，2 体验版）
            req.miniprogramType =
                if (Evernote.isBillingEnabled()) {
                    0
                } else {
                    2
                }
            WechatApiHolder.getApi().sendReq(req)
        }
    }
}
