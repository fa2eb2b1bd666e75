/*
 * Contract for supplying the app's top-level screen fragments and for displaying a given fragment.
 * Callers get each screen through its own getter and hand any fragment to showFragment.
 */
package app.navigation

import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubFragment as EverHubHomeFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

interface FragmentProvider {

    fun getHomeFragment(): HomeFragment

    fun getMineFragment(): MineFragment

    fun getSearchFragment(): SearchFragment

    fun getEverHubHomeFragment(): EverHubHomeFragment
    fun getShortcutListFragment(): ShortcutListFragment


    /**
     * Accepts any fragment of the base type, not only the ones returned by the getters above.
     */
    fun showFragment(fragment: EvernoteFragment)
}
