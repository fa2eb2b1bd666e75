package com.obnevio.main.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import broadcast.isLandscape
import bus.EventBus
import com.evernote.client.tracker.Tracker
import com.evernote.util.DisplayUtil
import com.obnevio.discoveryinxiang.EverHubConfigManager
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.main.bean.MainRxBean
import app.config2.ConfigManager as ConfigurationManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import app.navigation.FragmentProvider

internal class MainTabView {



    /**
     * Swallows errors so a failed stream does not crash.
     */
    private object ErrorIgnoringConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Loads the focused icon for tab mIndex off the main thread, shows it, then switches the
     * fragment.
     */
    private inner class TabSelectRunnable internal constructor(private val mIndex: Int) : Action {
        @Throws(Exception::class)
        override fun run() {
            val discoveryVisible: Boolean = EverHubConfigManager.isDiscoveryVisible()
            val observable: Observable<Drawable> =
                    Observable.create<Drawable>(MainTabFocusedIconSource(this@MainTabView, discoveryVisible, mIndex))
                    .E(MainTabFocusedErrorHandler(this@MainTabView))
                    .subscribeOn(eo.a_2.b())
                    .observeOn(AndroidSchedulers.mainThread())
            // The fragment switch and unlock happen only on completion; after an error,
            // TabIconErrorConsumer swallows it and neither happens.
            observable.subscribe(ShowTabIconConsumer(), TabIconErrorConsumer(), TabSelectAction())
        }

        private inner class TabSelectAction internal constructor() : Action {
            @Throws(Exception::class)
            override fun run() {
                tabIndex = mIndex

                val provider: FragmentProvider = mainPresenter

                // Tabs are 0 home, 1 search, 2 EverHub or shortcuts, 3 mine; any other index
                // passes null.
                val fragment = when (mIndex) {
                    0 -> {
                        Tracker.trackEvent("redesign", "homepage", "homepage_click", null)
                        provider.homeFragment
                    }
                    1 -> {
                        Tracker.trackEvent("redesign", "homepage", "search_click", null)
                        // Code 3 is posted on the bus when the search tab is selected.
                        EventBus.getDefault().post(MainRxBean().also {
                            it.code = 3
                        })
                        provider.searchFragment
                    }
                    2 -> {
                        // EverHub is shown only if both the user profile and the remote config
                        // allow it; the config defaults to true.
                        val showEverHub = UserProfileManager.isEverHubEnabled() &&
                                ConfigurationManager.getInstance().getConfig("discovery_feed_visible", true)
                        if (showEverHub) {
                            Tracker.trackEvent("redesign", "homepage", "everhub_click", null)
                            provider.everHubHomeFragment
                        } else {
                            Tracker.trackEvent("redesign", "homepage", "shortcut_click", null)
                            provider.shortcutListFragment
                        }
                    }
                    3 -> {
                        Tracker.trackEvent("redesign", "homepage", "my_click", null)
                        provider.mineFragment
                    }
                    else -> null
                }

                provider.showFragment(fragment)

                // Releases the lock only after the fragment is shown.
                tabLock.unlock()
            }
        }

        private inner class ShowTabIconConsumer : Consumer<Drawable> {
            @Throws(Exception::class)
            override fun accept(drawable: Drawable) {
                // A missing view is skipped, but the tab line is still shown.
                val view: View? = tabViews[mIndex]
                if (view != null) {
                    if (view is TextView) {
                        view.setCompoundDrawables(null, drawable, null, null)
                        view.setTextColor(Color.WHITE)
                    } else {
                        // The tablet or large-screen landscape layout uses a separate label view.
                        val tv =
                                if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                                    if (isLandscape(context)) {
                                        view.findViewById<TextView>(R.id.maintab_p2_land_tv)
                                    } else view.findViewById<TextView>(R.id.maintab_p2_tv)
                                } else view.findViewById<TextView>(R.id.maintab_p2_tv)
                        tv.setCompoundDrawables(null, drawable, null, null)
                        tv.setTextColor(Color.WHITE)
                    }
                    // Marks the view as showing its selected icon.
                    view.tag = true
                }

                tabLineViews[mIndex]?.visibility = View.VISIBLE
            }
        }

        private inner class TabIconErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                // Ignore failures
            }
        }

    }
}
