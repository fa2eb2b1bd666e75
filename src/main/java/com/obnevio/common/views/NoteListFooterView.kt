/*
 * A LinearLayout footer for note lists. Every constructor inflates view_notelist_footer into it,
 * so it has the same content whether it is built in code or from XML, and it keeps no state of its
 * own.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obnevio.evertask.R
import org.jetbrains.anko.AnkoLogger

class NoteListFooterView : LinearLayout, AnkoLogger {
    constructor(context: Context) : super(context) {
        initInflate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initInflate()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initInflate()
    }

    private fun initInflate() {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }
}
