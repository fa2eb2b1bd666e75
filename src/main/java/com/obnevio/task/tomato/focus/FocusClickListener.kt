/*
 * Click handler that calls finishHost on the given focus fragment and does not use the clicked
 * view.
 */
package com.obnevio.task.tomato.focus

import android.view.View

class FocusClickListener(private val fragment: BaseFocusFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(BaseFocusFragment) { fragment.finishHost() }
    }
}
