/*
 * Hosts the sign-in and registration landing screen. It is a two-page outer pager: page 0 is the
 * landing fragment and page 1 is a state fragment that pages through six auth fragments of its
 * own. Navigation methods put a one-shot listener on the outer adapter and then move the pager.
 * Once the pages exist, that listener selects the inner page and chains a second listener on the
 * state fragment, which prefills and focuses fields. The refresh methods set the header, toolbar
 * and illustration from split tests, screen size, orientation and keyboard state. Google, WeChat,
 * quick-login and SSO results return through onActivityResult or callbacks and become login
 * credentials or registration steps.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.abtest.AbTestManager;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession2.BootstrapResult;
import com.evernote.client.EvernoteSession;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.constants.WebUrls;
import com.evernote.engine.oem.OemEngine;
import com.evernote.help.HelpRequest;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.viewmodel.YxAuthLoginViewModel;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ActivityUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.DebugReport;
import com.evernote.util.DisplayUtil;
import com.evernote.util.FeatureFlags;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.SmartLockHelper;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SoftKeyboardObserver;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.tencent.android.tpush.XGPushManager;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.JsonCallback;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;
import com.obnevio.evertask.wxapi.WxAuthView;
import com.obnevio.login.LoginUtil;
import com.obnevio.privacy.PrivacyDialogCallback;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.ssologin.YxSsoCallback;
import com.obnevio.ssologin.YxSsoLoginUtil;
import app.config2.ConfigManager;
import kotlin.jvm.functions.Function2;
import com.google.android.gms.auth.api.Auth;
import googleauth.SignInUtils;
import logging.Logger2;
import buildinfo.BuildInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import edam.BootstrapInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class LandingActivityV7 extends LandingActivity
    implements ViewPager.OnPageChangeListener {
  /**
   * Static, so it outlives any one activity instance. onActivityResult sets it to 1026, and
   * returning to page 0 resets it to -1. While it holds 1026, showWechatCreateWithMobilePage
   * creates the account directly instead of opening a page, and back navigation from the WeChat
   * pages goes to page 0 instead of inner page 3.
   */
  public  static int                             loginResultCode = -1;

  /**
   * Receives the token string from GoogleIdTokenTask, which is null on the client-side
   * verification path, together with the signed-in account. It is called on the main thread.
   */
  public interface GoogleSignInCallback {
    void onSignIn(String str, GoogleSignInAccount googleSignInAccount);
  }

  /**
   * Host of outer page 1. Each result handler forwards the intent to the current inner page if
   * that page implements the matching handler interface. Otherwise it returns false, which tells
   * the caller the result was not consumed.
   */
  public static class BobLandingStateFragment extends StateFragment implements LoginResultHandler, RegistrationResultHandler {
    @Override
    public boolean handleLoginResult(Intent intent) {
      Fragment fragment = getPageFragment(getPosition());
      if (fragment instanceof LoginResultHandler) {
        return ((LoginResultHandler) fragment).handleLoginResult(intent);
      }
      return false;
    }

    @Override
    public boolean handleRegistrationResult(Intent intent) {
      Fragment fragment = getPageFragment(getPosition());
      if (fragment instanceof RegistrationResultHandler) {
        return ((RegistrationResultHandler) fragment).handleRegistrationResult(intent);
      }
      return false;
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
      Fragment fragment = getPageFragment(getPosition());
      if (fragment instanceof RegistrationResultHandler) {
        return ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(intent);
      }
      return false;
    }

    /**
     * The inner page indexes used by the navigation methods and callbacks are: 0 full
     * registration, 1 login, 2 mobile create, 3 WeChat create with mobile, 4 WeChat login, 5
     * WeChat registration.
     */
    @Override
    public EvernoteFragmentPagerAdapter createPagerAdapter() {
      return new EvernoteFragmentPagerAdapter(activity.getSupportFragmentManager()) {
        @Override
        public int getCount() {
          return 6;
        }

        @Override
        public Fragment getItem(int i) {
          if (i == 0) {
            RegistrationFragment registrationFragment = new RegistrationFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOW_FULL_REGISTER_PAGE", true);
            registrationFragment.setArguments(bundle);
            return registrationFragment;
          } else if (i == 1) {
            // The login page is created through the activity so that reauth prefill arguments are
            // applied to it, as for the landing fragment.
            return ((LandingActivityV7) BobLandingStateFragment.this.activity).createLoginFragment();
          } else {
            if (i == 2) {
              return new MobileCreateFragment();
            }
            if (i == 3) {
              return new WechatCreateWithMobileFragment();
            }
            if (i == 4) {
              return new LoginFragmentFromWechat();
            }
            // getCount returns 6, so the pager never asks for an index past 5. Any other index
            // gets null.
            if (i != 5) {
              return null;
            }
            return new RegistrationFragmentFromWechat();
          }
        }
      };
    }
  }

  /**
   * Session id taken from a 1026 result and later passed to LoginUtil.createQuickLoginAccount.
   * Being static, it keeps its last value until another such result replaces it.
   */
  private static String                             sessionId;

  protected static final Logger2                 logger = Logger2.forClass(LandingActivityV7.class);
  protected LandingPagerAdapter       pagerAdapter;
  private InterceptableRelativeLayout rootLayout;

    protected RangedViewPager                    viewPager;
  protected ImageView                 backButton;
  private AutofillManager.AutofillCallback autofillCallback;
  private TextView                    testSettingsView;
  private TextView                    toggleServiceView;
  private TextView                    splitTestView;
  private View                        testButtonsContainer;
  private View                        privacyPolicyMask;
  private ViewGroup                   visualSection;
  /**
   * True while a privacy dialog is open, so initPrivacyConsent does not open a second one. Either
   * dialog answer clears it.
   */
  private boolean                     privacyCheckInProgress;
  protected LinearLayout originalView;
  protected View svgStackContainer;
  protected TextView animatedExplanationView;
  protected TextView                              logoView;
  @Nullable
  private AppCompatImageView illustrationView;
  protected Toolbar                   toolbar;
  protected TextView                              accountDescView;
  /**
   * Created in onCreate, scheduled in onResume, cancelled in onPause, then destroyed and set to
   * null in onDestroy. The null check in its finally block depends on that last step.
   */
  protected HelpRequest<Void>                     pollTimer;
  private Handler                     handler;
  private boolean                     isTablet;
  protected GoogleApiClient                  googleApiClient;

  private View.OnClickListener                  homeIconClickListener;

  @State
  protected boolean                   mIsTestUnset;

  public LandingActivityV7() {
    Evernote.isBillingEnabled();
    privacyCheckInProgress = false;
    homeIconClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LandingActivityV7.this.onActionBarHomeIconClicked();
      }
    };
    mIsTestUnset = false;
  }

  /**
   * Applies only on reauth. It replaces the fragment's arguments with a new bundle that carries
   * EXTRA_PREFILL_USERNAME when the launch intent has it, or an empty bundle otherwise. Any
   * exception is logged and swallowed, so page creation still returns the fragment.
   */
  private void prefillFragmentArguments(Fragment fragment) {
    try {
      if (this.mReauth) {
        Bundle bundle = new Bundle();
        if (getIntent().hasExtra("EXTRA_PREFILL_USERNAME")) {
          bundle.putString("EXTRA_PREFILL_USERNAME", getIntent().getStringExtra("EXTRA_PREFILL_USERNAME"));
        }
        fragment.setArguments(bundle);
      }
    } catch (Exception e) {
      logger.error("getItem(): tried to prefill email but account info is null", e);
    }
  }

  /**
   * Opens the consent dialog only when none is in progress, and stores showIfNeeded's return value
   * as the in-progress flag. Agreeing hides the mask. Refusing leaves it visible, and a tap on it
   * calls back here to ask again.
   */
  private void initPrivacyConsent() {
    if (!this.privacyCheckInProgress) {
      this.privacyCheckInProgress = PrivacyPolicyManager.INSTANCE.showIfNeeded(getContext(), new PrivacyDialogCallback() {
        @Override
        public void onAgreed() {
          LandingActivityV7.this.privacyCheckInProgress = false;
          LandingActivityV7.this.privacyPolicyMask.setVisibility(View.GONE);
        }

        @Override
        public void onRefused() {
          LandingActivityV7.this.privacyCheckInProgress = false;
          LandingActivityV7.this.privacyPolicyMask.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  /**
   * A null intent is logged and ignored. EXTRA_LAND_ON_LOGIN selects outer page 1. Every other
   * case (a register request, reauth or neither) selects page 0; these branches differ only in the
   * log line. refreshLayouts then reapplies the header and toolbar state for the chosen page.
   */
  private void processIntent(@Nullable Intent intent) {
    if (intent == null) {
      logger.warn("processIntent - intent is null; aborting", (Throwable) null);
      return;
    }
    if (intent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false)) {
      logger.debug("processIntent - EXTRA_LAND_ON_LOGIN is true", (Throwable) null);
      viewPager.setCurrentItem(1);
    } else {
      if (intent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false)) {
        logger.debug("processIntent - EXTRA_LAND_ON_REGISTER is true", (Throwable) null);
      } else if (mReauth) {
        logger.debug("processIntent - mReauth is true", (Throwable) null);
      } else {
        logger.debug("processIntent - defaulting to REGISTRATION_POSITION", (Throwable) null);
      }
      viewPager.setCurrentItem(0);
    }
    refreshLayouts();
  }

  /**
   * The header section is hidden whenever the keyboard is up or a WeChat login is in progress. The
   * header and content gravity are then recomputed for the same state.
   */
  private void refreshLayoutForKeyboard() {
    if (this.isSoftKeyboardVisible() || isDoingWechatLogin()) {
      hideHeaderSection();
    } else {
      showHeaderSection();
    }
    refreshHeader();
    updateContentGravity();
  }

  /**
   * Uses the outer page's root view if it is a LinearLayout, otherwise the current inner
   * fragment's root view. If neither is a LinearLayout, nothing changes. With the keyboard visible
   * the content loses its gravity; otherwise it sits at the bottom.
   */
  private void updateContentGravity() {
    LinearLayout linearLayout = null;
    View view = pagerAdapter.getItem(viewPager.getCurrentItem()).getView();
    if (view instanceof LinearLayout) {
      linearLayout = (LinearLayout) view;
    } else if (getCurrentFragment() != null) {
      View fragmentView = getCurrentFragment().getView();
      if (fragmentView instanceof LinearLayout) {
        linearLayout = (LinearLayout) fragmentView;
      }
    }
    if (linearLayout != null) {
      if (this.isSoftKeyboardVisible()) {
        linearLayout.setGravity(Gravity.NO_GRAVITY);
      } else {
        linearLayout.setGravity(Gravity.BOTTOM);
      }
    }
  }

  private void selectCreateAccountPage(boolean fromWechat) {
    if (viewPager != null && pagerAdapter != null) {
      // The outer adapter has two pages. ViewPager's setCurrentItem clamps a larger index to the
      // last page, which is the state-fragment page, and the installed page callback then picks
      // the inner page.
      viewPager.setCurrentItem(fromWechat ? 5 : 1, true);
      Tracker.trackEvent("internal_android_click", "ActionCreateAccount", null, 0L);
    }
  }

  /**
   * Target of the privacy mask's click listener, set in initUI. It asks for consent again.
   */
  public static void onPrivacyMaskClicked(LandingActivityV7 landingActivityV7, View view) {
    landingActivityV7.initPrivacyConsent();
  }

  /**
   * Outer page 0. It gets the same reauth prefill as the login page.
   */
  static BobLandingFragment createLandingFragment(LandingActivityV7 landingActivityV7) {
    BobLandingFragment bobLandingFragment = new BobLandingFragment();
    landingActivityV7.prefillFragmentArguments(bobLandingFragment);
    return bobLandingFragment;
  }

  /**
   * Both dialog builders only create the dialog. buildDialog returns them for ids 3976 and 3977,
   * and the caller shows them. The positive button starts an update of the installed app; the
   * negative button only logs.
   */
  public static Dialog buildUnsupportedVersionDialog(Context context) {
    return new ENAlertDialogBuilder(context).setTitle((int) R.string.version_unsupported_dlg).setPositiveButton((int) R.string.update, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        logger.debug("buildUnsupportedVersionDialog - positive button clicked", (Throwable) null);
        AppInstaller.updateCurrentApp(context);
      }
    }).setNegativeButton((int) R.string.later_word, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        logger.debug("buildUnsupportedVersionDialog - negative button clicked", (Throwable) null);
      }
    }).create();
  }

  public static Dialog buildUpdateAppVersionDialog(Context context) {
    return new ENAlertDialogBuilder(context).setTitle((int) R.string.update_evernote_title).setMessage((int) R.string.update_evernote_error_message).setPositiveButton((int) R.string.update_evernote, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        logger.debug("buildUpdateAppVersionDialog - positive button clicked", (Throwable) null);
        AppInstaller.updateCurrentApp(context);
      }
    }).setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        logger.debug("buildUpdateAppVersionDialog - negative button clicked", (Throwable) null);
      }
    }).create();
  }

  /**
   * Changes only the SVG stack and the illustration, and skips either one when it is null. The
   * logo, the explanation text and the visual section keep their visibility.
   */
  private void setHeaderHidden(boolean hidden) {
    if (hidden) {
      View view = this.svgStackContainer;
      if (view != null) {
        view.setVisibility(View.GONE);
      }
      ImageView imageView = this.illustrationView;
      if (imageView != null) {
        imageView.setVisibility(View.GONE);
        return;
      }
      return;
    }
    View view2 = this.svgStackContainer;
    if (view2 != null) {
      view2.setVisibility(View.VISIBLE);
    }
    ImageView imageView2 = this.illustrationView;
    if (imageView2 != null) {
      imageView2.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns early until initUI has created the pager. A back arrow shows only under the
   * visual-cleanup test and only when the current page is a registration or login fragment. The
   * toolbar block below runs only when a toolbar exists and is either visible or Google OpenID is
   * enabled.
   */
  protected void refreshHeader() {
    boolean showBackArrow;
    if (this.viewPager == null) {
      logger.warn("refreshHeader - mViewPager is null; aborting", (Throwable) null);
      return;
    }
    if (RegVisualCleanupTest.showVisualChange()) {
      BaseAuthFragment currentFragment = getCurrentFragment();
      showBackArrow = (currentFragment instanceof RegistrationFragment) || (currentFragment instanceof LoginFragment);
    } else {
      showBackArrow = false;
    }
    Toolbar toolbar2 = this.toolbar;
    if (toolbar2 != null && (toolbar2.getVisibility() == View.VISIBLE || AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()))) {
      Toolbar toolbar3 = this.toolbar;
      int i = ToolbarUtils.DEFAULT_ELEVATION;
      ((TextView) toolbar3.findViewById(com.obnevio.evertask.R.id.title)).setText("");
      if (showBackArrow) {
        // mutate gives this icon its own drawable state, so tinting it does not change other users
        // of the same resource drawable.
        Drawable mutate = getResources().getDrawable(R.drawable.ic_back_green).mutate();
        if (RegVisualCleanupTest.showVisualChange()) {
          DrawableCompat.setTint(mutate, getResources().getColor(R.color.gray_9a));
        }
        this.toolbar.setNavigationIcon(mutate);
        this.toolbar.setNavigationOnClickListener(this.homeIconClickListener);
      } else {
        this.toolbar.setNavigationIcon((Drawable) null);
        this.toolbar.setNavigationOnClickListener((View.OnClickListener) null);
      }
      // showToolbar is false only when OpenID is on and the keyboard is hidden; then the visual
      // section shows instead of the toolbar. Example: with OpenID on and the keyboard up, the
      // toolbar is visible and the visual section is hidden.
      boolean showToolbar = !(AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()) && !isSoftKeyboardVisible());
      Toolbar toolbar5 = this.toolbar;
      toolbar5.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
      // During a WeChat login the visual section keeps the state hideHeaderSection gave it.
      if (!isDoingWechatLogin()) {
        ViewGroup viewGroup = this.visualSection;
        viewGroup.setVisibility(showToolbar ? View.GONE : View.VISIBLE);
      }
      if (RegVisualCleanupTest.showVisualChange()) {
        ViewCompat.setElevation(this.toolbar, 0.0f);
      }
    }
  }

  /**
   * Rebuilds the landing visuals. The stubs inflate only once; after that, findViewById returns
   * null for them and the inflate branches are skipped. showToolbarHeader is true when either Google OpenID or the
   * visual cleanup is on, and only then is the toolbar header inflated.
   */
  public void refreshLayouts() {
    // The background is white under the visual-cleanup test and green otherwise. It is applied to
    // the root layout and the visual section further down.
    int color = getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.white : R.color.new_evernote_green);
    boolean showToolbarHeader = !(!AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()) && !RegVisualCleanupTest.showVisualChange());
    ViewStub viewStub = (ViewStub) findViewById(R.id.landing_original_view_stub);
    if (viewStub != null) {
      viewStub.inflate();
      this.originalView = (LinearLayout) findViewById(R.id.landing_original_view);
      this.svgStackContainer = findViewById(R.id.animated_svg_stack_container);
      this.illustrationView = (AppCompatImageView) findViewById(R.id.image_illustration);
      this.animatedExplanationView = (TextView) findViewById(R.id.landing_animated_explanation);
      this.logoView = (TextView) findViewById(R.id.evernote_logo_view);
      this.accountDescView = (TextView) findViewById(R.id.login_account_desc);
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
      spannableStringBuilder.append(getResources().getText(R.string.landing_animated_explanation));
      TextView textView = this.animatedExplanationView;
      // Colors the first four characters of the explanation text. The string resource must be at
      // least four characters long, or setSpan throws. The inclusive end makes text inserted right
      // after those characters take the color as well.
      spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_primary)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      textView.setText(spannableStringBuilder);
      this.accountDescView.setText(R.string.login_account_desc);
    }
    // Runs on every refresh, not only after inflation, so it needs logoView from the first
    // inflation and a LinearLayout parent for the cast. The top margin is 40 dp on screens taller
    // than 640 dp and 20 dp otherwise. Example: 2400 px at density 3 is 800 dp, so 40 dp, which
    // applyDimension turns back into 120 px.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.logoView.getLayoutParams();
    Resources resources = getResources();
    layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.getScreenHeight() / DisplayUtils.getDensity() > 640.0f ? 40.0f : 20.0f, resources.getDisplayMetrics()), 0, 0);
    this.logoView.setLayoutParams(layoutParams);
    int widthDp = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth());
    int heightDp = DisplayUtils.pxToDp(DisplayUtils.getScreenHeight());
    // A screen is small when its longer side is under 590 dp. The scale is 0.5 for small screens,
    // 1.1 for tablets and 0.7 otherwise, and the small-screen check comes first. Example: a 360 x
    // 640 dp phone is not small, so a 300 x 200 px stack dimension becomes 210 x 140 px.
    boolean isSmallScreen = Math.max(widthDp, heightDp) < 590;
    int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_width);
    int dimensionPixelOffset2 = getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_height);
    logger.debug("refreshOriginalSVGLayouts(): " + widthDp + "," + heightDp + " < " + 590, (Throwable) null);
    float scale;
    if (isSmallScreen) {
      scale = 0.5f;
      logger.debug("refreshOriginalSVGLayouts(): isSmallScreen", (Throwable) null);
    } else if (this.isTablet) {
      scale = 1.1f;
      logger.debug("refreshOriginalSVGLayouts(): isTablet", (Throwable) null);
    } else {
      scale = 0.7f;
      logger.debug("refreshOriginalSVGLayouts(): isNormal", (Throwable) null);
    }
    // Under the visual-cleanup test the SVG stack keeps the size from its layout.
    if (!RegVisualCleanupTest.showVisualChange()) {
      ViewGroup.LayoutParams layoutParams2 = this.svgStackContainer.getLayoutParams();
      layoutParams2.width = Math.round(((float) dimensionPixelOffset) * scale);
      layoutParams2.height = Math.round(((float) dimensionPixelOffset2) * scale);
    }
    if (this.isTablet) {
      this.animatedExplanationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.landing_evernote_description_text_size_larger));
      this.originalView.setGravity(Gravity.CENTER);
    } else {
      this.animatedExplanationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(RegVisualCleanupTest.showVisualChange() ? R.dimen.landing_evernote_description_text_size_visual_cleanup : R.dimen.landing_evernote_description_text_size));
      this.originalView.setGravity(RegImagesTest.isControlGroup() ? 17 : 81);
    }
    if (showToolbarHeader) {
      ViewStub viewStub2 = (ViewStub) findViewById(R.id.landing_header_view_stub);
      if (viewStub2 != null) {
        viewStub2.inflate();
        // This is the only place the toolbar field is set. It stays null when neither OpenID nor
        // the visual-cleanup test is on, which is why every later use of it checks for null.
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar2;
        ToolbarUtils.setToolbarTitle(this, toolbar2, "", null);
        if (!RegVisualCleanupTest.showVisualChange()) {
          TextView textView3 = (TextView) this.toolbar.findViewById(com.obnevio.evertask.R.id.title);
          textView3.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
          textView3.setGravity(Gravity.CENTER);
        }
      }
    }
    LinearLayout linearLayout2 = this.originalView;
    if (linearLayout2 != null) {
      linearLayout2.setVisibility(View.VISIBLE);
    }
    Toolbar toolbar3 = this.toolbar;
    if (toolbar3 != null) {
      // With OpenID off this hides the toolbar. refreshHeader then skips its toolbar block,
      // because the toolbar is neither visible nor OpenID-enabled. With OpenID on, both places
      // apply the same keyboard rule.
      toolbar3.setVisibility(AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()) && isSoftKeyboardVisible() ? View.VISIBLE : View.GONE);
    }
    if (!isDoingWechatLogin()) {
      this.visualSection.setVisibility(View.VISIBLE);
    }
    this.rootLayout.setBackgroundColor(color);
    this.visualSection.setBackgroundColor(color);
    View view = this.testButtonsContainer;
    // The test buttons are visible only on test builds (see initUI). Their circle backgrounds and
    // text colors follow the visual-cleanup test.
    if (view != null && view.getVisibility() == View.VISIBLE) {
      for (TextView textView4 : new TextView[]{this.testSettingsView, this.toggleServiceView, this.splitTestView}) {
        textView4.setBackgroundResource(RegVisualCleanupTest.showVisualChange() ? R.drawable.green_circle : R.drawable.white_circle);
        textView4.setTextColor(getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_ffffff : R.color.v6_green));
      }
    }
    refreshHeader();
    // A failure while refreshing the fragments is logged and swallowed, so the refresh still
    // reaches refreshUI.
    try {
      LoginFragment loginFragment = getLoginFragment();
      if (loginFragment != null) {
        loginFragment.updateSignupOptions();
      }
      RegistrationFragment registrationFragment = getRegistrationFragment();
      if (registrationFragment != null) {
        registrationFragment.refreshForSplitTestGroup();
      }
    } catch (Exception e) {
      logger.error("refreshViewPagerFragments - exception thrown refreshing fragments: ", e);
    }
    refreshUI();
  }

  /**
   * Decides whether the header fits. It adds up the current heights of the logo, explanation, SVG
   * stack and illustration, skipping nulls, and compares the sum with a third of usableHeightDp.
   * Before the first layout pass getHeight returns 0, so the sum is 0 and the header stays shown.
   */
  public void refreshUI() {
    int usableHeightDp;
    if (this.isTablet && !Evernote.isBillingEnabled()) {
      this.testSettingsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f);
      this.splitTestView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f);
    }
    if (this.logoView != null) {
      Runnable runnable = DisplayUtils.NO_OP_RUNNABLE;
      // Landscape takes the shorter screen side and portrait the longer one, so the value is the
      // vertical extent either way. Example: 411 x 891 dp in landscape gives 411.
      if (ViewUtils.isLandscape(this)) {
        usableHeightDp = Math.round(Math.min(DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()));
      } else {
        usableHeightDp = Math.round(Math.max(DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()));
      }
      int headerElementsHeight = 0;
      for (View view : new View[]{this.logoView, this.animatedExplanationView, this.svgStackContainer, this.illustrationView}) {
        if (view != null) {
          headerElementsHeight += view.getHeight();
        }
      }
      if (!RegVisualCleanupTest.showVisualChange()) {
        logger.debug("refreshUI - height = " + usableHeightDp + "; headerElementsHeight = " + headerElementsHeight, (Throwable) null);
        // In the control layout the header hides when it exceeds a third of the usable height.
        // Example: a usable height of 800 and header heights totalling 300 give 300 > 264, so it
        // hides.
        setHeaderHidden(((float) headerElementsHeight) > ((float) usableHeightDp) * 0.33f);
      } else if (!RegImagesTest.isControlGroup()) {
        ImageView imageView = this.illustrationView;
        if (imageView != null) {
          imageView.setVisibility(View.VISIBLE);
          this.illustrationView.setImageResource(RegImagesTest.getImageDrawableId());
        }
        // Copied into a final local so the posted Runnable can read it.
        final int finalHeaderElementsHeight = headerElementsHeight;
        this.originalView.post(new Runnable() {
          @Override
          public void run() {
            LandingActivityV7 landingActivityV7 = LandingActivityV7.this;
            landingActivityV7.setHeaderHidden(landingActivityV7.originalView.getHeight() < finalHeaderElementsHeight);
          }
        });
      }
      // This runs last and overrides the checks above: the header is always hidden in landscape.
      if (ActivityUtil.isLandscape(this)) {
        setHeaderHidden(true);
      }
    }
  }

  /**
   * Any exception from the pager is printed and ignored.
   */
  protected void selectFirstPage() {
    try {
      if (this.viewPager != null && this.pagerAdapter != null) {
        this.viewPager.setCurrentItem(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets the mask from the current policy state, then asks for consent again if it is needed.
   */
  protected void refreshPrivacyMask() {
    this.privacyPolicyMask.setVisibility(PrivacyPolicyManager.INSTANCE.shouldShowPrivacy() ? View.VISIBLE : View.GONE);
    initPrivacyConsent();
  }

  /**
   * Moves to the state-fragment page and installs ProfileSelectCallback. Once the outer pages
   * exist, that callback selects inner page 0 and tells the registration fragment it will be
   * shown.
   */
  protected void resetLoginFlow(boolean z, Boolean bool) {
    selectCreateAccountPage(false);
    refreshHeader();
    pagerAdapter.setListener(new ProfileSelectCallback(this, z, null));
  }

  /**
   * originalView is null until refreshLayouts inflates its stub, hence the null check.
   */
  public void showHeaderSection() {
    this.visualSection.setVisibility(View.VISIBLE);
    this.visualSection.requestLayout();
    LinearLayout linearLayout = this.originalView;
    if (linearLayout != null) {
      linearLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The result returns through onActivityResult with the same request code: 1201 for registration,
   * 1202 for login. If getGoogleApiClient built no client, nothing starts and only an error is
   * logged.
   */
  public void startGoogleSignIn(int requestCode) {
    GoogleApiClient client = this.googleApiClient;
    if (client != null) {
      startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), requestCode);
    } else {
      logger.error("GoogleApiClient is null", (Throwable) null);
    }
  }

  @Override
  protected void bindAccountWithWechat(JsonCallback jsonCallback) {
    new WechatLoginPresenter(null).fetchWechatInfo(getAccount().getInfo().getAuthToken(), jsonCallback);
  }

  /**
   * Maps dialog ids to dialogs. Some ids are aliases that set msDialogMessage and call this method
   * again with another id; unknown ids go to the superclass.
   */
  @Override
  public Dialog buildDialog(int id) {
    Logger2 logger2 = logger;
    logger2.debug("LandingActivityV7 overriding buildDialog() id:" + id, (Throwable) null);
    // No network during a Google login: reuses the login error dialog 977 with a network message.
    if (id == 982) {
      this.msDialogMessage = getString(R.string.network_is_unreachable);
      logger2.debug("buildDialog(): no network, building LOGIN_ERROR dialog", (Throwable) null);
      return buildDialog(977);
    } else if (id == 983) {
      return buildErrorNeutralActionDialog(getString(R.string.mobile_used_twofactor_title), getString(R.string.mobile_used_twofactor_desc), getString(R.string.mobile_used_twofactor_cancel), getString(R.string.mobile_used_twofactor_confirm_reg), new Runnable() {
        @Override
        public void run() {
          LandingActivityV7.this.showMobilePage();
          Tracker.trackEventWithParams("account_signup", "click_yx_dialog", "2fa_continue_signup", null);
        }
      });
    } else if (id == 987) {
      return new ENAlertDialogBuilder(this).setTitle((int) R.string.binding_account_duplicate_title).setMessage((int) R.string.binding_account_duplicate_desc).setPositiveButton((int) R.string.binding_reg_with_email, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          LandingActivityV7.this.showRegistrationPage(true);
          Tracker.trackEventWithParams("account_signup", "show_wechat_signup_dialog", "signup_with_email", null);
        }
      }).setNegativeButton((int) R.string.cancel, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          Tracker.trackEventWithParams("account_signup", "show_wechat_signup_dialog", "cancel_username_phone_conflict", null);
        }
      }).create();
    } else if (id == 989) {
      return buildErrorNeutralActionDialog(getString(R.string.wechat_auth_fail_title), getString(R.string.wechat_auth_fail_desc), getString(R.string.ok), null, null);
    } else if (id == 1056) {
      // Id 1056 builds no dialog. It copies the registration email into the login form, shows
      // dialog 1053 instead and returns null.
      getLoginFragment().setPrefillUsername(getRegistrationFragment().getEmail());
      betterShowDialog(1053);
      return null;
    } else if (id == 1059) {
      this.msDialogMessage = getString(R.string.network_is_unreachable);
      return buildDialog(1052);
    } else if (id == 1061) {
      // Whoever requested 1061 may have set msDialogMessage already. The generic text is used only
      // when it is still null.
      if (this.msDialogMessage == null) {
        this.msDialogMessage = getString(R.string.sso_cannot_find_account_generic);
        logger2.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog", (Throwable) null);
      }
      View inflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_sso_create, (ViewGroup) null);
      ((TextView) inflate.findViewById(R.id.message_text)).setText(this.msDialogMessage);
      TextView textView = (TextView) inflate.findViewById(R.id.legal_text);
      textView.setText(Html.fromHtml(getDisclaimerText(null)));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      return new ENAlertDialogBuilder(this).setTitle((int) R.string.create_new_account).setView(inflate).setPositiveButton(getString(R.string.create), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The create button restarts Google sign-in with the registration request code.
          startGoogleSignIn(1201);
        }
      }).setNegativeButton(getString(R.string.cancel), (DialogInterface.OnClickListener) null).setCancelable(true).create();
    } else if (id == 3976) {
      return buildUnsupportedVersionDialog(this);
    } else if (id == 3977) {
      return buildUpdateAppVersionDialog(this);
    }
    return super.buildDialog(id);
  }

  /**
   * The first time, the outer page's fragment is cached in mCurrentFragment; onPageSelected
   * replaces it later. When that fragment is the state fragment, its current inner page is
   * returned instead, so callers see the actual auth form. Otherwise the superclass decides.
   */
  @Override
  public BaseAuthFragment getCurrentFragment() {
    if (this.mCurrentFragment == null) {
      this.mCurrentFragment = getCurrentPageFragment();
    }
    BaseAuthFragment mCurrentFragment = this.mCurrentFragment;
    if (!(mCurrentFragment instanceof StateFragment)) {
      return super.getCurrentFragment();
    }
    StateFragment stateFragment = (StateFragment) mCurrentFragment;
    return (BaseAuthFragment) stateFragment.getPageFragment(stateFragment.getPosition());
  }

  /**
   * The result does not depend on the argument. It is always the registration_disclaimer string
   * formatted as HTML.
   */
  @Override
  protected String getDisclaimerText(String str) {
    return WebUrls.formatDisclaimerHtml(getString(R.string.registration_disclaimer), (String) null, false);
  }

  /**
   * Without a working Play Services install, it returns whatever client already exists, possibly
   * null. Otherwise it builds a client once, only when the resolver reports support and
   * ChinaNetworkUtil.isNonChinaUser() is true; later calls return the same client.
   * enableAutoManage ties connecting and disconnecting to this activity's lifecycle.
   */
  @Override
  public GoogleApiClient getGoogleApiClient() {
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
      return this.googleApiClient;
    }
    if (this.googleApiClient == null && this.mPlayServicesResolver.getAvailability().getSupported()) {
      this.googleApiClient = null;
      GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
          StringBuilder builder = new StringBuilder("initGoogleSignInButton.onConnectionFailed(): ");
          builder.append(connectionResult.getErrorCode());
          builder.append(" ");
          builder.append(connectionResult.getErrorMessage());
          logger.error(builder.toString(), (Throwable) null);
        }
      };
      GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
          logger.debug("initGoogleSignInButton.onConnected()", (Throwable) null);
        }

        @Override
        public void onConnectionSuspended(int i) {
          logger.error("initGoogleSignInButton.onConnectionSuspended()", (Throwable) null);
        }
      };
      String str = GoogleSignInHelper.clientId;
      if (ChinaNetworkUtil.isNonChinaUser()) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.createSignInOptions());
        builder.enableAutoManage(this, this);
        builder.addOnConnectionFailedListener(failedListener);
        builder.addConnectionCallbacks(connectionCallbacks);
        this.googleApiClient = builder.build();
      }
    }
    return this.googleApiClient;
  }

  /**
   * Login and registration both live on the state-fragment page, so both tags name outer page 1.
   */
  @Override
  public String getLoginTag() {
    return pagerAdapter.getItem(1).getTag();
  }

  @Override
  public String getRegistrationTag() {
    return pagerAdapter.getItem(1).getTag();
  }

  /**
   * Does nothing once the activity has exited. A status of 1 refreshes the layouts. If bootstrap
   * also offers at least one profile, notifyDataSetChanged rebuilds the tag map and pages, unless
   * the current fragment is missing or being removed. The service toggle is refreshed whatever the
   * status.
   */
  @Override
  public void handleBootstrapResult(Intent intent) {
    super.handleBootstrapResult(intent);
    if (!this.mbIsExited) {
      if (intent != null && intent.getIntExtra("status", 0) == 1) {
        refreshLayouts();
        BootstrapResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrapWrapper != null) {
          BootstrapInfo info = bootstrapWrapper.getInfo();
          if (!(info == null || info.getProfiles() == null || info.getProfiles().size() <= 0)) {
            Fragment currentFragment = getCurrentFragment();
            if (!(currentFragment == null || currentFragment.isRemoving() || this.pagerAdapter == null)) {
              this.pagerAdapter.notifyDataSetChanged();
            }
          }
        }
      }
      refreshServiceToggle();
    }
  }

  @Override
  public boolean handleLoginResult(Intent intent) {
    // The toggle is refreshed before the superclass handles the result.
    refreshServiceToggle();
    return super.handleLoginResult(intent);
  }

  /**
   * Needs a connected Smart Lock client and a login that did not itself come from saved
   * credentials. Then it builds a credential from the visible login or registration form and asks
   * SmartLockHelper to save it, passing request code 3, which onActivityResult ends by finishing,
   * and a runnable that also finishes. In any other case it finishes at once. Task sync and the
   * test fetch start after either path, but the early returns when building a credential fails
   * skip them.
   */
  @Override
  protected void handleLoginSuccess(BaseAccount baseAccount, boolean fromSmartLockCredentials) {
    GoogleApiClient smartLockClient = this.mSmartLockClient;
    if (smartLockClient != null && smartLockClient.isConnected() && !fromSmartLockCredentials) {
      logger.debug("handleLoginSuccess(): SAVE: Try to save the credentials", (Throwable) null);
      Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
          handleFinishLoginSuccess();
        }
      };
      Credential credential;
      try {
        BaseAuthFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LoginFragment) {
          Credential.Builder builder = new Credential.Builder(((LoginFragment) currentFragment).getUsername());
          builder.setPassword(((LoginFragment) currentFragment).getPassword());
          credential = builder.build();
        } else if (currentFragment instanceof RegistrationFragment) {
          Credential.Builder builder = new Credential.Builder(((RegistrationFragment) currentFragment).getEmail());
          builder.setPassword(((RegistrationFragment) currentFragment).getPassword());
          credential = builder.build();
        } else {
          logger.error("handleLoginSuccess(): SAVE: No current fragments! can't save credential!!", (Throwable) null);
          handleFinishLoginSuccess();
          return;
        }
      } catch (Exception e) {
        logger.error("handleLoginSuccess(): SAVE: exception trying to initialize credentials for saving", e);
        handleFinishLoginSuccess();
        return;
      }
      SmartLockHelper.saveInSmartLock(baseAccount, this.mSmartLockClient, this, 3, credential, finishRunnable);
    } else {
      handleFinishLoginSuccess();
    }
    TaskSyncService.startSyncIfAllowed(true, false);
    AbTestManager.INSTANCE.fetchAllTests();
  }

  /**
   * The layout and theme are chosen before inflating, because setTheme must come before inflation
   * to apply. The lookups below expect both layouts to contain these ids.
   */
  @Override
  protected void initUI(Bundle bundle) {
    this.mInputManager = SystemServices.getInputMethodBridge(getApplicationContext());
    int i;
    if (RegVisualCleanupTest.showVisualChange()) {
      i = R.layout.landing_activity_v7_layout_visual_cleanup;
      setTheme(R.style.LandingScreenVisualCleanup);
    } else {
      i = R.layout.landing_activity_v7_layout;
    }
    this.rootLayout = (InterceptableRelativeLayout) getLayoutInflater().inflate(i, null, false);
    setContentView(this.rootLayout);
    this.backButton = (ImageView) findViewById(R.id.landing_activity_back);
    this.backButton.setOnClickListener(new LandingBackClickListener(this));
    this.backButton.setVisibility(View.GONE);
    this.testButtonsContainer = findViewById(R.id.test_buttons_container);
    this.testSettingsView = (TextView) findViewById(R.id.test_settings);
    this.splitTestView = (TextView) findViewById(R.id.split_test_text_view);
    this.toggleServiceView = (TextView) findViewById(R.id.toggle_service);
    this.visualSection = (ViewGroup) findViewById(R.id.landing_visual_section);
    this.viewPager = (RangedViewPager) findViewById(R.id.landing_activity_view_pager);
    this.privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
    this.privacyPolicyMask.setVisibility(PrivacyPolicyManager.INSTANCE.shouldShowPrivacy() ? View.VISIBLE : View.GONE);
    this.privacyPolicyMask.setOnClickListener(view -> onPrivacyMaskClicked(this, view));
    // When running as QuickLoginActivity the consent prompt is not opened here.
    if (!(this instanceof QuickLoginActivity)) {
      initPrivacyConsent();
    }
    // Test builds get buttons for test preferences (request 23999), split-test settings and
    // switching the service profile.
    if (AppComponents.features().isTestBuild()) {
      this.testButtonsContainer.setVisibility(View.VISIBLE);
      this.testSettingsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LandingActivityV7 landingActivityV7 = LandingActivityV7.this;
          landingActivityV7.startActivityForResult(new Intent(landingActivityV7, TestPreferenceActivity.class), 23999);
        }
      });
      this.splitTestView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LandingActivityV7.this.startActivity(new Intent(LandingActivityV7.this, SplitTestPreferenceActivity.class));
        }
      });
      this.toggleServiceView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          com.evernote.client.BootstrapManager.toggleChinaMode();
          refreshServiceToggle();
        }
      });
    }
    // The outer adapter has only two pages, so this limit keeps both attached at all times.
    this.viewPager.setOffscreenPageLimit(6);
    this.pagerAdapter = new LandingPagerAdapter(getSupportFragmentManager());
    this.viewPager.setAdapter(this.pagerAdapter);
    // Clearing the listeners first keeps this activity from being registered twice if initUI runs
    // again.
    this.viewPager.clearOnPageChangeListeners();
    this.viewPager.addOnPageChangeListener(this);
    Intent intent = getIntent();
    // A fresh launch from the engine helper applies the intent's landing extras. A restore returns
    // to the page saved in onSaveInstanceState. Otherwise the pager stays on page 0.
    if (bundle == null && intent != null && intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) {
      processIntent(intent);
    } else if (bundle != null) {
      this.viewPager.setCurrentItem(bundle.getInt("current_page_index", 0));
    }
    // onPageSelected enables the contiguous range again only while page 0 is showing.
    if (this.viewPager instanceof RangedViewPager) {
      this.viewPager.setContiguousRangeEnabled(true);
      this.viewPager.setSwipeableContiguousRange(0, 0);
    }
  }

  /**
   * Clears the 1026 state, so back navigation and showWechatCreateWithMobilePage take their
   * default branches again.
   */
  public void returnToLandingPage() {
    loginResultCode = -1;
    showHeaderSection();
    this.viewPager.setCurrentItem(0, true);
  }

  /**
   * Called for inner page 1. Reauth prefill is applied to the fragment it returns.
   */
  @NonNull
  protected LoginFragmentV7 createLoginFragment() {
    LoginFragmentV7 loginFragmentV7 = new LoginFragmentV7();
    prefillFragmentArguments(loginFragmentV7);
    return loginFragmentV7;
  }

  public BobLandingFragment getLandingFragment() {
    return (BobLandingFragment) pagerAdapter.getItem(0);
  }

  /**
   * Returns the outer page's fragment, or null if the lookup or the cast fails.
   */
  protected BaseAuthFragment getCurrentPageFragment() {
    try {
      return (BaseAuthFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * On page 0, or with no pager, the superclass's back handling runs. On the WeChat login or
   * registration inner page, unless the last result was 1026, it goes back to inner page 3.
   * Otherwise it clears the 1026 state, restores the header, hides the back button and animates to
   * page 0.
   */
  @Override
  public void onActionBarHomeIconClicked() {
    boolean onWechatPage;
    RangedViewPager rangedViewPager = this.viewPager;
    if (rangedViewPager == null || rangedViewPager.getCurrentItem() == 0) {
      super.onBackPressed();
      return;
    }
    BaseAuthFragment currentFragment = getCurrentFragment();
    if (!(currentFragment instanceof RegistrationFragmentFromWechat) && !(currentFragment instanceof LoginFragmentFromWechat)) {
      onWechatPage = false;
    } else {
      onWechatPage = true;
    }
    if (onWechatPage && loginResultCode != 1026) {
      getStateFragment().setCurrentPage(3);
      return;
    }
    loginResultCode = -1;
    showHeaderSection();
    hideBackButton();
    this.viewPager.setCurrentItem(0, true);
  }

  @Override
  protected void onActionBootstrapProfileSelectionChanged() {
    super.onActionBootstrapProfileSelectionChanged();
    refreshServiceToggle();
    // The current page is refreshed for the new profile first, then every adapter page, so the
    // current page is refreshed twice.
    if (getCurrentPageFragment() != null) {
      getCurrentPageFragment().refreshForProfile();
    }
    if (this.pagerAdapter != null) {
      for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
        BaseAuthFragment baseAuthFragment = (BaseAuthFragment) this.pagerAdapter.getItem(i);
        if (baseAuthFragment != null) {
          baseAuthFragment.refreshForProfile();
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Result codes 1026 and 1025 are handled first, whatever the request code. 1026 stores the
    // state and any session id, then opens the login page with fromWechat set, which is inner page
    // 4.
    if (resultCode == 1026) {
      loginResultCode = 1026;
      if (intent.hasExtra("sessionId")) {
        sessionId = intent.getStringExtra("sessionId");
      }
      showLoginPage(false, false, false, true, false);
      return;
    }
    // 1025 logs in with the returned token when the extra is present.
    if (resultCode == 1025) {
      if (intent.hasExtra("authenticationToken")) {
        loginWithAuthToken(intent.getStringExtra("authenticationToken"));
      }
      return;
    }
    // Request 3 is the Smart Lock save started in handleLoginSuccess. Whether saved or cancelled,
    // the login finishes here.
    if (requestCode == 3) {
      if (resultCode == RESULT_OK) {
        logger.debug("onActivityResult(): SAVE: OK", (Throwable) null);
        ToastUtils.makeToast((int) R.string.credentials_saved, 0).show();
      } else {
        logger.debug("onActivityResult(): SAVE: Canceled by user", (Throwable) null);
      }
      handleFinishLoginSuccess();
      return;
    }
    // Request 3001: result 4001 logs in with the returned token, 4002 opens the WeChat
    // create-with-mobile page, and other results go on to the intent dispatch below.
    if (requestCode == 3001) {
      if (resultCode == 4001) {
        loginWithAuthToken(intent.getStringExtra("AUTHTOKEN"));
      } else if (resultCode == 4002) {
        showWechatCreateWithMobilePage();
      }
    } else if (requestCode == 1204) {
      AppPreferences.googleLoginUnderGoing.reset();
    }
    if (intent != null) {
      if (requestCode == 3) {
        logger.error("onActivityResult(): RC_SAVE_CREDENTIALS should not reach this point.", (Throwable) null);
        return;
      }
      switch (requestCode) {
        // Registration through Google. A non-null token clears the earlier registration attempt
        // preferences, stores the token and requests registration URLs under a progress dialog.
        // Exceptions are swallowed, so a failure leaves the screen as it was.
        case 1201:
          handleGoogleSignInResult(intent, resultCode, new GoogleSignInCallback() {
            @Override
            public void onSignIn(String idToken, GoogleSignInAccount googleSignInAccount) {
              if (idToken != null) {
                try {
                  Tracker.trackEvent("account_sso", "success_google_sso_signup", "google_sso", 1L);
                  requestRegistrationUrls();
                  showGenericProgressDialog();
                  AppPreferences.regAttemptedEmail.reset();
                  AppPreferences.regAttemptedUserId.reset();
                  AppPreferences.regAttemptedPass.reset();
                  AppPreferences.regGoogleToken.set(idToken);
                } catch (Exception unused) {
                }
              }
            }
          });
          return;
        // Login through Google. The token, which can be null, goes straight to loginOpenId.
        case 1202:
          handleGoogleSignInResult(intent, resultCode, new GoogleSignInCallback() {
            @Override
            public void onSignIn(String idToken, GoogleSignInAccount googleSignInAccount) {
              Tracker.trackEvent("account_sso", "success_google_sso_login", "google_sso", 1L);
              LandingActivityV7.this.loginOpenId(idToken);
            }
          });
          return;
        // 1203 is the Play Services error-dialog request from initGoogleSignInButton2; nothing
        // more is needed here.
        case 1203:
          break;
        case 1204:
          loginAction(new EvernoteSession.LoginCredentials(intent));
          return;
        default:
          super.onActivityResult(requestCode, resultCode, intent);
          break;
      }
    } else {
      // Without result data, every request code, including 1201 and 1202, goes to the superclass.
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onBackPressed() {
    onActionBarHomeIconClicked();
  }

  /**
   * onCreate also calls this with the current configuration to build the first layout. On large
   * screens the header is then forced visible, which overrides any hiding done by refreshUI during
   * the refresh.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    refreshLayouts();
    refreshLayoutForKeyboard();
    if (DisplayUtil.isLargeScreen()) {
      setHeaderHidden(false);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    // Everything up to super.onCreate runs before the base activity is set up. A Google login left
    // over from an earlier instance is forgotten here.
    AppPreferences.googleLoginUnderGoing.reset();
    // The landing card and the autofill split-test group are tracked only on a fresh start, not on
    // recreation.
    if (bundle == null) {
      Tracker.trackAction("internal_android_register", "LandingCardVisible", "control");
      AutofillTest.Companion autofillTest = AutofillTest.Companion;
      if (autofillTest.isDeviceSupported()) {
        Tracker.trackAction("split_test", "DRDNOTE_28241_Autofill", autofillTest.isAutofillEnabled() ? "B_Autofill" : "A_Control");
      }
    }
    // Registered only on Android 8 or later with the autofill test on; onDestroy unregisters it.
    if (AutofillTest.Companion.isAutofillEnabled() && CrashReporter.isOreoOrLater()) {
      this.autofillCallback = new AutofillManager.AutofillCallback() {
        @Override
        @SuppressLint({"SwitchIntDef"})
        @TargetApi(26)
        public void onAutofillEvent(@NonNull View view, int i) {
          super.onAutofillEvent(view, i);
          // Event 1 is AutofillCallback.EVENT_INPUT_SHOWN and 3 is EVENT_INPUT_UNAVAILABLE. Only
          // events on the email field are tracked.
          if (i == 1) {
            if (AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.landing_email) {
              Tracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_recommend_email");
            }
          } else if (i == 3) {
            if (AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.landing_email) {
              Tracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_unavailable");
            }
          }
        }
      };
      getSystemService(AutofillManager.class).registerCallback(this.autofillCallback);
    }
    super.onCreate(bundle);
    Tracker.trackEventWithParams("account", "login_action", BootstrapManager.getInstance().isAfterLogout() ? "view_launch_screen_after_logout" : "view_launch_screen_at_startup", null);
    // Built with 3000 ms and the repeat flag. Each run fetches bootstrap info when the network is
    // reachable. A failure is logged, and on non-billing builds it is also shown as a toast.
    this.pollTimer = new HelpRequest(3000L, true) {
      @Override
      public void execute(Object obj) {
        try {
          if (!DisplayUtils.isNetworkUnreachable(LandingActivityV7.this)) {
            LandingActivityV7.this.getBootstrapInfo();
          }
        } catch (Exception e) {
          boolean debugEnabled = DebugReport.ENABLED;
          HelpRequest.LOGGER.error("Polling network check failed", (Throwable) null);
          if (!Evernote.isBillingEnabled()) {
            ToastUtils.showText("Polling network check failed", 1);
          }
        } finally {
          // reschedule the next poll whatever the outcome
          if (LandingActivityV7.this.pollTimer != null) {
            LandingActivityV7.this.pollTimer.schedule(null);
          }
        }
      }
    };
    // A cached OEM response is shown as soon as the activity exists.
    boolean hasCachedResponse = OemEngine.getInstance().hasCachedResponse();
    logger.debug("onCreate - hasCachedOEMResponse = " + hasCachedResponse, (Throwable) null);
    if (hasCachedResponse) {
      OemEngine.getInstance().showMostRecentOEMResponse(this, "LandingActivityV7");
    }
    // Main-looper handler that hideHeaderSection uses to defer focus changes until after the
    // current visibility change.
    this.handler = new Handler(Looper.getMainLooper());
    this.isTablet = DisplayUtil.isTablet();
    // Builds the first layout through the same path a rotation takes.
    onConfigurationChanged(getResources().getConfiguration());
    new SoftKeyboardObserver(this).addListener(this);
    WidgetFleActivity.saveNewLandingState(this, false);
    this.mHideKeyboardOnTransition = false;
    // Sets the push tag NO_LOGIN while the landing screen is open.
    XGPushManager.setTag(Evernote.getAppContext(), "NO_LOGIN");
    if (!AppComponents.accountManager().getCurrentAccount().isLoggedIn()) {
      String channel = BuildInfo.getInstance(this).getChannel();
      AppPreferences.xgClickAllowNotificationDialog.get().booleanValue();
      NotificationManagerCompat.from(this).areNotificationsEnabled();
    }
    // Paired with unregisterReceiver in onDestroy.
    YxSsoLoginUtil.INSTANCE.registerReceiver(this);
    if (!(this instanceof QuickLoginActivity)) {
      Tracker.trackEventWithParams("login_page", "show_normal_page", " ", (String) null);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    HelpRequest<Void> helpRequest = this.pollTimer;
    if (helpRequest != null) {
      // Destroying the timer and setting the field to null keeps a poll that is already running
      // from rescheduling in its finally block.
      helpRequest.destroy();
      this.pollTimer = null;
    }
    if (this.autofillCallback != null && CrashReporter.isOreoOrLater()) {
      getSystemService(AutofillManager.class).unregisterCallback(this.autofillCallback);
    }
    YxSsoLoginUtil.INSTANCE.unregisterReceiver(getContext());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    logger.debug("onNewIntent - called", (Throwable) null);
    super.onNewIntent(intent);
    // A new intent on a running instance is handled the same way as an engine-helper launch in
    // initUI.
    processIntent(intent);
  }

  @Override
  public void onPageScrollStateChanged(int i) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * Called when the outer pager changes page. It updates the cached current fragment and tracks
   * the page view. If the keyboard is already up on a registration or login fragment, it focuses
   * that form's password field and shows the keyboard after 200 ms; a failure there is only
   * logged.
   */
  @Override
  public void onPageSelected(int position) {
    if (this.mHideKeyboardOnTransition) {
      mInputManager.hideSoftInput(this.viewPager.getWindowToken(), 0);
    }
    BaseAuthFragment currentPageFragment = getCurrentPageFragment();
    setCurrentFragment(currentPageFragment);
    String trackingCategory = null;
    if (currentPageFragment instanceof RegistrationFragment) {
      Tracker.trackPageView("/registration");
      if (this.isSoftKeyboardVisible()) {
        RegistrationFragment registrationFragment = (RegistrationFragment) currentPageFragment;
        registrationFragment.passwordField.requestFocus();
        try {
          DisplayUtils.showKeyboardDelayed(registrationFragment.passwordField, 200);
        } catch (Exception e) {
          logger.error("setKeyboardFocus failed in onPageSelected", e);
        }
      }
      trackingCategory = "internal_android_register";
    } else if (currentPageFragment instanceof LoginFragment) {
      Tracker.trackPageView("/login");
      if (this.isSoftKeyboardVisible()) {
        LoginFragment loginFragment = (LoginFragment) currentPageFragment;
        loginFragment.mEditTextPassword.requestFocus();
        try {
          DisplayUtils.showKeyboardDelayed(loginFragment.mEditTextPassword, 200);
        } catch (Exception e2) {
          logger.error("setKeyboardFocus failed in onPageSelected", e2);
        }
      }
      trackingCategory = "internal_android_login";
    }
    updateContentGravity();
    if (currentPageFragment != null) {
      currentPageFragment.onPageShown();
      if (trackingCategory != null) {
        Tracker.trackAction(trackingCategory, "LandingCardVisible", "control");
      }
    }
    // Swiping within the contiguous range is allowed only on page 0. The navigation methods also
    // turn it off before moving away.
    this.viewPager.setContiguousRangeEnabled(position == 0);
    refreshHeader();
  }

  @Override
  public void onPause() {
    super.onPause();
    HelpRequest<Void> helpRequest = this.pollTimer;
    if (helpRequest != null) {
      // Cancels pending polls; onResume schedules them again.
      helpRequest.cancel();
    }
    logger.debug("Cancelling mScheduler callbacks in onPause()", (Throwable) null);
  }

  @Override
  public void onResume() {
    // Rereads the privacy state, refreshes the layouts and the service toggle, and restarts
    // polling.
    super.onResume();
    View view = this.privacyPolicyMask;
    if (view != null) {
      view.setVisibility(PrivacyPolicyManager.INSTANCE.shouldShowPrivacy() ? View.VISIBLE : View.GONE);
    }
    refreshLayouts();
    refreshUI();
    refreshServiceToggle();
    HelpRequest<Void> helpRequest = this.pollTimer;
    if (helpRequest != null) {
      helpRequest.schedule(null);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    logger.debug("onSaveInstanceState() - starting", (Throwable) null);
    // Saves the page index for the restore branch in initUI.
    bundle.putInt("current_page_index", this.viewPager.getCurrentItem());
    super.onSaveInstanceState(bundle);
  }

  @Override
  public void onSoftKeyboardStateChanged(boolean visible) {
    super.onSoftKeyboardStateChanged(visible);
    refreshLayoutForKeyboard();
  }

  /**
   * An empty code shows dialog 989. Otherwise the presenter verifies the code and answers through
   * the WxAuthView below: a result logs in with content.authToken, and an error shows a login
   * error. Any exception is printed and ignored.
   */
  @Override
  protected void onWechatCodeReturned(String code) {
    try {
      final WechatLoginPresenter wechatLoginPresenter = new WechatLoginPresenter(null);
      if (TextUtils.isEmpty(code)) {
        hideGenericProgressDialog();
        betterShowDialog(989);
        return;
      }
      showGenericProgressDialog();
      WxAuthView authView = new WxAuthView() {
        @Override
        public Context getContext() {
          return LandingActivityV7.this;
        }

        @Override
        public void showLoading() {
          LandingActivityV7.this.showGenericProgressDialog();
        }

        @Override
        public void showError(String message) {
          LandingActivityV7.this.hideGenericProgressDialog();
          LandingActivityV7.this.showLoginError(message);
          Tracker.trackEventWithParams("account_signup", "show_wechat_login_dialog", "authentication_failed", null);
        }

        @Override
        public void onAccountNotBound() {
          // For an account with no binding: if the remote config flag (default false) is on,
          // account creation opens directly; otherwise the WeChat create-with-mobile page opens.
          if (ConfigManager.getInstance().getConfig("skipBindPhoneNumberEnabled", Boolean.FALSE).booleanValue()) {
            wechatLoginPresenter.openCreateAccount(LandingActivityV7.this);
          } else {
            LandingActivityV7.this.showWechatCreateWithMobilePage();
          }
          LandingActivityV7.this.hideGenericProgressDialog();
        }

        @Override
        public void showResult(JSONObject jSONObject) {
          LandingActivityV7.this.loginWithAuthToken(jSONObject.optJSONObject("content").optString("authToken"));
        }
      };
      wechatLoginPresenter.verifyWechatCode(authView, code);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Inner pages are reached through the state fragment on outer page 1. These casts depend on the
   * inner adapter's order: 1 is login and 0 is registration.
   */
  public LoginFragmentV7 getLoginFragment() {
    return (LoginFragmentV7) getStateFragment().getPageFragment(1);
  }

  public RegistrationFragment getRegistrationFragment() {
    return (RegistrationFragment) getStateFragment().getPageFragment(0);
  }

  public StateFragment getStateFragment() {
    return (StateFragment) pagerAdapter.getItem(1);
  }

  /**
   * When the superclass cannot show the tag, it pages to the tag's outer position and returns
   * false. The tag must be in tagToPosition, or unboxing null throws.
   */
  @Override
  public boolean showFragment(String str, @Nullable Bundle bundle) {
    if (!super.showFragment(str, bundle)) {
      this.viewPager.setCurrentItem(this.pagerAdapter.tagToPosition.get(str).intValue(), true);
      return false;
    }
    return true;
  }

  /**
   * The header hides for a WeChat entry or when the keyboard is up. LoginPageCallback is installed
   * before paging. Once the outer pages exist, it selects inner page 4 or 1 and passes these flags
   * to the second stage, which prefills the login form.
   */
  @Override
  public void showLoginPage(boolean showMobileEntrance, boolean canSwitchService, boolean popOnBack, boolean fromWechat, boolean resetPassword) {
    if (fromWechat || this.isSoftKeyboardVisible()) {
      hideHeaderSection();
    } else {
      showHeaderSection();
    }
    this.viewPager.setContiguousRangeEnabled(false);
    pagerAdapter.setListener(new LoginPageCallback(this, fromWechat, showMobileEntrance, canSwitchService, popOnBack, resetPassword));
    RangedViewPager rangedViewPager = this.viewPager;
    if (rangedViewPager != null && this.pagerAdapter != null) {
      rangedViewPager.setCurrentItem(fromWechat ? 4 : 1, true);
      Tracker.trackEvent("internal_android_click", "ActionSignIn", null, 0L);
    }
    refreshHeader();
  }

  /**
   * Listener in two stages. Once the outer pages exist, it selects inner page 2. Once the inner
   * pages exist, it sets the mobile number from the landing fragment's email text, focuses the
   * captcha and clears the inputs. Each stage then removes its own listener, so each runs once.
   */
  @Override
  public void showMobilePage() {
    this.viewPager.setContiguousRangeEnabled(false);
    pagerAdapter.setListener(new EvernoteFragmentPagerAdapter.InstantiationListener() {
      @Override
      public void onAllInstantiated() {
      }

      @Override
      public void onItemInstantiated(int i, Fragment fragment) {
      }

      @Override
      public void onAllCreated() {
        getStateFragment().setCurrentPage(2);
        getStateFragment().setPagerListener(new EvernoteFragmentPagerAdapter.InstantiationListener() {
          @Override
          public void onAllInstantiated() {
          }

          @Override
          public void onItemInstantiated(int i, Fragment fragment) {
          }

          @Override
          public void onAllCreated() {
            MobileCreateFragment mobileCreateFragment = (MobileCreateFragment) getStateFragment().getPageFragment(2);
            mobileCreateFragment.setMobileNumber(getLandingFragment().getEmailText());
            mobileCreateFragment.focusCaptchaInput();
            mobileCreateFragment.clearInputs();
            getStateFragment().setPagerListener(null);
          }
        });
        pagerAdapter.setListener(null);
      }
    });
    RangedViewPager rangedViewPager = this.viewPager;
    if (rangedViewPager != null && this.pagerAdapter != null) {
      rangedViewPager.setCurrentItem(2, true);
    }
    refreshHeader();
  }

  /**
   * Same pattern as showLoginPage with RegistrationPageCallback, which picks inner page 5 or 0 and
   * prefills the email.
   */
  @Override
  public void showRegistrationPage(boolean fromWechat) {
    if (fromWechat) {
      hideHeaderSection();
    } else {
      showHeaderSection();
    }
    this.viewPager.setContiguousRangeEnabled(false);
    pagerAdapter.setListener(new RegistrationPageCallback(this, fromWechat));
    selectCreateAccountPage(fromWechat);
  }

  @Override
  public void showWechatCreateWithMobilePage() {
    // After a 1026 result no page opens. The stored session id creates an account directly, and a
    // code of 200 or 202 with content.authenticationToken logs in. Any other reply shows the
    // creation-failed message, and a request error shows a short network toast.
    if (loginResultCode == 1026) {
      LoginUtil.createQuickLoginAccount(this, sessionId, new LoginUtil.CreateUserCallback() {
        @Override
        public void onSuccess(JSONObject jSONObject) {
          if (jSONObject.has("code")) {
            int optInt = jSONObject.optInt("code");
            if ((optInt == 200 || optInt == 202) && jSONObject.has("content")) {
              JSONObject optJSONObject = jSONObject.optJSONObject("content");
              if (optJSONObject.has("authenticationToken")) {
                LandingActivityV7.this.loginWithAuthToken(optJSONObject.optString("authenticationToken"));
                return;
              }
            }
          }
          LoginUtil.showCreateFailed(LandingActivityV7.this);
        }

        @Override
        public void onError(Exception exc) {
          ToastUtils.showShortMessage(R.string.net_error);
        }
      });
      return;
    }
    // Otherwise opens inner page 3 with the header hidden, and clears that page's inputs once the
    // inner pages exist.
    Tracker.trackEventWithParams("account_signup", "show_wechat_signup_page", "phone", null);
    hideGenericProgressDialog();
    hideHeaderSection();
    this.viewPager.setContiguousRangeEnabled(false);
    pagerAdapter.setListener(new EvernoteFragmentPagerAdapter.InstantiationListener() {
      @Override
      public void onAllInstantiated() {
      }

      @Override
      public void onItemInstantiated(int i, Fragment fragment) {
      }

      @Override
      public void onAllCreated() {
        getStateFragment().setCurrentPage(3);
        getStateFragment().setPagerListener(new EvernoteFragmentPagerAdapter.InstantiationListener() {
          @Override
          public void onAllInstantiated() {
          }

          @Override
          public void onItemInstantiated(int i, Fragment fragment) {
          }

          @Override
          public void onAllCreated() {
            ((WechatCreateWithMobileFragment) getStateFragment().getPageFragment(3)).clearInputs();
            getStateFragment().setPagerListener(null);
          }
        });
        pagerAdapter.setListener(null);
      }
    });
    RangedViewPager rangedViewPager = this.viewPager;
    if (rangedViewPager != null && this.pagerAdapter != null) {
      rangedViewPager.setCurrentItem(3, true);
    }
    refreshHeader();
  }

  protected void hideBackButton() {
    this.backButton.setVisibility(View.GONE);
  }

  /**
   * Showing the back button also hides the privacy mask.
   */
  protected void showBackButton() {
    this.backButton.setVisibility(View.VISIBLE);
    this.privacyPolicyMask.setVisibility(View.GONE);
  }

  /**
   * After hiding, a posted task checks focus: if the login or registration password field has it,
   * focus moves to that form's focus-stealer view and back. The field therefore gets a new focus
   * event after the layout change. Nothing happens while the activity is finishing.
   */
  public void hideHeaderSection() {
    this.visualSection.setVisibility(View.GONE);
    this.visualSection.requestLayout();
    LinearLayout linearLayout = this.originalView;
    if (linearLayout != null) {
      linearLayout.setVisibility(View.GONE);
    }
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        if (!LandingActivityV7.this.isFinishing()) {
          LoginFragmentV7 loginFragment = LandingActivityV7.this.getLoginFragment();
          RegistrationFragment registrationFragment = LandingActivityV7.this.getRegistrationFragment();
          Fragment currentFragment = LandingActivityV7.this.getCurrentFragment();
          Runnable runnable = DisplayUtils.NO_OP_RUNNABLE;
          boolean onRegistrationPage = false;
          if (currentFragment != null && loginFragment != null ? currentFragment.equals(loginFragment) : false) {
            if (LandingActivityV7.this.getCurrentFocus() == loginFragment.mEditTextPassword) {
              loginFragment.focusStealer.requestFocus();
              loginFragment.mEditTextPassword.requestFocus();
            }
          } else {
            if (currentFragment != null && registrationFragment != null) {
              onRegistrationPage = currentFragment.equals(registrationFragment);
            }
            if (onRegistrationPage && LandingActivityV7.this.getCurrentFocus() == registrationFragment.passwordField) {
              registrationFragment.focusStealerView.requestFocus();
              registrationFragment.passwordField.requestFocus();
            }
          }
        }
      }
    });
  }

  /**
   * Sets up a Google button for a request code: 1201 for registration, 1202 for login. Without
   * Play Services support it does nothing. Otherwise it makes sure the API client exists and sets
   * the label.
   */
  public void initGoogleSignInButton2(@NonNull final View view, final int requestCode) {
    if (!this.mPlayServicesResolver.getAvailability().getSupported()) {
      logger.debug("initGoogleSignInButton(): Device doesn't have Google Play Services, aborting.", (Throwable) null);
      return;
    }
    getGoogleApiClient();
    ((TextView) view.findViewById(R.id.sign_in_with_google_text_view)).setText(R.string.continue_with_google);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clickedView) {
        Tracker.trackEvent("account_sso", "click_google_sso", "google_sso", 1L);
        if (AutofillTest.Companion.isAutofillEnabled()) {
          Tracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue_with_Google");
        }
        // Play Services are checked again at click time. A resolvable error opens the system
        // dialog with request 1203; any other error shows a snackbar.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int errorCode = availability.isGooglePlayServicesAvailable(LandingActivityV7.this);
        if (errorCode != 0) {
          logger.debug("GoogleApiAvailability: errorCode:" + errorCode, (Throwable) null);
          if (availability.isUserResolvableError(errorCode)) {
            availability.showErrorDialogFragment(LandingActivityV7.this, errorCode, 1203, null);
          } else {
            SnackbarUtils.showSnackbarFull(view, availability.getErrorString(errorCode), null, null, 0);
          }
          return;
        }
        if (requestCode == 1201) {
          Tracker.trackEventWithParams("account", "registration_action", "google_openid_button_click", null);
        } else if (requestCode == 1202) {
          Tracker.trackEventWithParams("account", "login_action", "google_openid_button_click", null);
        }
        // Offline, it shows dialog 982 for login or 1059 for registration. Online, it first signs
        // out of any earlier Google session, where a failure is only logged, then starts sign-in.
        if (DisplayUtils.isNetworkUnreachable(LandingActivityV7.this)) {
          LandingActivityV7.this.betterShowDialog(requestCode == 1202 ? 982 : 1059);
        } else {
          try {
            GoogleApiClient client = LandingActivityV7.this.googleApiClient;
            if (client != null) {
              Auth.GoogleSignInApi.signOut(client);
            }
          } catch (Exception e) {
            logger.error("Unable to sign out of Google API Client but its not mission-critical.", (Throwable) e);
          }
          LandingActivityV7.this.startGoogleSignIn(requestCode);
        }
      }
    });
  }

  /**
   * Does nothing once any account exists. If YxSsoLoginUtil reports the app unsupported, an
   * upgrade dialog opens on the top activity. Otherwise a callback is registered and a code is
   * requested.
   */
  public void startYxSsoLogin() {
    if (AppComponents.accountManager().hasAccount()) {
      return;
    }
    if (!YxSsoLoginUtil.INSTANCE.isYxbjAppSupport(getContext())) {
      try {
        YxSsoLoginUtil.INSTANCE.showUpgradeDialog(new ContextThemeWrapper(AppComponents.visibility().getTopActivity(), R.style.StandardDialogTheme), R.string.auth_yx_login_confirm, R.string.cancel, R.string.auth_yx_login_upgrade_msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      YxSsoLoginUtil.INSTANCE.setCallBack(new YxSsoCallback() {
        @Override
        public void callback(String authCode, int code) {
          // The callback removes itself on its first call, so only one answer is handled. A
          // nonzero code or an empty auth code shows a failure toast. A valid code is exchanged
          // through YxAuthLoginViewModel for a token that logs in.
          YxSsoLoginUtil.INSTANCE.setCallBack((YxSsoCallback) null);
          if (code != 0 || authCode.isEmpty()) {
            ToastUtils.showText(getString(R.string.auth_login_authorized_fail), 1);
            return;
          }
          showGenericProgressDialog();
          new YxAuthLoginViewModel(Evernote.getInstance()).loginWithAuthCode(authCode, new Function2() {
            @Override
            public Object invoke(Object token, Object succeeded) {
              String authToken = (String) token;
              boolean success = ((Boolean) succeeded).booleanValue();
              hideGenericProgressDialog();
              if (success) {
                EvernoteSession.LoginCredentials loginCredentials = new EvernoteSession.LoginCredentials();
                loginCredentials.yxAuthToken = authToken;
                loginAction(loginCredentials);
              } else {
                ToastUtils.showText(getString(R.string.auth_login_authorized_fail), 1);
              }
              return null;
            }
          });
        }
      });
      Activity activity = AppComponents.visibility().getTopActivity();
      String consumerKey = EvernoteSession.getConsumerKey();
      String appName = activity.getString(R.string.app_name);
      String appDesc = activity.getString(R.string.app_desc);
      // The code request is sent only when the consumer key, app name and description are all
      // non-empty.
      if (!TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appDesc)) {
        YxSsoLoginUtil.INSTANCE.getYxCode(activity, consumerKey, appName, appDesc, R.drawable.ic_auth_logo);
      }
    }
  }

  /**
   * Used for 1025 results, request 3001, WeChat verification and quick-login creation alike. The
   * token always goes in the wechatAuthToken field.
   */
  protected void loginWithAuthToken(String authToken) {
    hideGenericProgressDialog();
    EvernoteSession.LoginCredentials loginCredentials = new EvernoteSession.LoginCredentials();
    loginCredentials.wechatAuthToken = authToken;
    loginAction(loginCredentials);
  }

  /**
   * Rebuilds a GoogleSignInResult from the intent extras. When an account is present the status
   * counts as success, whatever status was sent. On success it marks a Google login as in
   * progress, clears the Smart Lock flag and runs GoogleIdTokenTask on the thread pool, which
   * calls back on the main thread.
   */
  public void handleGoogleSignInResult(@NonNull Intent intent, int i, GoogleSignInCallback googleSignInCallback) {
    int mode = SignInUtils.MODE;
    GoogleSignInResult signInResult;
    if (!intent.hasExtra("googleSignInStatus") && !intent.hasExtra("googleSignInAccount")) {
      signInResult = null;
    } else {
      GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
      Status status = (Status) intent.getParcelableExtra("googleSignInStatus");
      signInResult = new GoogleSignInResult(googleSignInAccount, googleSignInAccount != null ? Status.RESULT_SUCCESS : status);
    }
    if (signInResult.isSuccess()) {
      AppPreferences.googleLoginUnderGoing.set(Boolean.TRUE);
      logger.debug(new StringBuilder("onGoogleSignInResult(): ").append(signInResult.getStatus()).toString(), (Throwable) null);
      GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
      String idToken = signInAccount.getIdToken();
      this.mLoggingInFromSmartLockCredentials = false;
      new GoogleIdTokenTask(this, idToken, intent, googleSignInCallback, signInAccount)
          .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    } else if (i != 0) {
      logger.error(new StringBuilder("onGoogleSignInResult(): ").append(signInResult.getStatus()).toString(), (Throwable) null);
      betterShowDialog(1060);
      AppPreferences.googleLoginUnderGoing.reset();
    } else {
      AppPreferences.googleLoginUnderGoing.reset();
    }
  }

  /**
   * The toggle shows only when there are several bootstrap profiles. Its label is the yx string
   * when the selected profile's name equals the literal checked below, and the en string
   * otherwise.
   */
  protected void refreshServiceToggle() {
    if (!com.evernote.client.BootstrapManager.hasMultipleProfiles()) {
      this.toggleServiceView.setVisibility(View.GONE);
      return;
    }
    this.toggleServiceView.setVisibility(View.VISIBLE);
    if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
      this.toggleServiceView.setText(R.string.yx);
    } else {
      this.toggleServiceView.setText(R.string.en);
    }
  }

  /**
   * Outer adapter with two pages: the landing fragment and the state fragment. tagToPosition maps
   * each page's fragment tag to its index for showFragment. It is built in the constructor and
   * rebuilt in notifyDataSetChanged.
   */
  class LandingPagerAdapter extends EvernoteFragmentPagerAdapter {
    protected final HashMap<String, Integer> tagToPosition = new HashMap<>();
    protected final Fragment[] fragments = new Fragment[2];

    public LandingPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      populateTagMap();
    }

    private void populateTagMap() {
      for (int i = 0; i < 2; i++) {
        this.tagToPosition.put(getItem(i).getTag(), Integer.valueOf(i));
      }
    }

    @Override // com.evernote.adapter.EvernoteFragmentPagerAdapter
    public synchronized Fragment getItem(int i) {
      this.fragments[i] = getFragment(i);
      if (this.fragments[i] != null) {
        return this.fragments[i];
      }
      this.fragments[i] = i == 0 ? LandingActivityV7.createLandingFragment(LandingActivityV7.this) : new BobLandingStateFragment();
      return this.fragments[i];
    }

    @Override
    public void notifyDataSetChanged() {
      this.tagToPosition.clear();
      populateTagMap();
      super.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int i) {
      return ((BaseAuthFragment) getItem(i)).getTitle(LandingActivityV7.this.getApplicationContext(), i);
    }

    @Override
    public int getCount() {
      return 2;
    }
  }
}
