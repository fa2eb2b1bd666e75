/*
 * Builder lambda that fills the tracking fields for the auto-renew free-trial upgrade click. Its
 * label is the activity's offer code, or task_homepage_banner when that is null.
 */
package com.obnevio.vip.ui

import com.obnevio.freetrial.TaskTrackParam

class TimePaymentAutoRenewTrackLambda(private val activity: TimePaymentActivity) :
    (TaskTrackParam.TaskTrackParamBuilder) -> Unit {

    override fun invoke(builder: TaskTrackParam.TaskTrackParamBuilder) {
        builder.category = "payment"
        builder.action = "click_upgrade_premium_year_auto_renew_with_free_trial"
        builder.label = activity.offerCode ?: "task_homepage_banner"
        builder.page = "payment"
        builder.type = "click"
    }
}
