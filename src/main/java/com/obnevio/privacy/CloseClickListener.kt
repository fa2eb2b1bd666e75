package com.obnevio.privacy

import android.view.View

/**
 * A ClickListener to close activity which is binding with this listener.
 */
class CloseClickListener(private val activity: PrivacyActivity) : View.OnClickListener {

    /**
     * Finishes the activity that was passed in, whatever view was clicked.
     */
    override fun onClick(v: View?) {
        activity.finish()
    }

}
