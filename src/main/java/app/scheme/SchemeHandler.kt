/*
 * Routes incoming URIs for push notifications, group and velvitra joins, and audio transcription.
 * The push and join paths set SplashPresenter.splashShown and start the app's launch intent, then
 * defer the real handling by a short delay to a runnable or observer. The push, group and velvitra
 * handlers then pass the current account to Evernote.handleDeepLink. The transcription path
 * instead loads the named material from MaterialStore and updates its state through
 * TranslateCallback.
 */
package app.scheme

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.obveto.VelviTraManager
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import com.obnevio.profile.dialog.ProfileJoinDialog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import library.db.MaterialStore
import logging.Logger2
import org.jetbrains.anko.AnkoLogger
import push.PushClickHandler
import splash.SplashPresenter
import java.util.concurrent.TimeUnit

class SchemeHandler : AnkoLogger {

    @RequiresApi(3)
    fun handlePushNotifyScheme(uri: Uri?) {
        // A null uri throws here; only the notify_detail prefix is handled, and other URIs do
        // nothing.
        val uriStr = uri!!.toString()
        if (uriStr.startsWith("xg_evertime://com.xg.push/notify_detail")) {
            SplashPresenter.splashShown = true
            Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName));
            // After the launch intent, PushNotifyRunnable runs 800 ms later on the main looper.
            Handler(Looper.getMainLooper()).postDelayed(PushNotifyRunnable(uri), 800);
        }
    }

    /**
     * 处理加入群组和cospace的Scheme
     * @param schemeUrl
     */
    @RequiresApi(3)
    fun handleJoinScheme(schemeUrl: String) {
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, schemeUrl)
        }

        // The app is brought forward for every join scheme, before the prefix and account checks,
        // so it still opens when nothing else follows.
        SplashPresenter.splashShown = true;
        Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName));
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            // Without an active account the group join is skipped entirely.
            if (!AppComponents.accountManager().hasActiveAccount()) {
                return
            }
            Handler(Looper.getMainLooper()).postDelayed(JoinGroupRunnable(schemeUrl), 500);
        } else if (schemeUrl.startsWith("yinxiangbiji://velvitra/join") || schemeUrl.startsWith("yinxiangbiji://velvitra/apply")) {
            // Waits one second on the main thread, then VelviTraJoinObserver handles the link in
            // onComplete; the timer's single value is ignored.
            Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(VelviTraJoinObserver(schemeUrl))
        } else {
            // Any other scheme shows a fixed dialog 500 ms later, only for a logged-in user;
            // exceptions here are logged at INFO and otherwise swallowed.
            try {
                val accountManager = AppComponents.accountManager()
                if (!accountManager.hasActiveAccount()) {
                    return
                }
                // Handler() binds to the calling thread's Looper; on a thread without one the
                // constructor throws into the catch below.
                Handler().postDelayed(ShowSchemeDialogRunnable, 500)
            } catch (ex: Exception) {
                val tag1 = loggerTag
                if (Log.isLoggable(tag1, Log.INFO)) {
                    Log.i(tag1, ex.toString() ?: "null")
                }
            }
        }
    }

    fun handleTranslateScheme(context: Context?, uri: Uri?) {
        val schemeUrl: String = uri!!.toString()
        // Only this exact prefix is handled; the material id comes from the material_guid query
        // parameter, and without it nothing is loaded.
        if (schemeUrl.startsWith("yxbj:/telmero/audio/transcription")) {
            val materialId: String? = uri.getQueryParameter("material_guid")
            val logger = Logger2.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "[SCAN_PEN] - WebSocketService startOfflineTranslateScheme materialGuid = $materialId")
            }
            if (materialId != null) {
                MaterialStore.loadMaterial(materialId)
                    .subscribe(
                        TranslateCallback,
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                    )
            }
        }
    }

    /**
     * Passes the URI to PushClickHandler, then handles deep links for the current account.
     */
    internal class PushNotifyRunnable(val uri: Uri) : Runnable {
        override fun run() {
            PushClickHandler.handlePushUri(uri)
            Evernote.handleDeepLink(AppComponents.accountManager().account)
        }
    }

    internal class JoinGroupRunnable(val schemeUrl: String) : Runnable {
        override fun run() {
            // When offline a toast replaces the join attempt, but handleDeepLink still runs in
            // both cases.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                ToastUtils.showText(
                    Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable),
                    Toast.LENGTH_LONG
                )
            } else {
                val joinDialog = ProfileJoinDialog(schemeUrl)
                joinDialog.joinFromUri()
            }
            Evernote.handleDeepLink(AppComponents.accountManager().account)
        }
    }

    internal object TranslateCallback : Consumer<Any> {
        override fun accept(t: Any) {
            val materialList = t as ArrayList<Material>
            // Only the first loaded material is marked with translateState 2; an empty list is
            // skipped.
            val material = materialList.firstOrNull() ?: return
            material.translateState = 2
            // The update's emitted value is discarded by NoOpConsumer; it is only observed on the
            // main thread.
            MaterialStore.updateMaterial(material).observeOn(AndroidSchedulers.mainThread()).subscribe(
                NoOpConsumer,
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
        }
    }

    /**
     * Only onComplete acts; values, errors and the subscription are ignored, so a timer that fails
     * never triggers a join.
     */
    class VelviTraJoinObserver(val schemeUrl: String) : Observer<Any> {
        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
            // A user without an active account gets a toast and no join.
            if (!AppComponents.accountManager().hasActiveAccount()) {
                ToastUtils.showShortMessage(R.string.co_space_scheme_unloginin_toast)
                return;
            }
            Evernote.handleDeepLink(AppComponents.accountManager().account)
            val uri: Uri = Uri.parse(schemeUrl);
            val spaceId: String? = if (uri.toString().contains("guid")) uri.getQueryParameter("guid") else null
            // TextUtils.isEmpty rejects both a missing and an empty guid, and the join stops with
            // a toast.
            if (TextUtils.isEmpty(spaceId)) {
                ToastUtils.showText("SpaceId is null", Toast.LENGTH_LONG)
                return
            }
            val timeStamp: String? = if (uri.toString().contains("timestamp")) uri.getQueryParameter("timestamp") else null
            val key: String? = if (uri.toString().contains("key")) uri.getQueryParameter("key") else null
            val channel: String? = if (uri.toString().contains("channel")) uri.getQueryParameter("channel") else null
            // Double-checked creation, so concurrent callers share one VelviTraManager.
            if (VelviTraManager.instance == null) { // 在创建实例之前进行同步锁
                synchronized(VelviTraManager::class.java) {
                    // 再次检查instance是否为null
                    if (VelviTraManager.instance == null) {
                        VelviTraManager.instance = VelviTraManager()
                    }
                }
            }
            VelviTraManager.instance!!.joinSpace(spaceId?:"",timeStamp?:"",key?:"",channel?:"")
        }

        override fun onSubscribe(d: Disposable) {
            
        }

        override fun onNext(t: Any) {
        }
    }

    /**
     * Shows a non-cancelable message dialog on the current activity; only the OK button closes it,
     * through DismissClickListener.
     */
    object ShowSchemeDialogRunnable : Runnable {
        object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        override fun run() {
            val builder = AlertDialog.Builder(AppComponents.visibility().currentActivity)
                .setPositiveButton(R.string.scheme_dialog_ok, DismissClickListener)
                .setCancelable(false)
                .setMessage(R.string.scheme_dialog_content)
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    companion object {
        private var instance: SchemeHandler? = null

        @JvmStatic
        fun getInstance(): SchemeHandler? {
            if (null == instance) {
                synchronized(SchemeHandler::class.java) { instance = SchemeHandler() }
            }
            return instance
        }
    }

}
