package app.share2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.DrawableRes
import com.evernote.Evernote
import com.evernote.task.model.TaskList
import com.obnevio.evertask.R
import com.obnevio.evertask.wxapi.WechatApiHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import java.io.ByteArrayOutputStream

/**
 * Sharing helpers of the task lists: the WeChat mini-program share of a list or template, its
 * thumbnail, and the rename / delete menu of a list row.
 */
object ShareUtils2 {

    private const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"

    /**
     * Shares the mini-program page at path with the given title and thumbnail to a WeChat chat.
     */
    @JvmStatic
    fun shareMiniProgram(context: Context, path: String?, title: String?, thumb: ByteArray?) {
        val miniProgram = WXMiniProgramObject().apply {
            webpageUrl = path
            userName = MINI_PROGRAM_ID
            this.path = path
            // Builds with billing enabled share the release mini program, others the preview.
            miniprogramType = if (Evernote.isBillingEnabled()) {
                WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            } else {
                WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
            }
        }
        val message = WXMediaMessage(miniProgram).apply {
            this.title = title
            thumbData = thumb
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "task_list_mini_program_share"
            this.message = message
            scene = SendMessageToWX.Req.WXSceneSession
        }
        WechatApiHolder.getApi().sendReq(req)
    }

    /**
     * The drawable as JPEG bytes of at most maxKb kilobytes (quality is lowered until it fits).
     */
    @JvmStatic
    fun compressBitmap(context: Context, @DrawableRes resId: Int, maxKb: Int): ByteArray? {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId) ?: return null
        val out = ByteArrayOutputStream()
        var quality = 100
        do {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (out.size() > maxKb * 1024 && quality > 0)
        return out.toByteArray()
    }

    /**
     * Rename / delete menu of a task list row; the choice goes to the listener with the list's
     * guid and title.
     */
    @JvmStatic
    fun showTaskListMenu(taskList: TaskList, anchor: View, listener: TaskListActionListener?) {
        val menu = PopupMenu(anchor.context, anchor)
        menu.menu.add(0, 1, 0, R.string.task_menu_list_rename)
        menu.menu.add(0, 2, 1, R.string.task_menu_list_delete)
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> listener?.onTaskListRenamed(taskList.guid, taskList.title)
                2 -> listener?.onTaskListDeleted(taskList.guid, taskList.title)
            }
            true
        }
        menu.show()
    }
}
