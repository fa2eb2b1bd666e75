/*
 * Keeps the fragment's premium and upgrade panels in step with the account's service level. The
 * observed value is ignored, and each change re-reads the account info. A PLUS workspace shows the
 * premium panel with an optional gift label and the expiry date. Any other level shows the upgrade
 * panel and hides the gift label.
 */
package com.obnevio.task.mine

import android.view.View
import androidx.lifecycle.Observer
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import kotlinx.android.synthetic.main.fragment_task_mine.*
import app.auth.ServiceLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PremiumStatusObserver<T : Any>(private val fragment: TaskMineFragment) : Observer<T> {
    override fun onChanged(value: T) {
        val accountManager = AppComponents.accountManager()
        val ai = accountManager.account.info()
        if (ai.getWorkspace() == ServiceLevel.PLUS) {
            fragment.premium_view.visibility = View.VISIBLE
            fragment.upgrade_view.visibility = View.GONE

            val accountManager = AppComponents.accountManager()
            val userInfo = accountManager.account.info()
            val expireTime = userInfo.premiumStop
            val jobLimit = userInfo.vipSource
            // A vipSource of 2 or 3 picks a gift title; any other value gives an empty text, which
            // hides the label just below.
            val level = when (jobLimit) {
                2 -> fragment.getString(R.string.title_profile_premium_pro_gift)
                3 -> fragment.getString(R.string.title_profile_premium_svip_gift)
                else -> ""
            }
            fragment.premium_gift.text = level
            fragment.premium_gift.visibility = if (level.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // premiumStop is read as epoch milliseconds and formatted as year.month.day, using the
            // device's default locale.
            fragment.premium_desc.text = fragment.getString(R.string.title_profile_premium_expire_data,
                    SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(expireTime)))
        } else {
            fragment.premium_view.visibility = View.GONE
            fragment.upgrade_view.visibility = View.VISIBLE
            fragment.premium_gift.visibility = View.GONE
        }
    }
}
