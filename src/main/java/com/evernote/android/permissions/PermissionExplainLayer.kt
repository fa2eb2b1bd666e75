/*
 * Shows a permission explanation over an activity's content frame and removes it later.
 * showExplainLayer picks a message for the permission, inflates a tagged view and adds it, then
 * watches the activity lifecycle. It skips the first resume, then hides the view on a later resume
 * and stops observing. Hiding goes through HideExplainLayerRunnable, which finds the view by the
 * same tag, and any error quietly leaves the screen unchanged.
 */
package com.evernote.android.permissions

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evernote.android.permission.Permission
import com.obnevio.evertask.R

internal object PermissionExplainLayer {

    @SuppressLint("UseKtx")
    @JvmStatic
    fun showExplainLayer(activity: Activity, permission: Permission) {
        val viewGroup = getContentLayout(activity) ?: return
        // View changes must run on the UI thread, so the whole build-and-add step is posted there.
        activity.runOnUiThread {
            try {
                // MICROPHONE uses the video message; permissions not listed here fall back to the
                // generic explanation.
                val s = when (permission) {
                    Permission.STORAGE -> R.string.permission_explain_storage
                    Permission.CAMERA -> R.string.permission_explain_camera
                    Permission.CALENDAR -> R.string.permission_explain_calendar
                    Permission.MICROPHONE -> R.string.permission_explain_video
                    else -> R.string.permission_explain
                }
                val inflate = createExplainView(activity, s)
                // Null means the content frame was missing or inflation failed, and then nothing
                // is added or observed.
                if(inflate!=null){
                    viewGroup.addView(inflate)

                    ((activity as? ComponentActivity)?.lifecycle)
                        ?.addObserver(object : LifecycleEventObserver{
                            // A newly added observer is replayed the events from ON_CREATE up to
                            // the current state, so it sees ON_CREATE and then ON_RESUME right
                            // after being added.
                            var justCreated =false
                            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                                try {
                                    if(event == Lifecycle.Event.ON_CREATE) {
                                        justCreated = true
                                    }
                                    // Trace: ON_CREATE sets justCreated, so the replayed ON_RESUME
                                    // only clears it. The next real ON_RESUME finds it false,
                                    // hides the layer and unregisters.
                                    if (event == Lifecycle.Event.ON_RESUME) {
                                        // 刚创建 Activity 立即触发了 resume
                                        if (!justCreated) {
                                            hideExplainLayer(activity)
                                            (activity as ComponentActivity)
                                                .lifecycle
                                                .removeObserver(this)
                                        }
                                        justCreated =false
                                    }

                                    // Unregisters if the activity is destroyed before a later
                                    // resume has removed the layer.
                                    if (event == Lifecycle.Event.ON_DESTROY) {
                                        (activity as ComponentActivity)
                                            .lifecycle
                                            .removeObserver(this)
                                    }
                                } catch (t: Throwable) {
                                    (activity as ComponentActivity)
                                        .lifecycle
                                        .removeObserver(this)
                                }
                            }

                        })
                }

            } catch (t: Throwable) {
            }
        }
    }

    private fun createExplainView(activity: Activity, s: Int): View? {
        try {
            val frameLayout = getContentLayout(activity)
            if (frameLayout == null) {
                return null
            }
            // Passing the frame with attachToRoot false gives the view the frame's layout params
            // without attaching it; addView does the attach.
            val inflate = activity.layoutInflater.inflate(R.layout.layout_permission_explain_layer, frameLayout, false)
            inflate.findViewById<TextView>(R.id.tv_permission_explain)?.setText(s)
            // This tag is the key HideExplainLayerRunnable uses to find and remove the view.
            inflate.setTag("PermissionExplainLayer")
            return inflate
        } catch (t: Throwable) {
            return null
        }
    }

    private fun getContentLayout(activity: Activity): FrameLayout? {
        return try {
            (activity.findViewById<FrameLayout>(android.R.id.content))
        } catch (t: Throwable) {
            null
        }
    }

    private fun hideExplainLayer(activity: Activity) {
        // If the content frame is gone there is nothing to remove.
        val viewGroup = getContentLayout(activity) ?: return
        activity.runOnUiThread(HideExplainLayerRunnable(viewGroup, activity))
    }
}
