/*
 * Shows a web preview of one note before publishing and links the page and the app in both
 * directions. The note guid arrives as the intent data, builds the preview URL on the web host,
 * and is sent again with any uploaded cover image. The page calls back through JsHandler to report
 * that it has mounted, open the image picker, report the publish result and agree to the
 * instruction. The app drives the page by loading or evaluating discoveryBridge.exec commands. A
 * cover view overlays the page while the instruction is open, and FreshmanChecker's result decides
 * whether it opens once the page has mounted.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.evertask.R;
import logging.Logger2;
import net.UserAgentInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewNoteWebActivity extends LockableActivity implements View.OnClickListener, FreshmanChecker.FreshmanCallback {

    private String noteGuid;
    private WebView webView;
    private View cover;
    public static final int defaultCode = 0;

    /**
     * Set from page script by previewPageMounted and polled by onFreshmanResult before any bridge
     * command is sent.
     */
    private boolean pageMounted;

    /**
     * The guid is stored as the intent's data URI; onCreate reads it back with getDataString for
     * the preview URL and the upload parameters.
     */
    public static Intent createIntent(Context ctx, String noteGuid) {
        Intent intent = new Intent(ctx, PreviewNoteWebActivity.class);
        intent.setData(Uri.parse(noteGuid));
        return intent;
    }

    public static String getWebHost() {
        String host = androidx.appcompat.widget.a_2.serviceBaseUrl();
        if (!TextUtils.isEmpty(host)) {
            if (host.contains("stage")) {
                StringBuilder stringBuilder = new StringBuilder();
                // split takes a regex, so the dot is escaped; the loop rejoins the labels with a
                // dot between each pair and none after the last.
                String[] strings = host.split("\\.");
                for (int i = 0; i < strings.length; i++) {
                    if (i == 0) {
                        stringBuilder.append(strings[i]).append("-www");
                    } else {
                        stringBuilder.append(strings[i]);
                    }
                    if (i != strings.length - 1) {
                        stringBuilder.append(".");
                    }
                }
                return stringBuilder.toString();
            } else {
                return host.replace("app", "www");
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_note_web_activity);
        webView = (WebView) findViewById(R.id.web_view);
        cover = (View) findViewById(R.id.cover);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.title_explain).setOnClickListener(this);
        findViewById(R.id.publish).setOnClickListener(this);
        // Wide viewport with overview mode fits the page to the screen width, and a fixed text
        // zoom of 100 keeps the system font scale from resizing it; JavaScript must be on for the
        // interface below and for the javascript: URLs this activity loads.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);
        // With caching off, each load goes to the network for the current preview, and it carries
        // the app's user agent string.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(UserAgentInterceptor.getUserAgent());
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Page script reaches JsHandler's annotated methods through the global name
        // discoveryHandlers.
        webView.addJavascriptInterface(new JsHandler(), "discoveryHandlers");
        noteGuid = getIntent().getDataString();
        // A plain WebViewClient keeps navigation inside this WebView instead of passing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(getWebHost()
                .concat("/everhub/preview/")
                .concat(noteGuid));
        // The check answers through the FreshmanCallback methods below, which decide whether the
        // cover and the instruction appear.
        new FreshmanChecker().checkFreshman(this);
    }

    @Override
    public void onNotFreshman(boolean result) {
        // Only a false result hides the cover; a true result leaves it as it is.
        if (!result) {
            cover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckFailed() {
        if (webView != null) {
            // Posting through webView runs the change on the UI thread, whichever thread reports
            // the failure.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onFreshmanResult(final boolean isFreshman) {
        LOGGER.info("feeds_preview isFreshman : " + isFreshman,null);
        if (webView != null) {
            // Polls once a second until the page has called previewPageMounted, since
            // discoveryBridge is page script; then a freshman gets the cover and openInstruction
            // with true, anyone else gets the cover hidden and false. If the page mounts 2.5 s
            // after the result, the runnable runs at 1, 2 and 3 s and acts on the third run.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!pageMounted) {
                        webView.postDelayed(this, 1000);
                        return;
                    }
                    cover.setVisibility(isFreshman ? View.VISIBLE : View.GONE);
                    webView.loadUrl(new StringBuilder("javascript:discoveryBridge.exec('openInstruction', ").append(isFreshman).append(")").toString());
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the crop request and only when a note guid is known, because the guid goes
        // into the upload's serviceData.
        if (TextUtils.isEmpty(this.noteGuid)) {
            return;
        }
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            return;
        }

        // The crop library returns its result as a parcelable under CROP_IMAGE_EXTRA_RESULT;
        // without intent data it is null.
        CropImage.ActivityResult result = data != null ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
        if (resultCode == RESULT_OK) {
            File file = new File(result.getUri().getPath());  //获取截取完成的图片
            String authToken = "";
            // If reading the token throws, the upload still goes out with an empty auth header.
            try {
                authToken = AppComponents.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
            }


            // serviceData is a JSON string naming the note and declaring the upload a png; it is
            // sent beside serviceType 2.
            JSONObject params = new JSONObject();
            try {
                params.put("noteGuid", this.noteGuid);
                params.put("mime", "image/png");
                params.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // The multipart form has three parts: the cropped file under "file", then the text
            // fields serviceType and serviceData.
            builder.addFormDataPart("file", file.getName(), fileRequestBody);
            builder.addFormDataPart("serviceType", "2");
            builder.addFormDataPart("serviceData", params.toString());
            MultipartBody multiBody = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(getAccount().getAccountInfo().getServiceUrl() + "/files/common-services/uploaded/single");
            requestBuilder.addHeader("auth", authToken);
            requestBuilder.method("POST", multiBody);
            Request request = requestBuilder.build();
            OkHttpClient client = new OkHttpClient();

            // enqueue runs the request off the UI thread and calls back on an OkHttp worker
            // thread, hence the post to webView before touching the page.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A missing body ends handling here, skipping both the page update and the
                    // file deletion below.
                    if (response.body() == null) {
                        return;
                    }
                    String respStr = response.body().string();
                    androidx.appcompat.app.a_2.u("Upload Img success. ", respStr, LOGGER, null);
                    String url = null;
                    try {
                        // optString gives "" when publicAccessUrl is absent; a body that is not
                        // JSON leaves url null.
                        url = new JSONObject(respStr).optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    androidx.appcompat.app.a_2.u("Upload Img url : ", url, LOGGER, null);

                    String finalUrl = url;
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf turns a null url into the text "null", and
                                // JSONObject.quote wraps and escapes it as a JS string literal, so
                                // a"b arrives as "a\"b".
                                webView.evaluateJavascript(new StringBuilder("discoveryBridge.exec('changeSnapShot',").append(JSONObject.quote(String.valueOf(finalUrl))).append(")").toString(), null);
                            }
                        });
                    }

                    // The cropped temp file is deleted once the page update is posted, whether or
                    // not a url was found; the outcome is logged.
                    boolean delete = file.delete();
                    LOGGER.error("Temp Img file is del : " + delete,null);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LOGGER.error(new StringBuilder("Upload Img failed. ").append(e.getMessage()).toString(),null);
                }
            });
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Objects.requireNonNull(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the close button instead of finishing at
        // once.
        showQuitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                Tracker.trackEvent("discover", "note_preview", "click_close", null);
                showQuitDialog();
                break;
            // The page performs the publish and reports the outcome through processPublishResult.
            case R.id.publish:
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Tracker.trackEvent("discover", "note_preview", "click_publish", null);
                            webView.loadUrl("javascript:discoveryBridge.exec('publishQuateLin')");
                        }
                    });
                }
                break;
            // Both title views reopen the instruction: the keyboard is hidden, the cover shown,
            // and openInstruction sent without the freshman flag.
            case R.id.title_explain:
            case R.id.title:
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideKeyboardInActivity(PreviewNoteWebActivity.this);
                            cover.setVisibility(View.VISIBLE);
                            webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Methods called by page script under the discoveryHandlers name. WebView invokes them on a
     * thread other than the UI thread, which is why view changes go through webView.post.
     */
    class JsHandler {
        @JavascriptInterface
        public void previewPageMounted() {
            LOGGER.info("previewPageMounted",null);
            pageMounted = true;
        }

        @JavascriptInterface
        public void showImagePicker() {
            int e = defaultCode;
            Logger2.log("PreviewNoteWebActivity:showImagePicker");
            CropImage.ActivityBuilder activityBuilder = CropImage.activity();
            activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
            activityBuilder.setAspectRatio(295, 200);
            activityBuilder.setCropMenuCropButtonTitle(getString(R.string.complete));
            activityBuilder.start(PreviewNoteWebActivity.this);
        }

        @JavascriptInterface
        public void processPublishResult(String statusCode) {
            int e = defaultCode;
            Logger2.log(android.support.v4.media.b_2.concat("statusCode: ", statusCode));
            // SUCCESS shows a toast and opens the user's own home page one second later;
            // REJECTED_BY_AUTO_AUDIT shows the busy toast; any other status shows nothing.
            // finish() runs in every case.
            if (TextUtils.equals(statusCode, "SUCCESS")) {
                ToastUtils.showShortMessage(R.string.note_feeds_publish_success);
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomePageActivity.launchOwnHomePage(PreviewNoteWebActivity.this);
                    }
                }, 1000);
            } else if (TextUtils.equals(statusCode, "REJECTED_BY_AUTO_AUDIT")) {
                ToastUtils.showShortMessage(R.string.note_feeds_publish_error_sys_busy);
            }
            finish();

        }

        @JavascriptInterface
        public void didTapInstructionAgreeButton() {
            // Hides the cover after the user agrees in the page's instruction.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Exit is wired as the negative button and finishes the activity; Cancel is the positive
     * button and only closes the dialog.
     */
    private void showQuitDialog() {
        new ENAlertDialogBuilder(this)
                .setMessage(R.string.note_feeds_preview_quit_dialog_title)
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
