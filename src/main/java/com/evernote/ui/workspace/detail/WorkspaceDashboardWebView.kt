/*
 * Keeps a single dashboard WebView for the whole process, built on the application context with
 * JavaScript, DOM storage and database storage enabled. A fragment calls attachToFragment from its
 * view setup, which moves the view into that fragment's web_view_container and registers lifecycle
 * callbacks on the fragment's manager. When that same fragment's view is destroyed, the callbacks
 * detach the view and drop every reference to the fragment. PageLoadTimer separately measures how
 * long a page and its resources take to load, and logs both after a delay.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.views.NestedWebView
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R
import io.reactivex.Observable
import logging.Logger2
import java.util.concurrent.TimeUnit

/**
 * A singleton WebView for the dashboard.
 */
@SuppressLint("SetJavaScriptEnabled")
class WorkspaceDashboardWebView private constructor(context: Context) : NestedWebView(context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: WorkspaceDashboardWebView? = null
        /**
         * Creation is double-checked under a lock on the companion. The application context is
         * used so the long-lived instance holds no activity.
         */
        @MainThread
        fun obtain(context: Context): WorkspaceDashboardWebView {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = WorkspaceDashboardWebView(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        webViewClient = DashboardWebViewClient(this)
    }

    private var fragment: Fragment? = null
    var container: ViewGroup? = null
    var urlHandler: ((Uri) -> Boolean)? = null
    var isReady = false
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {

        // The identity check ignores callbacks for other fragments on the same manager, so only
        // the currently attached fragment triggers the detach.
        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment === f) {
                detachFromFragment(f)
            }
        }
    }

    /**
     * Must be called once the fragment has a view, since it looks up web_view_container inside it.
     * If the view already sits in that container, re-adding is skipped. Otherwise it is detached
     * from any previous parent and added at the end with -1, -1, which is MATCH_PARENT for width
     * and height.
     */
    fun attachToFragment(fragment: Fragment, urlHandler: (Uri) -> Boolean) {
        this.fragment = fragment
        this.urlHandler = urlHandler

        container = fragment.view!!.findViewById(R.id.web_view_container)
        ViewUtils.NONE;
        if (parent !== container!!) {
            ViewUtils.detachViewIndex(this)

            container!!.addView(this, -1, -1)
        }
        container!!.visibility = View.INVISIBLE

        // Passing false means only fragments managed directly by this manager are reported, not
        // child fragments.
        fragment.fragmentManager!!.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
    }

    /**
     * Unregisters first so no further callbacks arrive. It then removes the view from its
     * container and clears the handler, container, fragment and touch listener, so the singleton
     * keeps nothing from the destroyed view.
     */
    private fun detachFromFragment(fragment: Fragment) {
        fragment.fragmentManager!!.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)

        container?.removeView(this)

        urlHandler = null
        container = null
        this.fragment = null
        setOnTouchListener(null)
    }

    class PageLoadTimer(private val url: String) {
        private var startTime: Long = 0L
        private var pageFinishedTime: Long = 0L
        private var resourcesLoadedTime: Long = 0L

        fun markStart() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Only the first call counts; later calls return early. The log waits three seconds so
         * recordPageFinished can land in between. For example, a start at 1000, page finished at
         * 1800 and resources loaded at 2500 log "Page loaded 800ms, resources loaded 1500ms".
         */
        fun recordResourcesLoaded() {
            if (resourcesLoadedTime > 0) return
            resourcesLoadedTime = System.currentTimeMillis()
            Observable.timer(3, TimeUnit.SECONDS)
                    .subscribe {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "Page loaded ${pageFinishedTime - startTime}ms, " +
                                    "resources loaded ${resourcesLoadedTime - startTime}ms, url " + url)
                        }
                    }
        }

        fun recordPageFinished() {
            pageFinishedTime = System.currentTimeMillis()
        }
    }
}
