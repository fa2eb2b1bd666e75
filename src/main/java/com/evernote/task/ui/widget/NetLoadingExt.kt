/*
 * Adds and removes a full-screen loading overlay on an activity's content frame. A tag on that
 * frame records whether an overlay is present, so showProgressBar adds at most one.
 * dismissProgressBar removes the overlay and clears the flag. Both do their view work on the UI
 * thread.
 */
package com.evernote.task.ui.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obnevio.evertask.R

private fun AppCompatActivity.findContentLayout():FrameLayout? {
    return try {
        findViewById<FrameLayout>(android.R.id.content)
    }catch (e:Throwable){
        null
    }
}

fun AppCompatActivity.dismissProgressBar(){
    runOnUiThread {
        try {
            findContentLayout()?.apply {
                // Only one overlay, found by its id, is removed per call, and the flag is reset
                // only when an overlay was found.
                findViewById<View>(R.id.task_loading_content)?.also {layout->
                    removeView(layout)
                    setTag(R.id.task_has_add_loading_tag,false)
                }
            }
        }catch (e:Throwable){

        }
    }

}

fun AppCompatActivity.showProgressBar(dismissOnTap:Boolean = false, passThroughClick:Boolean = false) {
    runOnUiThread {
        findContentLayout()?.apply {
            // Returning here also skips the lifecycle observer, so repeated calls while shown
            // register no extra observers.
            if (getTag(R.id.task_has_add_loading_tag) as? Boolean==true)return@runOnUiThread
            val layout = layoutInflater.inflate(R.layout.task_global_loading, null)
            FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).let { params ->
                if (!passThroughClick)layout.setOnClickListener {
                    if (dismissOnTap){
                        dismissProgressBar()
                    }
                }
                addView(layout,params.apply {
                    gravity = Gravity.CENTER
                })
                setTag(R.id.task_has_add_loading_tag,true)
            }
        }
        // On the first stop the overlay is removed, and the observer unregisters itself so it acts
        // once.
        lifecycle.addObserver(object :LifecycleEventObserver{
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP){
                    this@showProgressBar.dismissProgressBar()
                    lifecycle.removeObserver(this)
                }
            }
        })
    }
}
