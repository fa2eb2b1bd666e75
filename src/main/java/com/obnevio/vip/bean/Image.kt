/*
 * Holds two nullable string variants, light and dark, both defaulting to null.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Image : Serializable {
    var light: String? = null
    var dark: String? = null
}
