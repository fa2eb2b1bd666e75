/*
 * Shows one of the four widget walkthrough pages and animates it. onCreate reads the page index
 * from the arguments. onCreateView then inflates the shared layout, scales the device mockup views
 * by the host activity's deviceScale, and adds a banner on pages 1 to 3; the last banner also gets
 * the show-me-how and later buttons. animatePage uses the views found in onCreateView, so it must
 * run after it. It shows only this page's container and starts the animation for this page. The
 * animator set fields are kept so a set that is still running is not started a second time.
 */
package com.evernote.ui.widgetfle;

import logging.Logger2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

import java.util.LinkedList;

public class WidgetFleFragment extends EvernoteFragment {
    static {
        Logger2.forClass(WidgetFleFragment.class);
    }

    /**
     * A single interpolator instance is shared by every fragment and every animator here.
     */
    private static final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Page index from the arguments, expected to be 0 to 3; it selects the container, the banner
     * text and the animation.
     */
    private int positionIndex;

    ViewGroup rootView;

    private ViewGroup page1Container;
    private ViewGroup page2Container;
    private ViewGroup page3Container;
    private ViewGroup page4Container;
    /**
     * Page 4 has a phone mockup and a tablet mockup; on page 4, animatePage makes exactly one of
     * them visible.
     */
    private ViewGroup page4DeviceContainer;
    private ViewGroup page4TabletContainer;
    /**
     * The three first-page widget previews start at zero scale and zero alpha, then grow and fade
     * in on page 0.
     */
    private View fragment1x4View;
    private View fragment4x2View;
    private View fragment1x1View;

    private SvgImageView handSvg;
    protected SvgImageView page3ListSvg;
    private SvgImageView page4Widget1x1Svg;
    private SvgImageView page4Widget4x1Svg;
    private SvgImageView page4Widget4x2Svg;

    /**
     * These sets are kept between animatePage calls, so a set whose isStarted() is still true is
     * not rebuilt and restarted.
     */
    private AnimatorSet textAnimatorSet;
    private AnimatorSet page2AnimatorSet;
    private AnimatorSet page4AnimatorSet;

    private boolean isTablet;

    /**
     * Whether the first page's widget views still have to be put into their hidden start state.
     */
    private boolean needsInitialState = true;

    /**
     * Counts the follow-up scroll steps run by the page 3 listener; animatePage resets it to 0.
     */
    protected int scrollCount = 0;
    private ViewPropertyAnimator scrollAnimator;

    /**
     * Total translationY of the page 3 list in pixels. Each step adds scrollStep, which is
     * negative, so the list moves up.
     */
    protected int scrollOffset = 0;
    /**
     * Minus 30dp converted to pixels once per fragment, for example -90 px at a density of 3.
     */
    protected int scrollStep = -DisplayUtils.dpToPx(30);
    /**
     * Filled only on pages 1 to 3, so on page 0 the container keeps its layout visibility and
     * banner stays null.
     */
    private ViewGroup bannerContainer;
    private EvernoteBanner banner;

    /**
     * Returns null on page 0 and before onCreateView, because addBanner only runs for positions 1
     * to 3.
     */
    @Nullable
    public EvernoteBanner getBanner() {
        return banner;
    }

    /**
     * Returns the animation container of this page.
     */
    public View getAnimationView() {
        switch (positionIndex) {
            case 0:
                return page1Container;
            case 1:
                return page2Container;
            case 2:
                return page3Container;
            case 3:
                return page4Container;
            // An index outside 0 to 3 is reported to the crash reporter, and a new empty View is
            // returned so callers never get null.
            default:
                CrashReporter.report(new Throwable("Invalid mPositionIndex: " + positionIndex
                        + " in WidgetFleFragment.getAnimationView()"));
                return new View(mActivity);
        }
    }

