/*
 * Web view client for the connected-accounts settings page that hides the page's progress bar when
 * loading ends and intercepts navigations to Google OAuth pages. A v2 OAuth URL is routed to
 * native Google sign-in: the existing Google API client is signed out, then the sign-in activity
 * starts with request code 500, whose result goes to the fragment. Other Google OAuth URLs start
 * an authorization request, and once its token is posted to the fragment's handler, the
 * connected-services page reloads. The page-finished and URL callbacks check the fragment's
 * destroyed flag before touching it.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import signin.GoogleAuthUtils;

import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.NoteComposerUtils;
import com.evernote.util.GoogleSignInHelper;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectedAccountsWebClient extends RenderProcessWebViewClient {
    final ConnectedAccountsPreferenceFragment fragment;

    ConnectedAccountsWebClient(ConnectedAccountsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The fragment may be destroyed while the page is still loading, and its progress bar is
        // then left alone.
        if (!fragment.destroyed) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Load errors are only logged, and the page is left as it is.
        LOG.error("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        androidx.appcompat.app.a_2.logInfo("shouldOverrideUrlLoading: ", url, LOG, null);
        // Returning false lets the web view load the URL itself, which is also the result for a
        // destroyed fragment or a null URL.
        if (fragment.destroyed) {
            return false;
        } else if (url != null) {
            // The v2 prefix must be tested first, because every v2 URL also matches the broader
            // OAuth prefix below.
            if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
                Tracker.trackEvent("settings", "openid", "google_openid_on", null);
                if (fragment.getGoogleApiClient() != null) {
                    try {
                        // A failed sign-out is only logged, and sign-in still goes ahead.
                        GoogleApiClient client = fragment.googleApiClient;
                        GoogleAuthUtils.signOut(client, client.getContext(), false);
                    } catch (Exception e) {
                        LOG.error("Unable to sign out of Google API Client but its not mission-critical.", e);
                    }
                    GoogleApiClient apiClient = fragment.getGoogleApiClient();
                    // The client was built with these sign-in options.
                    Intent intent = GoogleAuthUtils.getSignInIntent(apiClient.getContext(), GoogleSignInHelper.createSignInOptions());
                    fragment.startActivityForResult(intent, 500);
                    return true;
                }
                // Without an API client, the v2 URL is left to load in the web view.
                return false;
            } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
                // Returning true below stops the web view from loading the URL, and the page is
                // refreshed only through this callback's result.
                NoteComposerUtils.requestAuthorization(fragment.activity, fragment.account, true, true, new NoteComposerUtils.ComposerCallback() {
                    @Override
                    public void onResult(final NoteComposerUtils.ComposerResult composerResult) {
                        try {
                            fragment.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A token means authorization succeeded, so the
                                    // connected-services page is reloaded. Without a token, the
                                    // result goes to the shared error handler.
                                    if (composerResult.token != null) {
                                        fragment.webView.loadUrl(fragment.getConnectedServicesUrl());
                                        return;
                                    }
                                    NoteComposerUtils.handleError(composerResult);
                                }
                            });
                        } catch (Exception e) {
                            LOG.error("Error handling response", null);
                        }
                    }

                    @Override
                    public String getTrackingCategory() {
                        return "settings";
                    }
                });
                return true;
            } else {
                // Navigating to the connected-services action is tracked as turning Google sign-in
                // off, and the page still loads normally.
                if (url.endsWith("ConnectedServices.action")) {
                    Tracker.trackEvent("settings", "openid", "google_openid_off", null);
                }
                return false;
            }
        } else {
            return false;
        }
    }
}
