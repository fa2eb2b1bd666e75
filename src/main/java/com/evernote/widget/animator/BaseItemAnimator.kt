/*
 * Collects RecyclerView's add, remove, move and change requests in pending lists and starts them
 * all in runPendingAnimations, in the order removals, moves, changes, additions. Each started
 * animation puts its holder in a matching running list, and the add and remove listeners take it
 * out when that animation ends. isRunning reads all eight lists, so dispatchFinishedWhenDone
 * reports the end only once every list is empty. endAnimation and endAnimations cut work short:
 * they report queued work as finished and cancel view animations. Subclasses supply the add and
 * remove animations, and must attach the matching listener so the running lists drain.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Item animator base in the manner of RecyclerView's DefaultItemAnimator: removes, moves and
 * changes run as the default does, while subclasses say how an item appears
 * ([preAnimateAddImpl], [animateAddImpl]) and disappears ([animateRemoveImpl]). A subclass hands
 * [AddAnimatorListener] or [RemoveAnimatorListener] to its animation so the bookkeeping runs.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    /**
     * A move recorded by animateMove. fromX and fromY already include the translation the view
     * had, so toX - fromX is the full distance the view travels back to zero translation.
     */
    class MoveInfo(
            val holder: RecyclerView.ViewHolder,
            val fromX: Int,
            val fromY: Int,
            val toX: Int,
            val toY: Int
    )

    /**
     * The holders are var because endAnimation nulls each side as it finishes. The change leaves
     * pendingChanges once both sides are null.
     */
    class ChangeInfo(
            var oldHolder: RecyclerView.ViewHolder?,
            var newHolder: RecyclerView.ViewHolder?,
            val fromX: Int = 0,
            val fromY: Int = 0,
            val toX: Int = 0,
            val toY: Int = 0
    )

    /** Listener base with no-op callbacks. */
    open class ViewAnimatorListener : AnimatorListenerAdapter()

    /**
     * Requests queued since the last runPendingAnimations. Each animate* call that adds here
     * returns true, so RecyclerView will call runPendingAnimations.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    /**
     * Holders whose animation has started and not yet ended. The listeners remove holders from
     * these lists as their animations end.
     */
    internal val addAnimations = ArrayList<RecyclerView.ViewHolder>()
    internal val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    internal val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    internal val changeAnimations = ArrayList<RecyclerView.ViewHolder>()

    /**
     * Must start the animation with an AddAnimatorListener(holder). The holder is already in
     * addAnimations when this runs.
     */
    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    /**
     * Must start the animation with a RemoveAnimatorListener(holder). The holder is already in
     * removeAnimations when this runs.
     */
    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    /** Puts a view in its starting state before [animateAddImpl] runs. */
    protected open fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {}

    /** Resets a view to its resting state when its animation is cancelled. */
    protected open fun clear(view: View) {
        // Resets every property these animations may change, so a recycled view keeps no leftover
        // offset, fade, scale or rotation.
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationX = 0f
        view.translationY = 0f
        view.rotation = 0f
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Ending any running or queued animation of this holder first keeps it from sitting in two
        // lists at once.
        endAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        // This runs at request time, so the view is already in its starting state before
        // runPendingAnimations starts the add.
        preAnimateAddImpl(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // The start position counts the view's current translation, so an interrupted move goes on
        // from where the view is seen. Example: fromY 100, translationY -20 and toY 40 give startY
        // 80 and deltaY -40.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        // There is nothing to move, so the move is reported finished at once, and false tells
        // RecyclerView that no pending run is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        // Shifting the view back by the delta keeps it drawn at its old place after layout, and
        // animateMoveImpl then animates translation to 0. In the example, translationY becomes 40,
        // so a view laid out at 40 is drawn at 80.
        if (deltaX != 0) view.translationX = (-deltaX).toFloat()
        if (deltaY != 0) view.translationY = (-deltaY).toFloat()
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        // The same holder on both sides is a change in place, and it is handled as a plain move.
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY)
        }
        // Translation and alpha are read before endAnimation, which may reset them through clear,
        // and restored after it. The old view therefore fades from where it was seen.
        val prevTranslationX = oldHolder.itemView.translationX
        val prevTranslationY = oldHolder.itemView.translationY
        val prevAlpha = oldHolder.itemView.alpha
        endAnimation(oldHolder)
        // The delta subtracts the old view's current offset. Example: fromX 0, toX 50 and
        // translationX 10 give deltaX 40.
        val deltaX = (toX - fromX - prevTranslationX).toInt()
        val deltaY = (toY - fromY - prevTranslationY).toInt()
        oldHolder.itemView.translationX = prevTranslationX
        oldHolder.itemView.translationY = prevTranslationY
        oldHolder.itemView.alpha = prevAlpha
        if (newHolder != null) {
            endAnimation(newHolder)
            // The new view starts at the old view's drawn position and fully transparent.
            // animateChangeImpl brings it to zero translation and alpha 1.
            newHolder.itemView.translationX = (-deltaX).toFloat()
            newHolder.itemView.translationY = (-deltaY).toFloat()
            newHolder.itemView.alpha = 0f
        }
        pendingChanges.add(ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY))
        return true
    }

    override fun runPendingAnimations() {
        val removals = !pendingRemovals.isEmpty()
        val moves = !pendingMoves.isEmpty()
        val changes = !pendingChanges.isEmpty()
        val additions = !pendingAdditions.isEmpty()
        // With no queued work this returns at once and dispatches nothing.
        if (!removals && !moves && !changes && !additions) {
            return
        }
        // All four groups start in this one pass, with no delay between them. Each holder enters
        // its running list before its animation starts, so isRunning stays true while the
        // animation runs.
        for (holder in pendingRemovals) {
            removeAnimations.add(holder)
            animateRemoveImpl(holder)
        }
        pendingRemovals.clear()
        for (move in pendingMoves) {
            animateMoveImpl(move)
        }
        pendingMoves.clear()
        for (change in pendingChanges) {
            animateChangeImpl(change)
        }
        pendingChanges.clear()
        for (holder in pendingAdditions) {
            addAnimations.add(holder)
            animateAddImpl(holder)
        }
        pendingAdditions.clear()
    }

    /**
     * Translation animates back to 0 only on the axes that moved. view.animate() returns the
     * view's single property animator, so one duration, one listener and one start() cover both
     * axes.
     */
    private fun animateMoveImpl(move: MoveInfo) {
        val holder = move.holder
        val view = holder.itemView
        val deltaX = move.toX - move.fromX
        val deltaY = move.toY - move.fromY
        if (deltaX != 0) view.animate().translationX(0f)
        if (deltaY != 0) view.animate().translationY(0f)
        moveAnimations.add(holder)
        val animation = view.animate()
        animation.setDuration(moveDuration)
                .setListener(MoveAnimatorListener(this, holder, deltaX, view, deltaY, animation))
                .start()
    }

    /**
     * The old view slides by the full move distance and fades to 0. The new view returns to zero
     * translation and fades to 1. Both run over changeDuration, and each holder enters
     * changeAnimations before its animation starts.
     */
    private fun animateChangeImpl(changeInfo: ChangeInfo) {
        val oldView = changeInfo.oldHolder?.itemView
        val newView = changeInfo.newHolder?.itemView
        if (oldView != null) {
            changeInfo.oldHolder?.let { changeAnimations.add(it) }
            val oldAnimation = oldView.animate().setDuration(changeDuration)
            oldAnimation.translationX((changeInfo.toX - changeInfo.fromX).toFloat())
            oldAnimation.translationY((changeInfo.toY - changeInfo.fromY).toFloat())
            oldAnimation.alpha(0f)
                    .setListener(OldChangeAnimatorListener(this, changeInfo, oldAnimation, oldView))
                    .start()
        }
        if (newView != null) {
            changeInfo.newHolder?.let { changeAnimations.add(it) }
            val newAnimation = newView.animate()
            newAnimation.translationX(0f).translationY(0f).setDuration(changeDuration).alpha(1f)
                    .setListener(NewChangeAnimatorListener(this, changeInfo, newAnimation, newView))
                    .start()
        }
    }

    /** Finishes an add started by [animateAddImpl]. */
    inner class AddAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewAnimatorListener() {
        override fun onAnimationStart(animator: Animator) {
            dispatchAddStarting(holder)
        }

        /**
         * A cancel only resets the view. The end callback, which also follows a cancel, does the
         * bookkeeping.
         */
        override fun onAnimationCancel(animator: Animator) {
            clear(holder.itemView)
        }

        override fun onAnimationEnd(animator: Animator) {
            // Resets the view, reports the add, drops the holder from addAnimations, and reports
            // all-done if nothing else is pending or running.
            clear(holder.itemView)
            dispatchAddFinished(holder)
            addAnimations.remove(holder)
            dispatchFinishedWhenDone()
        }
    }

    /** Finishes a removal started by [animateRemoveImpl]. */
    inner class RemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewAnimatorListener() {
        override fun onAnimationStart(animator: Animator) {
            dispatchRemoveStarting(holder)
        }

        /**
         * A cancel only resets the view. The end callback that follows it reports the removal.
         */
        override fun onAnimationCancel(animator: Animator) {
            clear(holder.itemView)
        }

        override fun onAnimationEnd(animator: Animator) {
            clear(holder.itemView)
            dispatchRemoveFinished(holder)
            removeAnimations.remove(holder)
            dispatchFinishedWhenDone()
        }
    }

    /**
     * Stops one holder at once. It cancels the view's animation and reports each queued move,
     * change side, removal or addition of that holder as finished. It then drops the holder from
     * every running list and reports all-done if nothing remains.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        view.animate().cancel()
        // Walks in reverse index order, so removeAt does not shift entries still to be checked.
        for (i in pendingMoves.indices.reversed()) {
            if (pendingMoves[i].holder === item) {
                view.translationX = 0f
                view.translationY = 0f
                dispatchMoveFinished(item)
                pendingMoves.removeAt(i)
            }
        }
        for (i in pendingChanges.indices.reversed()) {
            val change = pendingChanges[i]
            if (change.oldHolder === item || change.newHolder === item) {
                clear(view)
                // The second argument tells RecyclerView whether the finished holder was the old
                // side of the change.
                dispatchChangeFinished(item, change.oldHolder === item)
                // Only the finished side is nulled. The other side stays pending until it also
                // ends.
                if (change.oldHolder === item) change.oldHolder = null else change.newHolder = null
                if (change.oldHolder == null && change.newHolder == null) pendingChanges.removeAt(i)
            }
        }
        if (pendingRemovals.remove(item)) {
            clear(view)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            clear(view)
            dispatchAddFinished(item)
        }
        removeAnimations.remove(item)
        addAnimations.remove(item)
        changeAnimations.remove(item)
        moveAnimations.remove(item)
        dispatchFinishedWhenDone()
    }

    /**
     * True while any of the four pending or four running lists holds work.
     */
    override fun isRunning(): Boolean =
            pendingAdditions.isNotEmpty() || pendingChanges.isNotEmpty() || pendingMoves.isNotEmpty() ||
                    pendingRemovals.isNotEmpty() || moveAnimations.isNotEmpty() || removeAnimations.isNotEmpty() ||
                    addAnimations.isNotEmpty() || changeAnimations.isNotEmpty()

    /** Tells the RecyclerView all animations are over once none is pending or running. */
    internal fun dispatchFinishedWhenDone() {
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }

    override fun endAnimations() {
        // Copies are walked because endAnimation removes entries from the very lists being
        // iterated.
        for (holder in ArrayList(pendingRemovals)) endAnimation(holder)
        for (holder in ArrayList(pendingAdditions)) endAnimation(holder)
        for (move in ArrayList(pendingMoves)) endAnimation(move.holder)
        for (change in ArrayList(pendingChanges)) {
            change.oldHolder?.let { endAnimation(it) }
            change.newHolder?.let { endAnimation(it) }
        }
        // Running animations are only cancelled here, which makes their listeners' end callbacks
        // run.
        for (holder in ArrayList(removeAnimations)) holder.itemView.animate().cancel()
        for (holder in ArrayList(addAnimations)) holder.itemView.animate().cancel()
        for (holder in ArrayList(moveAnimations)) holder.itemView.animate().cancel()
        for (holder in ArrayList(changeAnimations)) holder.itemView.animate().cancel()
        // Reported every time, even when nothing was running.
        dispatchAnimationsFinished()
    }
}
