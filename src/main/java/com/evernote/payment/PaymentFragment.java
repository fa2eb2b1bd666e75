/*
 * Drives a subscription checkout screen: it inflates the layout, colours it by the service level
 * in the arguments, shows progress dialog 828 and loads plan data off the main thread. bindOrder
 * turns a JSON response into the PaymentPlanInfo held in order, then picks a payment method, an
 * auto-renew state and a SKU. After that, the yearly/monthly cards, the Alipay/WeChat radios and
 * the recurring checkbox change order and redraw the price and recurring labels. submitPayment
 * sends the chosen SKU to PaymentManager, and paymentCallback removes the dialog and shows a
 * toast, an error view with retry, or the finish screen. Several update methods return early while
 * order is null, so calls made before data arrives only touch the SKU highlight.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import app.util.CommonUtils;
import app.util.LogHelper;
import util.ApiHelpers;
import services.ServiceLocator;
import rxschedulers.IoSchedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import functionutils.RxDefaults;

import java.util.Objects;

import org.json.JSONObject;

public class PaymentFragment extends EvernoteFragment implements View.OnClickListener {
    /**
     * String resource for the recurring checkbox text. It starts as the Alipay description;
     * setRecurringTip and applyRecurringTip replace it and redraw the text at once.
     */
    private int recurringDescriptionRes = R.string.yx_alipay_recurring_description;

    /**
     * Built in onCreateView from this fragment and the offer code, then handed to the callable and
     * consumer that load the plan data.
     */
    PaymentParams presenter;

    private View yearSkuView;
    private View monthSkuView;
    private TextView yearMonthlyPrice;
    private TextView monthMonthlyPrice;
    private TextView finalOrder;
    private TextView finalOrderExplain;
    private Button payButton;
    /**
     * Current plan data. It stays null until bindOrder gets a non-empty JSON object, and the null
     * guards in refreshOrder, updatePriceLabels, selectYearly, selectMonthly and submitPayment
     * depend on that.
     */
    PaymentPlanInfo order;
    private TextView yearDiscount;
    private TextView monthDiscount;
    private TextView finalTip;
    private TextView noNeedPayTip;
    private View needPayLayout;
    /**
     * Auto-renew checkbox. Its checked state decides between the recurring and one-off
     * PaymentManager calls in submitPayment.
     */
    CheckBox recurringCheckBox;

    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private PluralFormatter priceFormatter;
    private ServiceLevel serviceLevel;
    private RelativeLayout recurringLayout;
    private RelativeLayout paymentContainer;
    private LinearLayout unsupportContainer;
    private TextView unsupportDesc;
    private ViewStub errorViewStub;
    private View errorView;
    private View rootView;

    boolean isPending;

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Receives the PaymentManager result of each submission. Every branch ends by removing dialog
     * 828, which submitPayment shows before calling out.
     */
    PaymentCallback paymentCallback = new PaymentCallback() {
        @Override
        public void onCancel() {
            ToastUtils.showMessageWithGravity(R.string.yx_payment_cancelled, 1, 0);
            PaymentFragment.this.mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onSuccess(OrderInfo orderInfo) {
            // Assumes the host is a PaymentActivity; the cast throws otherwise. If mActivity is
            // null, requireNonNull fails before any view or fragment work.
            PaymentActivity activity = (PaymentActivity) PaymentFragment.this.mActivity;
            // The level passed to the finish screen comes from the bound order, not from the
            // servicelevel argument read in onCreateView.
            ServiceLevel serviceLevel = PaymentFragment.this.order.getPlan();
            Objects.requireNonNull(activity);
            PaymentFinishFragment fragment = new PaymentFinishFragment();
            Bundle args = new Bundle();
            args.putSerializable("SERVICE_LEVEL", serviceLevel);
            args.putString("ORDER_NUMBER", orderInfo.getOrderId());
            // The device locale picks the Chinese or English combo name. When getName() is null,
            // COMBO_NAME is left out of the arguments.
            if (orderInfo.getName() != null && ChinaNetworkUtil.isChineseLocale(activity.getResources().getConfiguration().locale)) {
                args.putString("COMBO_NAME", orderInfo.getName().getCn());
            } else if (orderInfo.getName() != null) {
                args.putString("COMBO_NAME", orderInfo.getName().getEn());
            }

            // Period suffix: a period starting with MONTHLY uses the month string, any other
            // non-null period uses the year string, and a null period leaves it empty. COMBO_PRICE
            // is then built from the debit, a slash and this suffix.
            String prefix = "";
            String period = orderInfo.getPeriod();
            if (period != null) {
                if (period.startsWith("MONTHLY")) {
                    prefix = activity.getString(R.string.yx_payment_month);
                } else {
                    prefix = activity.getString(R.string.yx_payment_year);
                }
            }
            args.putString("COMBO_PRICE", ApiHelpers.appendThreeStrings(new StringBuilder(), orderInfo.getOrderDebit(), "/", prefix));

            args.putString("TOTAL_PRICE", orderInfo.getOrderTotal());
            args.putBoolean("RECURRING", orderInfo.getIsRecurring());
            fragment.setArguments(args);
            // Replaces whatever sits in fragment_container with the finish screen. The dialog is
            // removed only after the transaction is committed.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            PaymentFragment.this.mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onError(String code, String msg) {
            // Codes are matched as exact strings. 1001 and 1005 show the WeChat and Alipay
            // not-installed toasts (1001 is also tracked), 6001 shows the same toast as onCancel,
            // and any unlisted code gets the generic failure toast.
            if (code.equals("1001")) {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_wechat_not_installed, 1, 0);
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null);
            } else if (code.equals("1005")) {
                ToastUtils.showShortMessage(R.string.yx_payment_alipay_not_installed);
            }else if (code.equals("6001")) {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_cancelled, 1, 0);
            } else if (code.equals("1006")) {
                // 1006 and 1007 share the error view and differ only in what its refresh button
                // does. The view work is posted with runOnUiThread so it runs on the main thread
                // whichever thread calls onError, and it is skipped when the fragment has no
                // activity.
                if(PaymentFragment.this.getActivity() != null){
                    PaymentFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A ViewStub loses its parent once inflated, so only the first error
                            // inflates it. Later errors reuse the stored errorView.
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                // The listeners are set again each time the view is shown, so the
                                // most recent error code decides what refresh does.
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getActivity().finish();
                                    }
                                });
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Refresh hides the view and resubmits through
                                        // submitPayment, which shows dialog 828 again and reuses
                                        // the current order and selections.
                                        errorView.setVisibility(View.GONE);
                                        submitPayment();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (code.equals("1007")) {
                if(PaymentFragment.this.getActivity() != null) {
                    PaymentFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }
                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getActivity().finish();
                                    }
                                });
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errorView.setVisibility(View.GONE);
                                        // Unlike 1006, this does not resubmit; it asks
                                        // PaymentManager to recheck whichever provider's radio is
                                        // checked right now.
                                        if (alipayRadio.isChecked()) {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).recheckAlipay();
                                        } else {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).recheckWechat();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                ToastUtils.showMessageWithGravity(R.string.yx_payment_failed, 1, 0);
            }

            // Runs for every code, after the 1006/1007 view work has been posted or run.
            PaymentFragment.this.mActivity.betterRemoveDialog(828);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set: getArguments() is used without a null check, and paymentOfferCode
        // and servicelevel are read from it.
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false);
        Bundle args = getArguments();
        String offer = args.getString("paymentOfferCode");
        serviceLevel = (ServiceLevel) args.getSerializable("servicelevel");
        // The error stub is looked up in the activity's views, not in rootView, so the host layout
        // must contain payment_error_view_stub.
        errorViewStub = getActivity().findViewById(R.id.payment_error_view_stub);

        yearSkuView = rootView.findViewById(R.id.sku_by_year);
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout);
        //默认选年
        yearSkuView.setSelected(true);
        monthSkuView = rootView.findViewById(R.id.sku_by_month);

        // This fragment is the shared click handler for the cards, the pay button, the agreement
        // link and the back button; onClick dispatches on view id.
        yearSkuView.setOnClickListener(PaymentFragment.this);
        monthSkuView.setOnClickListener(PaymentFragment.this);

        yearMonthlyPrice = rootView.findViewById(R.id.monthly_price_year);
        TextView yearMonthsNumber = rootView.findViewById(R.id.month_number_year);
        monthMonthlyPrice = rootView.findViewById(R.id.monthly_price_month);
        TextView monthMonthsNumber = rootView.findViewById(R.id.month_number_month);

        finalOrder = rootView.findViewById(R.id.payment_final_order);
        finalOrderExplain = rootView.findViewById(R.id.payment_final_order_explain);
        payButton = rootView.findViewById(R.id.payment_button);
        payButton.setOnClickListener(PaymentFragment.this);

        yearDiscount = rootView.findViewById(R.id.payment_year_discount);
        monthDiscount = rootView.findViewById(R.id.payment_month_discount);
        finalTip = rootView.findViewById(R.id.payment_final_tip);
        noNeedPayTip = rootView.findViewById(R.id.payment_no_need_pay_tip);
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox);
        recurringCheckBox.setOnCheckedChangeListener(new AutoRenewAgreementListener(this));
        recurringLayout = rootView.findViewById(R.id.payment_recurring_layout);
        paymentContainer = rootView.findViewById(R.id.payment_container);
        unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container);
        Button back = rootView.findViewById(R.id.payment_unsupport_back);
        back.setOnClickListener(PaymentFragment.this);
        unsupportDesc = rootView.findViewById(R.id.payment_unsupport_desc);

        // Only PLUS and PREMIUM recolour the price texts and the two buttons; any other level
        // keeps the layout's colours. Price texts go through CommonUtils, while the buttons go
        // through LogHelper with the title colour.
        if (serviceLevel == ServiceLevel.PLUS) {
            // plus会员
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, yearMonthlyPrice);
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, yearMonthsNumber);
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, monthMonthlyPrice);
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, monthMonthsNumber);
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, finalOrder);
            CommonUtils.applyTextColor(mActivity, R.color.payment_plus_text_color, finalOrderExplain);

            LogHelper.applyTextColor(mActivity, R.color.payment_plus_title_color, payButton);
            LogHelper.applyTextColor(mActivity, R.color.payment_plus_title_color, back);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            // premium会员
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, yearMonthlyPrice);
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, yearMonthsNumber);
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, monthMonthlyPrice);
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, monthMonthsNumber);
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, finalOrder);
            CommonUtils.applyTextColor(mActivity, R.color.payment_premium_text_color, finalOrderExplain);

            LogHelper.applyTextColor(mActivity, R.color.payment_premium_title_color, payButton);
            LogHelper.applyTextColor(mActivity, R.color.payment_premium_title_color, back);
        }

        rootView.findViewById(R.id.payment_recurring_agreement).setOnClickListener(PaymentFragment.this);

        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay);
        alipayRadio.setOnCheckedChangeListener(new AlipayCheckedListener(this));
        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat);
        wechatRadio.setOnCheckedChangeListener(new WeChatPayCheckedListener(this));
        // Runs before any order exists, so only the cards' selected/activated state changes here.
        // bindOrder selects a card again once data is bound.
        selectYearly();

        // The presenter and priceFormatter are both set before the load starts below, so
        // priceFormatter is ready when the price labels are first drawn.
        presenter = new PaymentParams(this, offer);
        priceFormatter = ServiceLocator.instance.get(this, PluralFormatterProvider.class).getFormatter();

        PaymentParams paymentParams = presenter;
        ((PaymentActivity) paymentParams.fragment.getActivity()).betterShowDialog(828);
        PaymentDisplayDataCallable callable = new PaymentDisplayDataCallable(paymentParams);
        // The callable runs on the IO scheduler, and its result is delivered to
        // PaymentDataConsumer on the main thread. Errors go to RxDefaults.MISSING_ERROR_HANDLER.
        io.reactivex.Single.fromCallable(callable).subscribeOn(
                IoSchedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).
                subscribe(new PaymentDataConsumer(paymentParams), RxDefaults.MISSING_ERROR_HANDLER);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Turning auto-renew on when only one provider supports it switches the radio to that provider
     * instead of refreshing. For example, WeChat supported, default unsupported and WeChat
     * unchecked sets the WeChat radio and skips refreshOrder. Otherwise the checked state itself
     * is passed to refreshOrder. When the box is checked, the unsupported message is left out of
     * the text.
     */
    final void onRecurringToggled(boolean isChecked) {
        if (isChecked && order != null) {
            if (order.isWechatSupported() && !order.isDefaultPaymentSupported() && !wechatRadio.isChecked()) {
                wechatRadio.setChecked(true);
            }else if(!order.isWechatSupported() && order.isDefaultPaymentSupported() && !alipayRadio.isChecked()){
                alipayRadio.setChecked(true);
            } else {
                refreshOrder(true);
            }
        } else {
            refreshOrder(false);
        }
        updateRecurringText(!isChecked);
    }

    /**
     * Requires a bound order. A null or empty discount text hides its badge; otherwise the badge
     * is shown with that text.
     */
    void updateDiscounts() {
        if (TextUtils.isEmpty(order.getYearlyDiscountText())) {
            yearDiscount.setVisibility(View.GONE);
        } else {
            yearDiscount.setVisibility(View.VISIBLE);
            yearDiscount.setText(order.getYearlyDiscountText());
        }
        if (TextUtils.isEmpty(order.getMonthlyDiscountText())) {
            monthDiscount.setVisibility(View.GONE);
        } else {
            monthDiscount.setVisibility(View.VISIBLE);
            monthDiscount.setText(order.getMonthlyDiscountText());
        }
    }

    /**
     * Does nothing while the description is empty. Otherwise hasCreditToPay chooses between the
     * pay layout, with the description as its tip and the confirm-payment label, and the
     * no-payment tip with the confirm-no-payment label.
     */
    void updatePayButton() {
        if (!TextUtils.isEmpty(order.getDescription())) {
            if (order.hasCreditToPay()) {
                needPayLayout.setVisibility(View.VISIBLE);
                noNeedPayTip.setVisibility(View.GONE);
                finalTip.setText(order.getDescription());
                payButton.setText(R.string.yx_confirm_payment);
            } else {
                needPayLayout.setVisibility(View.GONE);
                noNeedPayTip.setVisibility(View.VISIBLE);
                noNeedPayTip.setText(order.getDescription());
                payButton.setText(R.string.yx_confirm_no_payment);
            }
        }
    }

    /**
     * update current order
     */
    final void refreshOrder(boolean yearly) {
        // No-op until bindOrder has created order.
        if (order == null) {
            return;
        }

        // Order matters: the yearly flag is set first, so prices, discounts and description are
        // recomputed for it, and the two label updates read those results afterwards.
        order.setYearly(yearly);
        order.loadPrices();
        order.loadDiscounts();
        order.updateDescription();
        updateMonthlyPrices();
        updatePriceLabels();
    }

    /**
     * A null or key-less JSON object returns early and leaves any previous order and views
     * untouched.
     */
    void bindOrder(JSONObject resp) {
        if (resp == null || !resp.keys().hasNext()) {
            return;
        }

        order = new PaymentPlanInfo(this, serviceLevel, resp);

        // The checkbox is locked whenever the order reports an existing Alipay recurring plan.
        recurringCheckBox.setEnabled(!order.isAlipayRecurring());
        //如果二者都支持，判断之前的自动续费情况，如果是支付宝就选支付宝，微信就选微信
        if(order.isWechatSupported() && order.isDefaultPaymentSupported()){
            if(order.isWechatRecurring()){
                wechatRadio.setChecked(true);
            }else{
                alipayRadio.setChecked(true);
            }
        }
        // The existing Alipay recurring state is passed into refreshOrder here.
        refreshOrder(order.isAlipayRecurring());
        // Auto-renew is pre-checked only on plan index 0 (the index selectYearly sets) and only
        // when the checked radio's provider is supported. Because && binds tighter than ||, each
        // radio is paired with its own support flag. For example, Alipay checked with the default
        // method supported checks the box.
        if (order.getPlanIndex() == 0 && (alipayRadio.isChecked() && order.isDefaultPaymentSupported() || wechatRadio.isChecked() && order.isWechatSupported())) {
            recurringCheckBox.setChecked(true);
        }
        updateMonthlyPrices();

        if (order != null) {
                // If no provider supports auto-renew, the box is cleared and disabled, the order
                // is refreshed via onRecurringToggled(false), and the whole row is hidden.
                if (order.isAnyPaymentSupported()) {
                    recurringLayout.setVisibility(View.VISIBLE);
                } else {
                    recurringCheckBox.setChecked(false);
                    recurringCheckBox.setEnabled(false);
                    onRecurringToggled(false);
                    recurringLayout.setVisibility(View.GONE);
                }

            // isIapSupported chooses between the payment form and the unsupported panel, which
            // shows the order's reason text.
            if (order.isIapSupported()) {
                paymentContainer.setVisibility(View.VISIBLE);
                unsupportContainer.setVisibility(View.GONE);
            } else {
                paymentContainer.setVisibility(View.GONE);
                unsupportContainer.setVisibility(View.VISIBLE);
                unsupportDesc.setText(order.getUnsupportedStringId());
            }
        }

        Bundle args = getArguments();
        // Only the exact paymentMethod value paymentIntentExtraMontyly opens on the monthly card.
        // Any other value, or missing arguments, selects yearly.
        if (args != null && !TextUtils.isEmpty(args.getString("paymentMethod")) && "paymentIntentExtraMontyly".equals(args.getString("paymentMethod"))) {
            selectMonthly();
        } else {
            selectYearly();
        }

        // Labels are redrawn last, so they reflect the card just selected.
        updatePriceLabels();
    }

    /**
     * update payment price labels
     */
    private void updatePriceLabels() {
        if (order == null) return;

        // With plus selected, the yearly template and the plus pay price are used; otherwise the
        // monthly template and the premium pay price. An empty price leaves finalOrder's previous
        // text.
        int tpl = order.isPlusSelected() ? R.string.yx_payment_yearly_price : R.string.yx_payment_monthly_price;
        String currentPrice = order.isPlusSelected() ? order.getPlusPayPrice() : order.getPremiumPayPrice();

        // set final price
        if (!NullSafeStrings.isEmptyText(currentPrice)) {
            finalOrder.setText(priceFormatter.format(tpl, "N", order.isPlusSelected() ? order.getPlusPayPrice() : order.getPremiumPayPrice()));
        }

        // set final price explanation
        if (order.isPlusSelected()) {
            finalOrderExplain.setVisibility(View.VISIBLE);
            // The explanation is built from an opening parenthesis, the monthly price text, an
            // asterisk, the twelve-month string and a closing parenthesis. It is shown only for
            // plus.
            finalOrderExplain.setText(ApiHelpers.newBuilderWith("(").append(order.getMonthlyPriceText()).append("*").append(getString(R.string.yx_payment_twelve_month)).append(")").toString());
        } else {
            finalOrderExplain.setVisibility(View.GONE);
        }
    }

    /**
     * set monthly price
     */
    private void updateMonthlyPrices() {
        // Requires a bound order; both callers guarantee it. The year card shows the monthly price
        // text and the month card the premium price, both through the monthly template. An empty
        // value leaves that card's text unchanged.
        if (!NullSafeStrings.isEmptyText(order.getMonthlyPriceText())) {
            yearMonthlyPrice.setText(priceFormatter.format(R.string.yx_payment_monthly_price, "N", order.getMonthlyPriceText()));
        }

        if (!NullSafeStrings.isEmptyText(order.getPremiumPrice())) {
            monthMonthlyPrice.setText(priceFormatter.format(R.string.yx_payment_monthly_price, "N", order.getPremiumPrice()));
        }
    }

    public void refreshRecurringText() {
        updateRecurringText(false);
    }

    private void updateRecurringText(boolean skipUnsupported) {
        // The text is the current description resource, with the order's unsupported message
        // appended unless skipUnsupported is true or no order is bound.
        String recurring = getResources().getString(recurringDescriptionRes);

        if (!skipUnsupported && order != null) {
            recurring = recurring.concat(order.getUnsupportedMessage());
        }

        recurringCheckBox.setText(recurring);
    }

    /**
     * Static entry for other classes in the package. It has the same effect as setRecurringTip: it
     * swaps the resource and redraws at once.
     */
    static void applyRecurringTip(PaymentFragment fragment, int desStringId) {
        fragment.recurringDescriptionRes = desStringId;
        fragment.updateRecurringText(false);
    }

    private void setRecurringTip(int desStringId) {
        recurringDescriptionRes = desStringId;
        updateRecurringText(false);
    }

    private void selectYearly() {
        if (order != null) {
            order.setPlanIndex(0);
            // With WeChat checked and WeChat lacking yearly or monthly support, the state is
            // pushed toward a supported option. If WeChat is supported, the box is checked with
            // the WeChat tip; else, if Alipay is supported, it is unchecked with the Alipay tip;
            // else the order is refreshed with false. Example: the WeChat radio checked and
            // isWxMonthlySupported false with isWechatSupported true checks the box.
            if (wechatRadio.isChecked() && (!order.isWxYearlySupported() || !order.isWxMonthlySupported())) {
                if (order.isWechatSupported()) {
                    recurringCheckBox.setChecked(true);
                    setRecurringTip(R.string.yx_wechat_pay_recurring_description);
                }else if(order.isDefaultPaymentSupported()){
                    recurringCheckBox.setChecked(false);
                    setRecurringTip(R.string.yx_alipay_recurring_description);
                }else{
                    refreshOrder(false);
                }
            }
            updateRecurringText(false);
        }

        // The card highlight differs by level: PREMIUM marks the chosen card as selected, PLUS
        // marks it as activated, and other levels leave the cards as they are.
        if (serviceLevel == ServiceLevel.PREMIUM) { // premium
            yearSkuView.setSelected(true);
            yearSkuView.setActivated(false);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        } else if(serviceLevel == ServiceLevel.PLUS){ // plus
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(true);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        }
    }

    private void selectMonthly() {
        if (order != null) {
            // Index 1 is the monthly plan; the rest mirrors selectYearly.
            order.setPlanIndex(1);

            if (wechatRadio.isChecked() && (!order.isWxYearlySupported() || !order.isWxMonthlySupported())) {
                if(order.isWechatSupported()){
                    recurringCheckBox.setChecked(true);
                    setRecurringTip(R.string.yx_wechat_pay_recurring_description);
                }else if(order.isDefaultPaymentSupported()){
                    recurringCheckBox.setChecked(false);
                    setRecurringTip(R.string.yx_alipay_recurring_description);
                }else{
                    refreshOrder(false);
                }
            }
            updateRecurringText(false);

        }

        // Same highlight rules as selectYearly, with the two cards' roles swapped.
        if (serviceLevel == ServiceLevel.PREMIUM) { // premium
            monthSkuView.setSelected(true);
            monthSkuView.setActivated(false);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        } else if(serviceLevel == ServiceLevel.PLUS){ // plus
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(true);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        }
    }

    public boolean isRecurringChecked() {
        return recurringCheckBox.isChecked();
    }

    private void submitPayment() {
        // Ignored until an order is bound. Otherwise it shows dialog 828, which paymentCallback
        // removes when PaymentManager answers.
        if (order == null) {
            return;
        }

        mActivity.betterShowDialog(828);

        String sku = order.getSkuKey();
        // When money is owed, the radio picks Alipay or WeChat and the checkbox picks recurring or
        // one-off. When nothing is owed, a checked box always uses the Alipay recurring call
        // whatever the radio says, and an unchecked box uses placeOrder.
        if (order.hasCreditToPay()) {
            //如果需要付款
            if (alipayRadio.isChecked()) {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payAlipayRecurring(mActivity, sku, true, paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payAlipay(mActivity, sku, true, paymentCallback);
                }
            } else {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWechatRecurring(mActivity, sku, true, paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWechat(mActivity, sku, true, paymentCallback);
                }
            }

            Tracker.trackEvent("payment", "click_confirm_payment", "android", null);
        } else {
            if (recurringCheckBox.isChecked()) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payAlipayRecurring(mActivity, sku, true, paymentCallback);
            } else {
                PaymentManager.getInstance(getAccount().getAccountInfo()).placeOrder(mActivity, sku, paymentCallback);
            }
            Tracker.trackEvent("payment", "click_confirm_order", "android", null);
        }
    }

    @Override
    public void onClick(View v) {
        // Card clicks reselect and redraw the labels. After any click, including back and the
        // agreement link, order.updateDescription runs when an order exists.
        switch (v.getId()) {
            case R.id.sku_by_year:
                selectYearly();
                updatePriceLabels();
                break;
            case R.id.sku_by_month:
                selectMonthly();
                updatePriceLabels();
                break;
            case R.id.payment_button:
                submitPayment();
                break;
            case R.id.payment_recurring_agreement:
                // Opens the agreement page through an ACTION_VIEW intent; startActivity throws if
                // no app can handle it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes-service.example/legal/commercial_terms.php")));
                break;
            case R.id.payment_unsupport_back:
                finishActivity();
                break;

        }
        if (order != null) {
            order.updateDescription();
        }
    }
}
