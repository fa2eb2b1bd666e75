/*
 * Group row holder for headers that looks up the top divider and title views once, at
 * construction, so binding code can set them directly.
 */
package com.evernote.ui

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.evertask.R

class HeaderGroupViewHolder(view: View) : GroupViewHolder(view) {

    val dividerView: View
    val titleView: TextView

    init {
        dividerView = view.findViewById(R.id.header_title_top_divider)
        titleView = view.findViewById<View>(R.id.header_title) as TextView
    }

}
