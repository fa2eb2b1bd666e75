/*
 * Hosts ProfileInfoFragment behind login and PIN lock, and counts touch releases so that five
 * quick ones show the account email in a toast.
 */
package com.obnevio.task.mine.info

import android.view.MotionEvent
import android.widget.Toast
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils

class ProfileInfoActivity : EvernoteFragmentActivity() {
    private var tapCount = 0
    private val resetTapRunnable = Runnable { tapCount = 0 }

    private val TAP_THRESHOLD = 5
    private val RESET_DELAY_MILLIS = 3000L

    override fun createFragment(): EvernoteFragment = ProfileInfoFragment()

    override fun isPinLockable(): Boolean = true

    override fun isLoginRequired(): Boolean = true

    /**
     * The first release posts a reset for three seconds later; reaching five first cancels it,
     * resets the count and shows the email, otherwise the count drops back to zero. Cancel counts
     * as a release, and every event still goes to the superclass.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val actionUp = (event?.action == MotionEvent.ACTION_UP) || (event?.action == MotionEvent.ACTION_CANCEL)
        if (actionUp) {
            if (tapCount == 0) {
                mHandler.postDelayed(resetTapRunnable, RESET_DELAY_MILLIS)
            }
            tapCount++
            if (tapCount == TAP_THRESHOLD) {
                mHandler.removeCallbacks(resetTapRunnable)
                tapCount = 0
                val accountInfo = AppComponents.accountManager().activeAccountOrDefault.info()
                ToastUtils.showText(accountInfo.email, Toast.LENGTH_LONG)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onDestroy() {
        mHandler.removeCallbacks(resetTapRunnable)
        super.onDestroy()
    }

}
