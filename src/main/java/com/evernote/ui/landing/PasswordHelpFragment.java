/*
 * Builds a sign-in help dialog with a customer-support link, a reset or forgot-password button,
 * and a sign-out button. The positive button's label and action both depend on
 * LandingAuthHelper.needsReauth(). When it is true, the flow resets the password for the current
 * account's email; otherwise it shows the forgot-password flow. The support link opens the
 * account's support URL in WebActivity with the app name, revision and email added as query
 * parameters. An OK result for request code 1 closes the dialog.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import buildinfo.BuildInfo;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.evertask.R;
import logging.Logger2;
public class PasswordHelpFragment<T extends BetterFragmentActivity & AuthActivityHost>
        extends BaseAuthFragment<T> {

    @SuppressWarnings("unused")
    private static final Logger2 LOG = new Logger2("ResetPasswordFragment", null);

    private View contentView;

    private TextView supportLink;

    protected void logout() {
        this.activity.logoutAction();
    }

    protected void openCustomerSupport() {
        // Logs the support-page open before building the request.
        Tracker.trackEvent("internal_android_show",
                activity.getGAName(),
                "/customer_support",
                0L);

        final AppAccountInfo info = getAccount().getInfo();
        String orderName = info.getEmail();
        // Starts from the account's support URL and appends three query parameters: a fixed
        // application name, the build revision and the account email under "requestor_username".
        Uri requestUri = Uri.parse(info.getSupportUrl())
                .buildUpon()
                .appendQueryParameter("application", "EvernoteAndroid")
                .appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext()).get(BuildInfo.BuildInfoKey.REVISION))
                .appendQueryParameter("requestor_username", orderName)
                .build();

        Intent i = WebActivity.createBasicIntent(activity, requestUri);
        // Asks the web screen to fit the page to the view.
        i.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(i);
    }

    private View.OnClickListener supportLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.landing_support_link) {
                openCustomerSupport();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK dismisses the dialog; other results go straight to
        // the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getDialog().dismiss();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is discarded; only its side effects remain, and a new AlertDialog
        // is built below.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sign_in);

        contentView = activity.getLayoutInflater().inflate(R.layout.landing_password_help_fragment, null);
        supportLink = (TextView) contentView.findViewById(R.id.landing_support_link);
        supportLink.setOnClickListener(supportLinkClickListener);
        // ORs the underline flag into the existing paint flags, so other text flags are kept.
        supportLink.setPaintFlags(supportLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        builder.setView(contentView);
        builder.setCancelable(true);

        // needsReauth() is checked twice: once here to pick the label, and again at click time to
        // pick the action.
        builder.setPositiveButton(LandingAuthHelper.needsReauth() ? R.string.reset_password : R.string.forgot_password_q, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (LandingAuthHelper.needsReauth()) {
                    AppAccountInfo info = getAccount().getInfo();
                    String orderName = info.getEmail();

                    showResetPassword(orderName);
                } else {
                    showForgotPassword();
                }
            }
        });

        builder.setNegativeButton(R.string.sign_out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PasswordHelpFragment.this.logout();
            }
        });

        final AlertDialog dialog = builder.create();
        // Outside taps do not close the dialog, but the back key still can, because the builder is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
