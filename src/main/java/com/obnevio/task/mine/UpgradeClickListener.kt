/*
 * Handles the upgrade tap by recording two tracking events. PLUS accounts then go to the privilege
 * screen for MORE_TODO_LIST, and everyone else goes to the timed payment screen, both tagged
 * task_my.
 */
package com.obnevio.task.mine

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.obnevio.vip.ui.PrivilegeActivity
import com.obnevio.vip.ui.TimePaymentActivity
import app.privilege.Privilege
import app.auth.ServiceLevel

class UpgradeClickListener(private val fragment: TaskMineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker.track("paywall", "accepted_upsell", "task_my", null)
        Tracker.track("my", "click_upgrade", "", null)
        val accountManager = AppComponents.accountManager()
        val ai = accountManager.account.info()
        if (ai.getWorkspace() == ServiceLevel.PLUS) {
            PrivilegeActivity.launch(fragment.mActivity, Privilege.MORE_TODO_LIST, "task_my")
        } else {
            // Skipped without any feedback when the fragment has no activity.
            fragment.mActivity?.let {
                val intent = Intent(it, TimePaymentActivity::class.java)
                // The OfferCode extra carries the same task_my source tag as the tracking call.
                intent.putExtra("OfferCode", "task_my")
                it.startActivity(intent)
            }
        }
    }
}
