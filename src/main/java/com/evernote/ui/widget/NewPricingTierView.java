/*
 * Draws a row of four pricing tiers (basic, plus, premium, pro). Each tier is up to three stacked
 * circles, a label and gradient connector lines, and the user can tap one to select it. A bit-flag
 * array, tierStates, holds selectable (1), selected (2) and disabled (4) for each tier.
 * setSelectedLevel rewrites the first two flags, while drawTiers marks every tier below the given
 * level disabled and then repaints each tier from its flags and the layout mode (0 light, 1 dark,
 * 2 labels only). Taps on a container or label go through one click listener, which checks the
 * disabled flag, updates the selection and calls refresh before notifying the
 * PricingTierClickListener; refresh redraws only when account info is present. animateTiers plays
 * a staggered fade pulse on the top circles.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animation.AnimationEndListener;
import app.auth.ServiceLevel;
import com.evernote.android.font.FontFamily;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.DrawableUtils;
import com.evernote.util.LocaleUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;
import logging.Logger2;
import app.tortavex.StyleableAttrs;

public class NewPricingTierView extends RelativeLayout {
    /**
     * Receives the per-tier callback after a tap has passed the disabled check and the tiers have
     * been refreshed; may be null, in which case taps still change the selection.
     */
    protected PricingTierClickListener listener;

    /**
     * Callback with one method per tier; the internal click listener calls exactly one of them per
     * accepted tap, after the selection update and refresh.
     */
    public static interface PricingTierClickListener {
        void onBasicClick();

        void onPlusClick();

        void onPremiumClick();

        void onProClick();
    }

    private static final Logger2 LOG = new Logger2("NewPricingTierView", null);

    /**
     * Resolved ARGB colours, cached once in the constructor so redraws do not go back to
     * resources; each tier has a full colour plus a matching *_alpha resource used as its accent
     * colour.
     */
    private int white;
    private int whiteAlpha;
    private int transparent;
    private int basicGray;
    private int basicGrayAlpha;
    private int plusBlue;
    private int plusBlueAlpha;
    private int premiumGreen;
    private int premiumGreenAlpha;
    private int proGray;
    private int proGrayAlpha;
    private int proGold;
    /**
     * Pixel sizes read in the constructor: strokeWidth is the ring width for every oval drawn here
     * (tripled for disabled middle circles in light mode), and activatedInnerBounds is the inset
     * on each side of the dark-mode check mark layer.
     */
    private int strokeWidth;
    private int activatedInnerBounds;

    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Source of the level that refresh passes to drawTiers; while null, refresh draws nothing. Set
     * from an EvernotePreferenceActivity context in the constructor or later through
     * setAccountInfo.
     */
    private AppAccountInfo accountInfo;
    /**
     * Inflated without a parent and attached to this layout at the end of the constructor; every
     * tier view below is looked up inside it.
     */
    private ViewGroup rootView;
    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected ViewGroup basicContainer;
    protected TextView basicText;
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected ViewGroup plusContainer;
    protected TextView plusText;
    private View plusTextContainer;
    private View plusLayout;
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected ViewGroup premiumContainer;
    protected TextView premiumText;
    private View proCircleBottom;
    private View proCircleMiddle;
    private View proCircleTop;
    protected ViewGroup proContainer;
    protected TextView proText;
    public ViewGroup textSection;
    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View subwayLinePro1;
    private View subwayLinePro2;
    private boolean useCustomFont;
    private FontFamily fontRegular = FontFamily.ROBOTO_REGULAR;
    private FontFamily fontMedium = FontFamily.ROBOTO_MEDIUM;
    private boolean lightTheme;

    /**
     * When true, taps on disabled tiers are accepted, and drawTiers draws disabled tiers through
     * the normal selectable/selected path instead of the greyed-out one.
     */
    protected boolean allowDisabledSelection = false;
    /**
     * Read from styled attribute index 1 (default true). In light mode it picks white-filled
     * circles over transparent ones, and in both light and dark mode the check mark is drawn only
     * when it is set.
     */
    private boolean useFilledSelection;
    private boolean showCheckMark = true;
    private ViewGroup tiersCircleSection;
    /**
     * 0 = light theme, 1 = dark theme, 2 = circles hidden and only labels shown. Set from
     * lightTheme in the constructor and in setColorTheme, and set to 2 by hideCircles.
     */
    private int layoutMode;
    /**
     * Tier that gets the check mark; overwritten by every drawTiers call with the level passed in,
     * which comes from the account info when drawn through refresh.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    // 1: this level is selectable
    // 2: this level is selected
    // 4: this level is disabled
    protected int[] tierStates = {0, 1, 1, 1, 0, 1};

    public NewPricingTierView(Context context) {
        this(context, null);
    }

    /**
     * One tier's colours and views, rebuilt by tierViews on each call so callers can treat all
     * tiers alike; the subway lines stay null for basic, which has no line leading into it.
     */
    private class TierViews {
        public int color;
        public int accentColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public TextView text;
        public ViewGroup container;
        public View subwayLine1;
        public View subwayLine2;
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ServiceLevel.PRO.getValue();
        // The listener reads the tier fields when a tap happens, not when it is created, so
        // building it before the views are found below works: the fields are set by the time any
        // tap arrives.
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLevel level;
                // Both the container and the label of a tier map to that tier; any other view,
                // including this layout itself, is ignored.
                if (v == basicContainer || v == basicText) {
                    level = ServiceLevel.BASIC;
                } else if (v == plusContainer || v == plusText) {
                    level = ServiceLevel.PLUS;
                } else if (v == premiumContainer || v == premiumText) {
                    level = ServiceLevel.PREMIUM;
                } else if (v == proContainer || v == proText) {
                    level = ServiceLevel.PRO;
                } else {
                    return;
                }

                // Bail if the tier is disabled and disabled tiers can't be selected
                if (!allowDisabledSelection && (tierStates[level.getValue()] & 4) > 0) {
                    return;
                }

                // Order matters: flags are rewritten before refresh so the redraw sees the new
                // selection, and the external callback fires last, once the view already shows it.
                // If accountInfo is null, refresh draws nothing and only the flags change.
                setSelectedLevel(level);
                refresh();

                if (listener != null) {
                    if(level == ServiceLevel.BASIC){
                        listener.onBasicClick();
                    }else if(level == ServiceLevel.PLUS){
                        listener.onPlusClick();
                    }else if(level == ServiceLevel.PREMIUM){
                        listener.onPremiumClick();
                    }else if(level == ServiceLevel.PRO){
                        listener.onProClick();
                    }
                }

            }
        };

        this.context = context;

        // Account info is picked up here only when the view is hosted by an
        // EvernotePreferenceActivity that has an account; otherwise the view stays blank until
        // setAccountInfo supplies one.
        if (context instanceof EvernotePreferenceActivity) {
            final EvernotePreferenceActivity activity = (EvernotePreferenceActivity) context;
            BaseAccount account = activity.getAccount();
            if (account != null) {
                accountInfo = account.getInfo();
            }
        }

        // cache color refs
        white = getColor2( R.color.yxcommon_day_ffffff);
        whiteAlpha = getColor2( R.color.white_alpha);
        transparent = getColor2( R.color.transparent);
        basicGray = getColor2( R.color.basic_tier_gray);
        basicGrayAlpha = getColor2( R.color.basic_tier_gray_alpha);
        plusBlue = getColor2( R.color.plus_tier_blue);
        plusBlueAlpha = getColor2( R.color.plus_tier_blue_alpha);
        premiumGreen = getColor2( R.color.premium_tier_green);
        premiumGreenAlpha = getColor2( R.color.premium_tier_green_alpha);
        proGray = getColor2( R.color.pro_tier_ship_gray);
        proGrayAlpha = getColor2( R.color.pro_tier_ship_gray_alpha);
        proGold = getColor2( R.color.pro_light_gold);
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInnerBounds = context.getResources().getDimensionPixelOffset(
                R.dimen.pricing_activated_state_inner_bounds);

        displayMetrics = new DisplayMetrics();
        SystemServices.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the XML root are not applied; the
        // view is added with WRAP_CONTENT params at the end of the constructor instead.
        rootView = (ViewGroup) inflater.inflate(R.layout.new_pricing_tiers_map, null);

        // find views
        tiersCircleSection = (ViewGroup) rootView.findViewById(R.id.tiers_circle_section);
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = (TextView) rootView.findViewById(R.id.basic_text);
        basicContainer = (ViewGroup) rootView.findViewById(R.id.basic_container);
        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = (TextView) rootView.findViewById(R.id.plus_text);
        plusContainer = (ViewGroup) rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        //plus节点
        plusLayout = rootView.findViewById(R.id.plus_layout);
        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.premium_container);
        proCircleBottom = rootView.findViewById(R.id.pro_circle_bottom);
        proCircleMiddle = rootView.findViewById(R.id.pro_circle_middle);
        proCircleTop = rootView.findViewById(R.id.pro_circle_top);
        proText = (TextView) rootView.findViewById(R.id.pro_text);
        proContainer = (ViewGroup) rootView.findViewById(R.id.pro_container);

        //设置tiers的text字体大小
        TextView[] tiers = new TextView[]{basicText, plusText, premiumText, proText};

        // Label size is 15sp when LocaleUtils reports mainland China and 12sp otherwise; null
        // labels are skipped.
        for (int i = 0; i < tiers.length; i++) {
            TextView tier = tiers[i];
            if (tier != null) {
                tier.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleUtils.isChineseMainland() ? 15 : 12);
            }
        }

        textSection = (ViewGroup) rootView.findViewById(R.id.text_section);
        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);
        subwayLinePro1 = rootView.findViewById(R.id.subway_line_pro1);
        subwayLinePro2 = rootView.findViewById(R.id.subway_line_pro2);

        // set the click listener on the root view and on each tier's container and text
        setOnClickListener(clickListener);

        /*
         * Read the custom xml attributes.
         */
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.NEW_PRICING_TIER_VIEW);
        // Indexes are positions in StyleableAttrs.NEW_PRICING_TIER_VIEW: 0 custom font (default
        // false), 1 filled selection (default true), 2 light theme (default true). The TypedArray
        // must be recycled once read.
        useCustomFont = a.getBoolean(0, false);
        lightTheme = a.getBoolean(2, true);
        useFilledSelection = a.getBoolean(1, true);
        layoutMode = lightTheme ? 0 : 1;
        a.recycle();

        // Drawn before the content is attached; drawTiers only needs rootView to be non-null,
        // which it is by now.
        refresh();

        // add the inflated content
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
    }

    //region -- private utility methods --

    private TierViews tierViews(int tier) {

        // Maps a tier value to its colours and views by comparing it against each level's
        // getValue(). A value matching none of the four, such as the business level, yields null
        // views and zero colours, which is why the drawing loops skip that level.
        TierViews result = new TierViews();

        if (tier == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            result.color = basicGray;
            result.accentColor = basicGrayAlpha;
            result.circleBottom = basicCircleBottom;
            result.circleMiddle = basicCircleMiddle;
            result.circleTop = basicCircleTop;
            result.text = basicText;
            result.container = basicContainer;
        } else if (tier == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            result.color = plusBlue;
            result.accentColor = plusBlueAlpha;
            result.circleBottom = plusCircleBottom;
            result.circleMiddle = plusCircleMiddle;
            result.circleTop = plusCircleTop;
            result.subwayLine1 = subwayLinePlus1;
            result.subwayLine2 = subwayLinePlus2;
            result.text = plusText;
            result.container = plusContainer;
        } else if (tier == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            result.color = premiumGreen;
            result.accentColor = premiumGreenAlpha;
            result.circleBottom = premiumCircleBottom;
            result.circleMiddle = premiumCircleMiddle;
            result.circleTop = premiumCircleTop;
            result.subwayLine1 = subwayLinePremium1;
            result.subwayLine2 = subwayLinePremium2;
            result.text = premiumText;
            result.container = premiumContainer;
        } else if (tier == ServiceLevel.PRO.getValue()) {
            ServiceLevel.PRO.name();
            result.color = proGray;
            result.accentColor = proGrayAlpha;
            result.circleBottom = proCircleBottom;
            result.circleMiddle = proCircleMiddle;
            result.circleTop = proCircleTop;
            result.subwayLine1 = subwayLinePro1;
            result.subwayLine2 = subwayLinePro2;
            result.text = proText;
            result.container = proContainer;
        }

        return result;
    }

    /**
     * Draws a tier's unselected look. In light mode the bottom and middle circles are white or
     * transparent depending on useFilledSelection, with the middle one ringed in the tier colour,
     * and the two subway lines get a gradient from the previous tier into this one. In dark mode
     * the circles are transparent with a white ring, dimmed to 0.54 alpha when disabled. Mode 2
     * draws nothing here.
     */
    private void applyTierColors(int tier, boolean disabled) {
        TierViews tv = tierViews(tier);
        if (layoutMode == 0) {
            if (useFilledSelection) {
                setColorAndStroke(tv.circleBottom, white, strokeWidth, white);
                setColorAndStroke(tv.circleMiddle, white, strokeWidth, tv.color);
            } else {
                setColorAndStroke(tv.circleBottom, transparent, strokeWidth, transparent);
                setColorAndStroke(tv.circleMiddle, transparent, strokeWidth, tv.color);
            }
            tv.circleBottom.setVisibility(View.VISIBLE);
            tv.circleMiddle.setVisibility(View.VISIBLE);
            tv.text.setTextColor(tv.color);

            if (tv.subwayLine1 != null && tv.subwayLine2 != null) {
                float topY = 0.5f;
                int topColor = tv.color;
                int bottomColor;

                // The line into a tier starts from the tier one value below. For basic it uses the
                // alpha accent rather than the full gray, or a separate disabled-gradient gray
                // with the blend weight moved to 0.4 when basic carries the disabled flag.
                int previousTier = tier - 1;
                if (previousTier == ServiceLevel.BASIC.getValue()) {

                    boolean disablePrevious = (tierStates[previousTier] & 4) > 0;
                    if (disablePrevious) {
                        bottomColor = getColor2(R.color.basic_tier_gray_disabled_gradient);
                        topY = 0.4f;
                    } else {
                        bottomColor = tierViews(previousTier).accentColor;
                    }
                } else {
                    bottomColor = tierViews(previousTier).color;
                }

                // The gradient is split at middleColor across two line views: line1 runs from
                // bottomColor to middleColor and line2 from middleColor to topColor, so the colour
                // stays continuous across the join.
                int middleColor = DrawableUtils.blendColors(bottomColor, topColor, topY);

                GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{bottomColor, middleColor});
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{middleColor, topColor});

                ViewUtils.setBackgroundSafe(tv.subwayLine1, gradientDrawable1);
                ViewUtils.setBackgroundSafe(tv.subwayLine2, gradientDrawable2);
            }

        } else if (layoutMode == 1) {
            setColorAndStroke(tv.circleBottom, transparent, strokeWidth, transparent);
            setColorAndStroke(tv.circleMiddle, transparent, strokeWidth, white);

            tv.circleBottom.setVisibility(View.VISIBLE);
            tv.circleMiddle.setVisibility(View.VISIBLE);
            if (disabled) {
                tv.circleBottom.setAlpha(0.54f);
                tv.circleMiddle.setAlpha(0.54f);
            } else {
                tv.circleBottom.setAlpha(1f);
                tv.circleMiddle.setAlpha(1f);
            }
        }
    }

    /**
     * Draws the selected look: first the unselected circles, then in dark mode a solid oval on the
     * top circle, gold for pro and white for the others, dimmed to 0.54 alpha when disabled. In
     * light mode it adds nothing beyond applyTierColors.
     */
    private void applyTierFill(int tier, boolean disabled) {
        TierViews tv = tierViews(tier);
        applyTierColors(tier, disabled); // unselected elements

        if (layoutMode == 1) {
            // The pro label colour is set on every call, not only for the pro tier: gold when
            // filling pro, white otherwise.
            proText.setTextColor(tier == ServiceLevel.PRO.getValue() ? proGold : white);
            int color = tier == ServiceLevel.PRO.getValue() ? proGold : white;

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);
            ViewUtils.setBackgroundSafe(tv.circleTop, drawable);
            tv.circleTop.setVisibility(View.VISIBLE);

            if (disabled) {
                tv.circleTop.setAlpha(0.54f);
            } else {
                tv.circleTop.setAlpha(1f);
            }

        }
    }

    /**
     * Pulses a tier's top circle. Any running pulse is cancelled and the circle is shown as a
     * white ring at alpha 0; it then fades to 0.5 over 750 ms after the delay and back to 0 over
     * 750 ms. The circle stays visible at alpha 0 afterwards.
     */
    private void animateTierPulse(int tier, long delay) {
        final TierViews tv = tierViews(tier);

        tv.circleTop.animate().cancel();
        tv.circleTop.setVisibility(View.VISIBLE);
        setColorAndStroke(tv.circleTop, white, strokeWidth, white);
        tv.circleTop.setAlpha(0);
        tv.circleTop.animate().alpha(0.5f).setDuration(750).setStartDelay(delay).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps its listener and start delay between runs, so both are
                // cleared here. Otherwise the fade-out would wait the delay again, and its end
                // would start yet another fade-out.
                tv.circleTop.animate().setListener(null).setStartDelay(0).alpha(0.0f).setDuration(750).start();
            }
        }).start();
    }

    //end region

    //region -- custom view methods --

    public static void setColorAndStroke(View view, int color, int strokeWidth, int strokeColor) {
        // A new oval drawable is built per call, so no two views share a background; a transparent
        // stroke colour gives a filled circle with no visible ring.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        ViewUtils.setBackgroundSafe(view, drawable);
    }

    /**
     * Redraws the tiers for the service level of the current account info, if there is one.
     */
    public void refresh() {
        // Skipped in the layout editor. Otherwise the level comes from the account's synced user
        // each time, so a selected level and disabled flags set by calling drawTiers with another
        // level are replaced on the next refresh.
        if (!isInEditMode()) {
            final AppAccountInfo info = accountInfo;
            if (info == null) {
                // not setup yet
                return;
            }

            ServiceLevel level = info.getSyncedUser();
            drawTiers(level);
        }
    }

    /**
     * Recomputes the disabled flags from level, then repaints every tier: label fonts and colours
     * for the layout mode, then each tier's circles from its flags, and a check mark on the tier
     * equal to level.
     */
    public void drawTiers(ServiceLevel level) {

        // check to see if in edit mode; we can't assume any other data at this point
        if (isInEditMode()) {
            return;
        }

        // check some ivars
        if (rootView == null) {
            LOG.warn("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        // init states
        selectedLevel = level;
        // Every tier below level gets the disabled flag, and every index from level to the end of
        // the array has it cleared; the selectable and selected bits are left alone. Example: for
        // premium, basic and plus become disabled while premium and pro are enabled.
        for (int tier = ServiceLevel.BASIC.getValue(); tier < selectedLevel.getValue(); tier++) {
            tierStates[tier] |= 4;
        }
        for (int tier = selectedLevel.getValue(); tier < tierStates.length; tier++) {
            tierStates[tier] &= ~4;
        }

        //region -- custom font --

        if (useCustomFont) {
            // The null slot keeps positions aligned with tierStates[i + 1], so that slot's state
            // never sets a font. A label gets the medium weight only when its state is exactly 2
            // (selected with no other flag); any other value, including selected plus disabled,
            // gets regular.
            TextView[] textViews = new TextView[]{basicText, plusText, premiumText, null, proText};
            for (int i = 0; i < textViews.length; i++) {
                if (textViews[i] != null) {
                    if (tierStates[i + 1] == 2) {
                        textViews[i].setTypeface(fontMedium.getTypeface(getContext()));
                    } else {
                        textViews[i].setTypeface(fontRegular.getTypeface(getContext()));
                    }
                }
            }

        }

        // This only hides the plus column; nothing in this class makes it visible again if the
        // test later returns false.
        if (TiersNoPlusTest.disablePlusTier()){
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        //endregion

        //region -- initial Colors  --

        if (layoutMode == 0) {
            basicText.setTextColor(basicGray);
            plusText.setTextColor(plusBlue);
            premiumText.setTextColor(premiumGreen);
            proText.setTextColor(proGray);
        } else if (layoutMode == 1) {
            basicText.setTextColor(white);
            plusText.setTextColor(white);
            premiumText.setTextColor(white);
            proText.setTextColor(white);

            // Dark mode swaps the gradient connectors for thin translucent white lines; the new
            // height is written straight into each line's existing layout params.
            int lineHeight = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);

            subwayLinePlus1.getLayoutParams().height = lineHeight;
            subwayLinePlus1.setBackgroundColor(whiteAlpha);

            subwayLinePlus2.getLayoutParams().height = lineHeight;
            subwayLinePlus2.setBackgroundColor(whiteAlpha);

            subwayLinePremium1.getLayoutParams().height = lineHeight;
            subwayLinePremium1.setBackgroundColor(whiteAlpha);

            subwayLinePremium2.getLayoutParams().height = lineHeight;
            subwayLinePremium2.setBackgroundColor(whiteAlpha);

            subwayLinePro1.getLayoutParams().height = lineHeight;
            subwayLinePro1.setBackgroundColor(whiteAlpha);

            subwayLinePro2.getLayoutParams().height = lineHeight;
            subwayLinePro2.setBackgroundColor(whiteAlpha);
        } else if (layoutMode == 2) {
            // Label-only mode: label colours come from setTextSectionColor, the tier containers
            // are removed from layout, and the circle row is made invisible so it keeps its space.
            setTextSectionColor();

            basicContainer.setVisibility(View.GONE);
            plusContainer.setVisibility(View.GONE);
            premiumContainer.setVisibility(View.GONE);
            proContainer.setVisibility(View.GONE);

            tiersCircleSection.setVisibility(View.INVISIBLE);
        }
        //endregion

        //region -- Selection state colors and bounds --

        // set entire states to reflect what is expected
        for (int tier = ServiceLevel.BASIC.getValue(); tier <= ServiceLevel.PRO.getValue(); tier++) {
            // The business level falls inside the BASIC..PRO value range but has no views in
            // tierViews, so it is skipped.
            if (tier == ServiceLevel.BUSINESS.getValue()) continue;

            TierViews tv = tierViews(tier);
            tv.circleBottom.setVisibility(View.INVISIBLE);
            tv.circleMiddle.setVisibility(View.INVISIBLE);
            tv.circleTop.setVisibility(View.INVISIBLE);

            // Margins are zeroed first because the light-mode check mark below widens the selected
            // container; without this, a previously selected tier would keep the wider margins.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.container.getLayoutParams();
            lp.setMargins(0, 0, 0, 0); // reset w/c check mark changes margins

            // determine the state of the tier button
            int state = tierStates[tier];

            // --- draw selectable tiers ----
            if (!allowDisabledSelection) {

                // does this tier level have the disabled flag on
                if ((state & 4) > 0) {
                    // Disabled tiers get a greyed look and skip both the selection drawing and the
                    // check mark. In light mode the middle circle becomes a solid disc of the
                    // accent colour (a dedicated disabled gray for basic) with a transparent ring
                    // three strokes wide, and the label takes the same colour. In dark mode it
                    // becomes a translucent white disc and the bottom circle is hidden.
                    TierViews tiles = tierViews(tier);
                    if (layoutMode == 0) {
                        applyTierColors(tier, true);
                        if (tier == ServiceLevel.BASIC.getValue()) {
                            int color = getColor2(R.color.basic_tier_gray_disabled);
                            setColorAndStroke(tiles.circleMiddle, color, strokeWidth * 3, transparent);
                            tiles.text.setTextColor(color);
                        } else {
                            setColorAndStroke(tiles.circleMiddle, tiles.accentColor, strokeWidth * 3, transparent);
                            tiles.text.setTextColor(tiles.accentColor);
                        }
                        tiles.circleMiddle.setVisibility(View.VISIBLE);
                    } else if (layoutMode == 1) {
                        setColorAndStroke(tiles.circleMiddle, whiteAlpha, strokeWidth, transparent);
                        tiles.circleBottom.setVisibility(View.INVISIBLE);
                        tiles.circleMiddle.setVisibility(View.VISIBLE);
                        tiles.text.setTextColor(whiteAlpha);
                    }

                    // disabled anyway, skip the rest
                    continue;
                }

            }

            // is this tier level selectable
            if ((state & 1) > 0) {

                // is the tier level disabled
                boolean disabled = (state & 4) > 0;
                // Selectable is tested before selected, so a state carrying both bits is drawn as
                // unselected; setSelectedLevel gives each tier only one of them. A state with
                // neither bit, such as the initial 0 entries, leaves all circles hidden.
                applyTierColors(tier, disabled);

            } else if ((state & 2) > 0) { // what about a selected level

                // is the tier level disabled
                boolean disabled = (state & 4) > 0;
                applyTierFill(tier, disabled);
            }

            // The check mark follows selectedLevel, the level given to drawTiers (the account's
            // level when drawn through refresh), while the selected bit set by a tap is a separate
            // input.
            if (showCheckMark && selectedLevel.getValue() == tier) {
                TierViews tv2 = tierViews(tier);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable circle = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                // Light mode with filled selection: the check-mark circle, tinted last with the
                // tier colour, goes on the middle circle; a white disc ringed in the tier colour
                // (the accent for basic) goes on the bottom circle; and the container gets left
                // and right margins to fit the larger mark. Without filled selection, light mode
                // draws no check mark.
                if (layoutMode == 0) {
                    if (useFilledSelection) {
                        DrawableUtils.applyColorFilter(circle, white, false);
                        DrawableUtils.applyColorFilter(circle, tv2.color, false);
                        ViewUtils.setBackgroundSafe(tv2.circleMiddle, circle);
                        tv2.circleMiddle.setVisibility(View.VISIBLE);

                        int backgroundColor = white;
                        GradientDrawable backgroundDrawable = new GradientDrawable();
                        backgroundDrawable.setShape(GradientDrawable.OVAL);
                        backgroundDrawable.setColor(backgroundColor);
                        if (tier == ServiceLevel.BASIC.getValue()) {
                            backgroundDrawable.setStroke(strokeWidth, tv2.accentColor);
                        } else {
                            backgroundDrawable.setStroke(strokeWidth, tv2.color);
                        }

                        ViewUtils.setBackgroundSafe(tv2.circleBottom, backgroundDrawable);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv2.container.getLayoutParams();
                        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);

                    }
                } else if (layoutMode == 1) {
                    if (useFilledSelection) {
                        Drawable checkMark = drawable;

                        // in the selected state, use the circle instead of the plain check mark
                        if (tierStates[tier] == 2) {
                            // A tier whose state is exactly 2 gets the solid circle drawable
                            // instead of the plain check icon.
                            checkMark = circle;
                        }
                        DrawableUtils.applyColorFilter(checkMark, white, false);

                        // apply the checkmark into a layer drawable so we can put inset bounds on it
                        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{checkMark});
                        // The single layer is inset by activatedInnerBounds on each side, which
                        // shrinks the white check icon inside the top circle. The solid circle
                        // used for state 2 is set directly, without the inset.
                        layerDrawable.setLayerInset(0, activatedInnerBounds, activatedInnerBounds, activatedInnerBounds,
                                activatedInnerBounds);

                        // if we're not in a selected state, set the layered drawable across the button
                        if ((tierStates[tier] != 2)) {
                            ViewUtils.setBackgroundSafe(tv2.circleTop, layerDrawable);
                        } else {
                            // if just in a selected state, use the checkdrawable as the background so it's solid
                            ViewUtils.setBackgroundSafe(tv2.circleTop, checkMark);
                        }

                        tv2.circleTop.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        //endregion
    }

    /**
     * Hides the tier circles and shows only the tier labels
     */
    public void hideCircles() {
        // Switches to label-only mode; the circles stay hidden until setColorTheme resets the mode
        // to 0 or 1. As with every redraw through refresh, nothing visible changes while
        // accountInfo is null.
        layoutMode = 2;
        refresh();
    }

    /**
     * Resolves a colour resource id to an ARGB int through the stored context's resources.
     */
    public int getColor2(int color) {
        return context.getResources().getColor(color);
    }

    /**
     * Delegate the call to the tier's click listener, allowing external callers to trigger selection.
     *
     * @param level to forward to the click listener
     */
    public void performTierClick(ServiceLevel level) {
        // Runs the same path as a tap on the tier's container, so the disabled check, selection
        // update, refresh and listener callback all apply; levels other than the four tiers do
        // nothing.
        if (level == ServiceLevel.BASIC) {
            clickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        } else if (level == ServiceLevel.PRO) {
            clickListener.onClick(proContainer);
        }
    }

    /**
     * Pulses start 500 ms apart, from basic to pro. Example: with delay 200, basic starts at 200
     * ms and pro at 1700 ms; pro peaks at 2450 ms and has faded out by 3200 ms.
     */
    public void animateTiers(long delay) {
        animateTierPulse(ServiceLevel.BASIC.getValue(), delay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), 500 + delay);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), 1000 + delay);
        animateTierPulse(ServiceLevel.PRO.getValue(), 1500 + delay);
    }

    /**
     * Passing the same instance returns early without a redraw. Otherwise the new info is stored
     * at once, and refresh runs 10 ms later through ThreadUtils rather than inline.
     */
    public void setAccountInfo(AppAccountInfo accountInfo) {
        if (this.accountInfo == accountInfo) {
            return;
        }
        this.accountInfo = accountInfo;

        ThreadUtils.postDelayed(10, true, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Allows or disallows selection of a disabled level by interacting with the view
     *
     * @param shouldAllow whether to allow, or not, tapping a disabled level
     */
    public void setAllowDisabledSelection(boolean shouldAllow) {
        // Read at tap time and on each drawTiers; setting it does not trigger a redraw.
        allowDisabledSelection = shouldAllow;
    }

    /**
     * Resets the mode to 0 or 1 from the flag, which also leaves the label-only mode set by
     * hideCircles, then redraws.
     */
    public void setColorTheme(boolean isLight) {
        lightTheme = isLight;
        layoutMode = (lightTheme ? 0 : 1);
        refresh();
    }

    /**
     * Besides this layout, the listener goes to every tier container and label, so replacing it
     * with another listener also takes those taps away from the internal selection handling.
     * Passing null clears only this layout's own listener; the children keep theirs.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l != null) {
            for (View view : new View[]{basicContainer, plusContainer, premiumContainer, proContainer,
                    basicText, plusText, premiumText, proText}) {
                view.setOnClickListener(l);
            }
        }
    }

    public void setOnPricingTierViewClickListener(PricingTierClickListener listener) {
        this.listener = listener;
    }

    /**
     * Updates flags only, without redrawing: each tier keeps its disabled bit and becomes selected
     * (2) if it is level, or selectable (1) otherwise. Example: with plus at 5 and premium at 1,
     * selecting premium leaves plus at 5 and sets premium to 2.
     */
    public void setSelectedLevel(ServiceLevel level) {
        for (int tier = ServiceLevel.BASIC.getValue(); tier <= ServiceLevel.PRO.getValue(); tier++) {
            if (tier == ServiceLevel.BUSINESS.getValue()) continue;

            tierStates[tier] &= 4;

            // set the selected state for the selected levels
            if (tier == level.getValue()) {
                tierStates[tier] |= 2;
            } else {
                // set the enabled state for all others
                tierStates[tier] |= 1;
            }
        }
    }

    /**
     * Read on the next drawTiers; setting it does not trigger a redraw.
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Label colours for label-only mode: gray for basic, plus and premium, gold for pro.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor2(R.color.gray_9a));
        plusText.setTextColor(getColor2(R.color.gray_9a));
        premiumText.setTextColor(getColor2(R.color.gray_9a));
        proText.setTextColor(getColor2(R.color.pro_light_gold));
    }

    //endregion

    //region -- click listener event handling --

    /** handles tapping on the entire view corresponding to tapping on a tier */
    private OnClickListener clickListener;

    //endregion

}
