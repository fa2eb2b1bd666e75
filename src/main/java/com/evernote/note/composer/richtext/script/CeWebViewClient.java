/*
 * Connects the editor WebView to the app. It answers the page's resource requests from the app's
 * content provider, tells the composer when the render process crashes or is killed, records zoom
 * changes on the CeWebView, and logs page loads and load errors. Both shouldInterceptRequest
 * overloads feed loadResourceResponse, which handles two URL forms and returns null for all other
 * URLs so that the WebView loads them itself. The String form of shouldOverrideUrlLoading lets
 * only file URLs load in place.
 */
package com.evernote.note.composer.richtext.script;

import com.evernote.android.ce.webview.CeWebView;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.RenderProcessWebViewClient;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * WebView client for the CE editor. Serves local note resources to the page and
 * notifies the composer when the renderer process crashes or is killed.
 */
public class CeWebViewClient extends RenderProcessWebViewClient {

    protected static final Logger2 LOG7 = Logger2.forClass(CeWebViewClient.class);

    private final Map<String, String> CORS_HEADERS = Collections.singletonMap("Access-Control-Allow-Origin", "*");

    @NonNull
    private RichTextComposerCe composer;

    public CeWebViewClient(@NonNull RichTextComposerCe composer) {
        this.composer = composer;
    }

    @Override
    protected boolean onRenderCrash() {
        // The base handling runs before the composer is told, and true is returned to the base
        // class in both render cases.
        super.onRenderCrash();
        composer.handleRenderError2();
        return true;
    }

    @Override
    protected boolean onRenderKilled() {
        super.onRenderKilled();
        composer.handleRenderError2();
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LOG7.debug("Page did finish loading", null);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LOG7.error(String.format("Error occurred: %s", description), null);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        CeWebView cev2 = (CeWebView) view;
        // track the current scale for this view
        cev2.setCurrentScale(oldScale, newScale);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return loadResourceResponse(request.getUrl(), RT_IMAGE);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LOG7.debug(String.format("shouldOverrideUrlLoading %s", request), null);
        return super.shouldOverrideUrlLoading(view, request);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return loadResourceResponse(Uri.parse(url), RT_IMAGE);
    }

    private static final int RT_IMAGE = 0x2;

    /**
     * Maps a page URL to a content stream, or returns null so that the WebView fetches the URL
     * normally. Any exception inside either branch is logged and also ends in null.
     */
    private WebResourceResponse loadResourceResponse(@Nullable Uri uri, int type) {

        if ((uri != null) && (uri.toString().startsWith("http://androidres"))) {
            try {
                String urlString = uri.toString();
                // The androidrescontent host is replaced with the content scheme so that the rest
                // of the URL parses as a content URI path.
                String replacedUrl = urlString.replace("http://androidrescontent", "content:");
                String resourcePath = Uri.parse(replacedUrl).getPath();

                String[] segments = resourcePath.split("/");
                // The path must split into exactly seven parts, and the leading slash makes the
                // first one empty. Example: /x/5/notes/N1/y/R1 gives account 5, not linked, note
                // N1 and resource R1; parts 1 and 5 are not read.
                if (segments == null || segments.length != 7) {
                    return null;
                }
                boolean linkedNote = NullSafeStrings.contentEquals(segments[3], "linkednotes");
                String noteGuid = segments[4];
                String resGuid = segments[6];
                // A non-numeric account part throws NumberFormatException, which the catch below
                // handles.
                Uri noteResourceUri = ProviderContract.ResourceUris.getNoteResourceUri(Integer.parseInt(segments[2]), linkedNote, noteGuid, resGuid);
                String mimeType = Evernote.getAppContext().getContentResolver().getType(noteResourceUri);
                InputStream localContentStream = Evernote.getAppContext().getContentResolver().openInputStream(noteResourceUri);
                return new WebResourceResponse(mimeType, "UTF-8", localContentStream);
            } catch (Exception e) {
                LOG7.error("Can't load resource for uri: " + uri.toString(), e);
            }
        }else if ((uri != null) && (uri.toString().startsWith("resourceid://"))){
            try {
               LOG7.debug("###### getWebResourceResponse  url = " + uri.getPath() + ",,,,,,,," + uri.toString(), null);
                String url = uri.toString().replace("resourceid://","");
                String[] params = url.split("/");
                String resourceGuid = params[0];
                String noteHash = params[1];
                // The note guid comes from the composer, not from the URL, so this form only
                // resolves resources of the note open in the editor.
                String noteGuid = composer.getNoteGuid();
               int accoundId = AppComponents.accountManager().getAccount().getUserId();
               LOG7.debug("###### getWebResourceResponse  resourceId noteGuid = " + noteGuid + ",,,,resGuid = " +resourceGuid + ",,,,hash = "+ noteHash, null);

                // The URI is rooted at the current account's user id.
                Uri.Builder b = ProviderContract.getUserUri(accoundId);
                b.appendPath("notes")
                    .appendPath(noteGuid)
                    .appendPath("hash")
                    .appendPath(noteHash);
                b.appendPath("resources")
                    .appendPath(noteGuid);

                Uri noteResourceUri = b.build();
                String mimeType = Evernote.getAppContext().getContentResolver().getType(noteResourceUri);

                InputStream localContentStream = Evernote.getAppContext().getContentResolver().openInputStream(noteResourceUri);
                return new WebResourceResponse(mimeType, "UTF-8", localContentStream);
            }catch(Exception e){
                LOG7.info("###### getWebResourceResponse error = " + e.getMessage(), null);
                return null;
            }
        }
        else{
            // Other URLs are left to the WebView and are logged only when debug logging is on.
            if (AppComponents.features().isDebugLoggingEnabled()) {
                LOG7.debug("getWebResourceResponse(): " + uri, null);
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LOG7.debug(String.format("shouldOverrideUrlLoading %s", url), null);
        try {
            Uri parsedUrl = Uri.parse(url);
            if (parsedUrl.getScheme().startsWith("file")) {
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

}
