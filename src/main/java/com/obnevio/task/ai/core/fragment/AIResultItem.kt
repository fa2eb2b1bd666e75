/*
 * Selection contract shared by AI result rows, bullet or summary.
 */
package com.obnevio.task.ai.core.fragment

interface AIResultItem {
    fun isBulletItem(): Boolean

    fun setChecked(isChecked: Boolean)

    fun isChecked(): Boolean
}
