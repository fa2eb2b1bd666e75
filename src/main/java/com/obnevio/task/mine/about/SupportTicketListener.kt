/*
 * Forwards a click to the fragment's support ticket opener.
 */
package com.obnevio.task.mine.about

import android.view.View

internal class SupportTicketListener(private val fragment: ProfileAboutFragment) : View.OnClickListener {
    override fun onClick(v: View) = ProfileAboutFragment.openSupportTicket(fragment)
}
