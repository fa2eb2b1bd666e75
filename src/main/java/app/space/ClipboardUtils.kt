package app.space

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

/** Puts text on the system clipboard, optionally telling the user it was copied. */
object ClipboardUtils {

    /** Returns false when there is no text or no clipboard service. */
    @JvmStatic
    fun copyToClipboard(text: CharSequence?, showToast: Boolean): Boolean {
        if (text == null) {
            return false
        }
        val context = Evernote.getEvernoteApplicationContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        if (showToast) {
            ToastUtils.showShortMessage(R.string.clipboard_copy_success)
        }
        return true
    }

    /** Same as [copyToClipboard]. */
    @JvmStatic
    fun copy(text: CharSequence?, showToast: Boolean): Boolean = copyToClipboard(text, showToast)
}
