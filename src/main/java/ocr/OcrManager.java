/*
 * Drives text recognition from capture to result. launchCamera or openAlbum starts a picker,
 * handleActivityResult collects the chosen paths, and checkQuotaAndOcr fetches the remaining
 * quota. Then a single image goes to SingleImageOcr, a batch goes to OcrIdentifyListActivity, or a
 * tier-specific dialog explains the limit. Quota failures and exhausted quota both pass through
 * handleOcrResultCode, which maps codes to dialogs or to a sign-in round trip. One shared instance
 * keeps state between these calls: the paths and mode held during sign-in, the login flag, the
 * progress dialog, the widget's notebook and whether the camera was opened from a note.
 */
package ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;
import androidx.appcompat.view.FileHelper;

import com.evernote.AppPreferences;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.evertask.R;
import com.obnevio.login.LoginUtil;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;

import app.auth.ServiceLevel;
import dialog.DialogHelper;
import app.tortavex.StyleableAttrs;
import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import ocrquota.QuotaCallback;
import ocrquota.QuotaRequest;
import ocrservice.OcrCallback;
import app.ocr.OcrNoteSaver;
import ocrsingle.SingleImageOcr;
import paywall.PayWallDiscountUtils;
import tier.AccountTier;
import util.ApiHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The constructor is private, so getInstance is the only way to reach the shared instance.
 */
public class OcrManager implements OcrCallback {
    protected static final Logger2 logger = Logger2.forClass(OcrManager.class);
    /**
     * volatile makes the fully built instance visible to every thread that reads it in the
     * unlocked first check of getInstance.
     */
    private static volatile OcrManager instance = null;
    /**
     * When this is non-null, submitImages returns the images as the current activity's result
     * instead of saving a note. startOcrWithSource and handleWidgetIntent reset it to null.
     */
    private StyleableAttrs resultCallback = null;
    private String ocrSourceTag;
    private String ocrSourceId;
    /**
     * Paths held while the user signs in after code 11405. handleActivityResult resubmits them on
     * return, and clearPendingImages empties them after a quota answer.
     */
    private List<String> pendingImagePaths = new ArrayList<>();
    /**
     * Records whether the held paths came from a single-image request, so the retry after sign-in
     * takes the same branch.
     */
    private boolean pendingSingleImage = false;
    /**
     * Set once the login screen has been started. Request code 1001 is acted on only while this is
     * true, and it is reset there.
     */
    private boolean awaitingLogin = false;
    /**
     * Created by recognizeFromUri and dismissed on quota results and errors; it stays null until a
     * URI is recognized.
     */
    private ProgressDialog progressDialog;
    /**
     * Only handleWidgetIntent assigns this. When it is empty, submitImages saves into the
     * account's default notebook instead.
     */
    private String notebookGuid;
    /**
     * Copied from launchCamera and passed to OcrIdentifyListActivity. Together with a
     * NewNoteFragment, it makes the list screen start for a result.
     */
    private boolean launchedFromNote = false;
    /**
     * While this is true, OK on the service-unavailable dialog does not resubmit images.
     * launchCamera clears it and recognizeFromUri sets it.
     */
    private boolean cancelled = false;

