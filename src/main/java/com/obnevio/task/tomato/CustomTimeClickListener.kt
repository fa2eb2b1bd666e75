/*
 * Confirms a duration chosen in a picker dialog. The click needs a network connection, then reads
 * the selected picker string as whole minutes and turns it into seconds; a string that is not a
 * number makes toInt throw. A time that is not yet in existingTimes closes the dialog and goes to
 * onTimeSelected.
 */
package com.obnevio.task.tomato

import android.app.Dialog
import android.content.Context
import android.view.View
import com.evernote.Evernote
import com.evernote.ui.datetimepicker.materialcalendarview.PickerView
import com.evernote.util.ToastUtils
import com.tencent.tpns.baseapi.base.util.NetworkUtil
import com.obnevio.evertask.R

/**
 * 番茄钟时长选择器的确定按钮点击事件
 */
internal class CustomTimeClickListener(
    private val dialog: Dialog,
    private val durationStrings: MutableList<String>,
    private val pickerView: PickerView,
    context: Context,
    private val existingCount: Int,
    quickSet: Boolean,
    private val onLongClick: (Int) -> Unit,
    private val existingTimes: List<Int>,
    private val onTimeSelected: (Int) -> Unit,
) :View.OnClickListener {
    override fun onClick(v: View?) {
        // 无网络时提示并返回
        if (!NetworkUtil.isNetworkConnected(Evernote.getAppContext())) {
            ToastUtils.showShortMessage(R.string.tomato_network_error_text)
            return
        }
        // 选中的分钟数换算为秒
        val seconds = durationStrings[pickerView.getSelectedIndex()].toInt() * 60
        // 判断倒计时是否存在
        if (existingTimes.contains(seconds)) {
            // A duplicate only shows a warning while existingCount is zero; otherwise the dialog
            // closes with no callback. Example: choosing "25" gives 1500, and if 1500 is in
            // existingTimes, onTimeSelected is skipped.
            if (existingCount == 0) { // 提示选择的时间已经存在
                ToastUtils.showShortMessage(R.string.tomato_time_exist)
            } else {
                dialog.dismiss()
            }
        } else {
            // The dialog is closed before the callback runs.
            dialog.dismiss()
            onTimeSelected(seconds)
        }
    }
}
