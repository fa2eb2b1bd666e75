/*
 * A WebView for the editor that sets up rendering, storage, JavaScript and zoom in its init block.
 * It serves requests under either local prefix from the app's bundled assets, and sends every
 * other request, or any failure, to the default loading. Clicks come from a GestureDetector that
 * setOnClickListener installs and onTouchEvent feeds. The zoom scale is tracked through
 * setCurrentScale.
 */
package com.evernote.android.ce.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.obnevio.evertask.R
import logging.Logger2
import app.broadcast.resolveResourceId
import app.keyboard.ImeResolver

@SuppressLint("SetJavaScriptEnabled")
class CeWebView : WebView {
    companion object {
        const val INITIAL_VALUE = Color.TRANSPARENT

        /** The editor web view's log (e.g. the WebView version it runs on). */
        @JvmField
        val LOGGER: Logger2 = Logger2.forClass(CeWebView::class.java)
    }

    private var gestureDetector: GestureDetector? = null

    /** Supplies the current input method's keyboard to the editor (set by CeWebViewInjector). */
    @JvmField
    internal var imeResolver: ImeResolver? = null

    /** Checks whether this device's WebView is recent enough for the editor (set by CeWebViewInjector). */
    @JvmField
    var webViewVersionChecker: WebViewVersionChecker? = null

    /** The zoom scale the page is shown at now (the WebView reports its changes). */
    var currentScale: Float = 1f
        private set

    /** Called when the page's zoom changed from [oldScale] to [newScale]. */
    fun setCurrentScale(oldScale: Float, newScale: Float) {
        currentScale = newScale
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, this keeps the renderer process at important priority, and false
            // means it keeps that priority even while the view is not visible.
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
        setBackgroundColor(ContextCompat.getColor(context, context.resolveResourceId(R.attr.bgPrimary)))
        isVerticalScrollBarEnabled = true

        settings?.apply {
            domStorageEnabled = true
            databaseEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // JavaScript and zoom are only turned on outside the layout editor's preview.
        if (!isInEditMode) {
            settings?.apply {
                javaScriptEnabled = true
                builtInZoomControls = true
                displayZoomControls = false
            }
        }

        webChromeClient = ConsoleMessageChromeClient()
        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                if (request != null) {
                    val requestUrl = request.url.toString()
                    val assetPrefix = "file:///android_asset/"
                    val uniformPrefix = "https://notes.example/access_ce_local/"
                    val path = when {
                        requestUrl.startsWith(assetPrefix) ->requestUrl.removePrefix(assetPrefix)
                        requestUrl.startsWith(uniformPrefix) -> requestUrl.removePrefix(uniformPrefix)
                        else -> null
                    }?.substringBefore('?')?.substringBefore('#')
                    if (!path.isNullOrEmpty()) {
                        try {
                            // The extension is taken from the full URL, and MimeTypeMap returns
                            // null for an unknown extension, so the response may carry no MIME
                            // type.
                            val ext = MimeTypeMap.getFileExtensionFromUrl(requestUrl)
                            if (ext != null) {
                                val mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                val finalPath = "ce/uno/$path"
                                Logger2.i { "load local asset resource at path: $finalPath" }
                                return WebResourceResponse(mineType, "UTF-8",
                                        context.assets.open(finalPath))
                            }
                        } catch (e: Throwable) {
                            // A missing asset makes assets.open throw; it is logged, and the
                            // request falls through to the default loading below.
                            e.printStackTrace()
                            Logger2.e(e)
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }
        }
        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The elvis operator binds tighter than ||, so the WebView's own handling runs unless the
        // detector reports the event as consumed, and onSingleTapUp returns false so taps still
        // reach it.
        return gestureDetector?.onTouchEvent(event) ?: false || super.onTouchEvent(event)
    }

    /**
     * super is not called, so the click reaches the listener only through onSingleTapUp. Each call
     * replaces the detector, and a null listener leaves one whose taps do nothing.
     */
    override fun setOnClickListener(clickListener: OnClickListener?) {
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {

            override fun onShowPress(e: MotionEvent?) = Unit

            override fun onLongPress(e: MotionEvent?) = Unit

            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                clickListener?.onClick(this@CeWebView)
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return false
            }
        }).apply {
            // With long press off, holding a finger down and then releasing still ends in
            // onSingleTapUp, so it counts as a click.
            setIsLongpressEnabled(false)
        }
    }
}
