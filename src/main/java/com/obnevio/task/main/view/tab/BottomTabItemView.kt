/*
 * A bottom tab item view that inflates view_bottom_item into itself. It keeps references to the
 * tab's animated icon, its checkable label and its countdown progress view.
 */
package com.obnevio.task.main.view.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.evertask.R
import com.obnevio.task.tomato.weight.CountDownProgressView

class BottomTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mButton: LottieAnimationView
    private val mTextView: CheckedTextView
    private val mTomatoProgress: CountDownProgressView

    init {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, the layout's children are added directly to this view, and the
        // returned view is this view itself.
        val contentView = inflater.inflate(R.layout.view_bottom_item, this, true)
        mButton = contentView.findViewById(R.id.tab_icon)
        mTextView = contentView.findViewById(R.id.tab_text)
        mTomatoProgress = contentView.findViewById(R.id.tab_tomato_progress)

    }
}
