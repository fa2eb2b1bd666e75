/*
 * Shows four selectable account tiers (basic, plus, premium, pro) from the
 * redesign_pricing_tiers_map layout and styles them around the service level synced for the
 * account. Per-tier state lives in tierFlags, indexed by ServiceLevel.getValue(), as compare,
 * visible and disabled bits. updateTiers marks tiers below the account's level disabled and
 * redraws backgrounds, opacity, elevation, icons and text size. It does nothing until account info
 * exists, which comes from an EvernotePreferenceActivity context or from setAccountInfo. A tap on
 * a section runs setSelectedLevel, then updateTiers, then the matching callback, unless the tier
 * is disabled and disabled selection is off.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import app.auth.ServiceLevel;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.LocaleUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import logging.Logger2;
import util.ApiHelpers;

/**
 * Encapsulates user selection of a Service Level tier
 *
 * @see ServiceLevel
 */
public class RedesignPricingTierView extends RelativeLayout {

    private static final Logger2 LOG = new Logger2("RedesignPricingTierView", null);

    // Bit flags stored per tier in tierFlags
    private static final int TIER_COMPARE = 1;
    /**
     * The bits combine in one int; for example, a disabled tier that is also selected holds 4 | 2
     * = 6.
     */
    private static final int TIER_VISIBLE = 2;
    private static final int TIER_DISABLED = 4;

    // some colors
    private int basicAlphaColor;
    /**
     * updateTiers uses these alpha colors as the text color of a disabled tier other than basic.
     */
    private int plusAlphaColor;
    private int premiumAlphaColor;
    private int proAlphaColor;

    protected TextView basicText;
    protected TextView plusText;
    protected TextView premiumText;
    protected TextView proText;

    protected ImageView basicSelectIcon;
    protected ImageView plusSelectIcon;
    protected ImageView premiumSelectIcon;
    protected ImageView proSelectIcon;

    protected ImageView basicAccountIcon;
    protected ImageView plusAccountIcon;
    protected ImageView premiumAccountIcon;
    protected ImageView proAccountIcon;

    /**
     * When true, disabled tiers can still be tapped, and updateTiers only dims them instead of
     * recoloring their text.
     */
    protected boolean allowDisabledSelection = false;

    // A tuple containing stuff necessary to style a tier's text & images, used internally
    private class TierViewHolder {
        public int tierColor;
        public TextView tierText;
        public ImageView selectIcon;
        public ImageView accountIcon;
    }

    protected PricingTierClickListener tierClickListener;
    private AppAccountInfo accountInfo;

    private ViewGroup rootView;
    public ViewGroup basicSection;
    public ViewGroup plusSection;
    public ViewGroup premiumSection;
    public ViewGroup proSection;
    private Context context;
    /**
     * Only updateTiers assigns this, from the account's synced level; setSelectedLevel changes
     * flags but not this field.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    /**
     * Each shown tier starts with only the compare bit. Slot 0 and BUSINESS stay 0 and are skipped
     * by the loops. The array must be longer than the largest getValue used.
     */
    protected int[] tierFlags = {
            0, // 0: unassigned
            1, // 1: BASIC
            1, // 2: PLUS
            1, // 3: PREMIUM
            0, // 4: BUSINESS
            1  // 5: PRO
    };
    private DisplayMetrics displayMetrics;
    /**
     * The setOnClickListener override installs this on each section, so view is the tapped
     * section, and a tap on this view itself matches nothing and returns.
     */
    private View.OnClickListener tierClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Find the tier matching the clicked section
            ServiceLevel matchedTier = null;
            if (view == basicSection) {
                matchedTier = ServiceLevel.BASIC;
            } else if (view == plusSection) {
                matchedTier = ServiceLevel.PLUS;
            } else if (view == premiumSection) {
                matchedTier = ServiceLevel.PREMIUM;
            } else if (view == proSection) {
                matchedTier = ServiceLevel.PRO;
            }

            // We didn't find a match, end here
            if (matchedTier == null) {
                return;
            }

