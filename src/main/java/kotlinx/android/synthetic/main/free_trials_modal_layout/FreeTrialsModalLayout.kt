// View properties of layout free_trials_modal_layout, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.free_trials_modal_layout

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.obnevio.evertask.R

val Activity.start_free_trial_button get() = findViewById<Button>(R.id.start_free_trial_button)
val Activity.close get() = findViewById<View>(R.id.close)
val Activity.continue_with_basic get() = findViewById<TextView>(R.id.continue_with_basic)
val Activity.price_info get() = findViewById<TextView>(R.id.price_info)
