/*
 * Shows three alignment buttons, and a tap asks the dispatcher's rich text actions to align the
 * smart table header at the stored event's position and column as left, center or right.
 * setDispatcher supplies the dispatcher and the event after construction. Until it is called with
 * a non-null event, taps do nothing.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.evertask.R

class SmartTableAlignView : ConstraintLayout {

    private var dispatcher: FormattingBarView.FormatDispatcher? = null
    private var event:EditTableColumnTitleEvent? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    fun setDispatcher(dispatcher: FormattingBarView.FormatDispatcher?,eventParam:EditTableColumnTitleEvent? = null) {
        this.dispatcher =dispatcher
        this.event = eventParam
    }

    /**
     * This runs for every constructor, so the buttons are wired before setDispatcher is called.
     * The listeners read the fields only when tapped, so a later setDispatcher call still takes
     * effect.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_smart_table_align, this, true)
        findViewById<View>(R.id.align_left).setOnClickListener {
            if(event !=null){
                dispatcher?.richTextActions?.smartTableHeaderAlign(event!!.pos, event!!.column,"left")
            }
        }
        findViewById<View>(R.id.align_middle).setOnClickListener {
            if(event !=null){
                dispatcher?.richTextActions?.smartTableHeaderAlign(event!!.pos, event!!.column,"center")
            }
        }
        findViewById<View>(R.id.align_right).setOnClickListener {
            if(event !=null){
                dispatcher?.richTextActions?.smartTableHeaderAlign(event!!.pos, event!!.column,"right")
            }
        }
    }
}
