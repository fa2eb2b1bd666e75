// View properties of layout activity_main_task, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_main_task

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.evertask.R
import com.obnevio.task.main.view.tab.BottomTabView

val Activity.task_main_layout get() = findViewById<ConstraintLayout>(R.id.task_main_layout)
val Activity.main_frame get() = findViewById<FrameLayout>(R.id.main_frame)
val Activity.task_main_tab get() = findViewById<BottomTabView>(R.id.task_main_tab)
val Activity.layout_tomato_tip_main get() = findViewById<LinearLayout>(R.id.layout_tomato_tip_main)
val Activity.tv_play get() = findViewById<TextView>(R.id.tv_play)
val Activity.tv_cancel get() = findViewById<TextView>(R.id.tv_cancel)
