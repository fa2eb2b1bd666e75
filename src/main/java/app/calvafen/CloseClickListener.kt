package app.calvafen

import android.view.View

/**
 * Dialog 窗口点击关闭事件监听器
 */
internal object CloseClickListener : View.OnClickListener {
    /**
     * Dismissing triggers CalvafenDismissListener, which clears dialog and strategy.
     */
    override fun onClick(v: View?) {
        CalvafenOfferController.dismissDialog()
    }
}
