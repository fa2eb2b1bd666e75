/*
 * Shows the full-screen task-list guide. It marks the guide as shown, logs the display, lays the
 * content out edge to edge, and fills a list of GuideTaskList items from GuideViewModel.
 * Collection starts in the lifecycle scope before populateGuides is called. updateSubmitButton
 * ties the commit button's state to whether the view model holds any task lists.
 */
package com.obnevio.task.main.guidance

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.evernote.client.tracker.Tracker
import com.obnevio.databinding.ActivityTaskGuideBinding
import com.obnevio.evertask.R
import com.obnevio.task.util.TaskTipUtils
import com.obnevio.utils.ThemeUtils
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter

class TaskGuideActivity :AppCompatActivity() {
    companion object {
        @JvmStatic
        fun TaskGuideActivity.updateSubmitButton() {
            val enable = viewModel.taskLists.size > 0
            binding.btnCommit.setEnabled(enable)
            val color = if (enable) {
                resources.getColor(R.color.green_primary)
            } else {
                resources.getColor(R.color.yxcommon_day_d7d7e0)
            }
            binding.btnCommit.setBackgroundTintList(ColorStateList.valueOf(color))
        }
    }

    private lateinit var binding: ActivityTaskGuideBinding
    internal val adapter = MultiTypeAdapter()

    internal val viewModel: GuideViewModel by viewModels()

    override fun onBackPressed() {
        // A back press records the home tip as shown before the activity closes.
        TaskTipUtils.setTaskListHomeTipShown(true)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TaskTipUtils.setTaskListGuideShown()
        Tracker.trackEvent("list_guidance", "show", "", null)
        // Content draws behind the system bars, so insets are handled through the listener on the
        // root view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        binding = ActivityTaskGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, GuideInsetsListener)
        window.decorView.let {
            // Dark status bar icons are used only when the theme is not dark.
            WindowInsetsControllerCompat(window, it).isAppearanceLightStatusBars = !ThemeUtils.isDarkTheme
        }
        // Set before the adapter is attached to the list; each row's id comes from its item's
        // icon.
        adapter.setHasStableIds(true)
        adapter.register(GuideTaskList::class.java, GuideTaskListViewBinder(GuideItemSelectHandler(this)))
        binding.listGuide.adapter = adapter
        // Turning off change animations stops rows from cross-fading when a selection rebinds
        // them. The cast requires the animator to be a SimpleItemAnimator.
        binding.listGuide.itemAnimator?.let { it as SimpleItemAnimator }?.let { it.supportsChangeAnimations = false }
        binding.btnSkip.setOnClickListener (SkipClickListener(this))
        binding.btnCommit.setOnClickListener(SureClickListener(this))
        lifecycleScope.launch {
            GuideTasksFlowCollector(this@TaskGuideActivity).run()
        }
        viewModel.populateGuides()
    }
}
