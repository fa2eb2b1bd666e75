package extensions

import android.content.Intent

/**
 * The offer code (campaign) a payment screen was opened with, under the "OfferCode" extra.
 */
fun Intent.getOfferCode(): String? = getStringExtra("OfferCode")

/** [getOfferCode], with an empty string when the intent carries none. */
fun Intent.mustGetOfferCode(): String = getStringExtra("OfferCode") ?: ""
