/*
 * Serializable holder for a nullable list of TimeBanner entries.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Banners : Serializable {
    var banners: List<TimeBanner>? = null
}
