/*
 * Tracks two child fragments: one general child shown with showChildFragment and one note fragment
 * shown with showNoteFragment. Each is hidden when another of its own kind is shown, within one
 * child transaction. removeNoteFragments drops every NewNoteFragment child along with the tracked
 * note fragment.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import org.jetbrains.anko.AnkoLogger

/**
 * Fragment基类
 */

open class BaseFragment : EvernoteFragment() , AnkoLogger{
    /**
     * 当前显示中子Fragment
     */
    private var currentChildFragment: Fragment? = null
    /**
     * 当前显示中笔记Fragment
     */
    private var currentNoteFragment: Fragment? = null

    companion object{
       val EMPTY :BaseFragment?=null
        /**
         * Holds the base class name, so getFragmentName() returns it for every subclass that does
         * not override it.
         */
        private val FRAGMENT_NAME: String = BaseFragment::class.java.name

        fun getFragmentTag(): String = FRAGMENT_NAME

    }

    /**
     * 显示Fragment
     */
    open fun showChildFragment(targetFragment: Fragment, containerId: Int) {
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        if (!targetFragment.isAdded) {
            currentChildFragment?.run {
                ft.hide(this)
            }
            // replace removes whatever fragments sit in containerId before adding the target, so
            // an earlier child in that container is removed rather than kept hidden.
            ft.replace(containerId, targetFragment)

        } else {
            currentChildFragment?.run {
                ft.hide(this)
            }
            ft.show(targetFragment)
        }
        currentChildFragment = targetFragment
        ft.commitAllowingStateLoss()
    }


    fun getCurrentChildFragment(): Fragment? {
        return currentChildFragment
    }

    fun getCurrentNoteFragment(): Fragment? {
        return currentNoteFragment
    }

    fun setCurrentChildFragment(currentChildFragment: Fragment?) {
        this.currentChildFragment = currentChildFragment
    }

    /**
     * 显示笔记 Fragment
     */
    open fun showNoteFragment(noteFragment: Fragment, containerId: Int) {
        val ft = childFragmentManager.beginTransaction()
        if (!noteFragment.isAdded) {
            // Uses the same hide-then-replace or show steps as showChildFragment, but tracks the
            // fragment in its own field, separate from currentChildFragment.
            currentNoteFragment?.let(ft::hide)
            ft.replace(containerId, noteFragment)
        } else {
            currentNoteFragment?.let(ft::hide)
            ft.show(noteFragment)
        }
        currentNoteFragment = noteFragment
        ft.commitAllowingStateLoss()
    }

    /**
     * 移除子Fragment下所有笔记
     */
    open fun removeNoteFragments(containerId: Int) {
        val ft = childFragmentManager.beginTransaction()
        currentNoteFragment?.run {
            if (isAdded) {
                ft.remove(this)
            }
        }
        // Every NewNoteFragment child is removed, not only the tracked one, and the tracked note
        // fragment is then forgotten.
        childFragmentManager.fragments?.forEach {
            if (it is NewNoteFragment<*>) {
                ft.remove(it)
            }
        }
        currentNoteFragment = null
        ft.commitAllowingStateLoss()
    }


    open fun onViewDestroyedHook() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // The hook runs after super.onDestroyView(), so overrides run once the view is already
        // torn down.
        onViewDestroyedHook()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String? {
        return FRAGMENT_NAME
    }

}
