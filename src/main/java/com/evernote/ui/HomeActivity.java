/*
 * Runs the launch splash screen: it shows a splash image with a logo animation, offers skip
 * buttons for an ads flow, and decides when to move on to the task home screen. Two strands meet
 * there. One is the timed or clicked end of the ads flow, signalled through adsFlowDone and
 * notifyAll on splashLock. The other is resumeMainLaunchFlow, which runs at most once and either
 * goes home at once or hands the wait to HomeInitRunnable. On start, a cached network chain
 * refreshes OEM engine data and checks messages with a five-second cap, unless a data-usage dialog
 * must be accepted first. Going home needs privacy consent, asked for through a dialog that a tap
 * on the mask can reopen.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewKt;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import cleanup.ResourceCleaner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evernote.Evernote;
import com.evernote.client.BootstrapManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.engine.oem.OemEngine;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.DisplayUtil;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.SessionTracker;
import com.evernote.util.ThreadUtils;
import com.evernote.util.WidgetTracker;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyDialogCallback;
import com.obnevio.privacy.PrivacyPolicyManager;
import app.config2.ConfigManager;
import app.deeplink.DeepLinkHandler;
import app.deeplink.EngineManager;
import services.ServiceLocator;
import logging.Logger2;
import net.AppInitializer;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rxutil.CompletableStore;
import rxutil.CompletableTransformers;
import splash.SplashBitmapHelper;
import splash.SplashPresenter;
import splash.SplashView;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends BetterActivity implements SplashView, View.OnClickListener {
    protected static final Logger2 log = Logger2.forClass(HomeActivity.class);
    /**
     * True only when billing is disabled; it gates the extra debug logs in onCreate and onStart.
     */
    protected static final boolean debugLogging = !Evernote.isBillingEnabled();

    /**
     * Static, so it is shared by all instances; finishAdsFlow calls notifyAll on it after setting
     * adsFlowDone.
     */
    static final Object splashLock = new Object();
    private ImageView splashImage;
    private TextView logoView;
    private TextView skipButton;
    private TextView notInterestButton;
    private Group adsGroup;
    private View privacyMask;
    private boolean privacyDialogShowing = false;
    /**
     * Set on leaving multi-window mode, so the reloaded splash image is shown without replaying
     * the intro animation.
     */
    private boolean multiWindowExited = false;
    /**
     * Lets resumeMainLaunchFlow run its body only once per instance, whichever path calls it
     * first.
     */
    private AtomicBoolean mainLaunchStarted = new AtomicBoolean(false);

    private AnimatorSet splashAnimator;
    /**
     * Presenter attached in onCreate and detached in onDestroy; it loads and requests the splash
     * image for this view.
     */
    private SplashPresenter adsController;

    /**
     * Set once the ads flow ends, by timeout or a skip click; read by resumeMainLaunchFlow to
     * decide whether to go home at once, and by HomeInitRunnable, which waits for it.
     */
    volatile boolean adsFlowDone = false;

    /**
     * Puts the skip and not-interested buttons below the status bar by its top inset. It pads the
     * main layout's bottom by the navigation bar's bottom inset minus its top inset, so 48 minus 0
     * gives 48 pixels. Any exception is swallowed, and the insets are returned unconsumed so later
     * listeners still get them.
     */
    public static WindowInsetsCompat applyWindowInsets(HomeActivity activity, View view, WindowInsetsCompat insets) {
        try {
            Insets status = (insets.getInsets(WindowInsetsCompat.Type.statusBars()));
            ViewKt.updateLayoutParams(
                    activity.skipButton, new HomeTopMarginFunction(activity, status.top));
            ViewKt.updateLayoutParams(
                    activity.notInterestButton, new HomeTopMarginFunction(activity, status.top));
            Insets navigation = (insets.getInsets(WindowInsetsCompat.Type.navigationBars()));
            int bottomOffset = navigation.bottom - navigation.top;
            View mainLayout = activity.findViewById(R.id.main_layout);
            ViewKt.updatePadding(
                    mainLayout,
                    0,
                    0,
                    0,
                    bottomOffset);
        } catch (Exception e) {
        }
        return insets;
    }

    // Goes on to the home screen, or asks for privacy consent first when it has not been given yet.
    static void proceedToHome(HomeActivity activity) {
        if (!PrivacyPolicyManager.isAgreed()) {
            if (!activity.privacyDialogShowing) {
                activity.showPrivacyDialog();
            }
        } else {
            activity.goToTaskHome();
        }
    }

    /**
     * True only when there is no account and no bootstrap profile, and that keeps the landing
     * extended.
     */
    private static boolean shouldExtendSplash() {
        return !AppComponents.accountManager().hasAccount() && !BootstrapManager.hasBootstrapProfiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The visitor and app initialisation run before super.onCreate, and the initializer runs
        // only for a MAIN-action intent.
        ServiceLocator.INSTANCE.get(this, HomeActivityVisitor.class).visit(this);
        Intent startedIntent = getIntent();
        if (startedIntent != null && Intent.ACTION_MAIN.equals(startedIntent.getAction())) {
            AppInitializer.getInstance().initialize();
        }
        // Small screens are locked to portrait, while large screens keep any orientation.
        if (!DisplayUtil.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // When an existing task was brought to front, this instance closes before building any
            // splash UI.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        // The layout is drawn edge to edge under a transparent status bar, so the insets listener
        // must offset the buttons and layout itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.splash_layout);

        privacyMask = findViewById(R.id.privacy_policy_mask);
        // The mask stays tappable after a refusal, so the privacy dialog can be reopened.
        privacyMask.setOnClickListener(v -> showPrivacyDialog());

        splashImage = findViewById(R.id.res_img);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEventWithExtras("launch_screen", "click_launch_screen", "", null);
            }
        });
        logoView = (TextView) findViewById(R.id.logo);

        skipButton = (TextView) findViewById(R.id.skip_btn);
        notInterestButton = (TextView) findViewById(R.id.not_interest);
        skipButton.setOnClickListener(this);
        notInterestButton.setOnClickListener(this);
        adsGroup = (Group) findViewById(R.id.ads_view_group);
        // The splash image and logo start invisible and are revealed by showSplashImage's
        // animation. The ads group stays visible until a real splash image arrives.
        splashImage.setVisibility(View.INVISIBLE);
        adsController = new SplashPresenter();
        adsController.attachView(this);
        logoView.setVisibility(View.INVISIBLE);
        adsGroup.setVisibility(View.VISIBLE);
        adsController.loadSplashImage();

        ViewCompat.setOnApplyWindowInsetsListener(skipButton, new HomeInsetsListener(this));
        // After splash_stay_dur milliseconds, 1000 by default, the ads flow ends even with no
        // click, which releases any waiter on splashLock. The runnable is posted on the image
        // view, so it runs on the UI thread.
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAdsFlow();
            }
        }, ConfigManager.getInstance().getConfig("splash_stay_dur", 1000L).longValue());

        int widgetId = WidgetTracker.DEFAULT_INDEX;
        if (startedIntent != null) {
            if (TextUtils.equals(startedIntent.getStringExtra("SOURCE_APP"), AppInstaller.EvernoteApp.EVERNOTE_WIDGET.name())) {
                Tracker.trackEvent("widget", "open_app", null, 0L);
            }
        }

        // A recreated activity with bootstrap profiles goes straight to the launch flow, skipping
        // the landing-extension check and the delayed engine start.
        if (savedInstanceState != null && BootstrapManager.hasBootstrapProfiles()) {
            resumeMainLaunchFlow(savedInstanceState);
            return;
        }

        boolean blockDataUsage = ChinaNetworkUtil.shouldBlockDataUsage(this);
        boolean shouldExtend = OemEngine.getInstance().shouldExtendLoadingForLanding(getApplicationContext());
        // Any one condition extends the landing. For example, with no account and no bootstrap
        // profiles shouldExtendSplash is true, so resumeMainLaunchFlow is not called here and only
        // the progress bar is restyled.
        boolean extendLanding = blockDataUsage || shouldExtend || shouldExtendSplash();

        // Engines start 1.5 seconds later, whether or not the landing is extended.
        ThreadUtils.runDelayed(1500L, new Runnable() {
            @Override
            public void run() {
                log.debug("onCreate - calling fireUpEngines", null);
                EngineManager.initEngines(HomeActivity.this);
            }
        });


        if (debugLogging) {
            log.debug("onCreate - blockUsage = " + blockDataUsage + "; shouldExtend = " + shouldExtend +
                    "; extendLanding = " + extendLanding, null);
        }

        if (!extendLanding) {
            resumeMainLaunchFlow(null);
        } else {
            try {
                // The progress spinner is tinted white with SRC_IN; a failure here is logged and
                // does not stop onCreate.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.splash_loading_progress);
                if (progressBar != null) {
                    final int newColor = ContextCompat.getColor(this, R.color.white);
                    Drawable indeterminate = progressBar.getIndeterminateDrawable();
                    indeterminate.setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
                }
            } catch (Exception exception) {
                log.error("onCreate - exception thrown changing progress color: ", exception);
            }
        }
    }

    /**
     * Builds or reuses the network chain that must settle first, then runs ProviderUpdateTask on
     * the main thread once it completes. The chain is cached under "SplashScreenNetworkObservable"
     * together with this activity. A later call that finds it in the store reuses it instead of
     * starting a new refresh.
     */
    private void createTasksBlockingLaunch() {
        boolean extendLoading = OemEngine.getInstance().shouldExtendLoadingForLanding(Evernote.getAppContext()) || shouldExtendSplash();

        log.debug("createTasksBlockingLaunch - shouldExtend = " + extendLoading, null);

        Completable splashNetworkObservable = CompletableStore.get("SplashScreenNetworkObservable");

        if (splashNetworkObservable == null) {
            log.debug("oemEngineObservable(): start", null);
            // One SplashState is shared by the refresh, message-check and error steps of this
            // chain.
            SplashState splashState = new SplashState();
            OemEngine oemEngine = OemEngine.getInstance();
            Context context = Evernote.getAppContext();
            Single<Boolean> oemEngineSingle;
            // The refresh call is made while holding the engine's monitor, so it does not
            // interleave with other code synchronized on the same engine.
            synchronized (oemEngine) {
                oemEngineSingle = oemEngine.refresh(context, "HomeActivity", false);
            }
            Maybe<Boolean> oemEngineObservable = oemEngineSingle.filter(new RefreshFilterPredicate()).map(new HomeRefreshSuccessFunction(splashState));
            Maybe<Boolean> checkForMessagesObservable = OemEngine.getInstance().checkForMessages(Evernote.getAppContext()).map(new HasMessagesApplyFunction(splashState)).filter(new MessageCheckFilter());

            log.debug("oemEngineObservable(): observables constructed", null);
            // Whichever source emits a value first wins, and the other is dropped. If neither
            // emits within 5000 ms, the timeout error passes to the error handlers below. Maybe's
            // doOnComplete fires only on empty completion, so OemEngineDoneRunnable runs only when
            // both sources finish with no value.
            Maybe<Boolean> firstResult = Maybe.merge(oemEngineObservable, checkForMessagesObservable)
                    .firstElement()
                    .timeout(5000L, TimeUnit.MILLISECONDS);
            Maybe<Boolean> maybe = firstResult.doOnComplete(new OemEngineDoneRunnable());
            // Errors accepted by either predicate turn into normal completion, and the chain
            // subscribes on the io scheduler.
            Completable observable = maybe
                    .onErrorComplete(new OemEngineErrorPredicate(splashState)).ignoreElement()
                    .onErrorComplete(new TaskBlockingLaunchHelper(this)).subscribeOn(Schedulers.io());
            splashNetworkObservable = observable.compose(
                    CompletableTransformers.cache("SplashScreenNetworkObservable", this, true));
        }

        // The subscription is bound to this activity, and any error still left is swallowed by
        // onErrorComplete.
        splashNetworkObservable.compose(CompletableTransformers.bindTo(this))
                .andThen(Completable.fromAction(new ProviderUpdateTask(this)).subscribeOn(AndroidSchedulers.mainThread()))
                .onErrorComplete().subscribe();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the small-screen portrait lock after each configuration change.
        if (!DisplayUtil.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result closes the splash, whatever its request and result codes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the navigation bar in sticky immersive mode on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        SessionTracker.getInstance().recordLoginEvent(getAccount());
        // A splash is requested on every resume, not only the first.
        adsController.requestSplash();
    }

    @Override
    public void onClick(View v) {
        // Both buttons end the ads flow the same way and differ only in the tracked event.
        switch (v.getId()) {
            case R.id.not_interest:
                finishAdsFlow();
                Tracker.trackEventWithExtras("YX_Ads", "click_Ads_nomore", "", null);
                break;

            case R.id.skip_btn:
                finishAdsFlow();
                Tracker.trackEventWithExtras("YX_Ads", "click_Ads_pass", "", null);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either field may still be null here: the animator if no splash image was animated, the
        // presenter if onCreate returned early.
        if (splashAnimator != null) {
            splashAnimator.cancel();
        }
        if (adsController != null) {
            adsController.detachView();
        }
        ResourceCleaner.getInstance().clear();
    }

    /**
     * Shows a splash bitmap from the presenter; a null or zero-sized bitmap only hides the image.
     * The first call, unless multi-window mode was just left, runs a 300 ms fade and scale of the
     * logo from 0.8 to 1. A 300 ms fade of the image follows, making 600 ms in all.
     */
    public void showSplashImage(Bitmap bitmap) {
        if (bitmap == null || (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) {
            splashImage.setVisibility(View.GONE);
            return;
        }

        if (!multiWindowExited && splashAnimator == null) {
            logoView.setAlpha(0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(logoView, View.ALPHA, 0, 1);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoView, View.SCALE_X, 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoView, View.SCALE_Y, 0.8f, 1f);

            splashAnimator = new AnimatorSet();
            // Created now but started only from the set's onAnimationEnd, so the image fades in
            // after the logo.
            final ObjectAnimator splashAnimatorAlpha = ObjectAnimator.ofFloat(splashImage, View.ALPHA, 0, 1);
            final long ANIM_DURATION = 300L;
            splashAnimator.setDuration(ANIM_DURATION);
            splashAnimator.playTogether(alpha, scaleX, scaleY);
            splashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling the logo set also cancels the image fade.
                    super.onAnimationCancel(animation);
                    splashAnimatorAlpha.cancel();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    splashAnimatorAlpha.setDuration(ANIM_DURATION);
                    splashAnimatorAlpha.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            log.info("splash_time : 动画播放完成 " + System.currentTimeMillis(), null);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The image was made invisible in onCreate and becomes visible only as
                            // its fade begins.
                            splashImage.setVisibility(View.VISIBLE);
                        }
                    });
                    splashAnimatorAlpha.start();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            splashAnimator.start();
            log.info("splash_time : 闪屏动画开始 " + System.currentTimeMillis(), null);
        }
        log.info("ads_flow 设置原开屏资源", null);
        RequestManager requestManager = Glide.with(splashImage);
        // The bitmap is first fitted to the image view, then loaded through Glide bound to that
        // view.
        bitmap = SplashBitmapHelper.fitBitmapToView(splashImage, bitmap);
        requestManager.asBitmap().load(bitmap)
                .into(splashImage);
        // Once a real splash image is shown, the ads controls are hidden.
        adsGroup.setVisibility(View.GONE);

        // The launch-screen impression is tracked only after privacy consent.
        if (PrivacyPolicyManager.isAgreed()) {
            Tracker.trackEventWithExtras("launch_screen", "show_launch_screen", "", null);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    private void finishAdsFlow() {
        log.info("ads_flow start to notifyMainActivityLock", null);
        // The flag is written before notifyAll, so a waiter woken by it, or one that checks before
        // waiting, sees true. notifyAll must run inside the synchronized block or it throws
        // IllegalMonitorStateException.
        adsFlowDone = true;
        synchronized (splashLock) {
            log.info("ads_flow notifyMainActivityLock notify", null);
            splashLock.notifyAll();
        }
    }

    private void goToTaskHome() {
        log.info("splash_time : 开始跳转主页 " + System.currentTimeMillis(), null);
        // Finishing right after starting task home takes the splash off the back stack.
        TaskHomeActivity.startTaskHome(this);
        finish();
    }

    private void showPrivacyDialog() {
        // Does nothing when consent exists or a dialog is already up, so repeated mask taps open
        // only one dialog.
        if (PrivacyPolicyManager.isAgreed() || privacyDialogShowing) {
            return;
        }
        // The mask is hidden while the dialog is up, and a refusal shows it again so a tap reopens
        // the dialog.
        privacyMask.setVisibility(View.GONE);
        privacyDialogShowing = true;
        PrivacyPolicyManager.INSTANCE.showIfNeeded(this, new PrivacyDialogCallback() {
            @Override
            public void onAgreed() {
                goToTaskHome();
                privacyDialogShowing = false;
            }

            @Override
            public void onRefused() {
                privacyMask.setVisibility(View.VISIBLE);
                privacyDialogShowing = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. When data usage must be blocked, dialog 5401 asks first, and its OK
        // button starts the same tasks.
        if (ChinaNetworkUtil.shouldBlockDataUsage(this)) {
            if (debugLogging) {
                log.debug("onStart - showing DATA_LAUNCH dialog", null);
            }
            betterShowDialog(5401);
        } else {
            createTasksBlockingLaunch();
        }
    }

    @Override
    protected Dialog buildDialog(int id) {
        // Dialog 5401 cannot be cancelled: OK records data-usage agreement and starts the launch
        // tasks, and Exit closes the activity.
        if (id == 5401) {
            return new AlertDialog.Builder(this).setMessage(R.string.china_network_dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChinaNetworkUtil.setDataUsageAgreed(HomeActivity.this, true);
                            createTasksBlockingLaunch();
                        }
                    }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).create();
        }
        return super.buildDialog(id);
    }

    protected void resumeMainLaunchFlow(Bundle savedInstanceState) {
        // The UI-thread check throws only when the thread-check feature is on.
        if (!DisplayUtils.isOnUiThread() && AppComponents.features().isThreadCheckEnabled()) {
            throw new RuntimeException("resumeMainLaunchFlow must be called on UI thread");
        }

        // getAndSet returns the old value, so only the first caller sees false and continues. For
        // example, once onCreate's call has run, any later call just logs and returns.
        if (mainLaunchStarted.getAndSet(true)) {
            log.debug("resumeMainLaunchFlow - already called so ignoring call", null);
            return;
        }

        log.debug("resumeMainLaunchFlow - running", null);

        // Redirect is skipped when the intent asks for it or the saved state carries the
        // multi-window flag, and then the splash just closes.
        boolean forceNoRedirect = (getIntent().getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false) ||
                (savedInstanceState != null && savedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI")));

        if (!forceNoRedirect) {
            // Home is reached at once when the ads flow has ended or the presenter's static
            // splashShown flag is set. Otherwise HomeInitRunnable, given this activity, is handed
            // to ThreadUtils.execute to wait for the ads flow.
            if (adsFlowDone || SplashPresenter.splashShown) {
                log.info("ads_flow 初始化完毕，开始尝试跳主页", null);
                if (!PrivacyPolicyManager.isAgreed()) {
                    if (!privacyDialogShowing) {
                        showPrivacyDialog();
                    }
                } else {
                    goToTaskHome();
                }
                log.info("ads_flow 直接跳主页", null);
            } else {
                log.info("ads_flow 等待广告处理逻辑完成", null);
                ThreadUtils.execute(new HomeInitRunnable(this));
            }
        } else {
            finish();
        }

        // The employee dialog check runs on every path, including a forced finish.
        EvernoteEmployeeDialogActivity.showIfNeeded(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The multi-window flag is saved as false here, so after recreation only the intent extra
        // can force the splash to close.
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", false);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The splash image is hidden in multi-window mode. Leaving it reloads the image and sets
        // multiWindowExited, so showSplashImage skips the intro animation, and entering it clears
        // the flag.
        splashImage.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
        if (!isInMultiWindowMode) {
            multiWindowExited = true;
            adsController.loadSplashImage();
        } else {
            multiWindowExited = false;
        }
    }

    /**
     * Blank URLs are ignored. A supported deep link opens in-app for the active or default account
     * when any account exists. Everything else, including a deep link with no account, opens in
     * WebActivity, and a null intent starts nothing.
     */
    public static void openLink(Context context, String url) {
        if (!NullSafeStrings.isEmptyText(url)) {
            Intent intent = null;
            if (DeepLinkHandler.isSupportedUrl(url) && AppComponents.accountManager().hasAccounts()) {
                intent = DeepLinkHandler.getIntentForDeepLink(AppComponents.accountManager().getActiveAccountOrDefault(), context, url);
            } else {
                intent = WebActivity.createBasicIntent(context, Uri.parse(url));
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Both fields start null, so each has an unset state besides true and false until a step of
     * the launch chain writes it.
     */
    static class SplashState {
        public Boolean launchReady = null;
        public Boolean adsReady = null;
    }
}
