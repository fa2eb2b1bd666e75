/*
 * Takes a service address from a custom-scheme deep link in test builds and makes the app use it.
 * openWithBootstrap logs the active account out, relaunches the launch activity and, 500 ms later
 * on the main thread, passes the link to handleDeeplink. handleDeeplink decodes the address and
 * compares it with the one loaded from the bootstrap overrides. When they differ,
 * writeBootstrapFile stores the new address as JSON and then queues a bootstrap-info request to
 * EvernoteService, but only once the landing screen is showing, which scheduleBootstrap polls for.
 */
package app.bootstrap

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.BootstrapManager as BootstrapUtils
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import logging.Logger2
import splash.SplashPresenter
import java.io.BufferedWriter
import java.io.FileWriter
import java.util.concurrent.TimeUnit

/**
 * 处理携带bootstrap服务地址的深链接
 */
object BootstrapManager {

    private fun handleDeeplink(uri: Uri) {
        if (uri.toString().startsWith("evertask://openWithBoots7rap")) {
            val context = Evernote.getAppContext()
            try {
                // A missing parameter decodes to an empty string and falls back to the default
                // address; malformed Base64 makes Base64.decode throw, which reaches the catch
                // block and shows a failure toast.
                var newServiceUrl = String(Base64.decode(uri.getQueryParameter("serviceUrl") ?: "", Base64.NO_WRAP))
                if (TextUtils.isEmpty(newServiceUrl)) {
                    newServiceUrl = "https://app.example"
                }
                // The file is created even when the address turns out unchanged and nothing is
                // written.
                val bootstrapFile = TestPreferenceActivity.getBootstrapFile(context)
                if (!bootstrapFile.exists()) {
                    bootstrapFile.createNewFile()
                }
                val bootstrapManager = BootstrapUtils.loadBootstrapOverrides()
                val oldServiceUrl = bootstrapManager.getChinaUrl() ?: ""
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "handleBoots7rapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$newServiceUrl")
                }
                // 当前serviceUrl跟deeplink中的serviceUrl不一致的话，伪退出下，同时给到landing页面重新拉取口令列表
                if (newServiceUrl != oldServiceUrl) {
                    // With an active account, logout is queued and scheduleBootstrap waits for the
                    // landing screen before writing; the check below writes at once if landing is
                    // already showing, so both writes can happen.
                    if (AppComponents.accountManager().hasActiveAccount()) {
                        logOut()
                        scheduleBootstrap(newServiceUrl, 0)
                    }
                    if (isLandingActivityVisible()) {
                        writeBootstrapFile(newServiceUrl)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showText("验证失败", Toast.LENGTH_LONG)
            }
        }
    }

    private fun isLandingActivityVisible() = AppComponents.visibility().currentActivity?.let { it is LandingActivityV7 } ?: false

    private fun logOut() {
        if (AppComponents.accountManager().hasActiveAccount()) {
            val intent = Intent("com.obnevio.action.LOG_OUT").apply {
                AppComponents.accountManager().addAccountExtraToIntent(this, AppComponents.accountManager().activeAccountOrDefault)
            }
            EvernoteJobIntentService.enqueueWork(EvernoteService::class.java, intent)
        }
    }

    /**
     * Checks every 300 ms on the main thread; starting from retryCount 0 it checks at counts 0
     * through 5, six checks over about 1.8 s, then stops without writing if landing never shows.
     */
    private fun scheduleBootstrap(serviceUrl: String, retryCount: Int) {
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                var ret = retryCount
                if (!isLandingActivityVisible()) {
                    if (ret < 5) {
                        ret++
                        scheduleBootstrap(serviceUrl, ret)
                    }
                } else {
                    writeBootstrapFile(serviceUrl)
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Puts the same address under both the china and intl keys, and queues the bootstrap-info
     * request only after the writer is closed, so the file is complete first.
     */
    private fun writeBootstrapFile(serviceUrl: String) {
        val bootstrapFile = TestPreferenceActivity.getBootstrapFile(Evernote.getAppContext())
        if (!bootstrapFile.exists()) {
            bootstrapFile.createNewFile()
        }
        // 转义后再写入JSON，避免地址中的引号破坏文件内容
        val escapedUrl = serviceUrl.replace("\\", "\\\\").replace("\"", "\\\"")
        // Backslashes are doubled before quotes are escaped so the added backslashes are not
        // doubled again; an address a"b is written as "a\"b".
        val text = """
            {
            "china":"$escapedUrl",
            "intl":"$escapedUrl"
            
            }
            """.trimIndent()
        // FileWriter without an append flag truncates, so earlier overrides are replaced.
        val fileWriter = FileWriter(bootstrapFile.absoluteFile)
        val bw = BufferedWriter(fileWriter)
        bw.write(text)
        bw.close()
        val intent = Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO")
        EvernoteJobIntentService.enqueueWork(EvernoteService::class.java, intent)
    }

    /**
     * A null schemeUri throws NullPointerException here; links that lack the prefix or come in
     * non-test builds are ignored.
     */
    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun openWithBootstrap(schemeUri: Uri?) {
        // 只有测试包接受深链接中的服务地址，与可写入该地址的测试设置一致
        if (schemeUri!!.toString().startsWith("evertask://openWithBoots7rap") && AppComponents.features().isTestBuild()) {
            logOut()
            SplashPresenter.splashShown = true
            val context = Evernote.getAppContext()
            val packageManager = context.packageManager
            var intent = packageManager.getLaunchIntentForPackage(context.getPackageName())
            context.startActivity(intent)
            Handler(Looper.getMainLooper()).postDelayed({
                BootstrapManager.handleDeeplink(schemeUri)
                Evernote.handleDeepLink(AppComponents.accountManager().activeAccountOrDefault)
            }, 500)
        }
    }
}
