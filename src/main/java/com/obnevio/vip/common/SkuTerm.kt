/*
 * Two billing terms, each exposing a fixed term string.
 */
package com.obnevio.vip.common

import androidx.annotation.Keep

@Keep
enum class SkuTerm(val term: String) {
    ANNUALLY("ANNUALLY"), MONTHLY("MONTHLY_")
}
