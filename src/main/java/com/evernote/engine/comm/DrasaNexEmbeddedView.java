/*
 * Hosts an HTML communication placement in a WebView inside this layout and keeps the WebView's
 * height matched to the page content. loadHtml is the entry point. It records the activity and
 * placement, configures the WebView once, sets a fixed height for card and banner placements, then
 * loads the HTML. When a page finishes loading or the configuration changes, requestHeightUpdate
 * runs a script that reports the body height back through ResizeBridge, which resizes the WebView
 * on the UI thread. Link clicks are never followed inside the WebView; each URL goes to
 * DeepLinkHandler with the stored activity and placement.
 */
package com.evernote.engine.comm;

import commdata.CommPlacement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.ui.RenderProcessWebViewClient;
import com.evernote.util.CrashReporter;
import com.evernote.util.ThreadUtils;
import com.obnevio.evertask.R;

import app.deeplink.DeepLinkHandler;
import app.deeplink.ItemRegistry;

import java.lang.ref.WeakReference;

/**
 * This class defines the interface for inserting an embedded placement into a view hierarchy.
 */
public class DrasaNexEmbeddedView extends MaxWidthRelativeLayout {

    protected static final Logger2 log = Logger2.forClass(DrasaNexEmbeddedView.class);
    /**
     * True whenever billing is disabled; in that case setUpWebView turns on WebView contents
     * debugging.
     */
    protected static final boolean debugMode = !Evernote.isBillingEnabled();

    /**
     * Null until the first loadHtml call; setup is skipped on later calls while this is non-null.
     */
    protected WebView webView;
    /**
     * Held weakly so this view does not keep the activity alive; once the activity is collected,
     * link handling passes a null account.
     */
    protected WeakReference<EvernoteFragmentActivity> activityRef;
    protected CommPlacement placement;

    public DrasaNexEmbeddedView(Context context) {
        super(context);
    }

    public DrasaNexEmbeddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrasaNexEmbeddedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the WebView among this layout's children, so the layout must already be inflated
     * when loadHtml runs. The resize bridge is registered under the name WebViewResizer, which is
     * the name the script in requestHeightUpdate calls.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUpWebView() throws Exception {
        webView = (WebView) findViewById(R.id.comm_engine_embedded_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        // allow WebView debugging in debug mode
        if (debugMode) {
            int apiLevel = CrashReporter.API_LEVEL;
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Consumes only move events, so the content cannot be scrolled or dragged, while taps and
        // other events still reach the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Consuming long clicks, together with setLongClickable(false) below, suppresses text
        // selection and context menus.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        webView.addJavascriptInterface(new ResizeBridge(), "WebViewResizer");

        // Height is measured after each page load, once the body has a size to report.
        webView.setWebViewClient(new RenderProcessWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                requestHeightUpdate("onPageFinished");

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The true return below stops the WebView from navigating itself; every URL is
                // handed to DeepLinkHandler instead.
                EvernoteFragmentActivity activity = activityRef.get();
                BaseAccount account = activity != null ? activity.getAccount() : null;
                DeepLinkHandler.overrideUrlLoadingForDrasaNex(
                        "DrasaNexEmbeddedView", account, activityRef, placement, url);
                return true;
            }
        });
    }

    /**
     * Precondition: webView is set and already has layout params. The height is in pixels.
     */
    private void setWebViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = height;

        webView.setLayoutParams(layoutParams);
        webView.requestLayout();
    }

    /**
     * Runs a javascript: URL in the loaded page that reads the body's offsetHeight and passes it
     * to ResizeBridge.processHeight. The argument only labels log lines.
     */
    private void requestHeightUpdate(String calledFromMethod) {
        log.debug("loadResizeCheckUrl - " + calledFromMethod + " - called", null);

        if (webView != null) {
            webView.loadUrl("javascript:window.WebViewResizer.processHeight" +
                    "(document.querySelector('body').offsetHeight);");
        } else {
            log.warn("loadResizeCheckUrl - " + calledFromMethod + " - mWebView is null", null);
        }
    }

    // sets up and loads the embedded view; returns true if the placement was successfully initiated, or false if
    //  an exception occurred
    public boolean loadHtml(@NonNull EvernoteFragmentActivity activity, @NonNull CommPlacement placementType,
    @NonNull String htmlContent) {
        log.debug("loadHtml - called for placement = " + placementType, null);

        // Activity and placement are stored before setup so the link handler registered in
        // setUpWebView always reads the current values.
        activityRef = new WeakReference<>(activity);
        placement = placementType;

        if (webView == null) {
            try {
                setUpWebView();
            } catch (Exception ex) {
                log.error("loadHtml - exception thrown: ", ex);

                return false;
            }
        }

        // Card and banner start at their fixed dimension heights. Any other placement keeps its
        // current height until the page reports one.
        if (placement.equals(CommPlacement.CARD)) {
            setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_card_height));
        } else if (placement.equals(CommPlacement.BANNER)) {
            setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_banner_height));
        }

        // Relative references in the HTML resolve against the asset base path.
        webView.loadDataWithBaseURL(ItemRegistry.assetBasePath, htmlContent, "text/html", "UTF-8", null);

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newInfig) {
        super.onConfigurationChanged(newInfig);

        // Waits 400 ms before measuring, which gives the page time to re-lay out for the new
        // configuration.
        ThreadUtils.postDelayed(400L, true, new Runnable() {
            @Override
            public void run() {
                requestHeightUpdate("onConfigurationChanged");
            }
        });
    }

    private class ResizeBridge {

        @JavascriptInterface
        public void processHeight(final String unadjustedHeight) {
            if (webView == null) {
                log.warn("processHeight - mWebView is null; aborting", null);

                return;
            }

            log.debug("processHeight - called with unadjusted height = " + unadjustedHeight, null);

            // The reported value is in dp and is converted to pixels. The height stays unchanged
            // if the value is zero or less, equals the current height, or fails to parse. For
            // example, "abc" throws NumberFormatException, which is logged, and nothing is
            // scheduled.
            boolean updateHeight = false;

            try {
                int resultHeight = DisplayUtils.dpToPx(Integer.parseInt(unadjustedHeight));
                int currentHeight = webView.getLayoutParams().height;

                log.debug("processHeight - resultHeight = " + resultHeight + "; currentHeight = " + currentHeight, null);

                if (resultHeight > 0 && resultHeight != currentHeight) {
                    updateHeight = true;
                }
            } catch (Exception ex) {
                log.error("processHeight - exception thrown: ", ex);
            }

            // if the height returned by the JavaScript is different from this webView's height, schedule a height
            //  adjustment on the UI thread
            if (updateHeight) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The string is parsed again because only the flag, not the computed
                            // height, leaves the try block above.
                            setWebViewHeight(DisplayUtils.dpToPx(Integer.parseInt(unadjustedHeight)));
                        } catch (Exception ex) {
                            log.error("processHeight/run - exception thrown: ", ex);
                        }
                    }
                });
            }
        }

    }

}
