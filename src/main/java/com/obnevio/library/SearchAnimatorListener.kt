/*
 * When the search animation ends, starts LibrarySearchActivity for a result using the fragment's
 * requestCodeQ. It passes the typed search text and passes the fragment's isPendingRefreshFlag as
 * from_new_note.
 */
package com.obnevio.library

import android.animation.Animator
import android.content.Intent
import anim.AnimationEndListener2
import com.obnevio.library.search.LibrarySearchActivity

/**
 * 整体集合动画执行结束事件回调，动画结束后跳转到搜索页面.
 */
class SearchAnimatorListener internal constructor(private val fragment: LibraryListFragment) : AnimationEndListener2() {
    override fun onAnimationEnd(animation: Animator?) {
        val mActivity = fragment.mActivity
        val searchContent = fragment.searchEditText?.text?.toString()
        val isNewNote = fragment.isPendingRefreshFlag
        val searchIntent = Intent(mActivity, LibrarySearchActivity::class.java)
        // Null, empty or whitespace-only text sends no search_content extra at all.
        if (!searchContent.isNullOrBlank()) {
            searchIntent.putExtra(
                "search_content",
                searchContent
            )
        }
        searchIntent.putExtra("from_new_note", isNewNote)
        fragment.startActivityForResult(searchIntent, fragment.requestCodeQ)
    }
}
