/*
 * Turns views into bitmaps, passes bitmaps between components inside an Intent, shows one shared
 * loading dialog and writes share-related log lines. A RecyclerView capture binds each item
 * off-screen, stacks the item images into one tall bitmap and can overlay a blurred strip on the
 * bottom through addBlurToBitmap. A bitmap goes out through putBitmapExtra and comes back through
 * getBitmapFromIntent, and both use the same "binder_bitmap" key. The loadingDialog field is the
 * only shared state: showLoadingDialog stores the dialog it shows, and dismissLoading closes and
 * clears it.
 */
package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.LruCache
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.obnevio.evertask.R
import logging.Logger2 as Logger
import com.obnevio.ssologin.ITransportBitmap as IBitmapBinder
import uithread.UiThreadRunner

object CaptureHelper {

    /**
     * Holds the most recently shown dialog so dismissLoading can close it from any caller; null
     * when no dialog is tracked.
     */
    private var loadingDialog: Dialog? = null

    /**
     * 通过binder传递Bitmap，而不是直接放入extras
     */
    fun putBitmapExtra(intent: Intent, bitmap: Bitmap?) {
        // A null bitmap leaves the intent unchanged, so getBitmapFromIntent later returns null for
        // it.
        if (bitmap != null) {
            val bundle = Bundle()
            // The stub keeps the bitmap reference and returns it from getBitmap; the key must
            // match the one read in getBitmapFromIntent.
            bundle.putBinder("binder_bitmap", object : IBitmapBinder.Stub() {
                override fun getBitmap(): Bitmap {
                    return bitmap
                }
            })
            intent.putExtras(bundle)
        }
    }

    /**
     * Copies the source onto a canvas of height totalHeight and paints the ic_bg_blur drawable as
     * a 150-pixel strip across the bottom; for a 1080x2000 source with totalHeight 2000 the strip
     * covers rows 1850 to 1999. Any exception is logged and null is returned.
     */
    fun addBlurToBitmap(bitmap: Bitmap, context: Context, totalHeight: Int): Bitmap? {
        return runCatching {
            val newBitmap = Bitmap.createBitmap(bitmap.width, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)

            val blurredBitmap = Bitmap.createBitmap(bitmap.width, 150, Bitmap.Config.ARGB_8888)
            val budding = ContextCompat.getDrawable(context, R.drawable.ic_bg_blur)
            // With no drawable the strip bitmap stays fully transparent, so the result looks like
            // the plain source.
            if (budding != null) {
                budding.setBounds(0, 0, bitmap.width, 150)
                budding.draw(Canvas(blurredBitmap))
            }
            canvas.drawBitmap(blurredBitmap, 0f, (totalHeight - 150).toFloat(), null)
            canvas.save()
            canvas.restore()
            newBitmap
        }.onFailure {
            logError(it, "addBlur error")
        }.getOrNull()
    }

