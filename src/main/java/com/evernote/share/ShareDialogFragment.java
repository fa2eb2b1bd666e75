/*
 * Shows a share sheet for a ShareInfo and carries out the user's choice. The choices are sending
 * through a ShareChannel, building an image card, copying the link, or unpublishing a note. show2
 * packs the caller's values into fragment arguments, and onCreateView reads them back, sizes and
 * wires the buttons, and asks the server whether the note exists. onAttach takes listener and
 * bitmap sources from the host activity. onClick then sends each tap to tracking plus
 * ShareDispatcher, to performShare with a bitmap, or to the unpublish request, whose success runs
 * updatePublishState.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubShareCardActivity;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.util.CaptureHelper;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.evertask.R;
import com.obnevio.share.weibo.WBEntryActivity;

import httpcallback.JsonCallback;
import nl.ShareDispatcher;
import kotlin.jvm.functions.Function1;
import httprequest.HttpRequestBuilder;
import httprequest.RequestBuilder;
import kotlin.Unit;
import httpclient.HttpClient;
import app.share.ShareChannel;
import com.bumptech.glide.request.target.SimpleTarget;
import app.tracking.TrackingParamKey;
import com.bumptech.glide.request.transition.Transition;
import util.ApiHelpers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Argument fields are filled in onCreateView, and the three host callbacks are set in onAttach, so
 * both stay at defaults until those lifecycle steps run.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Passed to setStyle as the style value, which DialogFragment treats as STYLE_NORMAL; the look
     * comes from the theme resource.
     */
    public static final int DEFAULT_STYLE = 0;
    /**
     * String resource for share_icon_title; 0 keeps the layout's own text.
     */
    private int iconTitleRes;
    private ShareStateListener stateListener;
    /**
     * When true, the WEIBO button opens WBEntryActivity instead of going through ShareDispatcher.
     */
    private boolean weiboInvoked;
    private ShareInfo shareInfo;
    /**
     * Views with these ids are set to GONE once the layout is inflated.
     */
    private int[] hideViewIds;
    private BitmapProvider bitmapProvider;
    private BitmapRequester bitmapRequester;
    private EverHubShareUserInfo shareUserInfo;
    /**
     * The unpublish tap does nothing while this is empty, and the same value is sent to the exists
     * and unpublish endpoints.
     */
    private String noteGuid;
    /**
     * Package-visible so the static updatePublishState can reach the views; it is only set in
     * onCreateView, so that method must not run before the view exists.
     */
    View rootView;

    /**
     * Called only when updatePublishState marks the note as not published.
     */
    public interface ShareStateListener {
        void onNotPublished();
    }

    /**
     * Asynchronous source for the image card; the callback receives the bitmap once it is ready.
     */
    public interface BitmapRequester {
        void requestBitmap(Function1<Bitmap, Unit> callback);
    }

    /**
     * Bridge for the BitmapRequester lambda: the bitmap goes onto the given info, which is then
     * shared. Function1 needs a Unit return, and null is returned for it.
     */
    public static Unit shareWithBitmap(ShareDialogFragment fragment, ShareInfo info, Activity activity, Bitmap bitmap) {
        info.setBmp(bitmap);
        fragment.performShare(activity, info);
        return null;
    }

    /**
     * Synchronous source for the image card; its result may be null and is passed on unchanged.
     */
    public interface BitmapProvider {
        @Nullable
        Bitmap provideBitmap();
    }

    /**
     * Only non-default values are stored: ids when non-null, icon title when non-zero, guid when
     * non-empty, user info when non-null. The weibo flag is always stored. The key strings must
     * match the reads in onCreateView exactly, spelling included.
     */
    public static void show2(LockableActivity activity, ShareInfo info, @Nullable EverHubShareUserInfo userInfo, int[] hideViewIds, int iconTitleRes, boolean invokeWeibo, String noteGuid) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("share_model", info);
        if (hideViewIds != null) {
            bundle.putIntArray("extra_hide_view_ids", hideViewIds);
        }
        if (iconTitleRes != 0) {
            bundle.putInt("EXRTA_SHARE_ICON_TITLE_RES", iconTitleRes);
        }
        bundle.putBoolean("EXRTA_SHARE_WEIBO_INVOKE", invokeWeibo);
        if (!TextUtils.isEmpty(noteGuid)) {
            bundle.putString("EXRTA_NOTE_GUID", noteGuid);
        }
        if (userInfo != null) {
            bundle.putSerializable("share_user_model", userInfo);
        }
        shareDialogFragment.setArguments(bundle);
        shareDialogFragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Passes an empty publish time and false for clipper, so trackEvent takes its params-only
     * branch.
     */
    public static void trackShare(String category, @NonNull String action, @NonNull String label, String noteGuid) {
        trackEvent(category, action, label, noteGuid, "", false);
    }

    /**
     * The first matching source wins, so the order of checks decides the event. Unknown sources
     * log eventName as the action. The home page logs it as the label. The four detail and list
     * sources add publish time and clipper data through trackEvent. The no-fans list ignores
     * eventName. If no source matches, nothing is logged.
     */
    private void trackClick(String eventName) {
        if (this.shareInfo.isFromTypeUnkown()) {
            Tracker.logEvent("discover", eventName, "", null);
        } else if (this.shareInfo.isFromUserHomePage()) {
            Tracker.logEvent("discover", "homepage_share", eventName, null);
        } else if (this.shareInfo.isFromPublicNoteDetail()) {
            trackEvent("discover", "homepage_detail", eventName, this.noteGuid, String.valueOf(this.shareInfo.getPublishTime()), this.shareInfo.isClipper());
        } else if (this.shareInfo.isFromEverHubNoteDetail()) {
            trackEvent("discover", "note_details", eventName, this.noteGuid, String.valueOf(this.shareInfo.getPublishTime()), this.shareInfo.isClipper());
        } else if (this.shareInfo.isFromTopicList()) {
            trackEvent("discover", "theme", eventName, this.noteGuid, String.valueOf(this.shareInfo.getPublishTime()), this.shareInfo.isClipper());
        } else if (this.shareInfo.isFromTagTopicList()) {
            trackEvent("discover", "shitang_tag_special", eventName, this.noteGuid, String.valueOf(this.shareInfo.getPublishTime()), this.shareInfo.isClipper());
        } else if (this.shareInfo.isFromFollowListNoFans()) {
            ShareTracker.INSTANCE.trackNullfanShare("share_finish");
        }
    }

    /**
     * The host context is checked for each interface separately; any it does not implement stays
     * null and that feature is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ShareStateListener) {
            this.stateListener = (ShareStateListener) context;
        }
        if (context instanceof BitmapProvider) {
            this.bitmapProvider = (BitmapProvider) context;
        }
        if (context instanceof BitmapRequester) {
            this.bitmapRequester = (BitmapRequester) context;
        }
    }

    /**
     * The whole handler does nothing when the activity is gone or finishing, or when no ShareInfo
     * was loaded.
     */
    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && this.shareInfo != null) {
            // Reset on every tap so an earlier choice cannot leave another message type on the
            // shared ShareInfo.
            shareInfo.setMsgTypeToCommon();
            ShareChannel shareChannel = null;
            switch (view.getId()) {
                case R.id.dialog_share_dismiss:
                    dismiss();
                    return;
                // Works on a clone so the bitmap set for the card does not stay on shareInfo for
                // later channel shares. The loading dialog shown here is closed by performShare.
                case R.id.dialog_share_image:
                    if (this.shareInfo == null) {
                        dismissAllowingStateLoss();
                        return;
                    }
                    CaptureHelper.INSTANCE.showLoadingDialog(getActivity(), R.string.ever_hub_saving, true, null);
                    final ShareInfo cloneShareInfo = this.shareInfo.clone();
                    // The provider path shares at once with whatever bitmap it returns; the
                    // requester path shares later, when its callback fires.
                    if (this.bitmapProvider != null) {
                        cloneShareInfo.setBmp(this.bitmapProvider.provideBitmap());
                        performShare(activity, cloneShareInfo);
                    }
                    if (this.bitmapRequester != null) {
                        this.bitmapRequester.requestBitmap(bitmap -> shareWithBitmap(this, cloneShareInfo, activity, bitmap));
                    }
                    // Returns instead of breaking, which skips the channel dispatch and the
                    // dismiss below; performShare closes the dialog itself.
                    return;
                // Channel cases only pick the channel and log the click; the actual send happens
                // after the switch.
                case R.id.dialog_share_link:
                    shareChannel = ShareChannel.CopyLink;
                    trackClick("click_share_link");
                    break;
                case R.id.dialog_share_moment:
                    shareChannel = ShareChannel.MOMENTS;
                    trackClick("click_share_moment");
                    break;
                case R.id.dialog_share_qq:
                    shareChannel = ShareChannel.QQ;
                    trackClick("click_share_qq");
                    break;
                case R.id.dialog_share_qzone:
                    shareChannel = ShareChannel.QZONE;
                    trackClick("click_share_qzone");
                    break;
                case R.id.dialog_share_wechat:
                    shareChannel = ShareChannel.WECHAT;
                    trackClick("click_share_wechat");
                    break;
                case R.id.dialog_share_weibo:
                    shareChannel = ShareChannel.WEIBO;
                    trackClick("click_share_weibo");
                    break;
                // Unpublish asks for confirmation first. The button labelled confirm is attached
                // as the negative button and sends the request; the one labelled cancel only
                // closes this fragment.
                case R.id.publish_note_decor_txt:
                    if (TextUtils.isEmpty(this.noteGuid)) {
                        return;
                    }
                    if (this.shareInfo.isFromPublicNoteDetail()) {
                        Tracker.logEvent("discover", "homepage_detail", "click_detail_unpublish", null);
                    }
                    new ENAlertDialogBuilder(view.getContext()).setMessage(R.string.unpublish_confirm_dialog_title).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            HttpRequestBuilder request;
                            String authToken = "";
                            try {
                                authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
                            } catch (Exception ignored) {
                                // the request is sent with an empty token
                            }
                            // The auth header comes from ApiHelpers; the note guid and the
                            // account's service URL complete the request.
                            request = ApiHelpers.newRequestHeader("auth", authToken);
                            request.addParam("noteGuid", ShareDialogFragment.this.noteGuid);
                            request.setUrl(AppComponents.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
                            request.execute(new JsonCallback() {
                                @Override
                                public void onFailure(int code, String response) {
                                    ToastUtils.showShortMessage(R.string.operation_failed);
                                }

                                @Override
                                public void onSuccess(int code, String response) {
                                    ToastUtils.showShortMessage(R.string.unpublish_suc_toast);
                                    updatePublishState(ShareDialogFragment.this, false);
                                    ShareDialogFragment.this.dismiss();
                                }
                            });
                        }
                    }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ShareDialogFragment.this.dismiss();
                        }
                    }).create().show();
                    break;
                // This row gets a click listener only while the note is shown as unpublished; it
                // opens the preview page for noteGuid.
                case R.id.share_to_homepage_layout:
                    startActivity(PreviewNoteWebActivity.createIntent(getContext(), this.noteGuid));
                    dismiss();
                    break;
            }
            // Reached only for the six channel buttons; other cases either return or leave
            // shareChannel null.
            if (shareChannel != null) {
                // Copies targetUrl, and the toast reports whether the clipboard write succeeded.
                if (shareChannel == ShareChannel.CopyLink) {
                    if (DisplayUtils.copyToClipboard(getActivity(), this.shareInfo.targetUrl)) {
                        ToastUtils.showShortMessage(R.string.copy_url);
                    } else {
                        ToastUtils.showShortMessage(R.string.operation_failed);
                    }
                } else if (!this.weiboInvoked || shareChannel != ShareChannel.WEIBO) {
                    // MOMENTS uses the icon URL and the other channels use the image URL; when
                    // that URL is empty the share goes out at once with no thumbnail step.
                    final String imageUrl = (shareChannel == ShareChannel.MOMENTS ? this.shareInfo.wxMiniAppIcon : this.shareInfo.wxMiniAppImage);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Final copy so the anonymous Glide target can read the chosen channel.
                        final ShareChannel selectedChannel = shareChannel;
                        // The load is asynchronous and the dismiss below runs right after it
                        // starts, so the share usually happens after the sheet closes, using the
                        // captured activity.
                        Glide.with(getContext()).load(imageUrl).into(new SimpleTarget() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                // A failed load still shares, just without a new thumbnail, so
                                // the chosen channel is not silently dropped.
                                ShareDispatcher.getInstance().share(activity, selectedChannel, ShareDialogFragment.this.shareInfo);
                            }

                            @Override
                            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                // Assumes Glide delivers a BitmapDrawable for this URL.
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                // scale the thumbnail down to about 64 KB
                                if (bitmap.getByteCount() > 65536) {
                                    double sqrt = Math.sqrt(bitmap.getByteCount() * 1.0d / 65536.0d);
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / sqrt), (int) (bitmap.getHeight() / sqrt), true);
                                }
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                // For MOMENTS the thumbnail is replaced only when the PNG is at
                                // most 65536 bytes, so an oversized one leaves any earlier
                                // thumbData in place. Other channels always take the new bytes.
                                if (selectedChannel == ShareChannel.MOMENTS) {
                                    if (byteArrayOutputStream.toByteArray().length <= 65536) {
                                        ShareDialogFragment.this.shareInfo.thumbData = byteArrayOutputStream.toByteArray();
                                    }
                                } else {
                                    ShareDialogFragment.this.shareInfo.thumbData = byteArrayOutputStream.toByteArray();
                                }
                                ShareDispatcher.getInstance().share(activity, selectedChannel, ShareDialogFragment.this.shareInfo);
                            }
                        });
                    } else {
                        ShareDispatcher.getInstance().share(activity, shareChannel, this.shareInfo);
                    }
                } else {
                    WBEntryActivity.invoke(getActivity(), this.shareInfo);
                }
                // Closes the sheet for every channel, including copy link.
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The dialog theme has to be set here in onCreate, before the dialog is built.
        setStyle(DEFAULT_STYLE, R.style.public_notebook_dialog_style);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.dialog_share_note, viewGroup);
        // Without arguments an empty ShareInfo is used, and every other field keeps its default.
        if (getArguments() != null) {
            this.shareInfo = (ShareInfo) getArguments().getSerializable("share_model");
            this.hideViewIds = getArguments().getIntArray("extra_hide_view_ids");
            this.iconTitleRes = getArguments().getInt("EXRTA_SHARE_ICON_TITLE_RES");
            this.weiboInvoked = getArguments().getBoolean("EXRTA_SHARE_WEIBO_INVOKE");
            this.noteGuid = getArguments().getString("EXRTA_NOTE_GUID");
            if (getArguments().containsKey("share_user_model")) {
                this.shareUserInfo = (EverHubShareUserInfo) getArguments().getSerializable("share_user_model");
            }
        } else {
            this.shareInfo = new ShareInfo();
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (this.iconTitleRes != 0) {
                ((TextView) this.rootView.findViewById(R.id.share_icon_title)).setText(this.iconTitleRes);
            }
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            // 20dp in pixels
            int padding = (int) ((activity.getResources().getDisplayMetrics().density * 20.0f) + 0.5f);
            // Fits five buttons across the screen. Example: 1080 px wide at density 3 gives
            // padding 60, so (1080 − 60) / 5 − 1 = 203 px per button.
            int itemWidth = (point.x - padding) / 5 - 1;
            // The loop bound of 8 matches this array's length. Views that are absent or have no
            // layout params are skipped. The report button gets this listener, but onClick has no
            // case for it, so a tap on it only resets the message type.
            int[] itemIds = {R.id.dialog_share_image, R.id.dialog_share_wechat, R.id.dialog_share_moment, R.id.dialog_share_weibo, R.id.dialog_share_qq, R.id.dialog_share_qzone, R.id.dialog_share_link, R.id.dialog_share_report};
            for (int index = 0; index < 8; index++) {
                TextView textView = (TextView) this.rootView.findViewById(itemIds[index]);
                if (!(textView == null || textView.getLayoutParams() == null)) {
                    textView.getLayoutParams().width = itemWidth;
                    textView.setOnClickListener(this);
                }
            }
            // Views without layout params are left visible.
            int[] hiddenIds = this.hideViewIds;
            if (!(hiddenIds == null || hiddenIds.length == 0)) {
                for (int viewId : hiddenIds) {
                    View findViewById = this.rootView.findViewById(viewId);
                    if (!(findViewById == null || findViewById.getLayoutParams() == null)) {
                        findViewById.setVisibility(8);
                    }
                }
            }
            this.rootView.findViewById(R.id.dialog_share_dismiss).setOnClickListener(this);
            this.rootView.findViewById(R.id.publish_note_decor_txt).setOnClickListener(this);
            // Runs only when the homepage row is VISIBLE. The logo and description are shown and
            // the loading image hidden. The existence check then goes out, and its result is
            // passed with this fragment to NoteExistsCallback.
            if (this.rootView.findViewById(R.id.share_to_homepage_layout).getVisibility() == 0) {
                final ImageView imageView = (ImageView) this.rootView.findViewById(R.id.publish_notes_logo);
                final TextView textView2 = (TextView) this.rootView.findViewById(R.id.publish_notes_desc);
                final ImageView imageView2 = (ImageView) this.rootView.findViewById(R.id.everhub_state_loading);
                imageView.setVisibility(0);
                textView2.setVisibility(0);
                imageView2.setVisibility(8);
                String guid = this.noteGuid;
                String authToken = "";
                try {
                    authToken = AppComponents.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception ignored) {
                    // the request is sent with an empty token
                }
                // This request uses HttpClient's builder with the header added by hand and is
                // enqueued, unlike the unpublish call, which goes through ApiHelpers.
                RequestBuilder requestBuilder = HttpClient.getInstance().newRequest();
                requestBuilder.addHeader("auth", authToken);
                requestBuilder.addParam("noteGuid", guid);
                requestBuilder.setUrl(AppComponents.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists");
                requestBuilder.enqueue(new NoteExistsCallback(this));
            }
        }
        return this.rootView;
    }

    /**
     * Window attributes are set here because the dialog's window exists by onStart. Width −1 is
     * MATCH_PARENT, height −2 is WRAP_CONTENT, and gravity 80 is BOTTOM, so the sheet spans the
     * bottom edge.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = 80;
        window.setAttributes(attributes);
    }

    /**
     * For published, the homepage row click is removed and the published logo, text and unpublish
     * text are shown. For unpublished, the row opens the preview, the publish prompt shows, and
     * the unpublish text is hidden. Both logo and description are always made visible.
     */
    static void updatePublishState(ShareDialogFragment fragment, boolean published) {
        if (published) {
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {
            fragment.rootView.findViewById(R.id.share_to_homepage_layout).setOnClickListener(fragment);
        }
        ImageView imageView = (ImageView) fragment.rootView.findViewById(R.id.publish_notes_logo);
        TextView textView = (TextView) fragment.rootView.findViewById(R.id.publish_notes_desc);
        ImageView imageView2 = (ImageView) fragment.rootView.findViewById(R.id.publish_note_decor);
        TextView textView2 = (TextView) fragment.rootView.findViewById(R.id.publish_note_decor_txt);
        imageView.setVisibility(0);
        textView.setVisibility(0);
        if (published) {
            imageView.setImageResource(R.drawable.unpublish_notes_logo);
            textView.setText(R.string.publish_note_has_been_published);
            imageView2.setVisibility(8);
            textView2.setVisibility(0);
        } else {
            imageView.setImageResource(R.drawable.publish_notes_logo);
            textView.setText(R.string.publish_note_to_homepage);
            imageView2.setVisibility(0);
            textView2.setVisibility(8);
        }
        // Only the unpublished state reaches the listener.
        if (!published && fragment.stateListener != null) {
            fragment.stateListener.onNotPublished();
        }
    }

    /**
     * NOTE_ID is always put in params, even when noteGuid is null. Extras are built only for a
     * non-empty publish time or a clipper. Example: empty time with isClipper true gives extras of
     * articletype clipper and articlefrom weixin, logged with logEventWithExtras.
     */
    public static void trackEvent(String category, @NonNull String action, @NonNull String label, String noteGuid, String publishTime, boolean isClipper) {
        HashMap<TrackingParamKey, String> params = new HashMap<>();
        params.put(TrackingParamKey.NOTE_ID, noteGuid);
        HashMap<String, String> extras = null;
        if (!TextUtils.isEmpty(publishTime) || isClipper) {
            extras = new HashMap<>();
            if (!TextUtils.isEmpty(publishTime)) {
                extras.put("publish_time", publishTime);
            }
            if (isClipper) {
                extras.put("articletype", "clipper");
                extras.put("articlefrom", "weixin");
            }
        }
        if (extras == null) {
            Tracker.logEventWithParams(category, action, label, params);
        } else {
            Tracker.logEventWithExtras(category, action, label, params, extras);
        }
    }

    /**
     * A share_finish event is logged first. Share types 1 and 2 start the card screen and 4 and 5
     * start the card preview. Any other type opens the user home page screen only when
     * shareUserInfo is set, followed by source-specific tracking.
     */
    private void performShare(Activity activity, ShareInfo info) {
        ShareTracker.INSTANCE.trackShareWithUser("share_finish", null, "card", null);
        if (info.getShareType() == 1 || info.getShareType() == 2) {
            EverHubShareCardActivity.Companion.startCard(activity, info);
        } else if (info.getShareType() == 5 || info.getShareType() == 4) {
            EverHubShareCardActivity.Companion.startCardPreview(activity, info);
        } else {
            EverHubShareUserInfo everHubShareUserInfo = this.shareUserInfo;
            if (everHubShareUserInfo != null) {
                Context context = getActivity();
                EverHubShareUserInfo userInfo = this.shareUserInfo;
                int noneCode = ShareUserHomePageActivity.noneCode;
                Intent intent = new Intent(context, ShareUserHomePageActivity.class);
                // The bitmap travels as its own extra and is then cleared from info, so the
                // ShareInfo put into the intent does not carry it; this order must be kept.
                CaptureHelper.INSTANCE.putBitmapExtra(intent, info.getBmp());
                ShareTracker.INSTANCE.trackShareWithUser("share_finish_card_previewshow", null, null, null);
                info.setBmp(null);
                intent.putExtra("extra_share_info", info);
                intent.putExtra("extra_share_user_info", userInfo);
                context.startActivity(intent);
            }
            if (info.isFromUserHomePage()) {
                Tracker.logEvent("discover", "homepage_share", "click_share_pic", null);
            } else if (info.isFromPublicNoteDetail()) {
                Tracker.logEvent("discover", "homepage_detail", "click_share_pic", null);
            } else if (info.isFromFollowListNoFans()) {
                ShareTracker.INSTANCE.trackNullfanShare("share_finish");
            }
        }
        // Every branch ends here. Allowing state loss lets the dialog close even when this runs
        // from the requester's callback after the state is saved.
        CaptureHelper.INSTANCE.dismissLoading();
        dismissAllowingStateLoss();
    }
}
