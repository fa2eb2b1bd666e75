/*
 * Shows a group row in the AI result list. The base holder fills in the content text. The
 * check-box image is then swapped for a fixed group indicator.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.obnevio.evertask.R

class AIGroupItemHolder(view: View, onCheck: ((AIResultItem) -> Unit)? = null) : BaseAIResultItemHolder<BaseAIResultItem>(view, null) {

    override fun bindData(item: BaseAIResultItem) {
        super.bindData(item)
        // Runs after super so the text is already set.
        findItemView(R.id.iv_check_box).let {
            (it as AppCompatImageView).setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.icon_ai_group_indicator))
        }
    }
}
