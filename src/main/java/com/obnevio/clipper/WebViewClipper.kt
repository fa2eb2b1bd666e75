package com.obnevio.clipper

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.util.EnWebView
import com.google.gson.Gson
import com.obnevio.clipper.bean.ClipBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger2 as Logger
import app.webjs.evaluateJavaScriptFileStream as evaluateJavaScriptFromAssets

@Suppress("DEPRECATION")
class WebViewClipper : EnWebView, RemoteStyleSheetListener, Disposable {
    private var heightApplied = false
    private var clipMode = ClipMode.FULL_PAGE
    internal val clipping = AtomicBoolean(false)
    internal val disposables = CompositeDisposable()
    private var clipStartTime: Long = 0
    var pageTitle: String? = null
    companion object {
        const val MIN_WIDTH = 2000
        const val MIN_HEIGHT = 10000
        const val NO_OFFSET = 0
    }

    private val domChangeObserver = RemoteStyleSheetInliner(this, this)
    private lateinit var mHandler: Handler
    internal var domChangeTimer: Disposable? = null

    var delegate: ClipListener? = null

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    internal fun checkDomChangeComplete() {
        Logger.d("checkIfDOMChangeComplete start")
        evaluateExtensionScript("bodyLastModified", DomChangeChecker(this))
    }

    internal fun startClipping() {
        Logger.d("start clipping... mClipMode = $clipMode")
        clipStartTime = System.currentTimeMillis()
        when (clipMode) {
            ClipMode.FULL_PAGE -> callClipFunction("clipFullPage()")
            ClipMode.ARTICLE -> callClipFunction("clipArticle()")
            ClipMode.SELECTION -> callClipFunction("clipSelection()")
            ClipMode.DOCUMENT_URL -> callClipFunction("clipDocumentURL()")
        }
    }

    private fun postError(error: ClipError) {
        mHandler.post(ClipListenerRunnable(this, error))
    }

