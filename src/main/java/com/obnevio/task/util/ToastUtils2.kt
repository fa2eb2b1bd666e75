package com.obnevio.task.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.evernote.util.ToastUtils

/**
 * Short toasts of the task screens, shown through the app's ToastUtils.
 */
object ToastUtils2 {
    @JvmStatic
    fun showToast(text: CharSequence) {
        ToastUtils.showText(text, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showToastById(@StringRes resId: Int) {
        ToastUtils.showMessage(resId, Toast.LENGTH_SHORT)
    }
}