    /**
     * Renders adapter positions start through end inclusive without needing them on screen, then
     * stacks them top to bottom in position order. Returns null when the adapter is absent or any
     * step throws, and passes the finished bitmap through addBlurToBitmap when isAddBlur is set.
     */
    fun captureRecyclerView(view: RecyclerView, start: Int, end: Int, isAddBlur: Boolean): Bitmap? {
        var bitmap: Bitmap? = null
        runCatching {
            val adapter = view.adapter
            // Without an adapter the block exits early, bitmap stays null and the method returns
            // null.
            if (adapter == null) {
                return@runCatching
            }
            val pendingNotesPaint = Paint()
            //使用内存缓存
            //获取最大内存
            val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
            //使用1/8的最大内存作为缓存空间
            val cacheSize = maxMemory / 8
            val cache: LruCache<String, Bitmap> = LruCache(cacheSize)
            var totalHeight = 0
            // In the first pass a fresh view holder is created and bound for each position, then
            // measured at the RecyclerView's exact width with unbounded height and laid out, so
            // its drawing cache matches its natural size.
            for (i in start..end) {
                val viewHolder = adapter.createViewHolder(view, adapter.getItemViewType(i))
                adapter.onBindViewHolder(viewHolder, i)
                viewHolder.itemView.measure(
                    MeasureSpec.makeMeasureSpec(
                        view.width,
                        MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                viewHolder.itemView.layout(
                    0, 0, viewHolder.itemView.measuredWidth,
                    viewHolder.itemView.measuredHeight
                )
                viewHolder.itemView.isDrawingCacheEnabled = true
                viewHolder.itemView.buildDrawingCache()
                val drawingCache = viewHolder.itemView.drawingCache
                if (drawingCache != null) {
                    // Entries are keyed by the position's decimal string, the same key the second
                    // loop builds with i.toString().
                    cache.put("" + i, drawingCache)
                }
                // The summed heights set the output size; for example, three items 200, 350 and
                // 120 px tall give a 670-px bitmap.
                totalHeight += viewHolder.itemView.measuredHeight
            }
            bitmap = Bitmap.createBitmap(view.measuredWidth, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap!!)
            val bgDrawable = view.background
            // A background is painted behind the items only when it is a solid ColorDrawable; any
            // other background leaves the canvas transparent.
            if (bgDrawable is ColorDrawable) {
                val bgColor = (view.background as ColorDrawable).color
                canvas.drawColor(bgColor)
            }
            var iHeight = 0
            // The second pass draws each cached item image at the running y offset, so the items
            // appear in the same order as their positions.
            for (i in start..end) {
                val bmp: Bitmap =
                    cache.get(i.toString()) as Bitmap
                canvas.drawBitmap(bmp, 0f, iHeight.toFloat(), pendingNotesPaint)
                iHeight += bmp.height
                bmp.recycle()
            }
        }.onFailure {
            logError(it, "captureRecyclerView error")
            bitmap = null
        }
        return if (bitmap != null) {
            if (isAddBlur) {
                addBlurToBitmap(bitmap!!, view.context, bitmap!!.height)
            } else {
                bitmap
            }
        } else {
            null
        }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Logs at priority 4 with a fixed prefix, only when the billing check returns false and the
     * logger accepts that level.
     */
    fun logEverHubShare(message: String) {
        if (!Evernote.isBillingEnabled()) {
            val logger = Logger.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - everhub share $message")
            }
        }
    }

    /**
     * Same gate as logEverHubShare, but logs at priority 5 and includes the throwable.
     */
    fun logError(e: Throwable, message: String) {
        if (!Evernote.isBillingEnabled()) {
            val logger = Logger.instance
            if (logger.isLoggable(5, null)) {
                logger.log(5, null, e, "everhub share  $message")
            }
        }
    }

    /**
     * Reads back the bitmap stored by putBitmapExtra. A missing key gives null, and a failure in
     * the binder call is logged and also gives null.
     */
    fun getBitmapFromIntent(intent: Intent): Bitmap? {
        return runCatching {
            if (intent.extras?.containsKey("binder_bitmap") == true) {
                IBitmapBinder.Stub.asInterface(intent.extras?.getBinder("binder_bitmap")).getBitmap()
            } else {
                null
            }
        }.onFailure {
            logError(it, "safeInvoke error ")
        }.getOrNull()
    }

    /**
     * For a ScrollView or NestedScrollView the height is the sum of its children's heights, so the
     * bitmap is tall enough for the full scrolled content; other views use their measured height.
     * RGB_565 has no alpha channel.
     */
    fun captureViewBitmap(view: View): Bitmap? {
        return runCatching {
            var accurateViewHeight = view.measuredHeight
            if (view is ScrollView || view is NestedScrollView) {
                val layout = view as FrameLayout
                accurateViewHeight = 0
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    accurateViewHeight += child.getHeight()
                }
            }
            //定义预览大小
            //生成bitmap
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                accurateViewHeight, Bitmap.Config.RGB_565
            )
            //利用bitmap生成画布
            val canvas = Canvas(bitmap)
            //把view中的内容绘制在画布上
            view.draw(canvas)
            bitmap
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    }

    /**
     * Null shows "0" and any count above 99999 is capped; for example, 100000 shows "99999+" and
     * 99999 shows "99999".
     */
    fun setFollowNum(textView: TextView, followNum: Int?) {
        textView.text = if (followNum == null) "0" else
            if (followNum > 99999) {
                "99999+"
            } else {
                "$followNum"
            }
    }

    /**
     * Does nothing for a null or finishing activity. With isShowLoading true the progress bar
     * shows and the dialog stays open until dismissLoading is called. With it false the finish
     * icon shows, the dialog closes itself after 1000 ms, and then dismissListener runs with the
     * activity.
     */
    fun showLoadingDialog(activity: Activity?, @StringRes message: Int, isShowLoading: Boolean, dismissListener: ((Activity) -> Unit)?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = Dialog(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_ever_hub_loading, null)
        // Clearing the dim flag stops the screen behind the dialog from being darkened.
        dialog.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // requestWindowFeature must run before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        val window = dialog.window
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
        }
        val loading = view.findViewById<ProgressBar>(R.id.progress_bar)
        loading?.isVisible = isShowLoading
        val ivFinish = view.findViewById<ImageView>(R.id.iv_finish)
        ivFinish?.isVisible = !isShowLoading
        val tvLoading = view.findViewById<TextView>(R.id.tv_loading_text)
        tvLoading?.setText(message)
        // Replaces the tracked reference, so a later dismissLoading call closes this dialog.
        loadingDialog = dialog
        dialog.show()
        if (!isShowLoading) {
            UiThreadRunner.postDelayed({
                dismissLoading()
                // 成功动画显示结束后回调
                dismissListener?.invoke(activity)
            }, 1000L)
        }
    }

    /**
     * Uses "&" when the url already contains "?" and "?" otherwise; for example, "a?x=1" with
     * source "feed" gives "a?x=1&page_source=feed", and "a" gives "a?page_source=feed".
     */
    fun appendPageSource(url: String?, source: String): String {
        // 第一次添加参数
        // &: 已经存在参数
        val operator = if (url?.contains("?") == true) {
            "&"
        } else {
            "?"
        }
        return url + operator + "page_source=" + source
    }
}