    init {
        minimumWidth = MIN_WIDTH
        minimumHeight = MIN_HEIGHT
        bottom = MIN_HEIGHT
        right = MIN_WIDTH
        addJavascriptInterface(JsBridge(), "YXJSBridge")
        disposables.add(domChangeObserver)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        with(settings) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            setGeolocationEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            allowFileAccess = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
            userAgentString = "android"
        }
        webChromeClient = ClipChromeClient()
        webViewClient = ClipWebViewClient()
    }

    override fun onStyleSheetsProcessed(failed: Boolean) {
        if (!failed) {
            evaluateJavaScriptFromAssets(
                Evernote.getEvernoteApplicationContext().assets,
                "",
                null) { _, t ->
                t?.let {
                    Logger.e(it)
                }

                // clipping continues even if the injection failed
                startDomChangeTimer()
            }
        } else {
            delegate?.onClipFailed(ClipError.HTTP_ERROR, "")
        }
    }

    private fun callClipFunction(function: String) {
        val clipFunction = "javascript:(YXJSBridge.clipDone(${"extension.$function"}));"
        loadUrl(clipFunction)
    }

    private fun evaluateExtensionScript(evalString: String, callback: ((String) -> Unit)?) {
        val extensionEvalString = "extension.$evalString"
        evaluateJavascript(extensionEvalString, callback?.run { ValueCallbackAdapter(this) })
    }

    private fun startDomChangeTimer() {
        evaluateExtensionScript("startDOMChangeTimer()", null)
        val timer = Observable.interval(500, TimeUnit.MILLISECONDS)
            .timeInterval()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                checkDomChangeComplete()
            }
        domChangeTimer = timer
        disposables.add(timer)
    }

    internal inner class JsBridge {
        @JavascriptInterface
        fun resize(height: Float) {
            mHandler.post {
                if (!heightApplied) {
                    Logger.d("webPage's height is $height")
                    val rawHeight = height * Evernote.getEvernoteApplicationContext().resources.displayMetrics.density * 2
                    val targetHeight = rawHeight.toInt()
                    minimumHeight = targetHeight
                    bottom = targetHeight
                    heightApplied = true
                    Logger.d("done resizing webView's height to $targetHeight")
                    if (!TextUtils.isEmpty(originalUrl)) {
                        loadUrl(originalUrl!!)
                    }
                }
            }
        }

        @JavascriptInterface
        fun setSourceCode(html: String) {
            domChangeObserver.processRemoteStyleSheets(html, baseUrl)
        }

        @JavascriptInterface
        fun clipDone(html: String) {
            try {
                val bean = Gson().fromJson(html, ClipBean::class.java)
                val now = System.currentTimeMillis()
                Logger.d("finish clipping article [${bean.title}, ${bean.baseURL}], images:${bean.imageSources?.size}, it costs ${String.format("", (now - clipStartTime) / 1000.0f)} seconds")
                mHandler.post {
                    delegate?.onClipBeanReady(bean, clipMode)
                }
            } catch (e: Exception) {
                Logger.e(e)
                postError(ClipError.JAVASCRIPT_ERROR)
            } finally {
                clipping.set(false)
                clipStartTime = 0
            }
        }

        @JavascriptInterface
        fun log(msg: String?) {
            msg?.let { Logger.d(it) }
        }
    }

    internal inner class ClipWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Logger.d("onPageFinished url = $url")
            if (loadFailed) {
                return
            }
            if (!clipping.get()) {
                Logger.d("Clipping will not continue processing as it stops.")
                return
            }
            if (heightApplied) {
                // taller pages wait longer before the source is fetched, at most 10 seconds
                var clipDelay = (minimumHeight / 10000).toLong()
                if (clipDelay > 10) {
                    clipDelay = 10
                } else if (clipDelay == 0L) {
                    clipDelay = 3
                }
                Logger.d("prepare fetching source, wait for $clipDelay seconds to fetch source")
                mHandler.postDelayed(FetchSourceRunnable(), clipDelay * 1000)
            } else {
                mHandler.postDelayed(ResizeRequestRunnable(), 3000)
                Logger.d("height is not set, get height through javascript and wait for next time to clip.")
            }
        }

        override fun onReceivedError(v: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(v, request, error)
            Logger.d("onReceivedError reason:${error?.errorCode}, description: ${error?.description}, error:$error")
            if (request?.isForMainFrame == false || error?.errorCode == -6 || error?.errorCode == -1) {
                return
            }
            loadFailed = true
            postError(ClipError.HTTP_ERROR)
        }

        override fun onPageStarted(v: WebView?, url: String?, fav: Bitmap?) {
            Logger.d("onPageStarted")
            loadFailed = false
            super.onPageStarted(v, url, fav)
        }

        internal inner class ResizeRequestRunnable : Runnable {
            override fun run() {
                Logger.d("applyHeightToMatchFullContent")
                loadUrl("javascript:YXJSBridge.resize(document.body.getBoundingClientRect().height)")
            }
        }

        internal inner class FetchSourceRunnable : Runnable {
            override fun run() {
                Logger.d("start fetching source")
                this@WebViewClipper.heightApplied = false
                val js = "javascript:(YXJSBridge.setSourceCode(document.documentElement.outerHTML));"
                loadUrl(js)
            }
        }
    }

    private var loadFailed = false

    internal inner class ClipChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            pageTitle = title
            Logger.d("onReceivedTitle:$title")
        }
    }

    internal var lastModifiedTime: Long = 0
    private var baseUrl: String? = null

    fun startClip(url: String, handler: Handler, clipMode: ClipMode) {
        mHandler = handler
        if (Looper.myLooper() == Looper.getMainLooper()) {

        }
        if (DisplayUtils.isNetworkUnavailable(context)) {
            Logger.d("unable to clip as the network is unavailable")
            mHandler.post(ClipListenerRunnable(this, ClipError.NETWORK_UNAVAILABLE))
            return
        }
        if (!clipping.compareAndSet(false,true)) {
            return
        }
        this.clipMode = clipMode
        URL(url).run {
            val pathArray = this.path.split("/")
            baseUrl = if (pathArray.size > 1) {
                "$protocol://$host/${pathArray[1]}"
            } else {
                "$protocol://$host"
            }
        }
        Logger.d("clipping base url is $baseUrl")

        loadUrl(url)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean = disposables.isDisposed

    enum class ClipError {
        NETWORK_UNAVAILABLE,
        CSP_VIOLATE,
        JAVASCRIPT_ERROR,
        HTTP_ERROR
    }

    enum class ClipMode {
        FULL_PAGE,
        ARTICLE,
        SELECTION,
        DOCUMENT_URL
    }
}
