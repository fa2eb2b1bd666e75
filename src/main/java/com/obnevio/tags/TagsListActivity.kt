/*
 * Hosts the tags list screen for the current account and provides that screen's floating action
 * buttons. The fragment receives the account in its arguments. The buttons helper is built on
 * first request, attached to the fragment container, and reused. It is torn down before the
 * activity is destroyed.
 */
package com.obnevio.tags

import android.os.Bundle
import com.evernote.ui.tags.TagsListFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittleButton
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SkittlesHelper
import com.evernote.util.AppComponents
import com.obnevio.evertask.R

class TagsListActivity : EvernoteFragmentActivity(), SkittleButton {

    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment {
        return TagsListFragment().apply {
            // A fresh bundle holding only the account extra becomes the fragment's arguments.
            arguments = AppComponents.accountManager().addAccountExtraToBundle(
                Bundle(),
                account
            )
        }
    }

    private var skittlesHelper: SkittlesHelper? = null
    override fun getSkittlesHelper(fragment: EvernoteFragment): SkittlesHelper? {
        // The controller is created once and cached, so later calls return the same instance.
        if (skittlesHelper == null) {
            skittlesHelper = SkittlesController().apply {
                attachTo(this@TagsListActivity, findViewById(R.id.fragment_container))
            }
        }
        return skittlesHelper
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The helper is released before the superclass tears the activity down.
        skittlesHelper?.onDestroy()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.redesign_activity_tags

}
