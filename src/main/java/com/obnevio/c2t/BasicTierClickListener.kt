/*
 * Opens dialog 828 on the given activity when invoked as a function.
 */
package com.obnevio.c2t

import com.evernote.ui.EvernoteFragmentActivity

object BasicTierClickListener : (EvernoteFragmentActivity) -> Unit {
    override fun invoke(activity: EvernoteFragmentActivity) {
        activity.betterShowDialog(828)
    }

}
