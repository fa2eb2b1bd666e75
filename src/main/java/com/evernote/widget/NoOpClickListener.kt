/*
 * A click listener that does nothing, used to swallow item clicks.
 */
package com.evernote.widget

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
