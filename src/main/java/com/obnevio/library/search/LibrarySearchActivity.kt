/*
 * Activity shell that shows LibrarySearchFragment as its content, is pin-lockable, and reports a
 * fixed screen name.
 */
package com.obnevio.library.search

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * 外部搜索单独到新页面
 * 搜索逻辑在fragment内
 */

class LibrarySearchActivity : EvernoteFragmentActivity() {
    override fun getGAName(): String {
        return "LibrarySearchActivity"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        return LibrarySearchFragment()
    }

}
