/*
 * Draws the basic, plus and premium service tiers as circles with labels and connecting lines, and
 * turns taps on a tier into a selection. The constructor inflates a layout, caches its child views
 * and colors, reads three styled attributes and calls refresh. refresh draws only when an account
 * is known; it passes the account's level to drawTiers, which derives per-tier flag bits in
 * tierStates and restyles every circle for the current colorMode. A tap goes through
 * tierOnClickListener, which updates the flags with setSelectedLevel, redraws with refresh and
 * then notifies the OnTierClickListener. Setters such as setSelectedLevel,
 * setAllowDisabledSelection and setShowCheckMark only store state, which shows up on the next
 * refresh or drawTiers.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.FontFamily;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.DrawableUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;

import animation.AnimationEndListener;
import app.auth.ServiceLevel;
import logging.Logger2;
import app.tortavex.StyleableAttrs;

/**
 * <p/>
 * Draws selectable tiers onscreen to be used for drawing and choosing between various service level tiers.
 * If tiers are "disabled" you can have it allow a click or not; either way the disabled tier is drawn
 * less colorful.
 */
public class PricingTierView extends RelativeLayout {
    private static final Logger2 logger = new Logger2("PricingTierView", null);

    // tier state flags
    private static final int TIER_ENABLED = 1;
    /**
     * The flag values are distinct bits, so a tier can hold DISABLED together with ENABLED or
     * SELECTED; for example ENABLED|DISABLED is 5 and SELECTED|DISABLED is 6.
     */
    private static final int TIER_IS_SELECTED = 2;
    private static final int TIER_DISABLED = 4;

    // color modes
    private static final int TIER_COLOR_MODE_DEFAULT = 0;
    /**
     * Text-only mode: drawTiers hides the tier containers and grays the labels, and none of the
     * circle styling branches match this value.
     */
    private static final int TIER_COLOR_MODE_WHITE = 1;
    private static final int TIER_COLOR_MODE_DISABLED = 2;

    /**
     * Used only in white mode, by styleTier and styleSelectedCircle, when useAlpha is true.
     */
    private static final float DISABLED_TIER_ALPHA = 0.54f;
    private static final float ENABLED_TIER_ALPHA = 1.0f;
    /**
     * Multiplies strokeWidth for the transparent stroke of disabled middle circles in color mode,
     * so a 2 px stroke becomes 6 px.
     */
    private static final int HIGHLIGHTED_DISABLED_SCALE = 3;

    /**
     * Container of all the things that are needed to draw a particular tier.
     */
    private class TierViews {
        public int color;
        public int alphaColor;
        public View bottomCircle;
        public View middleCircle;
        public View topCircle;
        /**
         * getTierViews leaves lineLeft and lineRight null for basic, and styleTier checks both
         * before drawing a gradient.
         */
        public View lineLeft;
        public View lineRight;
        public TextView label;
        public ViewGroup container;
    }

    private DisplayMetrics displayMetrics;
    private ViewGroup rootView;
    private Context context;

    // colors + theme data
    private boolean colorTheme;
    private int whiteColor;
    private int whiteAlphaColor;
    private int transparentColor;

    private int basicColor;
    private int basicAlphaColor;
    private int plusColor;
    private int plusAlphaColor;
    private int premiumColor;
    private int premiumAlphaColor;

    private boolean useCustomTypeface;
    private boolean circleStyle;
    /**
     * Holds one of the TIER_COLOR_MODE_ constants. The constructor and setColorTheme set it from
     * colorTheme, setTextOnlyMode sets it to text-only, and every styling method reads it.
     */
    private int colorMode;
    private FontFamily regularFont = FontFamily.ROBOTO_REGULAR;
    private FontFamily mediumFont = FontFamily.ROBOTO_MEDIUM;
    private int strokeWidth;
    /**
     * Inset in pixels applied on all four sides of the check-mark layer in white mode.
     */
    private int activatedInset;

