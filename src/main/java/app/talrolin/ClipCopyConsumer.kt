/*
 * Parses a JSON string of copied content into plain and HTML text and puts both on the system
 * clipboard under the given label.
 */
package app.talrolin

import android.content.ClipData
import app.contract.ResultCallback
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.SystemServices
import com.google.gson.Gson

internal class ClipCopyConsumer(private val label: String): ResultCallback<String> {
    override fun accept(t: String) {
        // Any parse or clipboard failure is swallowed, so a bad payload leaves the clipboard
        // unchanged.
        runCatching {
            val copyInfo = Gson().fromJson(t, CopyInfo::class.java)
            val clip =
                ClipData.newHtmlText(label, copyInfo.plain, copyInfo.html)
            SystemServices.getClipboardManager(Evernote.getAppContext())
                .setPrimaryClip(clip)
        }
    }
}