    /**
     * Logs the dialog and shows it without an activity argument. OK turns each path into an
     * OcrImage that holds only that path and hands the list to submitImages; for example, two
     * paths give two images. Nothing happens when cancelled is set or the list is null or empty.
     * Cancel does nothing.
     */
    private void showServiceUnavailableDialog(List<String> list) {
        Tracker.trackEvent("ocr", "show_ocr_dialog", "unavailable_service", null);
        DialogHelper.createDialog(R.string.ocr_dialog_service_unavailable_title,
                R.string.ocr_dialog_service_unavailable_message,
                R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            if (list != null && list.size() != 0) {
                                ArrayList<OcrImage> images = new ArrayList<>();
                                for (String path : list) {
                                    OcrImage image = new OcrImage();
                                    image.setImagePath(path);
                                    images.add(image);
                                }
                                submitImages(images);
                            }
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    /**
     * Both buttons do nothing. The dialog only tells the user that a batch of more than nine
     * images was refused, and those images are dropped.
     */
    private void showMaxNinePerBatchDialog(Activity activity) {
        com.evernote.client.tracker.Tracker.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit", null);
        DialogHelper.createDialogForActivity(activity,
                R.string.ocr_dialog_max_9_per_title,
                R.string.ocr_dialog_max_9_per_message,
                R.string.ocr_dialog_btn_ok, 0,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                }).show();
    }

    private OcrManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads that both saw null from building two instances.
     */
    public static OcrManager getInstance() {
        if (instance == null) {
            synchronized (OcrManager.class) {
                if (instance == null) {
                    instance = new OcrManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing the callback makes results end up in a new note. The camera is launched as not
     * coming from a note, so no fragment receives the list screen's result.
     */
    public void startOcrWithSource(Activity activity, String tag, String id) {
        resultCallback = null;
        ocrSourceTag = tag;
        ocrSourceId = id;
        launchCamera(activity, null, false);
        Tracker.trackEvent("new_note", "click_ocr_btn", "skittle", null);
    }

    /**
     * cancelled is set before the empty check, so even an empty URI stops a later
     * service-unavailable OK from resubmitting. The file path is resolved on an I/O thread and the
     * outcome is handled on the main thread. Any lookup failure or empty path ends in the
     * not-found toast.
     */
    public void recognizeFromUri(final String uriString) {
        cancelled = true;
        if (NullSafeStrings.isEmptyText(uriString)) {
            return;
        }
        logger.info("resUriString=" + uriString, null);
        Activity activity = AppComponents.visibility().getCurrentActivity();
        if (activity != null) {
            // A progress dialog is shown only when an activity is visible; otherwise any dialog
            // left over from an earlier call is dismissed.
            progressDialog = DialogHelper.createProgressDialog(activity, activity.getString(R.string.processing), null);
            progressDialog.show();
        } else {
            dismissProgressDialog();
        }

        SingleOnSubscribe<String> source = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                BaseAccount account = AppComponents.accountManager().getAccount();
                // The URI with its user id removed is what the account's file helper maps to a
                // local path, opened in read mode "r".
                Uri resUri = ProviderContract.stripUserId(Uri.parse(uriString));
                String filePath = account.fileHelper().getFilePath(resUri, "r");
                if (!NullSafeStrings.isEmptyText(filePath)) {
                    emitter.onSuccess(filePath);
                } else {
                    // An empty path is turned into an error so that the error consumer both
                    // dismisses the progress dialog and shows the toast.
                    emitter.onError(new Exception());
                }
            }
        };
        // subscribeOn(io) keeps the content lookup off the main thread. observeOn(mainThread) is
        // needed because the consumers show toasts and start dialogs.
        RxJavaPlugins.onAssembly(new SingleCreate<>(source)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The success consumer leaves the progress dialog up. checkQuotaAndOcr dismisses
                // it on a null result, on no quota or on failure, but not when a single image goes
                // on to SingleImageOcr.
                if (NullSafeStrings.isEmptyText(s)) {
                    ToastUtils.show(R.string.ocr_toast_filepath_not_found);
                } else {
                    recognizeFile(OcrManager.this, s, true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissProgressDialog();
                ToastUtils.show(R.string.ocr_toast_filepath_not_found);
            }
        });
    }

    /**
     * Wraps one path in a list and passes a null activity and fragment. With singleImage set to
     * true, neither the quota-success branch nor the no-quota branch uses them.
     */
    static void recognizeFile(OcrManager ocrManager, String path, boolean singleImage) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        ocrManager.checkQuotaAndOcr(null, null, paths, singleImage);
    }

    /**
     * Public entry to dismissProgressDialog; it does nothing when no progress dialog is showing.
     */
    public void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * Turns a failure code into a user-facing action. 11405 keeps the paths and starts sign-in.
     * 11429, which checkQuotaAndOcr also uses when no quota is left, shows a no-quota dialog
     * chosen by account tier. 11410 shows a dialog whose buttons do nothing. 200, 11414, 11401,
     * 11404 and every other code show the service-unavailable dialog. For example, 11429 for a
     * PREMIUM account with a visible activity shows the premium dialog.
     */
    public void handleOcrResultCode(final int errorCode, final List<String> list, final boolean singleImage) {
        Activity activity = null;
        Runnable quotaLeftUpgradeListener;
        Runnable quotaLeftCancelListener;
        if (errorCode == 200) {
            showServiceUnavailableDialog(list);
        } else if (errorCode == 11405) {
            // Remember the images and ask the user to sign in first
            if (list != pendingImagePaths) {
                // Skipped when list is the pending list itself, as when the retry after sign-in
                // fails with 11405 again; adding the list to itself would double every path.
                pendingImagePaths.addAll(list);
            }
            pendingSingleImage = singleImage;
            // Sign-in needs a visible activity. Without one, retryLoginCheck polls for it,
            // starting at attempt 0.
            activity = AppComponents.visibility().getCurrentActivity();
            if (activity != null) {
                LoginUtil.startLogin(activity);
                awaitingLogin = true;
            } else {
                retryLoginCheck(0);
            }
        } else if (errorCode == 11414) {
            showServiceUnavailableDialog(list);
        } else if (errorCode == 11401) {
            showServiceUnavailableDialog(list);
        } else if (errorCode == 11404) {
            showServiceUnavailableDialog(list);
        } else if (errorCode == 11429) {
            // Only the four tiers below get a dialog; any other tier returns with nothing shown.
            // BASIC, PLUS and PREMIUM need a visible activity and are skipped silently without
            // one. BUSINESS and PRO use an activity-free dialog with only an OK button.
            AccountTier accountTier = AppComponents.accountManager().getAccount().getAccountType();
            if (accountTier == AccountTier.BASIC || accountTier == AccountTier.PLUS) {
                activity = AppComponents.visibility().getCurrentActivity();
                if (activity != null) {
                    quotaLeftUpgradeListener = new FreePlusNoQuotaUpgradeListener(this);
                    quotaLeftCancelListener = new FreePlusNoQuotaCancelListener(this);
                    // A non-empty discount text replaces the default upgrade button label.
                    String discountText = getPaywallDiscountText();
                    Tracker.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_no_quota_left", null);
                    DialogHelper.buildDialog(activity,
                            activity.getString(R.string.ocr_dialog_basic_reached_title),
                            activity.getString(R.string.ocr_dialog_basic_reached_message),
                            TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                            activity.getString(R.string.ocr_dialog_btn_cancel),
                            quotaLeftUpgradeListener,
                            quotaLeftCancelListener).show();
                }
            } else if (accountTier == AccountTier.PREMIUM) {
                activity = AppComponents.visibility().getCurrentActivity();
                if (activity != null) {
                    String freshDiscount = getPaywallDiscountText();
                    Tracker.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_no_quota_left", null);
                    DialogHelper.buildDialog(activity,
                            activity.getString(R.string.ocr_dialog_premium_reached_title),
                            activity.getString(R.string.ocr_dialog_premium_reached_message),
                            TextUtils.isEmpty(freshDiscount) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : freshDiscount,
                            activity.getString(R.string.ocr_dialog_btn_cancel),
                            new PremiumNoQuotaUpgradeListener(this),
                            new PremiumNoQuotaCancelListener(this)).show();
                }
            } else if (accountTier == AccountTier.BUSINESS) {
                Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null);
                DialogHelper.createDialog(R.string.ocr_dialog_biz_reached_title,
                        R.string.ocr_dialog_biz_reached_message,
                        R.string.ocr_dialog_btn_ok, 0,
                        new BusinessNoQuotaListener(this), null).show();
            } else if (accountTier == AccountTier.PRO) {
                Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null);
                DialogHelper.createDialog(R.string.ocr_dialog_pro_reached_title,
                        R.string.ocr_dialog_pro_reached_message,
                        R.string.ocr_dialog_btn_ok, 0,
                        new ProNoQuotaListener(this), null).show();
            }
        } else if (errorCode == 11410) {
            // The OK and cancel listeners of this dialog both have empty run methods, so the
            // dialog only informs the user.
            DialogHelper.createDialog(R.string.ocr_dialog_exceed_4M_title,
                    R.string.ocr_dialog_exceed_4M_message,
                    R.string.ocr_dialog_btn_ok, 0,
                    new Exceed4MOkListener(this),
                    new Exceed4MCancelListener(this)).show();
        } else {
            showServiceUnavailableDialog(list);
        }
    }

