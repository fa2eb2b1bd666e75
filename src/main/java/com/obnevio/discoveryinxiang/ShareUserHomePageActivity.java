/*
 * Builds a shareable card for a user's home page and feeds it to the share and save actions of
 * ScrollShareView. onCreate fills the card from the share info and user info intent extras and an
 * optional note capture bitmap. It draws a QR code for the share target URL and starts fetching a
 * mini-app QR code from the service. The share and save paths choose which QR image the card shows
 * and capture contentScroll as a bitmap; a share also attaches that bitmap to shareInfo as an
 * image message. WeChat and Moments shares use the image in cardSnapshot, and while it is absent
 * the share waits on the QR request instead of rendering.
 */
package com.obnevio.discoveryinxiang;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import android.util.Base64;
import codec.Base642;
import com.bumptech.glide.Glide;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.ui.ScrollShareView;
import com.obnevio.discoveryinxiang.util.CaptureHelper;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.evertask.R;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.share.ShareChannel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserHomePageActivity extends EvernoteActivity implements View.OnClickListener {

    public static final int noneCode = 0;
    private TextView nickNameView;
    private AvatarImageView avatar;
    private ImageView bgImage;
    private TextView regTimeView;
    private TextView descView;
    ScrollShareView shareView;
    private TextView publicNotesNumView;
    private NestedScrollView contentScroll;
    private TextView likeNumView;
    private TextView focusNumView;
    private TextView fansNumView;
    private ImageView captureImage;
    private Group recentNotesGroup;
    private Space bottomSpace;
    /**
     * QR code for shareInfo.targetUrl with a page source appended; it is drawn once in onCreate
     * and shown for saves and for shares on other channels.
     */
    private Bitmap qrBitmap;
    private ImageView qrCodeImage;
    private Bitmap cardBitmap;

    ShareInfo shareInfo;
    /**
     * Holds the WeChat or Moments channel while a share waits for the mini-app QR; null otherwise.
     */
    ShareChannel shareChannel = null;
    /**
     * Shown in the QR slot for WeChat and Moments shares; while it is null those shares fetch the
     * mini-app QR instead of rendering.
     */
    Bitmap cardSnapshot;
    /**
     * True while a mini-app QR request is in flight, so repeated calls start no second request;
     * every exit of fetchMiniAppQrCode's request clears it.
     */
    private boolean qrLoading;

    /**
     * Saves always show the link QR: showCardImage(false) puts qrBitmap in place before
     * contentScroll is captured, and the capture is kept in cardBitmap and returned.
     */
    public static Bitmap saveCardBitmap(ShareUserHomePageActivity ctx) {
        ShareTracker.INSTANCE.trackShareWithUser("share_finish_card_finish",
                null,
                "save",
                null);
        ctx.showCardImage(false);
        ctx.cardBitmap = CaptureHelper.INSTANCE.captureViewBitmap(ctx.contentScroll);
        return ctx.cardBitmap;
    }

    /**
     * Returns shareInfo when the card can render now, or null when it must wait. WeChat with
     * cardSnapshot null shows a wait toast, fetches the QR and returns null; WeChat or Moments
     * with a snapshot renders the mini card; any other channel renders at once with the link QR. s
     * names the click event, and trackDecription goes to the share tracker.
     */
    public static ShareInfo handleShare(ShareUserHomePageActivity ctx, ShareChannel shareChannel, String s,String trackDecription) {
        Tracker.trackEvent("discover", "homepage_detail", s, null);
        boolean isRenderCard = true;
        boolean isMini = false;
        if (shareChannel == ShareChannel.MOMENTS || shareChannel == ShareChannel.WECHAT) {
            isMini = true;
            isRenderCard = ctx.cardSnapshot != null;
            ctx.shareChannel = shareChannel;
        } else {
            ctx.shareChannel = null;
        }
        ShareTracker.INSTANCE.trackShareWithUser("share_finish_card_finish",
                null,
                trackDecription,
                null);

        if (!isRenderCard) {
            ToastUtils.showShortMessage(R.string.please_wait);
            ctx.fetchMiniAppQrCode();
        } else {
            // Clears the pending channel, because this share renders now rather than after a QR
            // fetch.
            ctx.shareChannel = null;
            ctx.renderShareCard(isMini);
        }
        return isRenderCard ? ctx.shareInfo : null;
    }

    /**
     * The QR image is set before the capture so the bitmap shows the chosen code; the capture
     * becomes the share image, and thumbData is made from it with 300 * 1024 (307200) as the
     * compression limit.
     */
    final void renderShareCard(boolean isMini) {
        showCardImage(isMini);
        cardBitmap = CaptureHelper.INSTANCE.captureViewBitmap(contentScroll);
        shareInfo.setMsgTypeToImg();
        shareInfo.setBmp(cardBitmap);
        shareInfo.thumbData = DisplayUtils.compressBitmap(cardBitmap, 300 * 1024);
    }

    private void fetchMiniAppQrCode() {
        if (qrLoading) {
            return;
        }
        qrLoading = true;
        try {
            String authToken = AppComponents.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
            JSONObject params = new JSONObject();
            // wxMiniAppPath is split at "?": "/pages/home?uid=7" gives page "pages/home", after
            // substring(1) drops the first character, and scene "uid=7".
            String[] split = shareInfo.wxMiniAppPath.split("\\?");
            String scene = split[1];
            String page = split[0];
            params.put("scene", scene);
            params.put("page", page.substring(1));
            JSONObject reqBody = new JSONObject();
            reqBody.put("params", params);
            // The body nests scene and page under "params" and goes as UTF-8 JSON, with the
            // account's auth token in the auth header.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    reqBody.toString());
            OkHttpClient client = new OkHttpClient();
            Request.Builder builderReq = new Request.Builder();
            builderReq.addHeader("auth", authToken);
            builderReq.url(
                    getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/wx-mini-app/qr-code");
            builderReq.method("POST", requestBody);
            Request req = builderReq.build();
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    qrLoading = false;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A body that is not JSON ends handling here with no toast.
                    if (jsonObject == null) {
                        return;
                    }

                    // The qrcode field holds Base64 text; it is decoded with Base642 using DEFAULT
                    // flags and stored in shareInfo before ShareQrCodeRunnable runs on the UI
                    // thread.
                    String qrCode = jsonObject.optString("qrcode");
                    shareInfo.setWxQrCode(Base642.decode(qrCode, Base64.DEFAULT));
                    runOnUiThread(new ShareQrCodeRunnable(ShareUserHomePageActivity.this));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure clears the flag so a later share can try again, and shows
                    // a network error toast.
                    qrLoading = false;
                    ToastUtils.showShortMessage(R.string.net_error);
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, such as a path with no "?" that leaves
            // split[1] out of range, also clears the flag.
            qrLoading = false;
            e.printStackTrace();
        }
    }

    private void showCardImage(boolean isMini) {
        // A mini share shows cardSnapshot only when it exists, otherwise the current image stays;
        // every other case shows the link QR.
        if (isMini) {
            if (cardSnapshot != null) {
                qrCodeImage.setImageBitmap(cardSnapshot);
            }
        } else {
            qrCodeImage.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_home_page);
        bgImage = (ImageView) findViewById(R.id.bg);
        avatar = (AvatarImageView) findViewById(R.id.avatar);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        regTimeView = (TextView) findViewById(R.id.reg_time);
        descView = findViewById(R.id.desc);
        shareView = (ScrollShareView) findViewById(R.id.scroll_share);
        publicNotesNumView = (TextView) findViewById(R.id.public_notes_num);
        contentScroll = findViewById(R.id.nested_share_content);
        likeNumView = findViewById(R.id.tv_like_num);
        qrCodeImage = findViewById(R.id.qrcode_img);
        fansNumView = findViewById(R.id.tv_fans_num);
        focusNumView = findViewById(R.id.tv_focus_num);
        captureImage = findViewById(R.id.iv_note_capture);
        recentNotesGroup = findViewById(R.id.group_recently_note);
        bottomSpace = findViewById(R.id.bg_content_bottom);

        findViewById(R.id.close).setOnClickListener(this);
        // Both extras are read as serializables; userInfo is dereferenced right away, so the
        // caller must supply it.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("extra_share_info");

        EverHubShareUserInfo userInfo = (EverHubShareUserInfo) getIntent()
                .getSerializableExtra("extra_share_user_info");
        // The background image is loaded with 16 dp rounded corners, converted to pixels.
        Glide.with(bgImage)
                .load(userInfo.getUserInfo().backgroundImageUrl)
                .apply(
                        new RequestOptions()
                                .transform(
                                        new RoundedCorners(DimensionUtil.dpToPx(ShareUserHomePageActivity.this, 16.0f))
                                )
                )
                .into(bgImage);
        avatar.loadAvatar(userInfo.getUserInfo().avatarUrl);
        String nickName = userInfo.getUserInfo().nickname;
        if (!TextUtils.isEmpty(nickName)) {
            nickNameView.setText(nickName);
        }
        long regTime = userInfo.getUserInfo().registerTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(regTime);
        // The register month and introduction appear only when the card shows the signed-in user;
        // registerTime is passed to Date, which reads it as epoch milliseconds. For other users
        // INVISIBLE keeps the register line's space, while the description collapses with GONE.
        if (userInfo.getUserInfo().userId == AppComponents.accountManager().getCurrentAccount().getUserId()) {
            regTimeView.setText(formatter.format(date) + "开始使用星云记事");
            descView.setText(userInfo.getUserInfo().introduction);
            regTimeView.setVisibility(View.VISIBLE);
            // The description shows only if its text is non-blank after trimming.
            descView.setVisibility(TextUtils.isEmpty(descView.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        } else {
            regTimeView.setVisibility(View.INVISIBLE);
            descView.setVisibility(View.GONE);
        }

        CaptureHelper captureHelper = CaptureHelper.INSTANCE;
        captureHelper.setFollowNum(fansNumView, userInfo.getFollowedCount());
        captureHelper.setFollowNum(focusNumView, userInfo.getFollowingCount());
        captureHelper.setFollowNum(publicNotesNumView, userInfo.getPublishNoteCount());
        captureHelper.setFollowNum(likeNumView, userInfo.getLikeAndSaveCount());

        // A 57 dp square QR encodes the target URL with the android_shitang_share_card page source
        // appended, drawn in the black and yxcommon_day_ffffff colors.
        qrBitmap =
                DisplayUtils.createQrCodeBitmap(captureHelper.appendPageSource(shareInfo.targetUrl, "android_shitang_share_card"),
                        DisplayUtils.dpToPx(57), DisplayUtils.dpToPx(57), null, null, "0", getResources().getColor(R.color.black),
                        getResources().getColor(R.color.yxcommon_day_ffffff));
        // Puts the link QR in the card slot before any share or save happens.
        showCardImage(false);

        // Starts the mini-app QR request at once rather than waiting for a WeChat or Moments
        // share.
        fetchMiniAppQrCode();

        // The share block's third value is passed on as trackDecription; the save block gets the
        // share title, or null when shareInfo is missing.
        shareView.setShareBlock((shareChannel, string, isMini) -> handleShare(ShareUserHomePageActivity.this, shareChannel, string, isMini));
        shareView.setSaveBlock(shareInfo == null ? null : shareInfo.title,
                () -> saveCardBitmap(this));

        // An attached note capture shows the recent-notes group; without one the group is hidden
        // and bottomSpace takes its place.
        Bitmap intentImage = captureHelper.getBitmapFromIntent(getIntent());
        if (intentImage == null) {
            bottomSpace.setVisibility(View.VISIBLE);
            recentNotesGroup.setVisibility(View.GONE);
        } else {
            captureImage.setImageBitmap(intentImage);
            bottomSpace.setVisibility(View.GONE);
            recentNotesGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume: the status and navigation bars become transparent, and
        // the layout extends under the status bar with light navigation bar icons.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }
}
