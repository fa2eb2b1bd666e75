/*
 * Function object for lazy that reports whether the device runs below Android 10.
 */
package com.obnevio.task.mine.setting

import android.os.Build

internal object LegacySdkCheck : () -> Boolean {
    override fun invoke(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }
}
