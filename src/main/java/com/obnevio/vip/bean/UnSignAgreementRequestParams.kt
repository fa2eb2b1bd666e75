/*
 * Pay type string and product type int, defaulting to the ALIPAY_APP and TIME_VIP values.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import payment.PayType
import vip.VipFeature

@Keep
data class UnSignAgreementRequestParams(
        var payType: String = PayType.ALIPAY_APP.payType().toString(),
        var productType:Int = VipFeature.TIME_VIP.value
)
