/*
 * Shows a transparent, edge-to-edge menu anchored to a rectangle the caller supplies, and returns
 * the chosen item as an activity result. onCreate copies the TARGET_RECT extra, aligns the
 * add-event button with the rectangle's top, then reveals the content in a circle from the
 * rectangle's center. A backdrop tap returns RESULT_CANCELED; add-task returns RESULT_MENU_ITEM 2
 * and add-event returns 1, both with haptic feedback.
 */
package com.obnevio.task.calendar

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R

class FloatingMenuActivity : EvernoteFragmentActivity() {

    /**
     * Stays (0, 0, 0, 0) if the extra is absent, which gives the button no top margin and starts
     * the reveal at the top-left corner.
     */
    private val targetRect = Rect()

    override fun getLayoutId(): Int = R.layout.activity_floating_menu

    override fun isPinLockable(): Boolean = false

    override fun finish() {
        super.finish()
        // Zero animation resources suppress the default close transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getParcelableExtra<Rect>("TARGET_RECT")?.let { targetRect.set(it) }
        // Content draws behind the status and navigation bars, which the next lines make
        // transparent with light status-bar icons.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        // Place the add-event button at the target's top
        findViewById<ImageView>(R.id.iv_add_event)
            .updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = targetRect.top }

        // Reveal the menu from the target's center
        findViewById<ConstraintLayout>(R.id.layout_floating_content).post {
            // Posted so the reveal runs after layout, when the container's height is known; that
            // height is the end radius, and the reveal expands over 500 ms.
            ViewAnimationUtils.createCircularReveal(
                findViewById<ConstraintLayout>(R.id.layout_floating_content),
                targetRect.centerX(),
                targetRect.centerY(),
                0F,
                findViewById<ConstraintLayout>(R.id.layout_floating_content).height * 1F
            ).apply {
                duration = 500
            }.start()
        }

        // The icons handle their own clicks below, so this fires for the rest of the content area.
        findViewById<ConstraintLayout>(R.id.layout_floating_content).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<ImageView>(R.id.iv_add_task).setOnClickListener {
            it.performHapticFeedback(
                HapticFeedbackConstants.CONTEXT_CLICK,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(
                        "RESULT_MENU_ITEM",
                        2
                    )
            )
            finish()
        }

        findViewById<ImageView>(R.id.iv_add_event).setOnClickListener {
            it.performHapticFeedback(
                HapticFeedbackConstants.CONTEXT_CLICK,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(
                        "RESULT_MENU_ITEM",
                        1
                    )
            )
            finish()
        }
    }
}
