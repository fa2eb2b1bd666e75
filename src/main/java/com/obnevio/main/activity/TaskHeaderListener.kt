/*
 * Listener for a tap-target prompt that reacts only once the prompt has fully hidden. It then
 * passes the home fragment's activity and its two cached task-header frames, portrait and
 * landscape, to TaskPromptHelper, which decides whether to show the task prompt. Nothing happens
 * while the prompt is still animating out.
 */
package com.obnevio.main.activity

import android.view.MotionEvent
import android.widget.FrameLayout
import com.obnevio.evertask.R
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt as ListScrollHelper
import app.taskprompt.TaskPromptHelper

class TaskHeaderListener(private val activity: MainActivity) :ListScrollHelper.OnHidePromptListener {
    override fun onHidePrompt(e: MotionEvent?, moved: Boolean) {

    }

    override fun onHidePromptComplete() {
        activity.homeFragment?.let {
            // Runs only while the home fragment is added and attached. Both cached header views
            // are force-unwrapped, so the fragment must have cached both ids by then, or this
            // throws.
            if (it.getAttachedActivity() != null && it.isAdded){
                TaskPromptHelper.checkAndShowPrompt(it.getAttachedActivity()!!,
                        it.getCachedView(R.id.home_header_view_task)!! as FrameLayout ,
                        it.getCachedView(R.id.home_header_view_task_land)!! as FrameLayout)
            }
        }
    }
}