    @Override
    protected String getFragmentName() {
        return "WidgetFleFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Builds a banner that shows only its custom layout, with the dismiss button and upper part
     * hidden, and fills in the title and description. It adds the banner at full width to
     * bannerContainer, shows the container and returns the banner for the caller to keep.
     * bannerContainer must already be found, as onCreateView does first.
     */
    private EvernoteBanner addBanner(String pageTitle, String pageDescription) {
        LayoutInflater inflater = mActivity.getLayoutInflater();

        EvernoteBanner banner = new EvernoteBanner(mActivity);
        banner.hideDismissButton();
        banner.hideUpperBanner();
        // Inflated without attaching, so setCustomLayout below is what puts the layout into the
        // banner.
        final View layout = inflater.inflate(R.layout.widget_fle_evernote_banner, banner.getCustomLayout(), false);

        // Set the title and description text
        ((TextView) layout.findViewById(com.obnevio.evertask.R.id.title)).setText(pageTitle);
        ((TextView) layout.findViewById(R.id.description)).setText(pageDescription);

        // For example, a tablet 600dp wide gets the smaller banner height and a description capped
        // at 400dp. Phones, and tablets 800dp wide or more, keep the layout's own sizes.
        float screenWidthInDp = DisplayUtils.getScreenWidthDp();
        if (isTablet && screenWidthInDp < 800){
            // smaller tablets get a lower banner and a narrower description
            View container = layout.findViewById(R.id.root_container);
            container.getLayoutParams().height = mActivity.getResources().getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller);
            TextView description = layout.findViewById(R.id.description);
            description.setMaxWidth(DisplayUtils.dpToPx(400));
        }


        banner.setCustomLayout(layout);

        bannerContainer.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bannerContainer.setVisibility(View.VISIBLE);
        // bringToFront moves the container to the end of the root's children, so it is drawn above
        // the animation containers.
        bannerContainer.bringToFront();
        return banner;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = DisplayUtil.isTablet2();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_fle, container, false);

        bannerContainer = (ViewGroup) rootView.findViewById(R.id.widget_fle_banner_container);

        fragment1x4View = rootView.findViewById(R.id.widget_fle_fragment1_4x1);
        fragment4x2View = rootView.findViewById(R.id.widget_fle_fragment1_4x2);
        fragment1x1View = rootView.findViewById(R.id.widget_fle_fragment1_1x1);

        page3ListSvg = rootView.findViewById(R.id.widget_fle_page3_list_svg);

        handSvg = rootView.findViewById(R.id.widget_fle_hand);
        page4Widget1x1Svg = rootView.findViewById(R.id.widget_fle_page4_1x1);
        page4Widget4x1Svg = rootView.findViewById(R.id.widget_fle_page4_4x1);
        page4Widget4x2Svg = rootView.findViewById(R.id.widget_fle_page4_4x2);
        page1Container = (ViewGroup) rootView.findViewById(R.id.page1_animation_container);
        page2Container = (ViewGroup) rootView.findViewById(R.id.page2_animation_container);
        page3Container = (ViewGroup) rootView.findViewById(R.id.page3_animation_container);
        page4Container = (ViewGroup) rootView.findViewById(R.id.page4_animation_container);
        page4DeviceContainer = (ViewGroup) rootView.findViewById(R.id.page4_device_container);
        page4TabletContainer = (ViewGroup) rootView.findViewById(R.id.page4_tablet_container);

        // The host must be a WidgetFleActivity; with any other activity this cast throws.
        float deviceScale = ((WidgetFleActivity) mActivity).deviceScale;

        final View views[] = {
                rootView.findViewById(R.id.widget_fle_device_container_larger),

                rootView.findViewById(R.id.page2_4x1),
                rootView.findViewById(R.id.page2_1x1),
                handSvg,
                page3ListSvg,
                rootView.findViewById(R.id.page3_list_container),
                rootView.findViewById(R.id.page3_list_top_container),
                rootView.findViewById(R.id.page3_list_bottom_container),
                rootView.findViewById(R.id.page3_faux_rounded_corner_left),
                rootView.findViewById(R.id.page3_faux_rounded_corner_right),

                rootView.findViewById(R.id.widget_fle_widget_screen),
                page4Widget1x1Svg,
                page4Widget4x1Svg,
                page4Widget4x2Svg,
                rootView.findViewById(R.id.widget_fle_tablet_widget_screen),
        };

