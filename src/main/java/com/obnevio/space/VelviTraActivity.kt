/*
 * Hosts a cooperation space list fragment in an activity and passes the current account to it as
 * fragment arguments, while the action bar home icon closes the activity.
 */
package com.obnevio.space

import android.os.Bundle
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.util.AppComponents
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R

class VelviTraActivity : BaseActivity() {
    private var listFragment: CooperationSpaceListFragment? = null
    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)

        // The fragment is created only when this activity instance has none yet.
        if (listFragment == null) {
            listFragment = CooperationSpaceListFragment()
        }

        val arg = Bundle()
        // putAccount writes into arg and returns it.
        listFragment!!.arguments = AppComponents.accountManager().putAccount(arg, account) ?: arg
        showFragment(listFragment!!)
    }

}
