/*
 * Shows LinkedIn's OAuth 2 authorization page in a WebView and hands the outcome to the hosting
 * activity, which must implement LinkedInAuthListener or the casts in the lifecycle callbacks
 * throw ClassCastException. onCreateView builds the authorization URL with a fresh random state
 * value. The WebViewClient inspects each navigation, and on reaching the redirect host it passes
 * on the code when the state matches, or the whole URL when it does not. The WebView is destroyed
 * in onDestroy and before a new view is inflated.
 */
package com.evernote.cardscan.linkedin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.evertask.R;

import app.linkedin.LinkedInClient;
import logging.Logger2;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class LinkedInAuthFragment extends Fragment {
    private WebView webView;
    private LinkedInAuthListener callback;
    private String state;

    /**
     * Produces 130 random bits from SecureRandom written in base 32, which is at most 26
     * characters.
     */
    private static String newState() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    public interface LinkedInAuthListener {
        void onAuthorizationCode(@Nullable String str);

        void onUrlRedirect(@NonNull String str);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.callback = (LinkedInAuthListener) getActivity();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Drops any earlier WebView, so re-creating the view never leaves an old one attached and
        // undestroyed.
        destroyWebView();
        View inflate = layoutInflater.inflate(R.layout.cardscan_fragment_linkedin_auth, viewGroup, false);
        this.webView = (WebView) inflate.findViewById(R.id.webview_linkedin_auth);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(this.webViewClient);
        int noError = LinkedInClient.NO_ERROR;
        // Used as is only if UTF-8 encoding throws; otherwise the redirect_uri is sent
        // percent-encoded.
        String str = "https://www.evernote.com";
        try {
            str = URLEncoder.encode("https://www.evernote.com", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stored on the fragment so that shouldOverrideUrlLoading can compare it with the state
        // echoed back in the redirect.
        this.state = newState();
        // The placeholders take the client id, the joined scopes, the new state and the encoded
        // redirect URI, in that order.
        String url = "https://www.linkedin.com" + String.format("/uas/oauth2/authorization?response_type=code&client_id=%s&scope=%s&state=%s&redirect_uri=%s", "YOUR_LINKEDIN_CLIENT_ID", LinkedInClient.joinScopes(), this.state, str);
        this.webView.loadUrl(url);
        return inflate;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.callback = (LinkedInAuthListener) getActivity();
    }

    /**
     * callback is set from the same activity in onAttach, onCreate and onActivityCreated, so it is
     * available before any page loads.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callback = (LinkedInAuthListener) getActivity();
    }

    public void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    public void onResume() {
        this.webView.onResume();
        super.onResume();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Detaches the WebView from its parent before destroying it, and clears the field so that
     * later calls do nothing.
     */
    private void destroyWebView() {
        WebView webView = this.webView;
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Returning true stops the WebView from loading the redirect page itself. Every other URL
        // returns false and loads normally, as does every URL while no callback is set.
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            Logger2.debug("Received new url %s", str);
            if (LinkedInAuthFragment.this.callback == null) {
                Logger2.warn("mCallback is null");
                return false;
            }
            Uri parse = Uri.parse(str);
            // Only an https URL on the redirect host ends the flow; host and scheme are compared
            // ignoring case, and the path is not checked.
            if ("https".equalsIgnoreCase(parse.getScheme()) && "www.evernote.com".equalsIgnoreCase(parse.getHost())) {
                String queryParameter = parse.getQueryParameter("state");
                String expectedState = LinkedInAuthFragment.this.state;
                // A missing or mismatched state, such as a redirect without state or one left over
                // from another request, sends the full URL to onUrlRedirect. Only a matching state
                // delivers the code, which is null if the redirect carries none.
                if (queryParameter == null || expectedState == null || !queryParameter.equals(expectedState)) {
                    LinkedInAuthFragment.this.callback.onUrlRedirect(str);
                } else {
                    LinkedInAuthFragment.this.callback.onAuthorizationCode(parse.getQueryParameter("code"));
                }
                return true;
            }
            return false;
        }
    };
}
