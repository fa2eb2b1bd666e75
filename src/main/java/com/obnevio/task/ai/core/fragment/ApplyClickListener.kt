/*
 * Handles the apply button by collecting the text of every checked bullet row and passing it to
 * the dialog's result callback, together with a title, a list guid and the current tab index. If
 * nothing is checked, it only shows a toast.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.evernote.Evernote
import com.evernote.payment.CommonTypeConverters
import com.obnevio.evertask.R
import com.obnevio.task.util.ToastUtils2

internal class ApplyClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        // The click is recorded before the empty check, so it is tracked even when nothing is
        // applied.
        CommonTypeConverters.trackEvent(fragment.readEventPrefix(), "click", "applicate")
        val resultList = fragment.readResultFragmentList()
        // Only BulletItem rows count, so a SummaryItem is never applied.
        val checked = resultList.filterIsInstance<BulletItem>().filter { it.isChecked() }
        val results = checked.map { it.content }
        if (checked.isEmpty()) {
            ToastUtils2.showToast("请选择")
            return
        }
        // In output mode 2 a new list is described. The title is the first SummaryItem's content,
        // or the input field's text when no SummaryItem exists, and a fresh guid is generated. Any
        // other mode reuses the current task list's title and guid.
        if (fragment.readViewModel().outputMode == 2) {
            val summaryResultItem = resultList.firstOrNull { it is SummaryItem }
            val title = with(summaryResultItem as? SummaryItem) {
                this?.content
            } ?: with(fragment.readResultFragment().requireView().findViewById<AppCompatEditText>(R.id.et_input)) {
                text.toString()
            }
            val uuid = Evernote.generateGuid()
            fragment.readResultCallback()?.invoke(results, title, uuid, fragment.readTabIndex())
        } else {
            fragment.readResultCallback()?.invoke(
                results,
                fragment.readTaskListTitle(),
                fragment.readTaskListGuid(),
                fragment.readTabIndex()
            )
        }
    }
}