        // The layout params are changed before rootView is attached, so the new sizes take effect
        // at the first layout. For example, with deviceScale 0.8, a width of 201 px becomes 160,
        // because the cast truncates 160.8. A height of 300 px becomes 240. WRAP_CONTENT and
        // MATCH_PARENT widths are negative constants, so they are left alone.
        for (int i = 0; i < views.length; i++) {
            ViewGroup.LayoutParams params = views[i].getLayoutParams();
            // The width can be WRAP_CONTENT or MATCH_PARENT, so only scale widths that have an actual value.
            if (params.width > 0) {
                params.width = (int) (params.width * deviceScale);
            }
            params.height = (int) (params.height * deviceScale);
        }

        // Add the banner to the views that need it
        switch (positionIndex) {
            case 1:
                banner = addBanner(mActivity.getString(R.string.widget_fle_second_page_title), mActivity.getString(R.string.widget_fle_second_page_description));
                break;
            case 2:
                banner = addBanner(mActivity.getString(R.string.widget_fle_third_page_title), mActivity.getString(R.string.widget_fle_third_page_description));
                break;
            case 3:
                banner = addBanner(mActivity.getString(R.string.widget_fle_fourth_page_title), mActivity.getString(R.string.widget_fle_fourth_page_description));

                // Show the how to button and hide the indicator
                View showMeHow = banner.findViewById(R.id.widget_fle_showmehow_container);
                // Only the last page swaps the page indicator for the two action buttons.
                showMeHow.setVisibility(View.VISIBLE);
                View fakeIndicator = banner.findViewById(R.id.fake_indicator);
                fakeIndicator.setVisibility(View.GONE);
                // add the button click listeners
                banner.findViewById(R.id.widget_fle_banner_showmehow_button).setOnClickListener(new ShowMeHowClickListener(this));
                banner.findViewById(R.id.widget_fle_banner_later_button).setOnClickListener(new LaterClickListener(this));
                break;
            default:
                //The first item we don't show the banner
                break;
        }