    // activation cues (optional)
    protected boolean allowDisabledSelection = false;
    private boolean showCheckMark = true;
    /**
     * The level passed to the last drawTiers call. The check mark is drawn on this tier, not on
     * whichever tier carries TIER_IS_SELECTED.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    /**
     * Indexed by ServiceLevel value; the loops here work on the slots from BASIC's value through
     * PREMIUM's. drawTiers sets or clears TIER_DISABLED, and setSelectedLevel keeps that bit while
     * making each tier exactly one of ENABLED or SELECTED.
     */
    protected int[] tierStates = {0, TIER_ENABLED, TIER_ENABLED, TIER_ENABLED, TIER_ENABLED};
    protected OnTierClickListener tierClickListener;
    private AppAccountInfo account;

    private ViewGroup circleSection;
    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;

    public ViewGroup textSection;
    protected ViewGroup basicContainer;
    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    private View plusTextContainer;
    private View plusLayout;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;
    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;

    // Callbacks for when a tier gets selected

    public interface OnTierClickListener {
        public void onPremiumSelected();

        public void onBasicSelected();

        public void onPlusSelected();
    }

    public PricingTierView(Context context) {
        this(context, null);
    }

    public PricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ServiceLevel.PREMIUM.getValue();
        this.context = context;
        // The account is taken from the hosting activity only when it is the preference activity.
        // Otherwise it stays null until setAccountInfo is called, and refresh draws nothing until
        // then.
        if (context instanceof EvernotePreferenceActivity) {
            BaseAccount activityAccount = ((EvernotePreferenceActivity) context).getAccount();
            if (activityAccount != null) {
                account = activityAccount.getInfo();
            }
        }
        whiteColor = getColor(com.obnevio.evertask.R.color.yxcommon_day_ffffff);
        whiteAlphaColor = getColor(com.obnevio.evertask.R.color.white_alpha);
        transparentColor = getColor(com.obnevio.evertask.R.color.transparent);
        basicColor = getColor(com.obnevio.evertask.R.color.basic_tier_gray);
        basicAlphaColor = getColor(com.obnevio.evertask.R.color.basic_tier_gray_alpha);
        plusColor = getColor(com.obnevio.evertask.R.color.plus_tier_blue);
        plusAlphaColor = getColor(com.obnevio.evertask.R.color.plus_tier_blue_alpha);
        premiumColor = getColor(com.obnevio.evertask.R.color.premium_tier_green);
        premiumAlphaColor = getColor(com.obnevio.evertask.R.color.premium_tier_green_alpha);

        // Pixel offsets are whole pixels taken from density-scaled dimension resources.
        strokeWidth = context.getResources().getDimensionPixelOffset(com.obnevio.evertask.R.dimen.pricing_stroke_width);
        activatedInset = context.getResources().getDimensionPixelOffset(com.obnevio.evertask.R.dimen.pricing_activated_state_inner_bounds);

        WindowManager wm = SystemServices.getWindowManager(context);
        this.displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout params from the layout file are not
        // applied; the root is attached at the end of the constructor with WRAP_CONTENT on both
        // axes.
        rootView = (ViewGroup) inflater.inflate(com.obnevio.evertask.R.layout.pricing_tiers_map, null);

