/*
 * Shows the fullscreen message HTML in a WebView with JavaScript enabled, reading the HTML and
 * placement from arguments set by DrasaNexMessageActivity. Link clicks are not followed inside the
 * WebView. Each URL goes to DeepLinkHandler as a FULLSCREEN placement, together with the hosting
 * activity and its account.
 */
package com.evernote.engine.comm;

import commdata.CommPlacement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.deeplink.DeepLinkHandler;
import app.deeplink.ItemRegistry;

import logging.Logger2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RenderProcessWebViewClient;
import com.obnevio.evertask.R;

/**
 * This class defines the interface for inserting a fullscreen placement into the view hierarchy.
 */
public class DrasaNexMessageFragment extends EvernoteFragment {
    static {
        Logger2.forClass(DrasaNexMessageFragment.class);
    }

    protected WebView webView;

    public DrasaNexMessageFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentRootView = inflater.inflate(R.layout.comm_engine_message_fragment, container, false);
        webView = (WebView) fragmentRootView.findViewById(R.id.comm_engine_message_web_view);

        // Arguments come from DrasaNexMessageActivity; getArguments() is null if the fragment is
        // created without them.
        int placementVal = getArguments().getInt("EXTRA_PLACEMENT");
        CommPlacement placement = CommPlacement.findByValue(placementVal);
        String htmlContent = getArguments().getString("EXTRA_HTML_CONTENT");

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new RenderProcessWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView on the message page. mActivity must be attached
                // when a link is tapped.
                DeepLinkHandler.overrideUrlLoading("DrasaNexMessageFragment", mActivity.getAccount(),
                        mActivity, CommPlacement.FULLSCREEN, url);
                return true;
            }
        });

        // Relative references in the HTML resolve against the asset base path.
        webView.loadDataWithBaseURL(ItemRegistry.assetBasePath, htmlContent, "text/html", "UTF-8", null);

        return fragmentRootView;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "DrasaNexMessageFragment";
    }

}
