package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

/**
 * A purchase button of the tier screens: a title line (tier and period, or the action), the price
 * line, and an optional badge line (savings, "billed annually", store hint). Inflated from
 * tier_selection_button_view; the setters fill it for each kind of button.
 *
 * <p>Period arguments: 0 monthly, 1 yearly.
 */
public class TierSelectionButtonView extends LinearLayout {

    private TextView titleView;
    private TextView priceView;
    private TextView badgeView;

    public TierSelectionButtonView(Context context) {
        this(context, null);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(10);
        setPadding(pad, pad, pad, pad);
        setClickable(true);
        titleView = line(16, true);
        priceView = line(14, false);
        badgeView = line(12, false);
        badgeView.setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView line(int sizeSp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) {
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void show(String title, String price, String badge) {
        titleView.setText(title);
        priceView.setText(price);
        priceView.setVisibility(TextUtils.isEmpty(price) ? GONE : VISIBLE);
        badgeView.setText(badge);
        badgeView.setVisibility(TextUtils.isEmpty(badge) ? GONE : VISIBLE);
    }

    private static String periodLabel(Context context, int period) {
        return context.getString(period == 1 ? R.string.yearly : R.string.monthly);
    }

    private void setTierButton(Context context, int tierRes, String price, int period, String badge) {
        show(context.getString(tierRes) + " · " + periodLabel(context, period), price, badge);
    }

    // ---------------------------------------------------------------- purchase buttons

    public void setPlusButton(Context context, String price, int period, String badge) {
        setTierButton(context, R.string.plus, price, period, badge);
    }

    public void setPremiumButton(Context context, String price, int period, String badge) {
        setTierButton(context, R.string.premium, price, period, badge);
    }

    public void setProButton(Context context, String price, int period, String badge) {
        setTierButton(context, R.string.pro, price, period, badge);
    }

    public void setPlusNoTracksButton(Context context, String price, int period) {
        setTierButton(context, R.string.plus, price, period, null);
    }

    public void setPremiumNoTracksButton(Context context, String price, int period, String badge) {
        setTierButton(context, R.string.premium, price, period, badge);
    }

    public void setProNoTracksButton(Context context, String price, int period, String badge) {
        setTierButton(context, R.string.pro, price, period, badge);
    }

    /** The single button of the Plus page: the yearly plan shown as a monthly price. */
    public void setPlusUpsellButton(Context context, String monthlyPrice, String billedAnnuallyText) {
        show(context.getString(R.string.plus), monthlyPrice, billedAnnuallyText);
    }

    /** The single button of the Premium page: the yearly plan shown as a monthly price. */
    public void setPremiumYearlyButton(Context context, String monthlyPrice, String billedAnnuallyText) {
        show(context.getString(R.string.premium), monthlyPrice, billedAnnuallyText);
    }

    // ---------------------------------------------------------------- current plan

    /** The button of a tier the user already has: extends the current subscription. */
    public void setPlusExtendButton(Context context, ServiceLevel current) {
        show(context.getString(R.string.plus), null, current == ServiceLevel.PLUS ? context.getString(R.string.yearly) : null);
    }

    public void setPremiumExtendButton(Context context, ServiceLevel current) {
        show(context.getString(R.string.premium), null, current == ServiceLevel.PREMIUM ? context.getString(R.string.yearly) : null);
    }

    public void setProExtendButton(Context context, ServiceLevel current) {
        show(context.getString(R.string.pro), null, current == ServiceLevel.PRO ? context.getString(R.string.yearly) : null);
    }

    /** The Basic page's button for a Basic user: keep the free plan. */
    public void setFreeBasicButton(Context context) {
        show(context.getString(R.string.basic), null, null);
    }

    /** The Basic page's state for a Basic user; {@code fromTsd} when opened from the tier card. */
    public void showBasicPlanState(Context context, boolean fromTsd) {
        show(context.getString(R.string.evernote_basic), null, null);
        setClickable(fromTsd);
    }

    // ---------------------------------------------------------------- styling

    /** Text colour of every line, from a colour resource. */
    public void setTextColor(int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        titleView.setTextColor(color);
        priceView.setTextColor(color);
        badgeView.setTextColor(color);
    }

    /** Replaces the price line (e.g. "Monthly" while prices are unknown). */
    public void setPriceText(String text) {
        priceView.setText(text);
        priceView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** For subscriptions bought in the iOS store: the button only informs, it cannot buy. */
    public void setFromItunesTips(boolean fromItunes) {
        if (fromItunes) {
            badgeView.setVisibility(View.VISIBLE);
            setClickable(false);
        }
    }
}
