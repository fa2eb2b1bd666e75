// View properties of layout activity_time_free_trial, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_time_free_trial

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.evertask.R

val Activity.iv_close get() = findViewById<ImageView>(R.id.iv_close)
val Activity.privileges_list get() = findViewById<RecyclerView>(R.id.privileges_list)
val Activity.btn_free_trial get() = findViewById<TextView>(R.id.btn_free_trial)
val Activity.btn_quit_free get() = findViewById<TextView>(R.id.btn_quit_free)
val Activity.btn_privacy get() = findViewById<TextView>(R.id.btn_privacy)
val Activity.btn_serve get() = findViewById<TextView>(R.id.btn_serve)
val Activity.btn_trial_instruction get() = findViewById<TextView>(R.id.btn_trial_instruction)