        // get views and containers
        circleSection = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.tiers_circle_section);
        basicCircleBottom = rootView.findViewById(com.obnevio.evertask.R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(com.obnevio.evertask.R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(com.obnevio.evertask.R.id.basic_circle_top);
        basicText = (TextView) rootView.findViewById(com.obnevio.evertask.R.id.basic_text);
        basicContainer = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.basic_container);
        plusCircleBottom = rootView.findViewById(com.obnevio.evertask.R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(com.obnevio.evertask.R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(com.obnevio.evertask.R.id.plus_circle_top);
        plusText = (TextView) rootView.findViewById(com.obnevio.evertask.R.id.plus_text);
        plusContainer = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.plus_container);
        plusTextContainer = rootView.findViewById(com.obnevio.evertask.R.id.plus_text_container);
        plusLayout = rootView.findViewById(com.obnevio.evertask.R.id.plus_layout);
        premiumCircleBottom = rootView.findViewById(com.obnevio.evertask.R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(com.obnevio.evertask.R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(com.obnevio.evertask.R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(com.obnevio.evertask.R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.premium_container);
        textSection = (ViewGroup) rootView.findViewById(com.obnevio.evertask.R.id.text_section);
        subwayLinePlus1 = rootView.findViewById(com.obnevio.evertask.R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(com.obnevio.evertask.R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(com.obnevio.evertask.R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(com.obnevio.evertask.R.id.subway_line_premium2);

        // This must come after the findViewById calls, because the override registers the listener
        // on those containers and labels. tierOnClickListener is a field initializer, so it is
        // already set once super() has returned.
        setOnClickListener(tierOnClickListener);

        // current draw options
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.PRICING_TIER_VIEW);
        // The indices follow the attribute order in StyleableAttrs.PRICING_TIER_VIEW: 0 is custom
        // typeface, 1 is circle style and 2 is color theme. Missing attributes fall back to the
        // defaults given.
        this.useCustomTypeface = array.getBoolean(0, false);
        this.colorTheme = array.getBoolean(2, true);
        this.circleStyle = array.getBoolean(1, true);

        // color for color scheme; white for not color scheme
        this.colorMode = this.colorTheme ? TIER_COLOR_MODE_DEFAULT : TIER_COLOR_MODE_WHITE;
        // Every attribute is read before recycle, since a recycled TypedArray must not be used
        // again.
        array.recycle();
        // refresh runs before addView, so the inflated views are already styled when the root is
        // attached.
        refresh();

        addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds a new holder on every call by matching level against the three ServiceLevel values. A
     * value that matches none returns a holder with null views and zero colors, so callers must
     * pass one of those three values.
     */
    private TierViews getTierViews(int level) {
        TierViews tier = new TierViews();
        ServiceLevel basic = ServiceLevel.BASIC;
        ServiceLevel premium = ServiceLevel.PREMIUM;
        ServiceLevel plus = ServiceLevel.PLUS;
        if (level == basic.getValue()) {
            // Basic
            basic.name();
            tier.color = basicColor;
            tier.alphaColor = basicAlphaColor;
            tier.bottomCircle = basicCircleBottom;
            tier.middleCircle = basicCircleMiddle;
            tier.topCircle = basicCircleTop;
            tier.label = basicText;
            tier.container = basicContainer;
        } else if (level == plus.getValue()) {
            // Plus
            plus.name();
            tier.color = plusColor;
            tier.alphaColor = plusAlphaColor;
            tier.bottomCircle = plusCircleBottom;
            tier.middleCircle = plusCircleMiddle;
            tier.topCircle = plusCircleTop;
            tier.lineLeft = subwayLinePlus1;
            tier.lineRight = subwayLinePlus2;
            tier.label = plusText;
            tier.container = plusContainer;
        } else if (level == premium.getValue()) {
            // Premium
            premium.name();
            tier.color = premiumColor;
            tier.alphaColor = premiumAlphaColor;
            tier.bottomCircle = premiumCircleBottom;
            tier.middleCircle = premiumCircleMiddle;
            tier.topCircle = premiumCircleTop;
            tier.lineLeft = subwayLinePremium1;
            tier.lineRight = subwayLinePremium2;
            tier.label = premiumText;
            tier.container = premiumContainer;
        }
        return tier;
    }

    /**
     * Paints the bottom and middle circles of one tier for the current color mode. In color mode
     * it also sets the label color and the gradient on the line leading into the tier. useAlpha
     * fades the tier only in white mode, and text-only mode changes nothing.
     */
    private void styleTier(int level, boolean useAlpha) {
        TierViews tier = getTierViews(level);
        if (this.colorMode == TIER_COLOR_MODE_WHITE) {
            // this color theme swaps circle and inner bounds
            setColorAndStroke(tier.bottomCircle, transparentColor, strokeWidth, transparentColor);
            setColorAndStroke(tier.middleCircle, transparentColor, strokeWidth, whiteColor);
            tier.bottomCircle.setVisibility(View.VISIBLE);
            tier.middleCircle.setVisibility(View.VISIBLE);
            if (useAlpha) {
                tier.bottomCircle.setAlpha(DISABLED_TIER_ALPHA);
                tier.middleCircle.setAlpha(DISABLED_TIER_ALPHA);
            } else {
                tier.bottomCircle.setAlpha(ENABLED_TIER_ALPHA);
                tier.middleCircle.setAlpha(ENABLED_TIER_ALPHA);
            }

        } else if (this.colorMode == TIER_COLOR_MODE_DEFAULT) {
            int innerCircleColor = transparentColor;
            // With circleStyle the tier is a white disc ringed in its own color on a white base.
            // Without it the ring has a transparent center and the base circle is fully
            // transparent.
            if (circleStyle) {
                innerCircleColor = whiteColor;
                setColorAndStroke(tier.bottomCircle, innerCircleColor, strokeWidth, innerCircleColor);
                setColorAndStroke(tier.middleCircle, whiteColor, strokeWidth, tier.color);
            } else {
                setColorAndStroke(tier.bottomCircle, innerCircleColor, strokeWidth, innerCircleColor);
                setColorAndStroke(tier.middleCircle, innerCircleColor, strokeWidth, tier.color);
            }

            tier.bottomCircle.setVisibility(View.VISIBLE);
            tier.middleCircle.setVisibility(View.VISIBLE);

            tier.label.setTextColor(tier.color);

            // color the subway line from the previous tier's color to this tier's color
            if (tier.lineLeft != null && tier.lineRight != null) {
                int onColor = tier.color;
                int offColor;
                float linearGradientOffset = 0.5f;

                // currentLevel is the tier whose value is one below this one, and its color starts
                // the gradient. If that tier is basic and disabled, a dedicated gray is used with
                // offset 0.40. An enabled basic gives its alpha color, and any other tier gives
                // its full color.
                int currentLevel = level - 1;
                if (currentLevel == ServiceLevel.BASIC.getValue()) {
                    if ((tierStates[currentLevel] & TIER_DISABLED) > 0) {
                        offColor = getColor(com.obnevio.evertask.R.color.basic_tier_gray_disabled_gradient);
                        linearGradientOffset = 0.40f;
                    } else {
                        offColor = getTierViews(currentLevel).alphaColor;
                    }
                } else {
                    offColor = getTierViews(currentLevel).color;
                }

                // offPlusColor is a mix of offColor and onColor set by linearGradientOffset. The
                // left segment runs from offColor to the mix and the right from the mix to
                // onColor, so the two line views read as one continuous gradient.
                int offPlusColor = DrawableUtils.blendColors(offColor, onColor, linearGradientOffset);

                GradientDrawable backgroundLineGradientLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{offColor, offPlusColor});
                GradientDrawable backgroundLineGradientRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{offPlusColor, onColor});

                ViewUtils.setBackgroundSafe(tier.lineLeft, backgroundLineGradientLeft);
                ViewUtils.setBackgroundSafe(tier.lineRight, backgroundLineGradientRight);
            }
        }
    }

    /**
     * Styles the tier as styleTier does. In white mode only, it then fills the top circle with a
     * solid white oval to mark the selection, faded to 0.54 when useAlpha is true. In color mode
     * the top circle is left untouched.
     */
    private void styleSelectedCircle(int level, boolean useAlpha) {
        TierViews tier = getTierViews(level);
        styleTier(level, useAlpha);
        if (this.colorMode == TIER_COLOR_MODE_WHITE) {
            int color = whiteColor;
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(color);
            Drawable activatedBackground = gd;
            ViewUtils.setBackgroundSafe(tier.topCircle, activatedBackground);
            tier.topCircle.setVisibility(View.VISIBLE);
            if (useAlpha) {
                tier.topCircle.setAlpha(DISABLED_TIER_ALPHA);
            } else {
                tier.topCircle.setAlpha(ENABLED_TIER_ALPHA);
            }
        }
    }

    private void pulseCircle(int level, long startDelay) {
        final TierViews tier = getTierViews(level);

        // Cancelling first stops an earlier pulse on the same circle, so a restart begins from
        // alpha 0. The circle fades up to 0.5 over 750 ms after startDelay and back to 0 over 750
        // ms, 1500 ms in all.
        tier.topCircle.animate().cancel();
        tier.topCircle.setVisibility(View.VISIBLE);

        setColorAndStroke(tier.topCircle, whiteColor, strokeWidth, whiteColor);

        tier.topCircle.setAlpha(0f);
        tier.topCircle.animate().alpha(0.5f).setDuration(750).setStartDelay(startDelay).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ViewPropertyAnimator keeps its listener and start delay for later animations, so
                // both are cleared here. Without this, the fade-out would wait the original delay,
                // and its end would call this same listener again.
                tier.topCircle.animate().setListener(null).setStartDelay(0L).alpha(0f).setDuration(750).start();
            }
        }).start();
    }

    /**
     * Replaces the view's background with a new oval on each call; a transparent fill or stroke
     * color hides that part.
     */
    public static void setColorAndStroke(View view, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable circleBackgroundGD = new GradientDrawable();
        circleBackgroundGD.setShape(GradientDrawable.OVAL);
        circleBackgroundGD.setColor(fillColor);
        circleBackgroundGD.setStroke(strokeWidth, strokeColor);

        Drawable backgroundDrawable = circleBackgroundGD;
        ViewUtils.setBackgroundSafe(view, backgroundDrawable);
    }

    /**
     * Draws with the account's synced user level, so every redraw disables the tiers below the
     * account's level rather than below the tapped tier. With no account, or in the layout editor,
     * it does nothing.
     */
    public void refresh() {
        if (!isInEditMode() && account != null) {
            drawTiers(account.getSyncedUser());
        }
    }

    /**
     * Redraws the tiers, marking every tier below the given level as disabled.
     *
     * @param level the current service level
     */
    public void drawTiers(ServiceLevel level) {
        if (isInEditMode()) {
            return;
        }

        // in case views aren't loaded yet
        if (rootView == null) {
            logger.s("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = level;
        // For level PLUS, the slots from BASIC's value up to one below PLUS's value gain
        // TIER_DISABLED. The next loop clears the flag from PLUS's value to the end of the array,
        // so together they rewrite it for every slot from BASIC on.
        for (int tierNum = ServiceLevel.BASIC.getValue(); tierNum < selectedLevel.getValue(); tierNum++) {
            tierStates[tierNum] |= TIER_DISABLED;
        }
        for (int tierNum = selectedLevel.getValue(); tierNum < tierStates.length; tierNum++) {
            tierStates[tierNum] &= ~TIER_DISABLED;
        }

        if (useCustomTypeface) {
            // set the typefaces
            TextView[] labels = new TextView[]{basicText, plusText, premiumText};
            for (int tierNum = 0; tierNum < labels.length; tierNum += 1) {
                // Label i is paired with tierStates[i + 1]. The medium font is used only when the
                // state equals TIER_IS_SELECTED exactly, so a selected tier that is also disabled
                // (2|4 = 6) keeps the regular font.
                if (tierStates[tierNum + 1] == TIER_IS_SELECTED) {
                    labels[tierNum].setTypeface(mediumFont.getTypeface(getContext()));
                } else {
                    labels[tierNum].setTypeface(regularFont.getTypeface(getContext()));
                }
            }
        }

        if (TiersNoPlusTest.disablePlusTier()) {
            // GONE takes the plus circles and label out of layout instead of leaving a blank slot.
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        // The switch sets label colors and line styling shared by each mode. The per-tier loop
        // below then restyles each circle and may override label colors for disabled tiers.
        switch (this.colorMode) {
            case TIER_COLOR_MODE_DEFAULT:// drawing a circle for each enabled tier
                basicText.setTextColor(basicColor);
                plusText.setTextColor(plusColor);
                premiumText.setTextColor(premiumColor);
                break;
            case TIER_COLOR_MODE_WHITE: // drawing a subway line and a circle (if not disabled), no color

                basicText.setTextColor(whiteColor);
                plusText.setTextColor(whiteColor);
                premiumText.setTextColor(whiteColor);

                // In white mode every connecting line is a thin, flat whiteAlphaColor bar;
                // styleTier paints no line gradients in this mode.
                int lineThinSize = context.getResources().getDimensionPixelOffset(com.obnevio.evertask.R.dimen.pricing_tier_line_height_thin);
                subwayLinePlus1.getLayoutParams().height = lineThinSize;
                subwayLinePlus1.setBackgroundColor(whiteAlphaColor);
                subwayLinePlus2.getLayoutParams().height = lineThinSize;
                subwayLinePlus2.setBackgroundColor(whiteAlphaColor);
                subwayLinePremium1.getLayoutParams().height = lineThinSize;
                subwayLinePremium1.setBackgroundColor(whiteAlphaColor);
                subwayLinePremium2.getLayoutParams().height = lineThinSize;
                subwayLinePremium2.setBackgroundColor(whiteAlphaColor);
                break;
            case TIER_COLOR_MODE_DISABLED: // no circles, no subway line, just center text
                setTextSectionColor();
                basicContainer.setVisibility(View.GONE);
                plusContainer.setVisibility(View.GONE);
                premiumContainer.setVisibility(View.GONE);
                circleSection.setVisibility(View.INVISIBLE); // invisible, rather than gone to preserve spacing
                break;
        }

        for (int tierNum = ServiceLevel.BASIC.getValue(); tierNum <= ServiceLevel.PREMIUM.getValue(); tierNum++) {
            TierViews tier = getTierViews(tierNum);

            // Every circle is hidden and every container's margins are zeroed before styling, so a
            // previous draw's check mark or selected-tier margins do not carry over.
            tier.bottomCircle.setVisibility(View.INVISIBLE);
            tier.middleCircle.setVisibility(View.INVISIBLE);
            tier.topCircle.setVisibility(View.INVISIBLE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tier.container.getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            int tierState = tierStates[tierNum];
            // When disabled selection is allowed, a disabled tier is still drawn by its ENABLED or
            // SELECTED flag and only faded through useAlpha. Otherwise TIER_DISABLED takes
            // precedence over both.
            if (allowDisabledSelection) {
                if ((tierState & TIER_ENABLED) > 0) {
                    styleTier(tierNum, (tierState & TIER_DISABLED) > 0 ? true : false);
                } else if ((tierState & TIER_IS_SELECTED) > 0) {
                    styleSelectedCircle(tierNum, (tierState & TIER_DISABLED) > 0 ? true : false);
                }
            } else {
                if ((tierState & TIER_DISABLED) > 0) {
                    // note: besides hopefully the obvious differences below, we should ensure the two color modes have the same "disabled" look
                    TierViews tier2 = getTierViews(tierNum);

                    // if disabled, see if we can show the "inactive" disabled state for that tier and not the background state w/ stroke
                    int colorModeHere = this.colorMode;
                    if (colorModeHere == TIER_COLOR_MODE_DEFAULT) {
                        // styleTier first lays out the normal circles and line gradient. The
                        // middle circle is then repainted as a filled disc with a transparent
                        // stroke three times strokeWidth, and the label takes the same color.
                        styleTier(tierNum, true);

                        if (tierNum == ServiceLevel.BASIC.getValue()) {// make color even more gray
                            int disabledColor = getColor(com.obnevio.evertask.R.color.basic_tier_gray_disabled);
                            setColorAndStroke(tier2.middleCircle, disabledColor, strokeWidth * HIGHLIGHTED_DISABLED_SCALE, transparentColor);
                            tier2.label.setTextColor(disabledColor);
                        } else { // is Plus or Premium; just make alpha
                            setColorAndStroke(tier2.middleCircle, tier2.alphaColor, strokeWidth * HIGHLIGHTED_DISABLED_SCALE, transparentColor);
                            tier2.label.setTextColor(tier2.alphaColor);
                        }
                        tier2.middleCircle.setVisibility(View.VISIBLE);
                    } else if (colorModeHere == TIER_COLOR_MODE_WHITE) {
                        // White mode shows only a whiteAlphaColor disc; the bottom circle stays
                        // hidden after the reset above.
                        setColorAndStroke(tier2.middleCircle, whiteAlphaColor, strokeWidth, transparentColor);

                        tier2.bottomCircle.setVisibility(View.INVISIBLE);
                        tier2.middleCircle.setVisibility(View.VISIBLE);

                        tier2.label.setTextColor(whiteAlphaColor);
                    }
                } else if ((tierState & TIER_ENABLED) > 0) {
                    styleTier(tierNum, false);
                } else if ((tierState & TIER_IS_SELECTED) > 0) {
                    styleSelectedCircle(tierNum, false);
                }
            }

            // The check mark follows selectedLevel from drawTiers, not the TIER_IS_SELECTED flag.
            if (showCheckMark && selectedLevel.getValue() == tierNum) {
                TierViews selectedTier = getTierViews(tierNum);

                Drawable selectedTierCheckMark = context.getResources().getDrawable(com.obnevio.evertask.R.drawable.ic_tier_check);
                Drawable selectedTierCircle = context.getResources().getDrawable(com.obnevio.evertask.R.drawable.circle_transp_checkmark);

                int colorMode = this.colorMode;

                if (colorMode == TIER_COLOR_MODE_DEFAULT) {// draw a check mark over the background
                    if (circleStyle) {
                        DrawableUtils.applyColorFilter(selectedTierCircle, whiteColor, false);
                        DrawableUtils.applyColorFilter(selectedTierCircle, selectedTier.color, false);
                        // The tinted check-mark circle replaces the middle circle's background.
                        // The bottom circle becomes a white disc stroked in the tier color, or in
                        // the alpha color for basic.
                        ViewUtils.setBackgroundSafe(selectedTier.middleCircle, selectedTierCircle);
                        selectedTier.middleCircle.setVisibility(View.VISIBLE);

                        int circleColor = whiteColor;

                        GradientDrawable circleBackgroundGD = new GradientDrawable();
                        circleBackgroundGD.setShape(GradientDrawable.OVAL);
                        circleBackgroundGD.setColor(circleColor);
                        if (tierNum == ServiceLevel.BASIC.getValue()) {
                            circleBackgroundGD.setStroke(strokeWidth, selectedTier.alphaColor);
                        } else {
                            circleBackgroundGD.setStroke(strokeWidth, selectedTier.color);
                        }

                        ViewUtils.setBackgroundSafe(selectedTier.bottomCircle, circleBackgroundGD);

                        params = (ViewGroup.MarginLayoutParams) selectedTier.container.getLayoutParams();
                        // The selected tier's container gets equal left and right margins; the
                        // reset at the top of the loop removes them on the next draw.
                        params.leftMargin = getResources().getDimensionPixelOffset(com.obnevio.evertask.R.dimen.pricing_circle_margin_leftright);
                        params.rightMargin = getResources().getDimensionPixelOffset(com.obnevio.evertask.R.dimen.pricing_circle_margin_leftright);
                    }
                } else if (colorMode == TIER_COLOR_MODE_WHITE) {
                    if (circleStyle) {
                        Drawable inset = selectedTierCheckMark;
                        // draw a check mark + white circle stroke  over the background if this is really selected
                        if (this.tierStates[tierNum] == TIER_IS_SELECTED) {
                            inset = selectedTierCircle;
                        }
                        // no fill; just stroke (layer list)
                        DrawableUtils.applyColorFilter(inset, whiteColor, false);
                        LayerDrawable activeDrawable = new LayerDrawable(new Drawable[]{inset});
                        activeDrawable.setLayerInset(0, activatedInset, activatedInset, activatedInset, activatedInset);
                        if (this.tierStates[tierNum] == TIER_IS_SELECTED) {
                            ViewUtils.setBackgroundSafe(selectedTier.topCircle, selectedTierCircle);
                        } else {
                            ViewUtils.setBackgroundSafe(selectedTier.topCircle, activeDrawable);
                        }
                        selectedTier.topCircle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Set color mode to disabled, which shows text only.
     */
    public void setTextOnlyMode() {
        // This takes effect only when refresh can draw, that is, once an account is set.
        colorMode = TIER_COLOR_MODE_DISABLED;
        refresh();
    }

    public int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    /**
     * Sends the tap through the same handler as a real click, so the disabled check, selection
     * update, redraw and callback all apply. Any other level does nothing.
     */
    public void clickTier(ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            tierOnClickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            tierOnClickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            tierOnClickListener.onClick(premiumContainer);
        }
    }

    /**
     * Starts an 'aura' pulse on all tiers therein.
     *
     * @param initialDelay when to draw the aura; the following tiers start 500ms and 1000ms later
     */
    public void startPulseAnimation(long initialDelay) {
        // Each pulse lasts 1500 ms after its own delay, so the premium pulse ends initialDelay +
        // 2500 ms after this call.
        pulseCircle(ServiceLevel.BASIC.getValue(), initialDelay);
        pulseCircle(ServiceLevel.PLUS.getValue(), initialDelay + 500);
        pulseCircle(ServiceLevel.PREMIUM.getValue(), initialDelay + 1000);
    }

    public void setAccountInfo(AppAccountInfo accountInfo) {
        // do not re-set if redundant
        if (account == accountInfo) {
            return;
        }
        account = accountInfo;
        // redraw after a short delay
        ThreadUtils.runDelayed(10, true, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Only stored here: the next drawTiers applies it, and tierOnClickListener reads it on every
     * tap.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Without a color theme the tiers are drawn as a white subway map.
     *
     * @param useColorTheme whether to draw the tiers in their own colors
     */
    public void setColorTheme(boolean useColorTheme) {
        this.colorTheme = useColorTheme;
        // Uses the same mapping as the constructor, true for color mode and false for white mode;
        // either way it also leaves text-only mode.
        this.colorMode = this.colorTheme ? TIER_COLOR_MODE_DEFAULT : TIER_COLOR_MODE_WHITE;
        refresh();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // A null listener clears only this view's own listener, and the containers and labels keep
        // theirs. A non-null listener from outside replaces tierOnClickListener on those six
        // views, so taps stop selecting tiers unless that listener passes them on.
        if (onClickListener != null) {
            View[] views = new View[]{
                    basicContainer,
                    plusContainer,
                    premiumContainer,
                    basicText,
                    plusText,
                    premiumText};

            for (View view : views) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    public void setOnPricingTierViewClickListener(OnTierClickListener listener) {
        this.tierClickListener = listener;
    }

    public void setSelectedLevel(ServiceLevel level) {
        // Example: a tier that is enabled and disabled (1|4 = 5) is masked to 4, then becomes 6 if
        // it is the chosen level and 5 otherwise. No redraw happens here.
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PREMIUM.getValue(); i++) {
            // remove select, remove all but disabled flags; add flags back after
            tierStates[i] &= TIER_DISABLED;
            if (i == level.getValue()) {
                tierStates[i] |= TIER_IS_SELECTED;
            } else {
                tierStates[i] |= TIER_ENABLED;
            }
        }
    }

    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Text-only mode uses this to gray all three labels with one color resource.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(com.obnevio.evertask.R.color.gray_9a));
        plusText.setTextColor(getColor(com.obnevio.evertask.R.color.gray_9a));
        premiumText.setTextColor(getColor(com.obnevio.evertask.R.color.gray_9a));
    }

    private View.OnClickListener tierOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ServiceLevel level;
            // A tier's container and its label both map to that tier's level. Any other view is
            // ignored, including this view itself, which also receives the listener during
            // construction.
            if (view == basicContainer || view == basicText) {
                level = ServiceLevel.BASIC;
            } else if (view == plusContainer || view == plusText) {
                level = ServiceLevel.PLUS;
            } else if (view == premiumContainer || view == premiumText) {
                level = ServiceLevel.PREMIUM;
            } else {
                return;
            }
            // only selectable when the tier is not disabled, unless disabled selection is allowed
            if (allowDisabledSelection || ((tierStates[level.getValue()] & TIER_DISABLED) == 0)) {
                // The flags are updated before refresh so the redraw shows the new selection, and
                // the callback runs last, after the redraw attempt.
                setSelectedLevel(level);
                refresh();
                if (tierClickListener != null) {
                    if (level == ServiceLevel.BASIC) {
                        tierClickListener.onBasicSelected();
                    } else if (level == ServiceLevel.PLUS) {
                        tierClickListener.onPlusSelected();
                    } else if (level == ServiceLevel.PREMIUM) {
                        tierClickListener.onPremiumSelected();
                    }
                }
            }
        }
    };

}
