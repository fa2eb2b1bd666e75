/*
 * Serializable request carrying a nullable client type, a platform string preset to a constant,
 * and an optional promo code.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.ClientType
import java.io.Serializable

@Keep
class LoadMaterialMembershipDataRequest : Serializable {
    var clientType: ClientType? = null
    var platform: String = "PLATFORM_UN_ITUNES" //固定这个
    var promoCode: String? = null
}
