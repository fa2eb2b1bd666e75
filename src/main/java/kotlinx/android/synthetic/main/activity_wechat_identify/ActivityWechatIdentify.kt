// View properties of layout activity_wechat_identify, as the Kotlin Android Extensions plugin
// would generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_wechat_identify

import android.app.Activity
import android.widget.LinearLayout
import com.obnevio.evertask.R

val Activity.ll_wechat_helper get() = findViewById<LinearLayout>(R.id.ll_wechat_helper)
val Activity.ll_wechat_official_account get() = findViewById<LinearLayout>(R.id.ll_wechat_official_account)
