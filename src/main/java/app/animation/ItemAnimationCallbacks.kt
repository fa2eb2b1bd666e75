/*
 * Declares add and remove animations for a RecyclerView item, each in a plain form and a form that
 * takes a nullable animator listener.
 */
package app.animation

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView

interface ItemAnimationCallbacks {

    fun animateAdd(itemView: RecyclerView.ViewHolder)

    fun animateAddWithListener(itemView: RecyclerView.ViewHolder,listener:Animator.AnimatorListener?)

    fun animateRemove(itemView: RecyclerView.ViewHolder)

    fun animateRemoveWithListener(itemView: RecyclerView.ViewHolder, listener: Animator.AnimatorListener?)
}
