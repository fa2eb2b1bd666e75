/*
 * Hosts the focus screen: it sets up an edge-to-edge window, seeds the view model with the task
 * and starting state from the launching intent, and then swaps in a new fragment whenever the view
 * model's state changes. Each fragment gets the state and the last observed task at creation, so
 * the task observer is registered before the state observer. A separate flow adds or clears the
 * keep-screen-on flag, and screenOnLiveData hides or shows the system bars. TomatoStateManager's
 * ringing flag is set true in onCreate and false in onDestroy, so it tracks this activity's
 * lifetime.
 */
package com.obnevio.task.tomato.focus

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.evernote.task.model.Task
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R
import com.obnevio.task.tomato.TomatoStateManager
import com.obnevio.utils.ThemeUtils
import navigation.IntentHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tomatostate.TomatoState

class FocusActivity : BaseActivity() {
    /**
     * 关联的任务信息
     */
    private var taskInfo: Task? = null

    // 番茄页面数据
    private val viewModel by viewModels<TomatoClockViewModel>()

    /**
     * Alias for the window flag, so the same value is used wherever the flag is added or cleared.
     */
    private val KEEP_SCREEN_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

    companion object {
        /**
         * The extras are read back in onCreate with getSerializableExtra under the same keys. A
         * null context starts nothing.
         */
        fun start(context: Context?, state: TomatoState, task: Task?) {
            context?.startActivity(
                IntentHelper.createIntent(context, FocusActivity::class.java, arrayOf())
                    .putExtra("task_info", task)
                        .putExtra("current_state", state)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edge cutout mode lets the layout extend into the notch area, matching the
            // edge-to-edge setup below.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // 沉浸式处理
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Transparent bars let content drawn behind them show through, since the decor no longer
        // fits system windows.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        insetsController?.apply {
            // 非深色模式时状态栏使用深色图标
            isAppearanceLightStatusBars = !ThemeUtils.isDarkMode()
        }
        setContentView(R.layout.activity_focus)
        // The decor no longer insets content, so the container pads itself by the system bar
        // insets. It returns the insets unconsumed so that child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.container)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Reset to false in onDestroy.
        TomatoStateManager.setRinging(true)
        // A missing extra, or one of another type, gives a null task.
        viewModel.refreshSelectedTask(intent.getSerializableExtra("task_info") as? Task)
        val tomatoState = intent.getSerializableExtra("current_state") as? TomatoState
        // With no state extra, TOMATO_READY is used, which switchFragment maps to
        // FocusIngFragment.
        viewModel.postTomatoState(tomatoState ?: TomatoState.TOMATO_READY)
        observe()
    }

    override fun onDestroy() {
        TomatoStateManager.setRinging(false)
        super.onDestroy()
    }

    /**
     * 数据观察
     * */
    private fun observe() {
        viewModel.selectedTaskLiveData.observe(this) {
            taskInfo = it
        }
        viewModel.stateLiveData.observe(this) {
            it?.let(::switchFragment)
        }
        viewModel.screenOnLiveData.observe(this) {
            setSystemBarsVisible(it)
        }
        // collectLatest runs in lifecycleScope, so the collection is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            viewModel.screenOnState.collectLatest {
                if (it) window.addFlags(KEEP_SCREEN_ON)
                else window.clearFlags(KEEP_SCREEN_ON)
            }
        }
        // Applies the current screen-on setting now, without waiting for the collector's first
        // value.
        if (viewModel.isScreenOn()) {
            window.addFlags(KEEP_SCREEN_ON)
        }
        viewModel.loadBackgroundMusic()
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateBackgroundMusicState()
    }

    // true 时隐藏系统栏，false 时显示
    private fun setSystemBarsVisible(visible: Boolean) {
        if (visible) {
            insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            insetsController?.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Without synchronization, this must be read on the main thread, where every use here runs. It
     * may be null, and every caller handles that.
     */
    private val insetsController: WindowInsetsControllerCompat? by lazy(LazyThreadSafetyMode.NONE) {
        ViewCompat.getWindowInsetsController(window.decorView)
    }

    /**
     * 根据不同状态切换界面
     */
    private fun switchFragment(state: TomatoState) {
        // READY, START, CONTINUE and any unlisted state all map to FocusIngFragment. For example,
        // TOMATO_REST_ING maps to FocusRestIngFragment.
        val newFragmentInstance: BaseFocusFragment = when (state) {
            TomatoState.TOMATO_READY, TomatoState.TOMATO_START, TomatoState.TOMATO_CONTINUE -> FocusIngFragment()
            TomatoState.TOMATO_REST_ING -> FocusRestIngFragment()
            TomatoState.TOMATO_REST_FINISHED -> FocusRestCompletedFragment()
            TomatoState.TOMATO_FINISHED -> FocusCompletedFragment()
            TomatoState.TOMATO_PAUSE -> FocusPauseFragment()
            else -> FocusIngFragment()
        }
        //创建 fragment transaction
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // A fresh instance is created on every call, and state and task are set before commit so
        // the fragment has them when its view is built; replace then removes the previous
        // fragment.
        newFragmentInstance.updateTomatoState(state)
        newFragmentInstance.relatedTask = taskInfo
        //替换 fragment
        fragmentTransaction.replace(R.id.container,newFragmentInstance)
        // 允许在状态保存后提交
        fragmentTransaction.commitAllowingStateLoss()
    }

}
