/*
 * Runs a paged walkthrough for the home-screen widget and ties each drag of the pager to
 * animations of shared views outside it. onCreate marks the walkthrough as seen, looks up the
 * views, reads pixel sizes from resources, renders a background bitmap sized from the screen, and
 * wires the pager, indicator and buttons. While the user drags, pageChangeListener's
 * onPageScrolled derives the background, device frame, titles, skip button, second-page banner and
 * indicator positions from positionOffset. It calls onPageSelected whenever the offset reaches
 * zero. onPageSelected snaps those views to the end state for the settled page, sends once-only
 * analytics and posts the page's own animation. The first-tap and backtrack analytics flags
 * survive recreation through the saved instance state.
 */
package com.evernote.ui.widgetfle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.obnevio.evertask.R;

import interpolators.CubicBezierInterpolator;

/**
 * Widget first-launch walkthrough.
 * Scales the background and the device, fades and moves the title and description,
 * moves the second page's banner and the page indicator, and fades pages in and out while paging.
 */
public class WidgetFleActivity extends EvernoteFragmentActivity {

    protected final static Logger2 LOG = new Logger2("WidgetFleActivity", null);

    /**
     * Created in onCreate; the listener methods reach page fragments through its getFragment, and
     * every caller here checks the result for null before use.
     */
    EvernoteFragmentPagerAdapter pagerAdapter;

    protected CustomViewPager viewPager;
    protected CirclePageIndicator pageIndicator;
    private View nextButton;
    private View skipButton;
    private TextView deviceTimeView;
    private View indicatorBorder;
    private ImageView backgroundImage;
    private ViewGroup deviceContainer;
    public TextView mainTitle;
    public TextView mainDescription;

    private static final CubicBezierInterpolator SKIP_ALPHA_INTERPOLATOR = new CubicBezierInterpolator(1.0f, 0.24f, 0.29f, 0.4f);
    private static final CubicBezierInterpolator TITLE_ALPHA_INTERPOLATOR = new CubicBezierInterpolator(0.42f, 0.85f, 0.85f, 0.62f);
    private static final CubicBezierInterpolator DESCRIPTION_ALPHA_INTERPOLATOR = new CubicBezierInterpolator(0.33f, 0.59f, 0.87f, 0.68f);
    public static final CubicBezierInterpolator BACKGROUND_SCALE_INTERPOLATOR    = new CubicBezierInterpolator(0.47f, 0.01f, 0.55f, 0.99f);
    protected static final CubicBezierInterpolator FRAGMENT_ALPHA_INTERPOLATOR = new CubicBezierInterpolator(0.96f, 0.01f, 0.96f, 1.0f);

    /**
     * Pixel sizes read once in onCreate from dimension resources; indicatorOffsetRange is
     * bannerHeight minus indicatorHeight and is the distance the second page's banner slides.
     */
    private int bannerHeight;
    private int indicatorHeight;
    private int indicatorOffsetRange;
    private int titleTranslationY;
    private int descriptionTranslationY;
    private int translationYStart;
    private int translationYEnd;

    private Resources resources;
    private ViewGroup indicatorContainer;

    /**
     * Target scale of the device frame, read in onCreate as a raw float; the frame scales between
     * 1 and this value.
     */
    public float deviceScale;

    private float screenWidth;
    private float screenHeight;

    /**
     * isTablet chooses the background resource and aspect ratio; isPhoneLayout holds
     * ViewUtils.isLandscape and chooses which screen side drives the bitmap size.
     */
    private boolean isTablet;
    private boolean isPhoneLayout;

    // Whether the page view at each position has already been tracked
    boolean[] pageViewed = new boolean[4];

    /**
     * Writes the flag with apply(), so the preference is saved asynchronously; a null context
     * writes nothing.
     */
    public static void saveNewLandingState(Context context, boolean registeredOrLoggedIn) {
        if (context != null) {
            AppPreferences2.getAppPreferences(context).edit().putBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", registeredOrLoggedIn).apply();
        }
    }

    // The analytics events for the first next-button tap and for backtracking are sent only once
    protected boolean isFirstNextTap = true;
    protected boolean isFirstBacktrack = true;

