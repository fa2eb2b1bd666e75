/*
 * Keeps one visible top-level fragment in R.id.main_frame. Each switch hides the previous fragment
 * and adds or shows the target in a single transaction, and the target is recorded in
 * currentFragment. Sync events are checked for a sync error that can start re-authentication, then
 * forwarded to the current fragment and to mMainFragment. It also sets window colors for the
 * status bar.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.broadcast.isLandscape
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.landing.LandingAuthHelper
import com.evernote.util.DisplayUtil
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.home.fragment.HomeFragment
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : EvernoteFragmentActivity() , AnkoLogger{

    /**
     * 当前显示中Fragment
     */
    private var currentFragment: EvernoteFragment? = null


    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * 显示新的Fragment
     */
    open fun showFragment(targetFragment: EvernoteFragment) {
        if (targetFragment == null) {
            return
        }
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // A fragment not yet added gets the activity intent's extras merged into its arguments;
        // existing keys are kept unless the extras hold the same key, which then wins.
        if (!targetFragment.isAdded) {
            currentFragment?.run {
                transaction.hide(this)
            }
            intent.extras?.run {
                targetFragment.arguments = (targetFragment.arguments ?: Bundle()).also {
                    it.putAll(clone() as Bundle)
                }

            }

            // The fragment is added rather than replacing anything, so fragments already in the
            // container stay attached and are only hidden, keeping their state for a later show().
            transaction.add(R.id.main_frame, targetFragment)

        } else {
            currentFragment?.run {
                transaction.hide(this)
            }
            transaction.show(targetFragment)

            //大屏手机容器分离
            if ((DisplayUtil.isTablet() || DisplayUtil.isLargeScreen())
                    && isLandscape()
                    && targetFragment is HomeFragment) {
                // On a tablet or large screen in landscape, the first NewNoteFragment among the
                // HomeFragment's children is passed to its showNoteFragment with the landscape
                // note container, and the search stops there.
                targetFragment.childFragmentManager?.run {
                    fragments?.run {
                        fun Fragment.remove2Container(containerId: Int) =
                                targetFragment?.run {
                                    this as? HomeFragment
                                }?.showNoteFragment(this, containerId)

                        for (item in this) {
                            if (item is NewNoteFragment<*>) {
                                item.remove2Container(R.id.mTableLandNoteContainer)
                                break
                            }
                        }
                    }
                }
            }
        }
        // The field is recorded before the commit, so the next call hides this fragment even
        // though the transaction runs later.
        currentFragment = targetFragment


        // commitAllowingStateLoss does not throw after the activity state is saved, but the change
        // may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    fun getCurrentFragment(): EvernoteFragment? {
        return currentFragment
    }

    fun setCurrentFragment(currentFragment: EvernoteFragment?) {
        this.currentFragment = currentFragment
    }


    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        //activity处于可见状态时才处理同步错误
        if (mVisibleState >= 2) {
            // Sync errors are acted on only while mVisibleState is at least 2; if
            // LandingAuthHelper launches the auth flow from the intent, this activity finishes.
            if (intent != null && "com.obnevio.action.SYNC_ERROR" == intent.action) {
                if (LandingAuthHelper.launchAuthFromIntent(this, intent)) {
                    finish()
                }
            }
        }
        // Forwarding happens in every case, even after finish(), and the method always returns
        // false.
        currentFragment?.handleSyncEvent(context, intent)
        mMainFragment?.handleSyncEvent(context, intent)
        return false
    }

    open fun setStatusBarGrayBg() {
        ToolbarUtils.setWindowColors(this, resources.getColor(R.color.yxcommon_day_fcfcfc))

    }

    fun setStatusBarWhite() {
        ToolbarUtils.setWindowColors(this, resources.getColor(R.color.white))

    }
}
