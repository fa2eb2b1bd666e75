/*
 * Shows a screen with two actions for the messaging app named by WECHAT_PACKAGE_NAME. One row
 * launches that app. The other row saves a QR picture to the photo gallery once storage permission
 * is held. The picture is loaded with Glide from a configured URL, and the bundled drawable stands
 * in when loading fails.
 */
package com.obnevio.task.mine

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import app.config2.ConfigManager
import kotlinx.android.synthetic.main.activity_wechat_identify.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit

class WeChatIdentifyActivity : EvernoteFragmentActivity() {

    internal val clipboardManager by lazy { getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ll_wechat_helper.setOnClickListener {
            try {
                // When the package is missing the intent is null and startActivity throws; that
                // error and any other launch failure end in the not-installed toast.
                startActivity(packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE_NAME)?.apply {
                    // Replaces all flags so the other app starts in its own task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
            } catch (e: Exception) {
                ToastUtils.showShortMessage(R.string.wechat_not_installed)
            }


        }
        ll_wechat_official_account.setOnClickListener {
            // Runs saveQrPic while the activity is at least started, in a scope that is cancelled
            // when the activity is destroyed.
            lifecycleScope.launchWhenStarted {
                saveQrPic()
            }
        }

        Tracker.track("recognition_wechat", "cilck", "", null)
    }

    /**
     * Must run in a coroutine because getQrBitmap suspends. Without storage permission, this call
     * only prompts for it and saves nothing.
     */
    suspend fun saveQrPic() {
        //存储权限，判断是否具有权限，如果没有，申请权限；如果有，直接保存
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            // The settings dialog appears only when no rationale is due and a request was made
            // before; otherwise the system prompt is requested.
            if (!PermissionManager.getInstance().shouldShowRationale(Permission.STORAGE)
                && PermissionManager.getInstance().wasRequested(Permission.STORAGE)
            ) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("去设置里打开存储权限吗?")
                builder.setPositiveButton("打开") { _, _ ->
                    val myIntent = Intent()
                    myIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    myIntent.data = Uri.parse("package:$packageName")
                    // Opens this app's own details page in the system settings, where storage
                    // access can be switched on.
                    startActivityForResult(myIntent, 0)
                }
                builder.setNegativeButton("取消") { _, _ -> }
                builder.show()
            } else {
                // This branch covers a first request and the case where a rationale is due.
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, this)
            }
        } else {
            //这里使用glide下载图片
            val qrBitmap = getQrBitmap()
            // Falls back to the bundled QR drawable when the download fails, times out or returns
            // null, so there is always a picture to save.
            val savedUri = MediaStore.Images.Media.insertImage(
                contentResolver,
                qrBitmap ?: BitmapFactory.decodeResource(resources, R.drawable.ic_wechat_official_qr),
                "示例应用公众号",  //标题

                //描述
                "示例应用公众号"
            )
            // insertImage returns null when the gallery write fails, so no toast is shown in that
            // case.
            if (savedUri != null) {
                ToastUtils.showShortMessage(R.string.picture_save_album)
            }
        }
    }

    /**
     * runCatching turns any failure, including the 10-second timeout, into null. The image is
     * requested at 300 by 300 pixels, with its source data cached on disk.
     */
    suspend fun getQrBitmap() = runCatching {
        withContext(Dispatchers.IO) {
            withTimeout(10000L) {
                // get blocks, which is why this runs on Dispatchers.IO. withTimeout cannot
                // interrupt a blocking call, so get carries its own 10-second limit.
                Glide.with(this@WeChatIdentifyActivity).asBitmap().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .load(ConfigManager.getInstance().getConfig("wechat_official_account_qr", "")).submit(300, 300).get(10000L, TimeUnit.MILLISECONDS)
            }
        }
    }.getOrNull()

    companion object {
        const val DEFAULT_INDEX = 0
        const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wechat_identify
    }

    override fun isPinLockable() = false
}
