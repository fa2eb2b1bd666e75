/*
 * Describes one privilege entry: a drawable image, a title, a description and whether it is free
 * for now.
 */
package app.privilege2

import androidx.annotation.DrawableRes

data class PrivilegeItem(
    @DrawableRes val imageResId: Int,
    val title: String,
    val desc: String,
    val freeForNow: Boolean
)
