/*
 * Shows one public note page in a web view, picking its address from the intent's type and ids.
 * The static factories build those intents. onCreate sets up the toolbar, the web view's settings
 * and clients, and posts a NoteDetailWebRunnable to the view. It then reports a "show" tracking
 * event. resolveUrl chooses the address, and loadWebContent either loads it or closes the activity
 * when there is none. The webView field is shared by these steps and cleared in onDestroy, and
 * loadWebContent checks it for null before loading.
 */
package com.obnevio.discoveryinxiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.Locale;

import net.UserAgentInterceptor;

/**
 * Shows a public (EverHub) note page in a web view. What to load comes from the intent:
 * extra_data_type 1 = a page URL (extra_url), 2 = a note by guid (extra_guid; extra_origin_url is
 * the deep link it came from), 3 = a WeChat-clipped note by guid (extra_clipper_url is the clipped
 * article), 4 = a widget page (extra_widget_url) of a note. from_param says which screen opened it
 * (3 deep link, 4 topic list, 6 search ...), for tracking.
 */
public class EverHubNoteDetailWebActivity extends LockableActivity {

    /**
     * Intent extra keys; the factories below write them and resolveUrl and onCreate read them
     * back, so a key change must stay in step on both sides.
     */
    public static final String EXTRA_DATA_TYPE = "extra_data_type";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_GUID = "extra_guid";
    public static final String EXTRA_ORIGIN_URL = "extra_origin_url";
    public static final String EXTRA_CLIPPER_URL = "extra_clipper_url";
    public static final String EXTRA_WIDGET_URL = "extra_widget_url";
    public static final String EXTRA_FROM = "from_param";

    public static final int TYPE_URL = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_CLIPPER = 3;
    public static final int TYPE_WIDGET = 4;

    WebView webView;
    private View progressBar;

    /**
     * Each factory sets the data type, the guid and the from value, so the tracking event in
     * onCreate always has a note id and a source for intents built here.
     */
    public static Intent newNoteIntent(Context context, String noteGuid, int from) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, TYPE_NOTE);
        intent.putExtra(EXTRA_GUID, noteGuid);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    public static Intent newClipperIntent(Context context, String noteGuid, String clipperSourceUrl, int from) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, TYPE_CLIPPER);
        intent.putExtra(EXTRA_GUID, noteGuid);
        intent.putExtra(EXTRA_CLIPPER_URL, clipperSourceUrl);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    public static Intent createWidgetIntent(Context context, String noteGuid, String widgetUrl, int from) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra(EXTRA_DATA_TYPE, TYPE_WIDGET);
        intent.putExtra(EXTRA_GUID, noteGuid);
        intent.putExtra(EXTRA_WIDGET_URL, widgetUrl);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    /**
     * A saved/liked counter as shown on the cards: below 10,000 as is, above in units of
     * ten thousand (万) with one decimal, e.g. 12,345 -> "1.2万", 20,000 -> "2万".
     */
    public static String formatCount(int count) {
        // Negative counts are clamped and shown as "0".
        if (count < 10000) {
            return String.valueOf(Math.max(0, count));
        }
        // This counts whole thousands, which are tenths of 万, and it truncates rather than rounds:
        // 19,999 gives 19, which is shown as "1.9万".
        int tenths = count / 1000;
        // A zero tenth drops the decimal, so 30,500 gives 30 and is shown as "3万", not "3.0万".
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return String.format(Locale.US, "%d.%d万", tenths / 10, tenths % 10);
    }

    /** The web address of a public note page. */
    public static String noteUrl(String noteGuid) {
        return PreviewNoteWebActivity.getWebHost() + "/everhub/note/" + noteGuid;
    }

    /** The page this activity's intent asks for, or null when it names none. */
    String resolveUrl() {
        Intent intent = getIntent();
        // A missing type counts as a note, and an unknown type also ends in the default branch, so
        // both resolve by guid.
        int type = intent.getIntExtra(EXTRA_DATA_TYPE, TYPE_NOTE);
        String guid = intent.getStringExtra(EXTRA_GUID);
        switch (type) {
            case TYPE_URL:
                return intent.getStringExtra(EXTRA_URL);
            case TYPE_WIDGET: {
                String widgetUrl = intent.getStringExtra(EXTRA_WIDGET_URL);
                // The widget page wins when given; otherwise this falls back to the note page by
                // guid, and otherwise null.
                return !TextUtils.isEmpty(widgetUrl) ? widgetUrl : (TextUtils.isEmpty(guid) ? null : noteUrl(guid));
            }
            case TYPE_CLIPPER:
            case TYPE_NOTE:
            default:
                return TextUtils.isEmpty(guid) ? null : noteUrl(guid);
        }
    }

    /** Loads the requested page into the activity's web view. */
    static void loadWebContent(EverHubNoteDetailWebActivity activity) {
        String url = activity.resolveUrl();
        // Once onDestroy has cleared the view, a late load does nothing and does not finish the
        // activity.
        if (activity.webView == null) {
            return;
        }
        // With no address the activity closes instead of showing a blank page.
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        activity.webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.vd_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        progressBar = findViewById(R.id.smooth_progress_bar);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Fixing text zoom at 100 stops the system font-size setting from rescaling the page
        // layout.
        settings.setTextZoom(100);
        settings.setUserAgentString(UserAgentInterceptor.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the toolbar keeps its last title while a page has
                // none yet.
                if (toolbar != null && !TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar shows for every page start inside the view, including links
                // followed within it, and hides on each finish.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // Web pages stay in the view; app links (obnevio://, weixin:// ...) go to the system.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (RuntimeException ignored) {
                    // no app handles it
                }
                // Non-web links are always consumed, even when no app could open them, so the web
                // view never tries to load an unknown scheme itself.
                return true;
            }
        });
        // Loaded after the first layout pass so the page gets the final viewport size.
        webView.post(new NoteDetailWebRunnable(this));

        HashMap<String, String> map = new HashMap<>();
        String guid = getIntent().getStringExtra(EXTRA_GUID);
        // A missing guid is reported as an empty note id, and a missing source as 0.
        map.put("note_id", guid == null ? "" : guid);
        map.put("from", String.valueOf(getIntent().getIntExtra(EXTRA_FROM, 0)));
        Tracker.trackEvent("discover", "note_detail", "show", null, map);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history, and leaves the activity only when there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is stopped and destroyed here; nulling it makes the null checks in
        // loadWebContent and onBackPressed skip it afterwards.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        // This page is kept out of the PIN lock.
        return false;
    }
}
