/*
 * Embeds SearchActivity inside a fragment by running it through a LocalActivityManager and placing
 * its window's decor view in the fragment's container. The manager is built in onCreate, and
 * pause, resume and destroy are forwarded to it, so the embedded activity follows the fragment's
 * lifecycle. onViewCreated then starts the activity with its search extras and moves its view in.
 */
package com.obnevio.search.fragment

import android.app.LocalActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evernote.ui.SearchActivity
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R

class SearchFragment : BaseFragment() {

    private lateinit var localActivityManager: LocalActivityManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager must exist before onViewCreated starts the activity; passing null to
        // dispatchCreate restores no saved state.
        localActivityManager = LocalActivityManager(getHostActivity(), true)
        localActivityManager.dispatchCreate(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        localActivityManager.dispatchDestroy(true)
    }

    override fun onPause() {
        super.onPause()
        localActivityManager.dispatchPause(false)
    }

    override fun onResume() {
        super.onResume()
        localActivityManager.dispatchResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainIntent = Intent()

        mainIntent.setClass(context!!, SearchActivity::class.java)
        mainIntent.putExtra("SEARCH_CONTEXT", -1)
        mainIntent.putExtra("extra_from_mainactivity", true)
        val w = localActivityManager.startActivity("SearchActivity", mainIntent)

        // 将 SearchActivity 的窗口嵌入到本 Fragment 的容器中
        val root = w.decorView

        // The container is cleared and the decor view is detached from any earlier parent, because
        // a view may have only one parent and addView would otherwise throw.
        requireView().findViewById<FrameLayout>(R.id.fragment_container).removeAllViews()
        (root.parent as? ViewGroup)?.removeView(root)
        requireView().findViewById<FrameLayout>(R.id.fragment_container).addView(root)
    }
}
