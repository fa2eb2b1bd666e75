/*
 * Shows the built-in task prompt and keeps its anchor views in step with the task list.
 * checkAndShowPrompt runs PromptNeededSource on the io scheduler and delivers its Boolean on the
 * main thread to PromptNeededHandler, which shows a tap-target prompt on the chosen anchor;
 * PromptHideListener then records that it was shown. bindVisibility queries tasks for the prompt
 * and lets TaskListVisibilityObserver show both anchors when the list has entries and hide them
 * when it is empty.
 */
package app.taskprompt

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.broadcast.isLandscape
import app.composer.ComposerUtils
import logging.Logger2
import app.task.TaskRepository
import app.taskquery.TaskQueryType
import com.evernote.util.DisplayUtil
import com.obnevio.evertask.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt

object TaskPromptHelper {

    fun checkAndShowPrompt(
        activity: Activity?, portraitAnchor: View?,
        tasksLandscapeViewAnchor: View?
    ) {
        // Observing on the main thread is needed because the handler builds and shows views, while
        // the source reads preferences and the database on the io scheduler.
        RxJavaPlugins.onAssembly(ObservableCreate(PromptNeededSource))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()) //放到主线程结束
            .subscribe(
                PromptNeededHandler(
                    activity,
                    portraitAnchor,
                    tasksLandscapeViewAnchor
                ),
                PromptNeededErrorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer()
            )
    }

    class PromptNeededHandler(
        private val activity: Activity?,
        private val portraitAnchor: View?,
        private val tasksLandscapeViewAnchor: View?
    ) :
        Consumer<Any> {
        override fun accept(any: Any) {
            val show = any as Boolean
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "checkShowTaskPromptNeeded $show")
            }
            if (show) {
                // activity must be non-null whenever show is true, since the assertion throws
                // otherwise; when show is false nothing is touched.
                val context = activity!!
                var anchorView: View? = null
                //平板显示在列表上，手机显示在日历上
                if ((DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen())
                    && context.isLandscape()
                ) {
                    anchorView = tasksLandscapeViewAnchor
                } else {
                    anchorView = portraitAnchor
                }
                val inst = MaterialTapTargetPrompt.Builder(context)
                    .setTarget(anchorView)
                    .setFocalRadius(R.dimen.redesign_main_radius)
                    .setBackgroundColourFromRes(R.color.new_evernote_green)
                    .setPrimaryTextColourFromRes(R.color.yxcommon_day_ffffff)
                    .setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                    .setPrimaryText(R.string.prompt_built_in_task_message)
                    .setAnimationInterpolator(FastOutSlowInInterpolator())
                    .setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                    .setOnHidePromptListener(PromptHideListener())
                // The hide listener set above is what stores the prompt as shown.
                inst.show()
            }
        }
    }

    object PromptNeededErrorHandler :
        Consumer<Any> {
        /**
         * Errors from the check are only logged, so a failure shows no prompt.
         */
        override fun accept(any: Any) {
            val throwable = any as Throwable
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "checkShowTaskPromptNeeded false $throwable")
            }
        }
    }

    /**
     * Both views always get the same visibility, so which argument fills tv and which fills
     * portraitViewAnchor does not change the result.
     */
    class TaskListVisibilityObserver(
        private val tv: TextView,
        private val portraitViewAnchor: TextView
    ) :
        ComposerUtils() {
        override fun onNext(tasksList: Any) {
            if ((tasksList as List<*>).isNotEmpty()) {
                tv.setVisibility(View.VISIBLE)
                portraitViewAnchor.setVisibility(View.VISIBLE)
            } else {
                portraitViewAnchor.setVisibility(View.GONE)
                tv.setVisibility(View.GONE)
            }
        }
    }

    fun bindVisibility(
        landscapeViewAnchor: TextView,
        portraitViewAnchor: TextView
    ) {
        // Each emitted list reapplies visibility; e.g. an empty list hides both anchors.
        TaskRepository()
            .queryTasks(TaskQueryType.FOR_PROMPT)
            .subscribe(
                TaskListVisibilityObserver(
                    portraitViewAnchor,
                    landscapeViewAnchor
                )
            )
    }
}
