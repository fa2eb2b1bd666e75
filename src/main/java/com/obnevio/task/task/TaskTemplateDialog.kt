/*
 * Activity shown as a dialog that saves a task template, shares one, or both, depending on which
 * string extras it is launched with. onCreate first wires the cancel and go-home buttons. It then
 * observes saveResult and urlResult on the view model, and only after that starts saveTemplate or
 * generateUrl. A successful save keeps the dialog open and shows the saved layout. A failed save,
 * or any share result, finishes it.
 */
package com.obnevio.task.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import app.share2.ShareUtils2
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.pinlock.LockableActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.task.viewmodel.TaskTemplateViewModel
import kotlinx.coroutines.launch

class TaskTemplateDialog : LockableActivity() {

    private val viewModel: TaskTemplateViewModel by viewModels()

    /**
     * Read from SHARE_INFO_EXTRA_TITLE in onCreate before generateUrl starts, then passed as the
     * share title; it may be null.
     */
    private var shareTitle: String? = null

    override fun finish() {
        super.finish()
        // Applies fade_out_fast on every finish, including those triggered by the observers.
        overridePendingTransition(0, R.anim.fade_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_temp_dialog)
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.go_home).setOnClickListener {
            val extra = Intent(this, TaskHomeActivity::class.java).apply {
                // CLEAR_TASK together with NEW_TASK empties the current task, so TaskHomeActivity
                // starts a fresh one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(extra)
            finish()
        }
        viewModel.saveResult.observe(this) {
            if (it.success) {
                findViewById<ConstraintLayout>(R.id.task_temp_root).setBackgroundColor(0x40000000)
                findViewById<LinearLayout>(R.id.task_save_layout).visibility = View.VISIBLE
                // On success a sync is requested with both flags false, and the dialog stays open
                // until cancel or go-home is pressed.
                TaskSyncService.startSyncIfAllowed(false, false)
            } else {
                // On failure the error is shown for LENGTH_LONG and the dialog closes.
                ToastUtils.showText(it.error, Toast.LENGTH_LONG)
                finish()
            }
        }
        viewModel.urlResult.observe(this) {
            try {
                if (it.success) {
                    // launch returns at once, so the finish below runs without waiting for the
                    // share to complete.
                    viewModel.viewModelScope.launch {
                        ShareUtils2.shareMiniProgram(
                            applicationContext,
                            it.data,
                            shareTitle,
                            ShareUtils2.compressBitmap(application, R.drawable.share_wechatminiprogram_default, 100)
                        )
                    }
                } else {
                    ToastUtils.showText(it.error, Toast.LENGTH_LONG)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Every urlResult, whether success, failure or a caught exception, closes the dialog.
            finish()
        }
        // The save runs only when SAVE_TEMPLATE_INFO_EXTRA is non-empty; the share is checked the
        // same way.
        val saveTemplate = intent.getStringExtra("SAVE_TEMPLATE_INFO_EXTRA")
        if (!saveTemplate.isNullOrEmpty()) {
            viewModel.saveTemplate(saveTemplate)
        }
        val shareTemp = intent.getStringExtra("SHARE_INFO_EXTRA")
        shareTitle = intent.getStringExtra("SHARE_INFO_EXTRA_TITLE")
        if (!shareTemp.isNullOrEmpty()) {
            viewModel.generateUrl(shareTemp)
        }
    }

    /**
     * Always returns true whenever LockableActivity asks isPinLockable for this screen.
     */
    override fun isPinLockable(): Boolean {
        return true
    }
}
