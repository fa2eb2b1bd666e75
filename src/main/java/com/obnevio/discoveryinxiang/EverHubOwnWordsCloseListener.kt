/*
 * Closes EverHubOwnWordsEditActivity when the attached view is clicked.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubOwnWordsCloseListener(private val activity: EverHubOwnWordsEditActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
