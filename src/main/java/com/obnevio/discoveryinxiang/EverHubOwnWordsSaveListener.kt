/*
 * On click, reads the et_content field, trims surrounding whitespace and passes the text to
 * onOwnWordsConfirmed. Blank input arrives as an empty string.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import android.widget.EditText
import com.obnevio.evertask.R

internal class EverHubOwnWordsSaveListener(private val activity: EverHubOwnWordsEditActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val content = activity.findViewById<EditText>(R.id.et_content).text
            .toString().trim()
        activity.onOwnWordsConfirmed(content)
    }
}
