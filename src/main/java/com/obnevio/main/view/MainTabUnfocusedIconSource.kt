/*
 * Emits an (index, icon) pair for each tab position from 0 to 3 except the selected one, then
 * completes once. At the discovery position with showDiscovery set, a logged-in user with
 * discovery_feed_visible on (default true) gets the tab view's Everhub unselected icon if it
 * exists. All other cases use the unfocused-icon cache, which is loaded from
 * mTabItemDrawableIntUnFocus on first use and bounded to the drawable's minimum size.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.obnevio.discoveryinxiang.util.UserProfileManager
import app.config2.ConfigManager as ConfigurationManager
import io.reactivex.ObservableEmitter as u_2
import io.reactivex.ObservableOnSubscribe as v_2

/**
 * @param selectedPosition 当前选中的Tab位置，跳过不处理
 * @param showDiscovery 为true时，发现页位置在动态功能开启时使用动态图标
 */
class MainTabUnfocusedIconSource(
    private val tabView: MainTabView,
    private val selectedPosition: Int,
    private val showDiscovery: Boolean
) : v_2<Pair<Int, Drawable>> {
    override fun subscribe(emitter: u_2<Pair<Int, Drawable>>) {
        // Four tabs are hard-coded; with selectedPosition 1 the pairs come out for 0, 2 and 3 in
        // that order, and a selectedPosition outside 0..3 skips none.
        for (i in 0 until 4) {
            if (i == selectedPosition) {
                continue
            }
            if (showDiscovery && i == tabView.getP2Index()) {
                val showDiscoveryEverhubIcon =
                    UserProfileManager.isLoggedIn() && ConfigurationManager.getInstance().getConfig("discovery_feed_visible", true)
                if (!showDiscoveryEverhubIcon || tabView.getUnselectedEverhubNewIcon() == null) {
                    val icon = tabView.getUnfocusedTabIcons()[i]
                    if (icon == null) {
                        val dr = tabView.resources.getDrawable(tabView.mTabItemDrawableIntUnFocus[i])
                        dr.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
                        tabView.getUnfocusedTabIcons()[i] = dr
                        emitter.onNext(Pair(i, tabView.getUnfocusedTabIcons()[i]!!))
                    } else {
                        // A cached icon has its bounds reset to its minimum size on every
                        // emission, not only on first load.
                        icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                        emitter.onNext(Pair(i, icon))
                    }
                } else {
                    emitter.onNext(Pair(i, tabView.getUnselectedEverhubNewIcon()!!))
                }
            } else {
                val icon = tabView.getUnfocusedTabIcons()[i]
                if (icon == null) {
                    val dr = tabView.resources.getDrawable(tabView.mTabItemDrawableIntUnFocus[i])
                    dr.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
                    tabView.getUnfocusedTabIcons()[i] = dr
                    emitter.onNext(Pair(i, tabView.getUnfocusedTabIcons()[i]!!))
                } else {
                    icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
                    emitter.onNext(Pair(i, icon))
                }
            }
        }
        emitter.onComplete()
    }
}
