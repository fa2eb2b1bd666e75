/*
 * Decides between the in-app payment screen and a caller's own flow, and hosts that screen when it
 * is chosen. The static launch loads cashier data through CashierDataCallable on an IO thread.
 * Then, on the main thread, it either starts this activity with service level, offer code and
 * payment method extras, or calls the callback's oldPayment. Once started, createFragment reads
 * those extras, trims the offer code and passes them to PaymentFragment, and the resulting
 * serviceLevel styles the toolbar.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.auth.ServiceLevel;


import com.evernote.client.AppAccountInfo;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.evertask.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class PaymentActivity extends EvernoteFragmentActivity {

    private String offerCode;
    private ServiceLevel serviceLevel;
    private String paymentMethod;

    public static void launchYearly(final WeakReference<Activity> reference, final ServiceLevel serviceLevel,
                                    final String offerCode, final AppAccountInfo mInfo, final PaymentCallback callback) {

        // Same as launch, with the payment method fixed to paymentIntentExtraYearly.
        launch(reference, serviceLevel, offerCode, "paymentIntentExtraYearly", mInfo, callback);
    }

    public static void launch(final WeakReference<Activity> reference, final ServiceLevel serviceLevel,
                              final String offerCode, final String paymentMethod, final AppAccountInfo mInfo,
                              final PaymentCallback callback) {

        // The disposable returned by subscribe is not kept, so the request cannot be cancelled
        // from here.
        final CashierDataCallable callable = new CashierDataCallable(reference, mInfo);
        // Runs CashierDataCallable off the UI thread and handles its JSON result on the main
        // thread.
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject retObj = (JSONObject) o;
                // The result is dropped if the activity was collected, is finishing or is
                // destroyed, so no activity is started and no callback runs.
                if (reference == null || reference.get() == null || reference.get().isDestroyed() || reference.get().isFinishing()) {
                    return;
                } else {
                    // A missing key and a false value both lead to oldPayment.
                    if (retObj.has("isNewPaymentEnabled") && retObj.optBoolean("isNewPaymentEnabled")) {
                        if (callback != null) {
                            // newPayment is called before the activity is started.
                            callback.newPayment();
                        }
                        // The reference is read again and null-checked because a weak reference
                        // can be cleared at any moment.
                        final Activity activity = reference.get();
                        if (activity != null) {
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("servicelevel", serviceLevel);
                            intent.putExtra("paymentOfferCode", offerCode);
                            intent.putExtra("paymentMethod", paymentMethod);
                            activity.startActivity(intent);
                        }
                    } else {
                        if (callback != null) {
                            callback.oldPayment();
                        }
                    }
                }
            }
        }, Functions.ON_ERROR_MISSING);
    }

    @Override
    public EvernoteFragment createFragment() {
        String code = null;
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        code = intent.getStringExtra("paymentOfferCode");
        // Same trimming as in NewPaymentActivity: "x-sequential_carousel" loses the suffix and the
        // dash, leaving "x". Codes without a known suffix become empty.
        if (!TextUtils.isEmpty(code)) {
            if (code.endsWith("2up")) {
                code = code.substring(0, code.indexOf("2up") - 1);
            } else if (code.endsWith("sequential_carousel")) {
                code = code.substring(0, code.indexOf("sequential_carousel") - 1);
            } else {
                code = "";
            }
        }
        offerCode = code;
        paymentMethod = intent.getStringExtra("paymentMethod");
        // Only offer code, service level and payment method reach this fragment; no SKU or tier
        // data is passed.
        PaymentFragment paymentWithAliFragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", offerCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        paymentWithAliFragment.setArguments(args);
        return paymentWithAliFragment;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        TextView title = (TextView) findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Only PLUS and PREMIUM restyle the toolbar. PRO or null leaves only the back icon set.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            title.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            title.setText(R.string.yx_premium_account_title);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result with request code 1006 notifies PaymentManager.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager payman = PaymentManager.getInstance(getAccount().getInfo());
            payman.onPaymentCanceled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initToolbar reads serviceLevel, which stays null until createFragment runs, and then
        // applies no styling.
        initToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set true here and false in onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /** Tells the caller of launch which payment flow the cashier chose. */
    public interface PaymentCallback {
        /** The in-app payment screen (PaymentActivity) is being opened. */
        void newPayment();

        /** New payment is off: the caller runs its own (old) purchase flow. */
        void oldPayment();
    }
}
