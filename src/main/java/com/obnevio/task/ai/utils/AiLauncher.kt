/*
 * Gates an AI action behind two checks: stored agreement for the active account, then a bound
 * mobile number. Without agreement it shows AiStartDialog and runs the mobile check only after its
 * experience button is pressed.
 */
package com.obnevio.task.ai.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.obnevio.task.ai.activity.BindMobileActivity
import com.obnevio.task.ai.dialog.AiStartDialog

object AiLauncher {

    private fun runOrBindMobile(context: Context, action: () -> Unit) {
        val operatorInfo = AppComponents.accountManager().activeAccountOrDefault.info()
        // An empty bound mobile opens BindMobileActivity instead, and the action is neither run
        // nor queued.
        if (NullSafeStrings.isEmptyText(operatorInfo.boundMobile)) {
            // 没有绑定手机
            context.startActivity(Intent(context, BindMobileActivity::class.java))
            if (context is Activity) {
                // Passing 0, 0 turns off the transition animation; a non-Activity context skips
                // this step.
                context.overridePendingTransition(0, 0)
            }
        } else {
            action()
        }
    }

    @JvmStatic
    fun launchIfAgreed(context: Context, type: Int, action: () -> Unit) {
        if (AiPolicyUtils.isAgreed(context)) {
            // 已经同意用户协议
            runOrBindMobile(context) {
                action()
            }
        } else {
            // 给用户显示用户协议弹框
            AiStartDialog(context, type) {
                // 真正进人 ai 功能
                runOrBindMobile(context) {
                    action()
                }
            }.show()
        }
    }
}
