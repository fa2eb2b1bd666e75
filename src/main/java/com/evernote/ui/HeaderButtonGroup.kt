package com.evernote.ui

import android.view.View

/**
 * A header button made of several views that act as one: they are shown, hidden, enabled and
 * clicked together. The content view is the one whose alpha marks the disabled state.
 */
class HeaderButtonGroup {

    private val members = ArrayList<View>()
    private var contentView: View? = null
    private var clickListener: View.OnClickListener? = null
    private var enabled = true

    /** Adds one view to the group (null is ignored). */
    fun view(v: View?): HeaderButtonGroup {
        if (v != null && !members.contains(v)) {
            members.add(v)
            v.setOnClickListener(clickListener)
        }
        return this
    }

    /** Adds several views to the group. */
    fun views(vararg vs: View?): HeaderButtonGroup {
        for (v in vs) view(v)
        return this
    }

    /** The view dimmed when the group is disabled; it is also a member. */
    fun content(v: View?): HeaderButtonGroup {
        contentView = v
        view(v)
        return this
    }

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
        for (v in members) {
            v.setOnClickListener(if (enabled) listener else null)
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        for (v in members) {
            v.isEnabled = enabled
            v.setOnClickListener(if (enabled) clickListener else null)
        }
        contentView?.alpha = if (enabled) 1f else 0.4f
    }

    fun isEnabled(): Boolean = enabled

    fun setVisibility(visibility: Int) {
        for (v in members) {
            v.visibility = visibility
        }
    }
}