    /**
     * Moves one page forward and sends the next-button event only on the first tap, guarded by
     * isFirstNextTap.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = 1 + viewPager.getCurrentItem();
            // The target is used only while it is a valid adapter index; on the last page the tap
            // moves nothing but can still send the first-tap event.
            if (position <= viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(position, true);
            }

            if (isFirstNextTap){
                isFirstNextTap = false;
                Tracker.trackEvent("widget", "FLE", "widget_fle_next_page_button");
            }
        }
    };

    View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the once-only analytics flags written in onSaveInstanceState; on a fresh start
        // both keep their initial true.
        if (savedInstanceState != null) {
            isFirstNextTap = savedInstanceState.getBoolean("gatracker_first_time_tapping_next_button");
            isFirstBacktrack = savedInstanceState.getBoolean("gatracker_first_time_backtracking");
        }

        LOG.debug("User has landed on the Widget FLE screen; we will never show this again", null);
        // Set before any page is shown, so opening the screen counts as seen; completion is
        // recorded separately when the last page is selected.
        AppPreferences.widgetFleSeen.set(true);
        resources = getResources();
        isTablet = DisplayUtil.isTablet2();
        isPhoneLayout = ViewUtils.isLandscape(this);

        ActivityUtil.setAdaptiveOrientation(this);
        setContentView(R.layout.activity_widget_fle);

        TypedValue typedValue = new TypedValue();
        // Passing true resolves resource references, so getFloat reads the final float value
        // stored for the dimension.
        resources.getValue(R.dimen.widget_fle_device_scale_multiplier, typedValue, true);
        deviceScale = typedValue.getFloat();

        viewPager = (CustomViewPager) findViewById(R.id.fle_viewpager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.widget_fle_page_indicator);
        indicatorContainer = (ViewGroup) findViewById(R.id.widget_fle_indicator_container);
        indicatorBorder = findViewById(R.id.widget_fle_indicator_border);
        skipButton = findViewById(R.id.widget_fle_skip_button);
        nextButton = findViewById(R.id.widget_fle_next_button);
        deviceTimeView = (TextView) findViewById(R.id.widget_fle_device_time);
        backgroundImage = (ImageView) findViewById(R.id.widget_fle_background);
        deviceContainer = (ViewGroup) findViewById(R.id.widget_fle_activity_device_container);
        mainTitle = (TextView) findViewById(R.id.widget_fle_main_title);
        mainDescription = (TextView) findViewById(R.id.widget_fle_main_description);

        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();

        pagerAdapter = new WidgetFlePagerAdapter(this, getSupportFragmentManager());

        bannerHeight = resources.getDimensionPixelOffset(R.dimen.widget_fle_banner_height);
        indicatorHeight = resources.getDimensionPixelOffset(R.dimen.widget_fle_indicator_height);
        // Example: a 120 px banner and a 40 px indicator give a 80 px range for the banner slide.
        indicatorOffsetRange = bannerHeight - indicatorHeight;

        titleTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_main_title_translation_y);
        descriptionTranslationY = resources.getDimensionPixelOffset(R.dimen.widget_fle_main_description_translation_y);
        translationYStart = resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_start);
        translationYEnd = resources.getDimensionPixelOffset(R.dimen.widget_fle_translation_y_end);

        skipButton.setOnClickListener(skipClickListener);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive; with the four pages tracked below, none is
        // destroyed while paging.
        viewPager.setOffscreenPageLimit(4);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCurrentItem(0);
        pageIndicator.setSnap(true);


        int desiredSvgHeight, desiredSvgWidth;

        // 1. Figure out desiredSvgWidth & desiredSvgHeight sizes for createSvgBitmap function
        int backgroundRes;
        float svgRatio;
        // svgRatio is the background's width divided by its height for the chosen resource.
        if (isTablet) {
            backgroundRes = R.raw.widget_fle_background_tablet_landscape;
            svgRatio = 1.6f;
        } else {
            backgroundRes = R.raw.widget_fle_phone_background;
            svgRatio = 0.64402986f;
        }
        // Example, landscape tablet 1280 px wide: width 1280 and height round(1280 / 1.6) = 800.
        // Otherwise on a phone 720 px wide: height 720 and width round(720 * 0.64402986) = 464.
        if (isPhoneLayout) {
            // Landscape layout: the image width follows the screen width
            desiredSvgWidth = Math.round(screenWidth);
            desiredSvgHeight = Math.round(desiredSvgWidth / svgRatio);
        } else {
            // Otherwise the image height is taken from the screen width
            desiredSvgHeight = Math.round(screenWidth);
            desiredSvgWidth = Math.round(desiredSvgHeight * svgRatio);
        }
        LOG.debug("screenWidth:" + screenWidth + " screenHeight:" + screenHeight + " svgHeight:" + desiredSvgHeight + " svgWidth:" + desiredSvgWidth, null);

        // 2. Create the bitmap
        float scaleT = 1.3f;
        // The bitmap is rendered scaleT times larger than the computed size, the same 1.3 factor
        // the background reaches in enlargeBackground; both sizes are truncated to int.
        Bitmap backgroundTexture = SvgBitmapUtil.createSvgBitmap(backgroundRes, (int) (desiredSvgWidth * scaleT), (int) (desiredSvgHeight * scaleT), this);
        backgroundImage.setImageBitmap(backgroundTexture);

        nextButton.setOnClickListener(nextClickListener);

        // Added last, after every field the listener reads has been set.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * previousPosition holds the last settled page; backtrackCount starts at 1 and grows on each
     * move to a lower page.
     */
    private int previousPosition = 0;
    private int backtrackCount = 1;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair being dragged between, and positionOffset runs
            // from 0 to 1 toward the next page.
            final boolean isFirst = position == 0;
            final boolean isThird = position == 2;
            // A zero offset means the pager has settled, so the full selection logic runs again;
            // repeating it is harmless because page views are tracked once and backtracks count
            // only on a real change of page.
            if (positionOffset == 0.0f) {
                onPageSelected(position);
            }

