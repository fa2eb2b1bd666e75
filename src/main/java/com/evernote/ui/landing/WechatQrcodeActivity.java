package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;

/**
 * WeChat sign-in by QR code: shows the QR page (the URL comes in the "url" extra) and waits for
 * the scan. Result 4001 carries the auth token under "AUTHTOKEN"; 4002 means the user cancelled.
 * When the page fails to load, a retry/close panel replaces it.
 */
public class WechatQrcodeActivity extends BetterFragmentActivity {

    public static final String EXTRA_URL = "url";

    /** The outcome of the sign-in: a token, or cancelled. */
    public interface AuthCallback {
        void onResult(String authToken);

        void onCancel();
    }

    /** Steps of the QR code status polling. */
    public interface QrcodeLoginCallback {
        void onAuthToken(String authToken);

        void onAccepted();
    }

    /** Asks the presenter's status polling for the token the scan produces. */
    public class WechatApiHelper {
        public void requestAuthToken(final AuthCallback callback) {
            presenter.pollQrcodeStatus(new QrcodeLoginCallback() {
                @Override
                public void onAuthToken(String authToken) {
                    if (authToken == null || authToken.isEmpty()) {
                        callback.onCancel();
                    } else {
                        callback.onResult(authToken);
                    }
                }

                @Override
                public void onAccepted() {
                    // the user confirmed on the phone; the token follows with the next status
                }
            });
        }
    }

    final WechatApiHelper wechatApiHelper = new WechatApiHelper();
    View failLayout;
    private WebView webView;
    private WechatLoginPresenter presenter;

    /** Shows or hides the retry/close panel over the QR page. */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean visible) {
        if (activity.failLayout != null) {
            activity.failLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WechatLoginPresenter(null);
        presenter.setQrcodeActivity(this);

        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WechatWebViewClient(this));
        webView.setWebChromeClient(new WechatWebChromeClient(this));
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout fail = new LinearLayout(this);
        fail.setOrientation(LinearLayout.VERTICAL);
        fail.setGravity(Gravity.CENTER);
        Button retry = new Button(this);
        retry.setText(R.string.retry);
        retry.setOnClickListener(new WechatRetryClickListener(this));
        fail.addView(retry);
        Button close = new Button(this);
        close.setText(R.string.cancel);
        close.setOnClickListener(new WechatCloseClickListener(this));
        fail.addView(close);
        fail.setVisibility(View.GONE);
        failLayout = fail;
        root.addView(fail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        startWechatLogin();
    }

    /** Loads the QR page again; its load ends in the token request (see WechatWebViewClient). */
    public void startWechatLogin() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            setFailLayoutVisible(this, true);
            return;
        }
        setFailLayoutVisible(this, false);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        setResult(4002);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.setQrcodeActivity(null);
        webView.destroy();
        super.onDestroy();
    }
}
