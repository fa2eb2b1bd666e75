/*
 * Shows a share dialog for a promotion, anchored at the bottom of the screen, with two channel
 * buttons and a dismiss button. onCreateView reads the promotion's activity code from the
 * arguments and sizes the channel buttons to the screen. onClick records that a share was clicked,
 * posts the session token to a sharing URL built from that code and the channel, and passes the
 * response to ShareInfoHandler. That handler writes shareInfo and reads rootView, so both fields
 * are shared with ShareInfoHandler and ThumbnailTarget.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.share.ShareChannel;

import httpclient.HttpClient;

import httprequest.RequestBuilder;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.util.Objects;

public class PromotionShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set from the share_activity_code argument in onCreateView and placed into the sharing URL
     * path.
     */
    private String activityCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the host activity is gone or finishing.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        ShareChannel shareChannel = null;
        final int viewId = v.getId();
        if (viewId == R.id.dialog_share_dismiss) {
            // Dismiss leaves shareChannel null, so no request is made.
            dismiss();
        } else if (viewId == R.id.dialog_share_moment) {
            shareChannel = ShareChannel.MOMENTS;
            // Each channel button sets the extra_click_share preference before the request is
            // attempted.
            AppPreferences2.getDefaultPreferences().edit().putBoolean("extra_click_share", true).apply();
        } else if (viewId == R.id.dialog_share_wechat) {
            shareChannel = ShareChannel.WECHAT;
            AppPreferences2.getDefaultPreferences().edit().putBoolean("extra_click_share", true).apply();
        }
        if (shareChannel != null) {
            String auth = null;
            // A missing account or session ends the share here; no request is sent.
            try {
                BaseAccount account = AppComponents.accountManager().getAccount();
                Objects.requireNonNull(account);
                auth = EvernoteService.getSession(account).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The authentication token is sent as the auth parameter of the POST.
            RequestBuilder post = HttpClient.getInstance().post();
            post.addParam("auth", auth);
            // Example: with activity code A1 and the moments button, the URL ends in
            // /third/marketing/lottery/v1/promotion/A1/sharing/MOMENT.
            String shareUrl = AppComponents.accountManager().getAccount().getInfo().getServiceUrl()
                    + "/third/marketing/lottery/v1/promotion/" + activityCode + "/sharing" + "/" + ((shareChannel == ShareChannel.MOMENTS) ? "MOMENT" : "WECHAT");
            post.url(shareUrl);
            // The handler keeps this fragment and the activity. The dialog is dismissed right
            // after the request starts, without waiting for the response.
            post.execute(new ShareInfoHandler(this, shareChannel, activity));
            dismiss();
        }
    }

    /**
     * Set in onCreateView; ShareInfoHandler takes its context to load the share icon.
     */
    View rootView;
    /**
     * Written by ShareInfoHandler from the server response and later given thumbnail bytes by
     * ThumbnailTarget.
     */
    ShareInfo shareInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_dialog_share_note, container);
        if (getArguments() != null)
            activityCode = getArguments().getString("share_activity_code");
        Activity activity = getActivity();

        if (activity != null) {
            Point size = new Point();

            activity.getWindowManager().getDefaultDisplay().getSize(size);
            float density = activity.getResources().getDisplayMetrics().density;
            // Converts 20dp to pixels, rounding by adding 0.5 before truncating.
            int padding = (int) (20.0f * density + 0.5f);
            // Each channel button gets a fifth of the screen width less the padding, minus 1 px.
            // For example, 1080 px at density 3 gives padding 60 and a width of (1080 - 60) / 5 -
            // 1 = 203.
            int width1 = (size.x - padding) / 5 - 1;
            int[] pos = new int[]{R.id.dialog_share_wechat,
                    R.id.dialog_share_moment};
            for (int i = 0; i < pos.length; i++) {
                TextView textView = (TextView) rootView.findViewById(pos[i]);
                if (textView != null) {
                    if (textView.getLayoutParams() != null) {
                        textView.getLayoutParams().width = width1;
                        // The click listener is set only on buttons that already have layout
                        // params.
                        textView.setOnClickListener(this);
                    }
                }
            }
            View dismissView = rootView.findViewById(R.id.dialog_share_dismiss);
            dismissView.setOnClickListener(this);

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, anchored at the bottom of the screen
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