            // Position 0 covers the drag from the first to the second page, where the shared views
            // change; position 2 covers the third to fourth, where only the indicator moves.
            if (isFirst) {
                scaleBackground(positionOffset);
                animateDeviceContainer(positionOffset);
                translateSecondFragment(positionOffset);
                animateSkipButton(positionOffset);
                animateTitles(positionOffset);
            } else if (isThird) {
                translateIndicatorContainer(positionOffset);
            }

            // Cross-fades the two visible pages: the left page's animation view uses the
            // interpolated 1 - offset and the right page's uses the interpolated offset.
            WidgetFleFragment fragment = (WidgetFleFragment) pagerAdapter.getFragment(position);
            if (fragment != null) {
                fragment.getAnimationView().setAlpha(FRAGMENT_ALPHA_INTERPOLATOR.getInterpolation(1 - positionOffset));
            }
            int nextPosition = position + 1;
            if (nextPosition <= pagerAdapter.getCount()) {
                fragment = (WidgetFleFragment) pagerAdapter.getFragment(nextPosition);
                if (fragment != null) {
                    fragment.getAnimationView().setAlpha(FRAGMENT_ALPHA_INTERPOLATOR.getInterpolation(positionOffset));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(final int position) {

            // Example: from page 3 going back three times, backtrackCount goes 2, 3, 4, so the
            // backtracking event fires on the third backward move and never again.
            if (position > previousPosition)
            {
                previousPosition = position;
            }
            else if (position < previousPosition){
                previousPosition = position;
                backtrackCount++;
                if (backtrackCount > 3 && isFirstBacktrack){
                    isFirstBacktrack = false;
                    Tracker.trackEvent("widget", "FLE", "widget_fle_backtracking");
                }
            }

            // Each page view is sent at most once per activity instance; the array has one slot
            // for each of the four pages.
            if (!pageViewed[position]) {
                switch (position) {
                    case 0:
                        Tracker.trackPageView("/widget_fle/page1");
                        break;
                    case 1:
                        Tracker.trackPageView("/widget_fle/page2");
                        break;
                    case 2:
                        Tracker.trackPageView("/widget_fle/page3");
                        break;
                    case 3:
                        Tracker.trackPageView("/widget_fle/page4");
                        break;
                    default:
                        // Positions beyond the four tracked pages are reported instead of tracked.
                        CrashReporter.reportException(new Throwable("Invalid mPositionIndex: " + position + " in WidgetFleActivity onPageSelected()"));
                }

                pageViewed[position] = true;
            }

            // Keeps the circle indicator in step with the settled page.
            pageIndicator.onPageSelected(position);

            final boolean isFirst = position == 0;
            final boolean isLast = position == 3;

            if (isFirst) {
                showSkipButton();
            } else {
                hideSkipButton();
            }

            // Settling on the first page restores every shared view to the state animateTitles and
            // the other scroll methods have at offset 0.
            if (isFirst) {
                resetSecondFragmentTranslation();
                resetBackgroundScale();
                resetDeviceContainer();
                mainTitle.setAlpha(1.0f);
                mainDescription.setAlpha(1.0f);
                mainTitle.setScaleX(1.0f);
                mainTitle.setScaleY(1.0f);
                mainDescription.setScaleX(1.0f);
                mainDescription.setScaleY(1.0f);
                mainTitle.setTranslationY(0.0f);
                mainDescription.setTranslationY(0.0f);
            } else {
                // On any other page, views take the end state of the first-to-second drag: banner
                // at 0, background at 1.3, device enlarged, titles hidden.
                WidgetFleFragment firstFragment = (WidgetFleFragment) pagerAdapter.getFragment(1);
                if (firstFragment != null) {
                    LinearLayout banner = firstFragment.getBanner();
                    if (banner != null) {
                        banner.setTranslationY(0.0f);
                    }
                }
                enlargeBackground();
                enlargeDeviceContainer();
                resetTitles();
            }

            if (isLast) {

                LOG.debug("User got to the last page - Widget FLE fully conquered.", null);
                AppPreferences.BooleanPref pref = AppPreferences.widgetFleCompleted;
                // The completion preference is written only once, the first time the last page is
                // reached.
                if (!pref.get()) {
                    pref.set(true);
                }

            }

            // The indicator sits lowered only on the last page, matching
            // translateIndicatorContainer at offset 1.
            if (isLast) {
                moveIndicatorDown();
            } else {
                moveIndicatorUp();
            }


            // Posted to the activity's handler, so the page animation starts after the current
            // callback returns; the fragment is looked up again then and skipped if null.
            WidgetFleActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    WidgetFleFragment fragment = (WidgetFleFragment) WidgetFleActivity.this.pagerAdapter.getFragment(position);
                    if (fragment != null) {
                        fragment.animatePage();
                        fragment.getAnimationView().setAlpha(1.0f);
                    }
                }
            });
        }
    };

    public void scaleBackground(float positionOffset) {
        // Linear scale from 1 at offset 0 to 1.3 at offset 1; offset 0.5 gives 1.15.
        float scale = 1 + (1.3f - 1) * positionOffset;
        backgroundImage.setScaleX(scale);
        backgroundImage.setScaleY(scale);
    }

    public void enlargeBackground() {
        float scale = 1.3f;
        backgroundImage.setScaleX(scale);
        backgroundImage.setScaleY(scale);
    }

    public void resetBackgroundScale() {
        backgroundImage.setScaleX(1.0f);
        backgroundImage.setScaleY(1.0f);
    }

    public void animateDeviceContainer(float positionOffset) {
        // Translation moves linearly from translationYStart to translationYEnd, the values
        // resetDeviceContainer and enlargeDeviceContainer set.
        deviceContainer.setTranslationY(translationYStart + Math.round((translationYEnd - translationYStart) * positionOffset));
        // Only the scale follows the eased curve; the parameter is overwritten after the
        // translation has used the raw offset.
        positionOffset = BACKGROUND_SCALE_INTERPOLATOR.getInterpolation(positionOffset);
        float finalScale = 1 + (deviceScale - 1) * positionOffset;
        deviceContainer.setScaleX(finalScale);
        deviceContainer.setScaleY(finalScale);
    }

    public void enlargeDeviceContainer() {
        deviceContainer.setTranslationY(translationYEnd);
        deviceContainer.setScaleX(deviceScale);
        deviceContainer.setScaleY(deviceScale);
    }

    public void resetDeviceContainer() {
        deviceContainer.setTranslationY(translationYStart);
        deviceContainer.setScaleX(1.0f);
        deviceContainer.setScaleY(1.0f);
    }

    public void translateIndicatorContainer(float positionOffset) {
        // Example: a 40 px indicator at offset 0.5 moves down 20 px; container and border always
        // move together.
        int indicatorTranslation = Math.round(indicatorHeight * positionOffset);
        indicatorContainer.setTranslationY(indicatorTranslation);
        indicatorBorder.setTranslationY(indicatorTranslation);
    }

    public void moveIndicatorDown() {
        indicatorContainer.setTranslationY(indicatorHeight);
        indicatorBorder.setTranslationY(indicatorHeight);
    }

    public void moveIndicatorUp() {
        indicatorContainer.setTranslationY(0.0f);
        indicatorBorder.setTranslationY(0.0f);
    }

    public void animateTitles(float positionOffset) {
        // Titles fade linearly, while their vertical moves follow separate easing curves scaled by
        // the title and description distances.
        mainTitle.setAlpha(1 - positionOffset);
        mainDescription.setAlpha(1 - positionOffset);
        float translation = TITLE_ALPHA_INTERPOLATOR.getInterpolation(positionOffset);
        mainTitle.setTranslationY(titleTranslationY * translation);

        translation = DESCRIPTION_ALPHA_INTERPOLATOR.getInterpolation(positionOffset);
        mainDescription.setTranslationY(descriptionTranslationY * translation);

        // Scale grows from 1 to 1.2; offset 0.5 gives 1.1, and resetTitles applies the 1.2 end
        // value.
        float scale = 1 + positionOffset * (1.2f - 1);
        mainTitle.setScaleX(scale);
        mainTitle.setScaleY(scale);
        mainDescription.setScaleX(scale);
        mainDescription.setScaleY(scale);
    }

    /**
     * Hidden, enlarged and shifted state used on every page after the first.
     */
    public void resetTitles() {
        mainTitle.setAlpha(0.0f);
        mainDescription.setAlpha(0.0f);
        float scale = 1.2f;
        mainTitle.setScaleX(scale);
        mainTitle.setScaleY(scale);
        mainDescription.setScaleX(scale);
        mainDescription.setScaleY(scale);
        mainTitle.setTranslationY(titleTranslationY);
        mainDescription.setTranslationY(descriptionTranslationY);
    }

    public void translateSecondFragment(float positionOffset) {
        // The banner slides from the full range at offset 0 to 0 at offset 1. Example: range 80 px
        // at offset 0.25 gives round(0.75 * 80) = 60 px.
        int translation = Math.round((1 - positionOffset) * indicatorOffsetRange);
        WidgetFleFragment secondFragment = (WidgetFleFragment) pagerAdapter.getFragment(1);
        if (secondFragment == null)
            return;
        LinearLayout banner = secondFragment.getBanner();
        if (banner != null) {
            banner.setTranslationY(translation);
        }
    }

    public void resetSecondFragmentTranslation() {
        WidgetFleFragment secondFragment = (WidgetFleFragment) pagerAdapter.getFragment(1);
        if (secondFragment == null)
            return;
        LinearLayout banner = secondFragment.getBanner();
        if (banner != null) {
            // Same value translateSecondFragment gives at offset 0.
            banner.setTranslationY(bannerHeight - indicatorHeight);
        }
    }


    public void animateSkipButton(float positionOffset) {
        // Alpha follows the eased curve, while the horizontal move is linear up to 8 dp to the
        // left.
        float alpha = SKIP_ALPHA_INTERPOLATOR.getInterpolation(positionOffset);
        skipButton.setAlpha(1 - alpha);
        float translation = DisplayUtils.dpToPx(-8.0f);
        skipButton.setTranslationX(translation * positionOffset);
    }

    public void hideSkipButton() {
        skipButton.setAlpha(0.0f);
        // INVISIBLE keeps the button's space in the layout but stops it receiving taps on later
        // pages.
        skipButton.setVisibility(View.INVISIBLE);
        skipButton.setTranslationX(1.0f);
    }

    public void showSkipButton() {
        skipButton.setAlpha(1.0f);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setTranslationX(0.0f);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with result code 1 closes the walkthrough; every result is still
        // passed to the superclass.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device clock text is refreshed on each resume, not only at creation.
        ToolbarUtils.setWindowColors(this, resources.getColor(R.color.black_12_alpha));
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        String timeString;
        // Follows the system 24-hour setting; the 12-hour pattern uses %l, the space-padded hour
        // without a leading zero.
        if (DateFormat.is24HourFormat(this)) {
            timeString = now.format("%H:%M");
        } else {
            timeString = now.format("%l:%M");
        }

        deviceTimeView.setText(timeString);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate; a missing key reads back as false from the
        // Bundle.
        outState.putBoolean("gatracker_first_time_tapping_next_button", isFirstNextTap);
        outState.putBoolean("gatracker_first_time_backtracking", isFirstBacktrack);

    }

    @Override
    public String getGAName() {
        return "WidgetFleActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
