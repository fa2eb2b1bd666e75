package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.share.model.ShareInfo
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import app.share.ShareChannel
import nl.ShareDispatcher

/**
 * The row of share targets under a share card (WeChat, Moments, QQ, Qzone, Weibo, and saving the
 * card as an image). A channel tap asks the share block for the ShareInfo to send (with the
 * click's tracking label and the channel's name); a null answer means the card is not ready and
 * nothing is sent. The save entry asks the save block for the card bitmap and stores it in the
 * device's pictures.
 */
class ScrollShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var shareBlock: ((ShareChannel, String, String) -> ShareInfo?)? = null
    private var saveTitle: String? = null
    private var saveBlock: (() -> Bitmap)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
        addChannel(ShareChannel.WECHAT, "wechat")
        addChannel(ShareChannel.MOMENTS, "moment")
        addChannel(ShareChannel.QQ, "qq")
        addChannel(ShareChannel.QZONE, "qzone")
        addChannel(ShareChannel.WEIBO, "weibo")
        addEntry(R.string.save, 0) { saveCard() }
    }

    /** What a channel tap sends: (channel, click label, channel name) -> the ShareInfo or null. */
    fun setShareBlock(block: (ShareChannel, String, String) -> ShareInfo?) {
        shareBlock = block
    }

    /** The card bitmap the save entry stores, under [title]. */
    fun setSaveBlock(title: String?, block: () -> Bitmap) {
        saveTitle = title
        saveBlock = block
    }

    private fun addChannel(channel: ShareChannel, name: String) {
        addEntry(channel.desc, channel.drawableId) {
            val activity = findActivity() ?: return@addEntry
            val info = shareBlock?.invoke(channel, "click_share_$name", name) ?: return@addEntry
            ShareDispatcher.getInstance().share(activity, channel, info)
        }
    }

    private fun addEntry(label: Int, icon: Int, onClick: () -> Unit) {
        val entry = TextView(context).apply {
            setText(label)
            gravity = Gravity.CENTER
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            if (icon != 0) setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            setOnClickListener { onClick() }
        }
        row.addView(entry, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun saveCard() {
        val bitmap = saveBlock?.invoke() ?: return
        val saved = try {
            MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, saveTitle ?: "share_card", null) != null
        } catch (e: Exception) {
            false
        }
        ToastUtils.showShortMessage(if (saved) R.string.collect_image_saved_text else R.string.operation_failed)
    }

    private fun findActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
