/*
 * Serializable description of one purchasable sku. It covers display prices, term, service level,
 * incentives, and recurring and selection flags, plus credit amounts and real prices for each
 * payment method.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveListModel
import java.io.Serializable

@Keep
class TimeSkuDetail : Serializable {

    var priceAsMonthlyAmount: String? = null

    var price: String? = null

    // 是否是默认套餐列表的Selected
    var selected = false
    var term: String? = null
    var displayPriority = 0

    /**
     * Nullable. isFreeTrialSku treats both null and 0 as no free trial, so a value of 7 returns
     * true and 0 returns false.
     */
    var freeTrialDays: Int? = null
    var serviceLevel = 0
    var productName: String? = null
    var skuCode: String? = null
    var incentive: IncentiveListModel? = null
    var isRecurring = false

    // 是否为该 term 的默认项
    var defaultSelected = false

    // sku 是否可被切换以及是否可被选择
    var selectable = false
    var renewalDate: String? = null
    var creditAmount: TimeCreditAmount? = null
    var realPrice: TimeRealPrice? = null


    // 是否为免费体验 sku
    fun isFreeTrialSku() = !(freeTrialDays == null || freeTrialDays == 0)
}
