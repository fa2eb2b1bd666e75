/*
 * Removes a finished shortcut from the fragment's full and displayed lists, and several of these
 * callbacks share one counter.
 */
package com.obnevio.shortcut

import com.evernote.util.ShortcutUtils
import shortcut.ShortcutItem
import kotlin.jvm.internal.Ref

/**
 * 从两个列表里移除该快捷方式，全部移除完后刷新列表
 */
class ShortcutRemoveCallback(
    private val fragment: ShortcutListFragment,
    private val item: ShortcutItem,
    private val counter: Ref.IntRef,
    private val list: java.util.ArrayList<*>
) : ShortcutUtils.AccountChangeListener {
    override fun onFinished() {
        fragment.allShortcut.remove(item)
        fragment.displayList.remove(item)
        // Only the callback whose increment reaches list.size refreshes the list, so with three
        // items the refresh happens on the third finish.
        if (++counter.element == list.size) {
            fragment.notifyItemList()
        }
    }
}
