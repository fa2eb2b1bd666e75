/*
 * Turns taps on an image into a short shrink-and-restore pulse, then runs a callback once the
 * pulse finishes. The click listener feeds an Rx subject. Clicks are throttled, moved to the main
 * thread, and each surviving click starts an animator. The animator's end listener calls
 * invokeIfAttached, which fires the callback only while the fragment is attached.
 * disposeClickSubscription ends the stream.
 */
package com.evernote.task.ui.presenter

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import interpolators.CubicBezierInterpolator
import com.evernote.ui.EvernoteFragment
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ClickPulseController(private val fragment: EvernoteFragment?, private val imageView: ImageView?, private val callback: () -> Unit) {
    private val clickSubject = io.reactivex.subjects.PublishSubject.create<View>()
    private var disposable: Disposable? = null
    private val interpolator = CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f)

    fun disposeClickSubscription() {
        disposable?.dispose()
    }

    fun bindClickAnimation() {
        // Without an image nothing is subscribed or listened to, and disposable stays null, so a
        // later dispose does nothing.
        if (imageView == null)
            return
        // clicks closer than 500 ms apart are collapsed into one pulse
        disposable = clickSubject.throttleFirst(500L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(imageView)
                .subscribe {
                    // Scales both axes to 0.8, then one reversed repeat returns them to 1, so one
                    // pulse takes about 240 ms.
                    val imageAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f))
                    imageAnimator.interpolator = interpolator
                    imageAnimator.repeatCount = 1
                    imageAnimator.repeatMode = ObjectAnimator.REVERSE
                    imageAnimator.duration = 120L
                    imageAnimator.addListener(AnimationEndListener(this))
                    imageAnimator.start()
                }

        imageView.setOnClickListener{ view ->
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            clickSubject.onNext(view)
        }

    }

    /**
     * A null fragment counts as detached, so the callback is skipped.
     */
    internal fun invokeIfAttached() {
        if (fragment?.isAttachedToActivity == true){
            callback.invoke()
        }
    }

}
