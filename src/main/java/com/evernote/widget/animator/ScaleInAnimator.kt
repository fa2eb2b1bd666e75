/*
 * Item animator that grows added items from zero scale and transparency to full size and opacity.
 * Removed items shrink back to zero, each over its configured duration.
 */
package com.evernote.widget.animator

import androidx.recyclerview.widget.RecyclerView

open class ScaleInAnimator : BaseItemAnimator() {
    override fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            scaleX(1f)
            scaleY(1f)
            alpha(1f)
            duration = addDuration
            interpolator = interpolator
            setListener(AddAnimatorListener(holder))
        }.start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().apply {
            scaleX(0f)
            scaleY(0f)
            alpha(0f)
            duration = removeDuration
            interpolator = interpolator
            setListener(RemoveAnimatorListener(holder))
        }.start()
    }

    /**
     * Sets the start state that animateAddImpl animates from; without it, an added view would
     * already be at scale 1 and alpha 1 and show no growth.
     */
    override fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {
        holder.itemView.scaleX = 0f
        holder.itemView.scaleY = 0f
        holder.itemView.alpha = 0f
    }
}
