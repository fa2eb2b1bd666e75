/*
 * Group row holder for footer items that only exposes the row view for binding.
 */
package com.evernote.ui

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FooterGroupViewHolder(public val view: View) : GroupViewHolder(view)
