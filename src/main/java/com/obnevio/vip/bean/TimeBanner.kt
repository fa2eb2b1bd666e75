/*
 * Serializable banner entry with two Image variants, a background color string and a purchase URL.
 */
package com.obnevio.vip.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName as a_2

@Keep
class TimeBanner : Serializable {

    /**
     * Maps the key 2x, which is not a valid Kotlin identifier, onto x2; 3x works the same way
     * below.
     */
    @a_2("2x")
    var x2: Image? = null

    @a_2("3x")
    var x3: Image? = null
    var backgroundColor: String? = null
    var purchaseUrl: String? = null
}
