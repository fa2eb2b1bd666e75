/*
 * Turns a downward drag on an empty view into a refresh of the home screen and, in some cases, a
 * visible pull-to-refresh of a NoteListFragment. attachTouchListener installs a
 * PullRefreshTouchListener, which records the start y on ACTION_DOWN in the shared touchStartY
 * field, compares it with each ACTION_MOVE and resets it on ACTION_UP. pullToRefresh runs the
 * spinner step directly for a fragment. In both paths the spinner is switched on, onRefresh is
 * called, and an Rx timer observed on the main thread switches the spinner off after a fixed
 * delay.
 */
package app.space.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.NoteListFragment
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.concurrent.TimeUnit

object PullRefreshHelper : AnkoLogger {
    fun attachTouchListener(context: Context?, fragment: Fragment?, emptyViewGroup: ViewGroup) {
        emptyViewGroup.setOnTouchListener(PullRefreshTouchListener(context, fragment))
    }

    /**
     * This field is held on the object, so every listener attached through this helper reads and
     * writes the same start position.
     */
    private var touchStartY = 0.toFloat()

    private class PullRefreshTouchListener(
            private val context: Context?,
            private val fragment: Fragment?
    ) : View.OnTouchListener {
        @SuppressLint("CheckResult")
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    touchStartY = 0.0f
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveY = event.y
                    // A drag of more than 20 pixels down, e.g. from y 100 to 125, triggers the
                    // refresh. A drag of more than 20 up, e.g. from 100 to 75, hides the pull
                    // animation, and a drag that stays within 20 either way does nothing.
                    if (moveY - touchStartY > 20) {
                        if (context is MainActivity) {
                            context.refreshHomeFragment()
                            // The spinner step runs only when the home scroll offset equals 1.
                            if (context.getHomeScrollOffset() != 0 && context.getHomeScrollOffset() == 1) {
                                if (fragment is NoteListFragment) {
                                    val layout = fragment.rootView.findViewById<View>(R.id.pull_to_refresh_container) as SwipeRefreshLayout
                                    // An active spinner means a refresh is already running, so
                                    // this move returns without starting another.
                                    if (layout.isRefreshing) {
                                        return false
                                    }
                                    layout.isRefreshing = true
                                    fragment.onRefresh()
                                    // The timer clears the spinner after three seconds, whether or
                                    // not the refresh has finished.
                                    Observable.timer(3, TimeUnit.SECONDS)
                                            .doOnError { error -> info(error.toString()) }
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe { delay ->
                                                if (layout.isRefreshing) {
                                                    layout.isRefreshing = false
                                                }
                                            }
                                }
                            }
                        }
                    } else if (touchStartY - moveY > 20) {
                        if (context is MainActivity) {
                            try {
                                context.getHomeFragment().hidePullAnim()
                            } catch (e: Exception) {
                                context.info(e.toString())
                            }
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view still gets its normal touch
            // handling.
            return false
        }
    }

    @SuppressLint("CheckResult")
    fun pullToRefresh(fragment: NoteListFragment) {
        // The safe cast returns early when the container is missing or is not a
        // SwipeRefreshLayout; the timer on this path waits five seconds.
        val layout = fragment.rootView.findViewById<View>(R.id.pull_to_refresh_container) as? SwipeRefreshLayout
                ?: return
        if (layout.isRefreshing) {
            return
        }
        layout.isRefreshing = true
        fragment.onRefresh()
        Observable.timer(5, TimeUnit.SECONDS)
                .doOnError { error -> info(error.toString()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { delay ->
                    if (layout.isRefreshing) {
                        layout.isRefreshing = false
                    }
                }
    }
}