            // If the tier is disabled and disabled selection isn't allowed,
            // don't do anything
            if ((allowDisabledSelection || (tierFlags[matchedTier.getValue()] & TIER_DISABLED) == 0)) {
                setSelectedLevel(matchedTier);
                // The flags are rewritten before the redraw, and the listener is notified only
                // after both.
                updateTiers();

                // If the listener isn't null, notify the correct tier selection callback
                if (tierClickListener != null) {
                    if (matchedTier == ServiceLevel.BASIC) {
                        tierClickListener.onBasicSelected();
                    } else if (matchedTier == ServiceLevel.PLUS) {
                        tierClickListener.onPlusSelected();
                    } else if (matchedTier == ServiceLevel.PREMIUM) {
                        tierClickListener.onPremiumSelected();
                    } else if (matchedTier == ServiceLevel.PRO) {
                        tierClickListener.onProSelected();
                    }
                }
            }
        }
    };

    // ==========================================================================
    // Public Constructors
    // ==========================================================================
    public RedesignPricingTierView(Context context) {
        this(context, null);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Allow retrieval of account info from the pref activity, if this instance is a child of one
        if (context instanceof EvernotePreferenceActivity) {
            EvernotePreferenceActivity prefActivity = (EvernotePreferenceActivity) context;
            BaseAccount account = prefActivity.getAccount();
            if (account != null) {
                accountInfo = account.getInfo();
            }
        }

        // Get some colors
        int darkTierColor = resolveColor(R.color.basic_tier_gray);
        // Only the alpha variants are kept in fields.
        basicAlphaColor = resolveColor(R.color.basic_tier_gray_alpha);
        darkTierColor = resolveColor(R.color.plus_tier_blue);
        plusAlphaColor = resolveColor(R.color.plus_tier_blue_alpha);
        darkTierColor = resolveColor(R.color.premium_tier_green);
        premiumAlphaColor = resolveColor(R.color.premium_tier_green_alpha);
        darkTierColor = resolveColor(R.color.pro_tier_ship_gray);
        proAlphaColor = resolveColor(R.color.pro_tier_ship_gray_alpha);



        displayMetrics = new DisplayMetrics();
        SystemServices.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);
        // Inflating without a parent drops the root's layout params, so addView at the end
        // supplies MATCH_PARENT width and WRAP_CONTENT height.
        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.redesign_pricing_tiers_map, null);

        // make local references to each area we may want to do something with
        basicSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_basic);
        plusSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_plus);
        premiumSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_premium);
        proSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_pro);

        basicText = (TextView) rootView.findViewById(R.id.redesign_basic_text);
        plusText = (TextView) rootView.findViewById(R.id.redesign_plus_text);
        premiumText = (TextView) rootView.findViewById(R.id.redesign_premium_text);
        proText = (TextView) rootView.findViewById(R.id.redesign_pro_text);

        basicAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_account);
        plusAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_account);
        premiumAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_account);
        proAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_account);

        basicSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_select);
        plusSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_select);
        premiumSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_select);
        proSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_select);

        // The pro section is shown only when ApiHelpers.isCurrentAccountEnabled() is true.
        if (ApiHelpers.isCurrentAccountEnabled()) {
            proSection.setVisibility(VISIBLE);
        } else {
            proSection.setVisibility(GONE);
        }


        // add event handler so that the user can select a tier on tap
        setOnClickListener(tierClickHandler);

        // Draw the tier's selection indicator if an account is set
        updateTiers();

        addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives v an oval background filled with color and ringed by a stroke strokeWidth pixels wide
     * in strokeColor, using no instance state.
     */
    public static void setColorAndStroke(View v, int color, int strokeWidth, int strokeColor) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(color);
        ring.setStroke(strokeWidth, strokeColor);
        ViewUtils.setBackgroundSafe(v, ring);
    }

    /**
     * For 0 or BUSINESS no branch matches, so the holder keeps null views and color 0, and callers
     * skip those values.
     */
    private TierViewHolder getTierViews(int tierId) {
        TierViewHolder holder = new TierViewHolder();
        if (tierId == ServiceLevel.BASIC.getValue()) {
            holder.tierColor = basicAlphaColor;
            holder.tierText = basicText;
            holder.selectIcon = basicSelectIcon;
            holder.accountIcon = basicAccountIcon;
        } else if (tierId == ServiceLevel.PLUS.getValue()) {
            holder.tierColor = plusAlphaColor;
            holder.tierText = plusText;
            holder.selectIcon = plusSelectIcon;
            holder.accountIcon = plusAccountIcon;
        } else if (tierId == ServiceLevel.PREMIUM.getValue()) {
            holder.tierColor = premiumAlphaColor;
            holder.tierText = premiumText;
            holder.selectIcon = premiumSelectIcon;
            holder.accountIcon = premiumAccountIcon;
        } else if (tierId == ServiceLevel.PRO.getValue()) {
            holder.tierColor = proAlphaColor;
            holder.tierText = proText;
            holder.selectIcon = proSelectIcon;
            holder.accountIcon = proAccountIcon;
        }

        return holder;
    }

    /**
     * Both icons go to 54% opacity when dim and full opacity otherwise, and the text is left
     * unchanged.
     */
    private void setTierDimmed(int tierId, boolean dim) {
        TierViewHolder holder = getTierViews(tierId);

        float alphaAmount = dim ? 0.54f : 1.0f;
        holder.selectIcon.setAlpha(alphaAmount);

        alphaAmount = dim ? 0.54f : 1.0f;
        holder.accountIcon.setAlpha(alphaAmount);
    }

    // ==========================================================================
    // Public Methods
    // ==========================================================================
    /**
     * Redraws the tier sections for the service level of the current account.
     */
    public void updateTiers() {
        // In the layout editor there is no account to read, so styling is skipped.
        if (isInEditMode()) {
            return;
        }

        if (accountInfo == null) {
            return;
        }

        ServiceLevel requestedTier = accountInfo.getSyncedUser();
        if (isInEditMode()) {
            return;
        }

        if (rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = requestedTier;

        // Lock other tiers, use a bitflag set for Disabled flag for locking
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++) {
            tierFlags[i] |= TIER_DISABLED;
        }
        for (int i = selectedLevel.getValue(); i < tierFlags.length; i++) {
            tierFlags[i] &= ~TIER_DISABLED;
        }

        for (int i= ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            int tierFlag = tierFlags[i];
            // With disabled selection allowed, only a tier marked visible and not compare, meaning
            // the one last passed to setSelectedLevel, is restyled, and it is dimmed if disabled.
            // Before any setSelectedLevel call every shown tier still has the compare bit, so none
            // is touched.
            if (allowDisabledSelection) {
                // Apply dimming
                if ((tierFlag & TIER_COMPARE) <= 0 && (tierFlag & TIER_VISIBLE) > 0) {
                    boolean dimmed = (tierFlag & TIER_DISABLED) > 0;
                    setTierDimmed(i, dimmed);
                }
            } else {
                // Otherwise each disabled tier gets muted text and 54% icons, and basic uses its
                // own disabled gray instead of its alpha color.
                if ((tierFlag & TIER_DISABLED) > 0) {
                    TierViewHolder holder = getTierViews(i);

                    // Apply text alphas
                    if (i == ServiceLevel.BASIC.getValue()) {
                        int textColor = resolveColor(R.color.basic_tier_gray_disabled);
                        holder.tierText.setTextColor(textColor);
                    } else {
                        int textColor = holder.tierColor;
                        holder.tierText.setTextColor(textColor);
                    }

                    // Apply select dimming
                    float alphaAmount = 0.54f;
                    holder.selectIcon.setAlpha(alphaAmount);

                    // Apply account dimming
                    alphaAmount = 0.54f;
                    holder.accountIcon.setAlpha(alphaAmount);
                } else if ((tierFlag & TIER_COMPARE) <= 0 && (tierFlag & TIER_VISIBLE) > 0) {
                    setTierDimmed(i, false);
                }
            }
        }

        // The backgrounds, opacity, elevation and select icons below follow the account's tier
        // (requestedTier), not a tapped tier.
        int basicBgResource = requestedTier == ServiceLevel.BASIC
                ? R.drawable.redesign_settings_section_bg_basic
                : R.drawable.redesign_settings_section_bg;
        int plusBgResource = requestedTier == ServiceLevel.PLUS
                ? R.drawable.redesign_settings_section_bg_plus
                : R.drawable.redesign_settings_section_bg;
        int premiumBgResource = requestedTier == ServiceLevel.PREMIUM
                ? R.drawable.redesign_settings_section_bg_premium
                : R.drawable.redesign_settings_section_bg;
        int proBgResource = requestedTier == ServiceLevel.PRO
                ? R.drawable.redesign_settings_section_bg_pro
                : R.drawable.redesign_settings_section_bg;


        basicSection.setBackgroundResource(basicBgResource);
        plusSection.setBackgroundResource(plusBgResource);
        premiumSection.setBackgroundResource(premiumBgResource);
        proSection.setBackgroundResource(proBgResource);

        // Every section first drops to half opacity with no elevation, then the switch raises the
        // account's tier to full opacity and elevation 10. Any other level leaves all four at
        // half.
        basicSection.setAlpha(.5f);
        plusSection.setAlpha(.5f);
        premiumSection.setAlpha(.5f);
        proSection.setAlpha(.5f);

        basicSection.setElevation(0);
        plusSection.setElevation(0);
        premiumSection.setElevation(0);
        proSection.setElevation(0);

        switch (requestedTier) {
            case BASIC:
                basicSection.setAlpha(1f);
                basicSection.setElevation(10);
                break;
            case PLUS:
                plusSection.setAlpha(1f);
                plusSection.setElevation(10);
                break;
            case PREMIUM:
                premiumSection.setAlpha(1f);
                premiumSection.setElevation(10);
                break;
            case PRO:
                proSection.setAlpha(1f);
                proSection.setElevation(10);
                break;
            default:
                break;
        }

        // Show the selected icon for the current tier
        basicSelectIcon.setImageResource(requestedTier == ServiceLevel.BASIC
                ? R.drawable.ic_account_basic_selected
                : R.drawable.ic_account_basic_unselect);
        plusSelectIcon.setImageResource(requestedTier == ServiceLevel.PLUS
                ? R.drawable.ic_account_plus_selected
                : R.drawable.ic_account_plus_unselect);
        premiumSelectIcon.setImageResource(requestedTier == ServiceLevel.PREMIUM
                ? R.drawable.ic_account_premium_selected
                : R.drawable.ic_account_premium_unselect);
        proSelectIcon.setImageResource(requestedTier == ServiceLevel.PRO
                ? R.drawable.ic_account_pro_selected
                : R.drawable.ic_account_pro_unselect);

        // Reset the text sizes
        int textSize = LocaleUtils.isEnglish() ? 10 : 12;

        // Sizes are in dp: 10 for English locales and 12 otherwise.
        basicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        plusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        proText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public int resolveColor(@ColorRes int color) {
        return context.getResources().getColor(color);
    }

    public void setAccountInfo(AppAccountInfo accountInfo) {
        // Passing the same instance again does nothing, while a new one defers updateTiers through
        // ThreadUtils.postDelayed instead of redrawing at once.
        if (this.accountInfo == accountInfo) {
            return;
        }

        this.accountInfo = accountInfo;
        ThreadUtils.postDelayed(10L, true, new Runnable() {
            @Override
            public void run() {
                updateTiers();
            }
        });
    }

    /**
     * The new value takes effect on the next tap and the next updateTiers, and this method does
     * not redraw by itself.
     */
    public void setAllowDisabledSelection(boolean allow) {
        allowDisabledSelection = allow;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is copied onto each section so section taps reach it, while a null listener
        // only goes to the superclass and leaves the sections' listeners in place.
        if (l != null) {
            for(View view : new View[] {
                    basicSection, plusSection, premiumSection, proSection
            }) {
                view.setOnClickListener(l);
            }
        }
    }

    public void setOnPricingTierViewClickListener(PricingTierClickListener listener) {
        this.tierClickListener = listener;
    }

    public void setSelectedLevel(ServiceLevel selectedLevel) {
        // Each tier keeps only its disabled bit, then the given tier is marked visible and every
        // other shown tier compare. For example, PLUS holding 5 (disabled and compare) becomes 4,
        // then 6. No redraw happens here.
        for (int i= ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++) {
            if (i == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            tierFlags[i] &= TIER_DISABLED;
            if (i == selectedLevel.getValue()) {
                tierFlags[i] |= TIER_VISIBLE;
            } else {
                tierFlags[i] |= TIER_COMPARE;
            }
        }
    }

    /**
     * Tier text gets fixed grays, with gold for pro, and a later updateTiers may recolor disabled
     * tiers again.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(resolveColor(R.color.gray_9a));
        plusText.setTextColor(resolveColor(R.color.gray_9a));
        premiumText.setTextColor(resolveColor(R.color.gray_9a));
        proText.setTextColor(resolveColor(R.color.pro_light_gold));
    }

    /**
     * Interface definition for a callback to be invoked when the selected Service Level has changed
     *
     * @see ServiceLevel
     */
    public interface PricingTierClickListener {
        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();

        void onProSelected();
    }

}
