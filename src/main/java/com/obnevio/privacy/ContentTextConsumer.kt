package com.obnevio.privacy

import android.text.Spanned
import io.reactivex.functions.Consumer as f_2

/**
 * A ContentTextConsumer to set html content to the content view of [PrivacyActivity]
 */
class ContentTextConsumer<T>(private val activity: PrivacyActivity) : f_2<Any> {

    /**
     * Values that are not Spanned fail the cast with ClassCastException.
     */
    override fun accept(t: Any) {
        val content = t as Spanned
        PrivacyActivity.getContentView(activity).text = content
    }
}