        return rootView;
    }

    /**
     * Resets and starts the animations of this page.
     */
    public void animatePage() {
        // Must run after onCreateView because it uses the views and fields found there. Any index
        // other than 0, 1 or 2 is treated as the last page when containers are shown.
        int i = positionIndex;

        int path_visibility = View.GONE;
        int non_path_visibility = View.VISIBLE;
        // Tablets show the tablet mockup on page 4 and hide the phone mockup; phones do the
        // reverse.
        if (DisplayUtil.isTablet2()) {
            path_visibility = View.VISIBLE;
            non_path_visibility = View.GONE;
        }

        // Make this page's animation container visible
        if (i == 0) {
            page1Container.setVisibility(View.VISIBLE);
        } else if (i == 1) {
            page2Container.setVisibility(View.VISIBLE);
        }else if (i == 2) {
            page3Container.setVisibility(View.VISIBLE);
        }else {
            page4Container.setVisibility(View.VISIBLE);
        }

        // Only this page's container is shown
        page1Container.setAlpha(i==0? 1.0f : 0.0f);
        page2Container.setAlpha(i==1? 1.0f : 0.0f);
        page3Container.setAlpha(i==2? 1.0f : 0.0f);
        page4Container.setAlpha(i==3? 1.0f : 0.0f);
        if (i == 3) {
            page4DeviceContainer.setVisibility(non_path_visibility);
            page4TabletContainer.setVisibility(path_visibility);
        }

        // Hide and scale down the widget views only once
        if (needsInitialState) {
            View views[] = {
                    fragment1x1View, fragment1x4View, fragment4x2View
            };

            //do the proper initial scaling and alpha effects
            for (View v : views) {
                v.setScaleX(0.0f);
                v.setScaleY(0.0f);
                v.setAlpha(0.0f);
            }

            needsInitialState = false;
        }

        // Reset the list scroll and the hand before animating again
        page3ListSvg.animate().translationY(0.0f);
        scrollCount = 0;
        scrollOffset = 0;
        if (page2AnimatorSet != null) {
            // end() jumps the running hand animation to its final values before the hand is reset
            // to its start position and size.
            page2AnimatorSet.end();
        }
        // Each animate() call returns the same view animator, so these four resets run together.
        handSvg.animate().translationX(0.0f);
        handSvg.animate().translationY(0.0f);
        handSvg.animate().scaleX(1.0f);
        handSvg.animate().scaleY(1.0f);

        switch (positionIndex) {
            case 0: {
                // fade in the title and description
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(((WidgetFleActivity) mActivity).mainTitle, "alpha", 1f);
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(((WidgetFleActivity) mActivity).mainDescription, "alpha", 1f);
                animation2.setStartDelay(200);
                LinkedList<Animator> animators = new LinkedList<>();
                animators.add(animation1);
                animators.add(animation2);

                View views[] = {
                        fragment1x1View, fragment1x4View, fragment4x2View
                };
                // Each preview grows to full size and fades in over 450 ms after a 230 ms delay.
                // The previews play one after another because the whole list is played in
                // sequence.
                for (View v : views) {
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX", 1f);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY", 1f);
                    ObjectAnimator anim3 = ObjectAnimator.ofFloat(v, "alpha", 1f);
                    //make them all play simultaneously
                    AnimatorSet s = new AnimatorSet();
                    s.playTogether(anim1, anim2, anim3);
                    s.setStartDelay(230);
                    s.setDuration(450);
                    animators.add(s);
                }

                // isStarted() is already true during the start delay, so repeated calls within a
                // running pass do not start a second pass.
                if (textAnimatorSet == null || !textAnimatorSet.isStarted()) {
                    textAnimatorSet = new AnimatorSet();
                    textAnimatorSet.playSequentially(animators);
                    // An interpolator set on an AnimatorSet is passed on to all of its child
                    // animators.
                    textAnimatorSet.setInterpolator(interpolator);
                    textAnimatorSet.setStartDelay(350);
                    textAnimatorSet.start();
                }
                break;
            }
            case 1: {
                // The hand moves up by 120dp and left by 18dp while shrinking to 0.78, for 1000
                // ms. It then returns to its origin at scale 1 for another 1000 ms, after a 700 ms
                // start delay.
                ObjectAnimator animOne = ObjectAnimator.ofFloat(handSvg, "scaleX", 0.78f);
                ObjectAnimator animTwo = ObjectAnimator.ofFloat(handSvg, "scaleY", 0.78f);
                animOne.setInterpolator(interpolator);
                animTwo.setInterpolator(interpolator);

                int upYVal = -DisplayUtils.dpToPx(120);
                int upXVal = -DisplayUtils.dpToPx(18);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(handSvg, "translationX", upXVal);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(handSvg, "translationX", 0);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(handSvg, "translationY", upYVal);
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(handSvg, "translationY", 0);
                anim4.setInterpolator(interpolator);

                ObjectAnimator animFive = ObjectAnimator.ofFloat(handSvg, "scaleX", 1f);
                ObjectAnimator animSix = ObjectAnimator.ofFloat(handSvg, "scaleY", 1f);
                animFive.setInterpolator(interpolator);
                animSix.setInterpolator(interpolator);

                AnimatorSet leftMoveAnimationSet = new AnimatorSet();
                leftMoveAnimationSet.setDuration(1000);
                leftMoveAnimationSet.playTogether(animOne, animTwo, anim1, anim3);

                AnimatorSet m = new AnimatorSet();
                m.setDuration(1000);
                m.playTogether(animFive, animSix, anim2, anim4);

                //make them play one after another
                if (page2AnimatorSet == null || !page2AnimatorSet.isStarted()) {
                    page2AnimatorSet = new AnimatorSet();
                    page2AnimatorSet.playSequentially(leftMoveAnimationSet, m);
                    page2AnimatorSet.setStartDelay(700);
                    page2AnimatorSet.start();
                }
                break;
            }
            case 2: {
                // Scroll the list up by one step, then a few more steps after each end
                if (scrollAnimator != null) {
                    // Cancels the scroll still in progress from an earlier call, so two passes
                    // cannot keep adding to scrollOffset.
                    scrollAnimator.cancel();
                }
                // The first step moves the list to scrollStep, starting after 700 ms and lasting
                // 600 ms.
                scrollOffset += scrollStep;
                scrollAnimator = page3ListSvg.animate()
                        .translationY(scrollOffset)
                        .setDuration(600)
                        .setStartDelay(700);
                // View.animate() returns the same animator each time, so this listener also
                // receives the end of each follow-up step. After the first step, four more follow,
                // each with a 900 ms delay. With a step of -30dp, the list ends at -150dp.
                scrollAnimator.setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The post-increment test passes for counts 0 to 3 and fails at 4, which
                        // stops the chain.
                        if (scrollCount++ < 4) {
                            scrollOffset += scrollStep;
                            page3ListSvg.animate()
                                    .translationY(scrollOffset)
                                    .setDuration(600)
                                    .setStartDelay(900);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                break;
            }
            case 3: {
                // Tablets keep their page 4 mockup still; only phones get the pulsing widgets.
                if (isTablet) {
                    break;
                }
                // A single target value makes each widget scale from its current size to 0.88.
                ObjectAnimator phone1x1ScaleXAnim = ObjectAnimator.ofFloat(page4Widget1x1Svg, "scaleX", 0.88f);
                ObjectAnimator phone1x1ScaleYAnim = ObjectAnimator.ofFloat(page4Widget1x1Svg, "scaleY", 0.88f);
                ObjectAnimator phone4x1ScaleXAnim = ObjectAnimator.ofFloat(page4Widget4x1Svg, "scaleX", 0.88f);
                ObjectAnimator phone4x1ScaleYAnim = ObjectAnimator.ofFloat(page4Widget4x1Svg, "scaleY", 0.88f);
                ObjectAnimator phone4x2ScaleXAnim = ObjectAnimator.ofFloat(page4Widget4x2Svg, "scaleX", 0.88f);
                ObjectAnimator phone4x2ScaleYAnim = ObjectAnimator.ofFloat(page4Widget4x2Svg, "scaleY", 0.88f);
                ObjectAnimator[] animators = {
                        phone1x1ScaleXAnim, phone1x1ScaleYAnim,
                        phone4x1ScaleXAnim, phone4x1ScaleYAnim,
                        phone4x2ScaleXAnim, phone4x2ScaleYAnim
                };
                // Each pulse takes 670 ms in each direction, so one full shrink and grow cycle
                // lasts 1340 ms. The pulses repeat forever.
                for (ObjectAnimator anim : animators) {
                    anim.setDuration(670);
                    // reverse scale properties
                    anim.setRepeatMode(ValueAnimator.REVERSE);
                    // repeat forever
                    anim.setRepeatCount(ValueAnimator.INFINITE);
                }

                // The child animators repeat forever, so once this set is started, isStarted()
                // stays true and no second set is ever built.
                if (page4AnimatorSet == null || !page4AnimatorSet.isStarted()) {
                    page4AnimatorSet = new AnimatorSet();
                    page4AnimatorSet.playTogether(animators);
                    page4AnimatorSet.setStartDelay(700);
                    page4AnimatorSet.start();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that WidgetFlePagerAdapter.getItem sets. If the key is
        // missing, the page index is 0, the first page.
        positionIndex = getArguments().getInt(WidgetFlePagerAdapter.ARG_VIEW_PAGER_POSITION);
    }

}
