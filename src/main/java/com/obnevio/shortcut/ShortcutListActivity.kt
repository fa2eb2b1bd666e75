package com.obnevio.shortcut

import android.os.Bundle
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R

/** The shortcut list on its own screen (opened from the home header's shortcut entrance). */
class ShortcutListActivity : BaseActivity() {

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shortcut_list)
        showFragment(ShortcutListFragment())
    }
}
