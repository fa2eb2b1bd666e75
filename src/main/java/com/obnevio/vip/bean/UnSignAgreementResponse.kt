/*
 * Data class wrapping one VipResultCode, with value equality and copy.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import vip.VipResultCode

@Keep
data class UnSignAgreementResponse(
        var code: VipResultCode
)
