/*
 * Lets a View act as a LifecycleOwner by driving a LifecycleRegistry that the view supplies.
 * setLifecycleVisible maps visibility to events: VISIBLE sends ON_START then ON_RESUME, and any
 * other value sends ON_PAUSE then ON_STOP, each pair in lifecycle order. observeAttachState sets
 * the state to CREATED once the view is attached, either immediately or at its next attach, and
 * sets it to DESTROYED at the following detach. Every listener it adds removes itself when it
 * fires, so each call handles one attach and one detach.
 */
package com.obnevio.task.calendar.view

import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A [LifecycleOwner] specified for Views.
 */
interface ViewLifecycleOwner : LifecycleOwner {

    /**
     * Supplied by the implementing view; both helper functions write to it directly.
     */
    val lifecycleRegistry: LifecycleRegistry

    object ViewLifecycleHelper {

        fun setLifecycleVisible(viewLifecycleOwner: ViewLifecycleOwner, visibility: Int) {
            if (visibility == View.VISIBLE) {
                viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            } else {
                viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                viewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }

        fun observeAttachState(viewLifecycleOwner: ViewLifecycleOwner, view: View) {
            // The view is already attached, so the state moves to CREATED now and only the detach
            // remains to be watched.
            if (ViewCompat.isAttachedToWindow(view)) {
                viewLifecycleOwner.lifecycleRegistry.currentState = Lifecycle.State.CREATED
                if (!ViewCompat.isAttachedToWindow(view)) {
                    if (viewLifecycleOwner.lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        viewLifecycleOwner.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                    }
                } else {
                    // One-shot listener: it removes itself, then moves the state to DESTROYED only
                    // if it is at least CREATED, so an owner still in INITIALIZED is left as it
                    // is.
                    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewDetachedFromWindow(v: View) {
                            view.removeOnAttachStateChangeListener(this)
                            if (viewLifecycleOwner.lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                                viewLifecycleOwner.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                            }
                        }

                        override fun onViewAttachedToWindow(v: View) {
                        }
                    })
                }
            } else {
                // The view is not attached yet, so WindowAttachListener takes over and does the
                // CREATED step on attach. The same view is passed for both of its view parameters.
                view.addOnAttachStateChangeListener(WindowAttachListener(view, viewLifecycleOwner, view))
            }
        }

        /**
         * Fires once on attach and sets CREATED. It then hands the detach step to a
         * WindowDetachListener that reaches the same owner through this listener.
         */
        class WindowAttachListener(
                private val view: View,
                private val viewLifecycleOwner: ViewLifecycleOwner,
                private val view2: View
        ) : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
            }

            override fun onViewAttachedToWindow(v: View) {
                view.removeOnAttachStateChangeListener(this)
                viewLifecycleOwner.lifecycleRegistry.currentState = Lifecycle.State.CREATED
                if (!ViewCompat.isAttachedToWindow(view2)) {
                    if (viewLifecycleOwner.lifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        viewLifecycleOwner.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                    }
                } else {
                    view2.addOnAttachStateChangeListener(
                            WindowDetachListener(
                                    view2,
                                    this
                            )
                    )
                }
            }

            /**
             * Reaches the lifecycle owner through the attach listener that created it. On detach
             * it removes itself and moves an owner that is at least CREATED to DESTROYED.
             */
            class WindowDetachListener(
                    private val target: View,
                    private val attachListener: WindowAttachListener
            ) : View.OnAttachStateChangeListener {

                override fun onViewAttachedToWindow(v: View) {
                }

                override fun onViewDetachedFromWindow(v: View) {
                    target.removeOnAttachStateChangeListener(this)
                    if (attachListener.viewLifecycleOwner.lifecycleRegistry.currentState.isAtLeast(
                            Lifecycle.State.CREATED
                        )) {
                        attachListener.viewLifecycleOwner.lifecycleRegistry.currentState =
                                Lifecycle.State.DESTROYED
                    }
                }
            }
        }
    }
}
