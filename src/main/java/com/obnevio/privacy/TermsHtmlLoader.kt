/*
 * Runs inside PrivacyActivity's Single on an io thread. It reads raw legal_tos for type 0 and raw
 * privacy for any other type, then parses the text as legacy-mode HTML. An IOException is passed
 * on to the Single's error handling.
 */
package com.obnevio.privacy

import android.text.Html
import android.text.Spanned
import com.evernote.util.FileUtils2
import com.obnevio.evertask.R
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Load content from html file.
 */
class TermsHtmlLoader(private val activity: PrivacyActivity, private val type: Int) : Callable<Spanned> {

    @Throws(IOException::class)
    override fun call(): Spanned {
        val html = FileUtils2.readRawResource(activity, if (type == 0) {
            R.raw.legal_tos
        } else {
            R.raw.privacy
        }).toString()
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

}
