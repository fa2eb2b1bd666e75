package com.obnevio.mine.fragment

import android.view.View

/**
 * Click on the business account row of the Mine screen's account list: switches to the other
 * account, as the personal row does.
 */
class CeCommandExecutor(private val fragment: MineFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.switchAccount()
    }
}
