/*
 * Base row model that holds the displayed text and a mutable selection flag, which subclasses may
 * override.
 */
package com.obnevio.task.ai.core.fragment

open class BaseAIResultItem : AIResultItem {
    private var isSelect: Boolean = false

    var content: String = ""

    override fun setChecked(isChecked: Boolean) {
        this.isSelect = isChecked
    }

    override fun isChecked(): Boolean {
        return isSelect
    }

    /**
     * True for BulletItem and any of its subclasses.
     */
    override fun isBulletItem(): Boolean {
        return this is BulletItem
    }
}
