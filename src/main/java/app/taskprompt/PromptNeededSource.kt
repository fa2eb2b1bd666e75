/*
 * Decides whether the built-in task prompt should appear, emitting one Boolean and then
 * completing. It emits false at once unless the prompt has not yet been marked shown and the
 * account is at most a day old. Otherwise it runs TaskCountSource synchronously on the calling
 * thread, and TaskCountErrorMapper turns errors into a count of 0. TaskCountHandler then emits
 * true only for a positive count, and TaskCountErrorHandler emits false if the inner stream still
 * fails.
 */
package app.taskprompt

import logging.Logger2
import com.evernote.Evernote
import com.evernote.AppPreferences
import com.evernote.util.AppComponents
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins

object PromptNeededSource : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val svgCrashCount = Evernote.svgCrashCount
        val showTaskPrompt = AppPreferences.showTaskPrompt.value
        // 注册一天之内才显示该提醒
        val accountManager = AppComponents.accountManager()
        val activeAccountOrDefault = accountManager.account
        val info = activeAccountOrDefault.info()
        val timeIsoRegistered = info.getAccountCreatedDate()
        // The creation time is treated as epoch milliseconds; e.g. an account made 3 hours ago
        // gives 10,800,000, at most 86,400,000 (24 hours), so it counts as recent.
        val recentlyReg = System.currentTimeMillis() - timeIsoRegistered <= 86400000L
        if (!showTaskPrompt && recentlyReg) {
            RxJavaPlugins.onAssembly(ObservableCreate(TaskCountSource))
                .onErrorReturn(TaskCountErrorMapper)
                .subscribe(
                    TaskCountHandler(emitter),
                    TaskCountErrorHandler(emitter), Functions.EMPTY_ACTION, Functions.emptyConsumer()
                )
        } else {
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

    class TaskCountHandler(private val emitter: ObservableEmitter<Boolean>) :
        Consumer<Any> {
        override fun accept(any: Any) {
            val tasksCount = any as Int
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "queryTasksCount count=$tasksCount")
            }
            // For example, 2 stored tasks give true and 0 gives false.
            if (tasksCount > 0) {
                emitter.onNext(true)
            } else {
                emitter.onNext(false)
            }
            // Completing after the single value lets the outer subscriber finish.
            emitter.onComplete()
        }
    }

    class TaskCountErrorHandler(private val emitter: ObservableEmitter<Boolean>) :
        Consumer<Any> {
        override fun accept(any: Any) {
            val throwable = any as Throwable
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "queryTasksCount error," + throwable)
            }
            emitter.onNext(false)
            emitter.onComplete()
        }
    }
}
