package com.evernote.engine.oem;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import app.deeplink.DeepLinkHandler;
import app.deeplink.UrlHandler;

import logging.Logger2;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.RenderProcessWebViewClient;
import com.evernote.util.AppComponents;
import com.evernote.util.UrlQueryUtils;
import com.evernote.util.WebViewDebugHelper;
import com.obnevio.evertask.R;

import io.reactivex.functions.Action;

/**
 * Full-screen host for an OEM message; it expects an OEMResponse under the extra
 * "EXTRA_OEM_RESPONSE" and finishes at once without a usable one.
 */
public class OEMEngineMessageActivity extends BetterFragmentActivity {

    /**
     * Logger
     */
    protected static final Logger2 LOG = Logger2.forClass(OEMEngineMessageActivity.class);

    /**
     * True on internal builds; enables extra logging.
     */
    protected static final boolean INTERNAL_BUILD = AppComponents.features().isInternalBuild();

    /**
     * The response whose HTML is shown in this activity.
     */
    protected OEMResponse oemResponse;

    /**
     * Web view that renders the message HTML.
     */
    protected WebView webView;

    /**
     * @see {@link Activity#onCreate(Bundle)}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.oem_engine_message_activity);

        // Locally cache the oemResponse object included in the activity's parcelable.
        final Intent intent = getIntent();
        oemResponse = intent.getParcelableExtra("EXTRA_OEM_RESPONSE");
        // A response whose body failed to parse carries no HTML or message id, so the activity
        // closes before any view or tracking code runs.
        if (oemResponse == null || !oemResponse.isConstructedWithoutError()) {
            LOG.warn("onCreate - oemResponse is null or not okay; finishing activity now", null);
            finish();
            return;
        }

        // This lookup must stay after the early return, since onStart and onStop guard only on
        // oemResponse, not on webView.
        webView = findViewById(R.id.oem_engine_message_web_view);

        // Turn on javascript for the message content.
        webView.getSettings().setJavaScriptEnabled(true);
        // Both branches send every navigation to handleUrlLoading and return true, so the web view
        // itself never follows a link.
        if (AppComponents.features().isInternalBuild()) {
            WebViewDebugHelper.enableDebugLogging(webView, "OEMEngineMessageActivity", new WebViewDebugHelper.UrlOverrideHandler() {
                @Override
                public boolean shouldOverrideUrl(WebView view, String url) {
                    OEMEngineMessageActivity.this.handleUrlLoading(url);
                    return true;
                }
            });
        } else {
            // Route clicked links through handleUrlLoading.
            webView.setWebViewClient(new RenderProcessWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    OEMEngineMessageActivity.this.handleUrlLoading(url);
                    return true;
                }
            });
        }

        // Get the Authentication cookie from the server and then, on completion, load the HTML.
        AppComponents.cookieUtil().setAuthCookie(OEMEngineMessageActivity.class.getSimpleName(), null, getAccount())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // This runs after the auth cookie call completes, so the HTML loads only
                        // once the cookie attempt has finished.
                        if (INTERNAL_BUILD) {
                            LOG.debug("onCreate - isAuthCookieSet = " + AppComponents.cookieUtil().isAuthCookieSetForAccount(getAccount()), null);
                        }
                        // The OEM URL serves as the base so relative links and cookies in the
                        // message resolve against that origin.
                        webView.loadDataWithBaseURL(OemEngine.getInstance().getOemUrl(), oemResponse.getHtml(), "text/html", "UTF-8", null);
                    }
                });

        // Only log the fact that the message was shown if this is the initial onCreate method call.
        if (savedInstanceState == null) {
            // A saved state means a recreation such as rotation, so "_shown" is tracked once per
            // real display.
            OemEngine.getInstance().trackOemEvent(oemResponse.getMessageId(), "_shown");
        }
    }

    @Override
    public String getGAName() {
        return OEMEngineMessageActivity.class.getSimpleName();
    }

    /**
     * This activity is not protected by the PIN lock.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Called when the activity is becoming visible to the user.
     * Set the message as showing
     */
    @Override
    public void onStart() {
        super.onStart();
        if (oemResponse != null) {
            OemEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), true);
        }
    }

    /**
     * Called when the activity is no longer visible to the user.
     * Set the message as not showing
     */
    @Override
    public void onStop() {
        super.onStop();
        if (oemResponse != null) {
            OemEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), false);
        }
    }

    /**
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // oemResponse is dereferenced with no null check here; this relies on onCreate having
        // finished early for a null response.
        OemEngine.getInstance().trackOemEvent(oemResponse.getMessageId(),
                "_dismissed");
        super.onBackPressed();
    }

    /**
     * Handles a link clicked in the message; the activity finishes unless the link
     * was handled and carries no close command.
     */
    protected boolean handleUrlLoading(String url) {
        LOG.debug("overrideUrlLoading - url  = " + url, null);

        // Every link tap counts as a click, even one that ends up handled nowhere.
        OemEngine.getInstance().trackOemEvent(oemResponse.getMessageId(), "_clicked");

        int token = DeepLinkHandler.OEMENGINE_MESSAGE_ACTIVITY;
        final boolean urlContainsCloseCommand =
                UrlQueryUtils.hasQueryParam(url, "close");
        // The "close" parameter is removed before routing so the deep link handler sees the URL
        // without it.
        if (urlContainsCloseCommand) {
            url = UrlQueryUtils.removeQueryParams(url, "close");
        }

        // Route the URL through DeepLinkHandler
        boolean wasHandledByDeepLinkHandler =
                UrlHandler.handleUrl(
                        OEMEngineMessageActivity.this,
                        url,
                        getAccount(),
                        3,
                        LOG);

        LOG.debug("overrideUrlLoading - handled = " + wasHandledByDeepLinkHandler
                + "; urlContainsCloseCommand = " + urlContainsCloseCommand, null);

        // The activity stays open only for a handled link without "close"; any other outcome
        // finishes it.
        if (wasHandledByDeepLinkHandler && !urlContainsCloseCommand) {
            return true;
        }

        // If the link wasn't handled by our DeepLinkHandler, it was either handled by the system
        // or nothing could handle the link. However it was handled, if it was handled, finish this activity
        // to return the user back to the previous visible activity.
        finish();
        return true;
    }
}
