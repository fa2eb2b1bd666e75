package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.obnevio.evertask.R;

/**
 * Shown when a sign-in answers that the account's business requires single sign-on (login status 5):
 * tells the user so and, on confirmation, opens the SSO sign-in page ({@link SSOBobActivity}) with
 * the credentials the host put into its intent, as the "SSO authentication required" error does.
 */
public class AskSSOFragment<T extends BetterFragmentActivity> extends BaseAuthFragment<T> {

    /** Request code the host (LandingActivity) awaits the SSO sign-in result under. */
    public static final int REQUEST_SSO_LOGIN = 1204;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (24 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(inflater.getContext());
        message.setText(R.string.sso_authentication_required);
        message.setGravity(Gravity.CENTER);
        root.addView(message);

        Button continueButton = new Button(inflater.getContext());
        continueButton.setText(android.R.string.ok);
        continueButton.setOnClickListener(v -> startSsoLogin());
        root.addView(continueButton);

        Button cancelButton = new Button(inflater.getContext());
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> cancel());
        root.addView(cancelButton);
        return root;
    }

    /** Opens the SSO sign-in page with the host's login extras; the host receives the result. */
    protected void startSsoLogin() {
        T host = getHostActivity();
        if (host == null) {
            return;
        }
        Intent i = new Intent(host, SSOBobActivity.class);
        Bundle extras = host.getIntent().getExtras();
        if (extras != null) {
            i.putExtras(extras);
        }
        i.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
        host.startActivityForResult(i, REQUEST_SSO_LOGIN);
        close();
    }

    /** Leaves this page: back to the sign-in page under it. */
    protected void cancel() {
        BootstrapManager.getInstance().setSsoRequired(false);
        close();
    }

    private void close() {
        if (isAdded()) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