    /**
     * Only shows a toast for a null or empty list. Otherwise it fetches the quota asynchronously.
     * Remaining quota is quota minus used; for example, quota 50 and used 45 leave 5. A single
     * image is recognized while any quota remains. A batch of 7 against 5 left shows the
     * insufficient dialog with 5, while a batch of 5 opens the list screen. Zero or negative
     * remaining quota is handled as code 11429.
     */
    private void checkQuotaAndOcr(final Activity activity, final EvernoteFragment fragment, final List<String> list, final boolean singleImage) {
        if (list != null && list.size() != 0) {
            new QuotaRequest().fetchQuota(new QuotaCallback() {
                @Override
                public void onQuotaSuccess(OcrLimitResultBean ocrLimitResultBean) {
                    // A null result only closes the progress dialog. The pending paths are kept in
                    // that case.
                    if (ocrLimitResultBean == null) {
                        dismissProgressDialog();
                        return;
                    }
                    int quota = ocrLimitResultBean.getQuota();
                    int quotaLeft = quota - ocrLimitResultBean.getUsed();
                    logger.info(ApiHelpers.newStringBuilder("getQuotaSuccess() quota=")
                            .append(ocrLimitResultBean.toString()).toString(), null);
                    if (quotaLeft > 0) {
                        // Only the first path is recognized, even if the list holds more.
                        if (singleImage) {
                            new SingleImageOcr(OcrManager.this).recognize(list.get(0));
                        } else {
                            dismissProgressDialog();
                            // The whole batch is refused when it exceeds the remaining quota;
                            // nothing is partly recognized.
                            if (list.size() > quotaLeft) {
                                showInsufficientQuotaDialog(OcrManager.this, activity, quotaLeft);
                            } else {
                                startOcrIdentifyList(activity, fragment, list, launchedFromNote);
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        handleOcrResultCode(11429, list, singleImage);
                    }
                    // Runs for every non-null quota answer, so paths held across sign-in are used
                    // once, whatever the outcome.
                    clearPendingImages();
                }

                @Override
                public void onQuotaFail(int errorCode) {
                    // The failure code goes to handleOcrResultCode with the same list and mode;
                    // for example, 11405 keeps them for a retry after sign-in.
                    LogHelper.logWithCode("getQuotaFail code=", errorCode, logger, null);
                    dismissProgressDialog();
                    handleOcrResultCode(errorCode, list, singleImage);
                }
            });
        } else {
            ToastUtils.show(R.string.no_pic_captured);
        }
    }

    /**
     * Picks the dialog by account tier and formats quotaLeft into its title. BASIC, PLUS and
     * PREMIUM get upgrade and cancel buttons, using the discount text as the upgrade label when
     * one exists. BUSINESS and PRO get a message dialog with only OK. Any other tier sees nothing.
     * activity must be non-null for every tier that gets a dialog, since its strings are read from
     * it.
     */
    static void showInsufficientQuotaDialog(OcrManager ocrManager, Activity activity, int quotaLeft) {
        AccountTier accountTier = AppComponents.accountManager().getAccount().getAccountType();
        if (accountTier == AccountTier.BASIC || accountTier == AccountTier.PLUS) {
            String discountText = ocrManager.getPaywallDiscountText();
            Tracker.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
            DialogHelper.buildDialog(activity,
                    activity.getString(R.string.ocr_dialog_basic_insufficient_title, Integer.valueOf(quotaLeft)),
                    activity.getString(R.string.ocr_dialog_basic_insufficient_message),
                    TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                    activity.getString(R.string.ocr_dialog_btn_cancel),
                    new FreePlusInsufficientUpgradeListener(ocrManager),
                    new FreePlusInsufficientCancelListener(ocrManager)).show();
        } else if (accountTier == AccountTier.PREMIUM) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_insufficient_quota", null);
            String discountText = ocrManager.getPaywallDiscountText();
            DialogHelper.buildDialog(activity,
                    activity.getString(R.string.ocr_dialog_premium_insufficient_title, Integer.valueOf(quotaLeft)),
                    activity.getString(R.string.ocr_dialog_premium_insufficient_message),
                    TextUtils.isEmpty(discountText) ? activity.getString(R.string.ocr_dialog_btn_upgrade) : discountText,
                    activity.getString(R.string.ocr_dialog_btn_cancel),
                    new PremiumInsufficientUpgradeListener(ocrManager),
                    new PremiumInsufficientCancelListener(ocrManager)).show();
        } else if (accountTier == AccountTier.BUSINESS) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null);
            DialogHelper.buildMessageDialog(activity,
                    activity.getString(R.string.ocr_dialog_biz_insufficient_title, Integer.valueOf(quotaLeft)),
                    R.string.ocr_dialog_biz_insufficient_message,
                    R.string.ocr_dialog_btn_ok, 0,
                    new BusinessInsufficientListener(ocrManager), null).show();
        } else if (accountTier == AccountTier.PRO) {
            Tracker.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null);
            DialogHelper.buildMessageDialog(activity,
                    activity.getString(R.string.ocr_dialog_pro_insufficient_title, Integer.valueOf(quotaLeft)),
                    R.string.ocr_dialog_pro_insufficient_message,
                    R.string.ocr_dialog_btn_ok, 0,
                    new ProInsufficientListener(ocrManager), null).show();
        }
    }

    /**
     * The argument is not used. The result is the promotion code for the paywall_discount_ocr key,
     * and callers fall back to their own source string when it is empty.
     */
    static String getPaywallDiscountFresh(OcrManager ocrManager) {
        return PayWallDiscountUtils.getPromotionCode("paywall_discount_ocr");
    }

    /**
     * Starts the tier carousel on the current activity with ServiceLevel.PRO whatever the
     * account's tier, passing promotionCode through. Nothing happens when no activity is visible,
     * and the manager argument is not used.
     */
    static void openTierCarousel(OcrManager ocrManager, String promotionCode) {
        Activity activity = AppComponents.visibility().getCurrentActivity();
        BaseAccount account = AppComponents.accountManager().getAccount();
        ServiceLevel serviceLevel = ServiceLevel.PRO;
        if (activity != null) {
            activity.startActivity(TierCarouselActivity.createIntent(account, activity, true, serviceLevel, promotionCode));
        }
    }

    /**
     * Empties the paths kept for the sign-in retry.
     */
    private void clearPendingImages() {
        if (!pendingImagePaths.isEmpty()) {
            pendingImagePaths.clear();
        }
        if (!pendingSingleImage) {
            pendingSingleImage = false;
        }
    }

    /**
     * Does nothing when no progress dialog was ever created or it is already hidden, so every
     * error path can call it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Label text for the same paywall key that getPaywallDiscountFresh uses. An empty result makes
     * the dialogs use the default upgrade label.
     */
    private String getPaywallDiscountText() {
        return PayWallDiscountUtils.getDiscountText("paywall_discount_ocr");
    }

    /**
     * With a fragment, the picker result comes back to the fragment under 403; otherwise it comes
     * to the activity under 404. handleActivityResult treats both codes alike. selectMode travels
     * as EXTRA_FROM_OCR.
     */
    public void openAlbum(Activity activity, EvernoteFragment fragment, boolean selectMode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("EXTRA_FROM_OCR", selectMode);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 403);
        } else {
            activity.startActivityForResult(intent, 404);
        }
    }

    // Waits for a visible activity to show the login screen, trying up to three more times
    private void retryLoginCheck(int retryCount) {
        final int i = retryCount;
        // Each call schedules one check 500 ms later on the main thread. Starting from 0, checks
        // run at about 500, 1000, 1500 and 2000 ms. After the check with i equal to 3, no more are
        // scheduled, and the pending paths stay held.
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Activity activity = AppComponents.visibility().getCurrentActivity();
                if (activity == null) {
                    if (i < 3) {
                        retryLoginCheck(i + 1);
                    }
                } else {
                    LoginUtil.startLogin(activity);
                    // The flag lets handleActivityResult resubmit the pending paths when the login
                    // screen returns.
                    awaitingLogin = true;
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * Dispatches on request code: 1001 is the return from sign-in, 401 and 402 are the batch
     * camera, and 403 and 404 are the album picker; other codes are ignored. No result code is
     * passed in, so a cancelled picker shows up only as missing or empty data.
     */
    public void handleActivityResult(Activity activity, EvernoteFragment fragment, int requestCode, Intent data) {
        int i = requestCode;
        if (i == 1001) {
            if (awaitingLogin) {
                // Only a non-empty auth token counts as a completed sign-in. In that case the held
                // paths are checked again in their original mode; otherwise they are dropped.
                // awaitingLogin is reset either way.
                if (!TextUtils.isEmpty(AppComponents.accountManager().getAccount().getInfo().getAuthToken())) {
                    checkQuotaAndOcr(activity, fragment, pendingImagePaths, pendingSingleImage);
                } else {
                    clearPendingImages();
                }
                awaitingLogin = false;
                return;
            }
            return;
        }
        switch (i) {
            case 401:
            case 402:
                // Memory info is dumped only when that feature is enabled.
                if (AppComponents.features().isMemoryDumpEnabled()) {
                    MemoryUtils.dumpMemoryInfo();
                }
                MagicResultIntent wrap = MagicResultIntent.wrap(data);
                // A camera result that asks for the album opens the picker in select mode instead
                // of recognizing anything. A null wrap counts as no album request and gives a null
                // image list, so nothing happens.
                if (wrap == null || !wrap.isOpenAlbum()) {
                    ArrayList<MagicImageResult> imageList = wrap == null ? null : wrap.getImageResults();
                    if (imageList != null && !imageList.isEmpty()) {
                        Tracker.trackEvent("ocr", "click_batch_ocr", "batch_ocr", null);
                        // More than nine images, for example ten, makes the whole batch be refused
                        // with a dialog.
                        if (imageList.size() > 9) {
                            showMaxNinePerBatchDialog(activity);
                        } else {
                            List<String> imagePaths = new ArrayList<>();
                            for (ImageResult imageResult : imageList) {
                                String imagePath = imageResult.getImagePath();
                                // Paths whose files are missing are logged and dropped. If every
                                // file is missing, the empty list makes checkQuotaAndOcr show the
                                // no-picture toast.
                                if (!FileHelper.exists(imagePath)) {
                                    LogHelper.logWithValue("OcrEngine:multishotcamera file does not exist:", imagePath, logger, null);
                                } else {
                                    imagePaths.add(imagePath);
                                }
                            }
                            checkQuotaAndOcr(activity, fragment, imagePaths, false);
                        }
                    }
                    return;
                }
                openAlbum(activity, fragment, true);
                Tracker.trackEvent("ocr", "click_gallery", "taking_ocr", null);
                return;
            case 403:
            case 404:
                if (data != null) {
                    // Album results are capped at nine like camera results, but their paths go on
                    // without a check that the files exist.
                    ArrayList<AlbumFile> checkedImages = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (checkedImages != null && checkedImages.size() != 0) {
                        if (checkedImages.size() > 9) {
                            showMaxNinePerBatchDialog(activity);
                            return;
                        }
                        List<String> imagePaths2 = new ArrayList<>();
                        for (AlbumFile albumFile : checkedImages) {
                            imagePaths2.add(albumFile.getPath());
                        }
                        checkQuotaAndOcr(activity, fragment, imagePaths2, false);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * paths must be an ArrayList or the cast throws ClassCastException; every caller here builds
     * one. Only a launch from a note with a NewNoteFragment starts the list screen for result 123
     * on the fragment. All other cases start it from the activity with no result expected.
     */
    private void startOcrIdentifyList(Activity activity, EvernoteFragment fragment, List<String> paths, boolean launchFromNote) {
        Intent intent = new Intent(activity, OcrIdentifyListActivity.class);
        intent.putStringArrayListExtra("EXTRA_OCR_IMGS", (ArrayList<String>) paths);
        intent.putExtra("EXTRA_FROM_NOTE", launchFromNote);
        if (!launchFromNote || fragment == null || !(fragment instanceof NewNoteFragment)) {
            activity.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, 123);
        }
    }

    /**
     * With a result callback set, the images go into the current activity's result as
     * EXTRA_OCR_IMAGES. That activity is finished only when it is OcrIdentifyListActivity, and the
     * callback object itself is not called. Without a callback, the images are saved as a new note
     * and opened, in the widget's notebook or else the account default.
     */
    public void submitImages(ArrayList<OcrImage> images) {
        if (resultCallback != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", images);
            Activity activity = AppComponents.visibility().getCurrentActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intent);
                if (activity instanceof OcrIdentifyListActivity) {
                    activity.finish();
                }
            }
            return;
        }
        String notebookGuid;
        if (TextUtils.isEmpty(this.notebookGuid)) {
            notebookGuid = AppComponents.accountManager().getAccount().getInfo().getDefaultNotebook();
        } else {
            notebookGuid = this.notebookGuid;
        }
        // No title (the account's default note name) and no note guid (a new note) in that notebook.
        new OcrNoteSaver(null, images, null, null, notebookGuid).saveAndOpen(true);
    }

    public void setSourceInfo(String tag, String id) {
        ocrSourceTag = tag;
        ocrSourceId = null;
    }

    public void setResultCallback(StyleableAttrs resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Resets cancelled and records launchFromNote for a later startOcrIdentifyList. Devices
     * without a camera get the album picker instead. The batch camera needs both the feature flag
     * and the required permissions. Otherwise the missing camera or storage permission is
     * requested, camera first, and nothing is launched.
     */
    public void launchCamera(Activity activity, EvernoteFragment fragment, boolean launchFromNote) {
        cancelled = false;
        launchedFromNote = launchFromNote;
        if (!AppComponents.features().hasCamera(activity)) {
            openAlbum(activity, fragment, true);
            return;
        }
        boolean canUseBatch = AppComponents.features().isFeatureEnabled(activity, FeatureFlags.Feature.MULTISHOT_CAMERA, null)
                && AppComponents.features().hasRequiredPermissions(activity);
        if (canUseBatch) {
            // Any exception from these preparation steps or from building the intent lands in the
            // catch below. Then no camera starts and no entry event is logged.
            try {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                MemoryUtils.dumpMemoryInfo();
                SmartNotebookSettingsActivity.StickerCache.refreshTagInfo(AppComponents.accountManager().getAccount());
                TutorialCards.updateFeatureUsed(activity, TutorialCards.TutorialFeature.SNAPSHOT, true);
                Intent intent = new MagicIntent.Builder().setIsFromWidget(false).setAskForLocationPermission(AppPreferences.gpsAndOrNetworkUseEnabled.value()).build().createIntentFromOCR(activity);
                // The camera runs outside the app: storage migration waits until an activity starts again.
                StorageMigrationJob.pauseService2();
                // The fragment receives the result under 402 only when launched from a note;
                // otherwise the activity receives it under 401.
                if (fragment != null && launchFromNote) {
                    fragment.startActivityForResult(intent, 402);
                } else {
                    activity.startActivityForResult(intent, 401);
                }
            } catch (Exception e) {
                logger.error("exception launching multishot camera in ocr", e);
                ToastUtils.showMessage(R.string.no_activity_found, 0, 0);
                return;
            }
            // Logged only after the camera intent was started without an exception.
            Tracker.trackEvent("ocr", "enter_batch_ocr", "", null);
            return;
        }
        if (!PermissionManager.getInstance().hasPermission(Permission.CAMERA)) {
            PermissionManager.getInstance().requestPermission(Permission.CAMERA, activity);
            return;
        }
        // Storage is requested only when camera permission is already granted. With both granted,
        // this path returns without starting anything.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, activity);
        }
    }

    /**
     * Acts only on the widget OCR action, and only when ApiHelpers.isAvailable returns true. The
     * notebook GUID extra may be absent, in which case submitImages later falls back to the
     * default notebook. getInstance returns this same shared instance, so the callback is cleared
     * and the camera is launched on it.
     */
    public void handleWidgetIntent(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.evernote.widget.action.WIDGET_OCR".equals(action) &&
                ApiHelpers.isAvailable()) {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            OcrManager.getInstance().setResultCallback(null);
            OcrManager.getInstance().launchCamera(activity, null, false);
        }
    }
}
