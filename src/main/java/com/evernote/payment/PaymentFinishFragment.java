/*
 * Shows the purchase confirmation page: order details from the fragment arguments, a tier-specific
 * logo and colour, and a prompt to bind a phone number. Both buttons log a tracking event and
 * close the host activity. The begin-use button also requests a sync first, while the binding
 * button opens phone number management.
 */
package com.evernote.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.login.LoginUtil;

import util.ApiHelpers;

public class PaymentFinishFragment extends EvernoteFragment implements View.OnClickListener {
    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tracker starts as upgrade_premium. It becomes upgrade_pro only when the begin-use button
        // is clicked by an account whose synced level is PRO.
        String tracker = "upgrade_premium";
        if (v.getId() == R.id.payment_begin_use_button) {
            if (getAccount().getInfo().getSyncedUser() == ServiceLevel.PRO) {
                tracker = "upgrade_pro";
            }
            Tracker.trackEvent(tracker, "skip_adding_phone_number", "", null);
            //执行一次同步操作
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "Upgrade to premium(2)," +
                    getClass().getName());
            // finish runs as soon as requestSync returns.
            mActivity.finish();
        } else if (v.getId() == R.id.payment_finish_binding_mobile) {
            Tracker.trackEvent(tracker, "click_adding_phone_number", "", null);
            // 跳到修改页
            LoginUtil.startPhoneNumberManagement(getHostActivity(), "");
            // Because the activity finishes after launching phone management, backing out of that
            // screen does not return here.
            mActivity.finish();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);
        final Bundle args = getArguments();
        // Without arguments, the inflated layout is returned unfilled and neither button gets a
        // click listener.
        if (args != null) {
            // dataText and ids are matched by index, so both arrays must keep the same order and a
            // length of five.
            String[] dataText = new String[5];
            dataText[0] = args.getString("ORDER_NUMBER");
            dataText[1] = args.getString("COMBO_NAME");
            dataText[2] = args.getString("COMBO_PRICE");
            dataText[3] = args.getString("TOTAL_PRICE");
            // RECURRING defaults to false when absent, which shows the "no" text.
            String recurrentAgreementString = args.getBoolean("RECURRING") ?
                    getResources().getString(R.string.yx_payment_yes) : getResources().getString(R.string.yx_payment_no);
            dataText[4] = recurrentAgreementString;
            int[] ids = new int[]{R.id.payment_order_number, R.id.payment_combo_title,
                    R.id.payment_combo_price, R.id.payment_total_price,
                    R.id.payment_recurring_value};
            for (int i = 0; i < ids.length; i++) {
                ((TextView) root.findViewById(ids[i])).setText(dataText[i]);
            }

            int titleColor;
            int logo;
            String logId;
            ServiceLevel serviceLevel = (ServiceLevel) args.getSerializable("SERVICE_LEVEL");
            // The else branch covers PRO and any other level, including a missing SERVICE_LEVEL.
            if (serviceLevel == ServiceLevel.PLUS) {
                titleColor = getResources().getColor(R.color.payment_plus_title_color);
                logo = R.drawable.plus_upgrade;
                logId = "upgrade_plus";
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                titleColor = getResources().getColor(R.color.payment_premium_title_color);
                logo = R.drawable.premium_upgrade;
                logId = "upgrade_premium";
            } else {
                titleColor = getResources().getColor(R.color.payment_pro_text_color);
                logo = R.drawable.pro_upgrade;
                logId = "upgrade_pro";
            }
            ((ImageView) root.findViewById(R.id.payment_finish_logo)).setImageResource(logo);
            ((TextView) root.findViewById(R.id.payment_finish_binding_mobile)).setTextColor(titleColor);
            LinearLayout bindingContainer = (LinearLayout) root.findViewById(R.id.payment_success_binding_container);
            bindingContainer.setBackgroundColor(titleColor);

            // the binding prompt is only shown when no phone number is bound
            boolean isBindingMobile = !NullSafeStrings.isEmpty(getAccount().getInfo().getBoundMobile()) || !ApiHelpers.isCurrentAccountEnabled();
            bindingContainer.setVisibility(isBindingMobile ? View.GONE : View.VISIBLE);

            // The label records whether the prompt was hidden: with_phone_number when hidden,
            // without_phone_number when shown.
            Tracker.trackEvent(logId, "show_success_purchase_page", isBindingMobile ? "with_phone_number" : "without_phone_number", null);
            root.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);
            root.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);

        }
        return root;
    }
}
