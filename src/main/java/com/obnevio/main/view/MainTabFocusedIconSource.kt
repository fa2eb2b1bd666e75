/*
 * Emits exactly one selected-state icon for a tab position, then completes. At the discovery
 * position (getP2Index) with showDiscovery set, a logged-in user with the discovery_feed_visible
 * config on (default true) gets the tab view's Everhub selected icon when one exists. Otherwise,
 * and at every other position, the icon comes from the tab view's focused-icon cache, which is
 * filled on first use from mTabItemDrawableIntFocused.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.obnevio.discoveryinxiang.util.UserProfileManager
import app.config2.ConfigManager as ConfigurationManager
import io.reactivex.ObservableEmitter as u_2
import io.reactivex.ObservableOnSubscribe as v_2

/**
 * 发现页位置在动态功能开启且有动态图标时使用该图标，否则使用选中状态的默认图标。
 */
class MainTabFocusedIconSource(
    private val tabView: MainTabView,
    private val showDiscovery: Boolean,
    private val position: Int
) : v_2<Drawable> {
    override fun subscribe(emitter: u_2<Drawable>) {
        if (showDiscovery && position == tabView.getP2Index()) {
            val showDiscoveryEverhubIcon =
                UserProfileManager.isLoggedIn() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", true)
            // Discovery icon not allowed: uses the cached focused icon, exactly as the general
            // path below does.
            if (!showDiscoveryEverhubIcon) {
                val drawable = tabView.getFocusedTabIcons()[position]
                if (drawable == null) {
                    val dr = tabView.resources.getDrawable(tabView.mTabItemDrawableIntFocused[position])
                    // Bounds are set to the minimum size only on first load; a cached icon is
                    // emitted as stored.
                    dr.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
                    tabView.getFocusedTabIcons()[position] = dr
                    emitter.onNext(tabView.getFocusedTabIcons()[position]!!)
                } else {
                    emitter.onNext(drawable)
                }
                emitter.onComplete()
                return
            }
            // Allowed but with no Everhub icon yet, control falls through to the cached icon
            // below.
            if (tabView.getSelectedEverhubNewIcon() != null) {
                emitter.onNext(tabView.getSelectedEverhubNewIcon()!!)
                emitter.onComplete()
                return
            }
        }
        val drawable = tabView.getFocusedTabIcons()[position]
        if (drawable == null) {
            val dr = tabView.resources.getDrawable(tabView.mTabItemDrawableIntFocused[position])
            dr.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
            tabView.getFocusedTabIcons()[position] = dr
            emitter.onNext(tabView.getFocusedTabIcons()[position]!!)
        } else {
            emitter.onNext(drawable)
        }
        emitter.onComplete()
    }
}
