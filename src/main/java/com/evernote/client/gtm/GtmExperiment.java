/*
 * Lists every remote experiment or flag the client knows, each keyed by an id string and, for
 * most, tied to a test class that defines its groups. Three shorter constructors fill in defaults
 * and pass through to the five-argument one, which turns the integer flag into a Firebase boolean.
 * Callers ask a constant for its id or split-test action, for whether it is a Firebase or a V2
 * test, and for a test object. getBaseTest builds that object by reflection on first use and then
 * keeps it on the constant. Constants with a null test class carry only an id and yield no test
 * object.
 */
package com.evernote.client.gtm;

import logging.Logger2;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.BaseExperimentTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment;
import com.evernote.client.gtm.tests.NoteChoiceScreenTest;
import com.evernote.client.gtm.tests.OfflineNotebookCopyTest;
import com.evernote.client.gtm.tests.OfflineNotebookDialogVisual;
import com.evernote.client.gtm.tests.OfflineNotebookImageTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.gtm.tests.PremiumEducationReminderTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegValuePropCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.RteSyncTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.UpgradeIconColorTest;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;

/**
 * Constants that pass 1 as the third argument are Firebase tests. The five REGISTRATION_ constants
 * that end in true are pre-registration tests and get a plus-prefixed split-test action. Only
 * APP_RATER_TEST asks for the version code in bucket calculation.
 */
public enum GtmExperiment {

    FREE_TRIALS_WITH_BASIC(
            "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic",
            FreeTrialPlacementWithBasicExperiment.class,
            1
    ),

    BILLING_PRESENTATION(
            "DRDNOTE_27022_BillingPresentation",
            BillingPresentationExperiment.class,
            1
    ),

    FREE_TRIALS_GLOBAL(
            "DRDNOTE_27015_FreeTrialGlobal",
            FreeTrialGlobalExperiment.class,
            1
    ),

    HVA_CAROUSEL(
            "DRDNOTE_29043_HvaCarousel",
            HvaCarouselExperiment.class,
            1
    ),

    FORMATTING_BAR_EXPERIMENT(
            "DRDNOTE_28351_NewFormattingBar",
            FormattingBarExperiment.class,
            1
    ),

    SKITTLE_EXPERIMENT_GROUPS(
            "DRDNOTE_28759_SkittleExperimentGroup",
            SkittleExperimentGroups.class,
            1
    ),

    NO_MAYBE_LATER_EXPERIMENT(
            "DRDNOTE_28308_NoMaybeLater",
            NoMaybeLaterExperiment.class,
            1
    ),

    COLLECT_BACKWARDS_SCANNING_EXPERIMENT(
            "DRDNOTE_28338_BackwardsScan",
            CollectBackwardsScanningExperiment.class,
            1
    ),

    AUTOFILL_EXPERIMENT(
            "DRDNOTE_28241_Autofill",
            AutofillTest.class,
            1
    ),

    /**
     * Four-argument form: Firebase flag 1 and pre-registration true, so getSplitTestAction returns
     * this id with a leading plus sign.
     */
    REGISTRATION_ALLOCATION_TIMEOUT(
            "DRDNOTE_26668_RegAllocationTimeout",
            RegAllocationTimeoutExperiment.class,
            1,
            true
    ),

    PREMIUM_EDUCATION_REMINDER(
            "DRDNOTE_27121_PremiumEducationReminder",
            PremiumEducationReminderTest.class,
            1
    ),

    PREMIUM_EDUCATION_POST_CONVERSION(
            "DRDNOTE_27120_PremiumEducationPostConversion",
            PremiumEducationPostConversionTest.class,
            1
    ),

    COLLECT_TEST(
            "DRDNOTE_26451_AndroidCollect_v2",
            CollectTest.class,
            1
    ),

    QUOTA_CHOICE_SCREEN(
            "DRDNOTE_26173_QuotaChoiceScreen_v2",
            QuotaChoiceScreenTest.class,
            1
    ),

    NOTE_CHOICE_SCREEN(
            "DRDNOTE_26213_NoteChoiceScreen_v2",
            NoteChoiceScreenTest.class,
            1
    ),

    OFFLINE_NOTEBOOKS_COPY(
            "DRDNOTE_26568_OfflineNotebookCopy",
            OfflineNotebookCopyTest.class,
            1
    ),

    OFFLINE_NOTEBOOKS_IMAGES(
            "DRDNOTE_26567_OfflineNotebookImages",
            OfflineNotebookImageTest.class,
            1
    ),

    OFFLINE_NOTEBOOKS_DIALOG_VISUAL(
            "DRDNOTE_26566_OfflineNotebookDialogVisual",
            OfflineNotebookDialogVisual.class,
            1
    ),

    REGISTRATION_REASSURE_COPY(
            "DRDNOTE_26556_RegReassureCopy",
            RegReassureCopyTest.class,
            1,
            true
    ),

    REGISTRATION_VALUE_PROPS_COPY(
            "DRDNOTE_26557_RegValuePropCopy",
            RegValuePropCopyTest.class,
            1,
            true
    ),

    REGISTRATION_IMAGES(
            "DRDNOTE_26558_RegImages",
            RegImagesTest.class,
            1,
            true
    ),

    REGISTRATION_VISUAL_CLEANUP(
            "DRDNOTE_26555_RegVisualCleanup",
            RegVisualCleanupTest.class,
            1,
            true
    ),

    TIERS_SINGLE_VIEW_TRANSITION(
            "DRDNOTE_26477_TiersSingleViewTransition",
            TiersSingleViewTransitionTest.class,
            1
    ),

    TIERS_NO_PLUS(
            "DRDNOTE_26559_TiersNoPlus",
            TiersNoPlusTest.class,
            1
    ),

    TIERS_DEVICE_FEATURE_HIGHLIGHT(
            "DRDNOTE_26476_TiersDeviceFeatureHighlight",
            TiersDeviceFeatureHighlightTest.class,
            1
    ),

    TIERS_VISUAL_CHANGES(
            "DRDNOTE_26475_TiersVisualChanges",
            TiersVisualChangesTest.class,
            1
    ),

    TIERS_PRICE_CTA(
            "DRDNOTE_26473_TiersPriceCTA",
            TiersPriceCtaTest.class,
            1
    ),

    COLLECT_IMAGE_TYPE_COPY(
            "DRDNOTE_26627_CollectImageTypeCopy",
            CollectImageTypeCopyTest.class,
            1
    ),

    COLLECT_VALUE_PROPS(
            "DRDNOTE_26626_CollectValueProps",
            CollectValuePropsTest.class,
            1
    ),

    FIRST_NOTE_REMINDER_EXPERIMENT(
            "DRDNOTE_26360_FLEReminder",
            FirstNoteReminderTest.class,
            1
    ),

    UPGRADE_ICON_COLOR(
            "DRDNOTE_25982_PermUpgradeColor",
            UpgradeIconColorTest.class,
            1
    ),

    UPGRADE_IN_TOP_DRAWER(
            "DRDNOTE_25983_PermUpgradeTopDrawer",
            UpgradeInTopDrawerTest.class,
            1
    ),

    OFFLINE_NOTEBOOKS(
            "DRDNOTE_24611_v2",
            OfflineNotebooksTest.class,
            1
    ),

    /**
     * Two-argument form with a test class, so this constant is not a Firebase test and isV2Test
     * returns true for it.
     */
    IAP_VS_WEB_BILLING(
            "conv_drd_webBilling_DRDNOTE-19975_v1",
            InAppVsWebBillingTest.class
    ),

    /**
     * Calls the full constructor directly: version code in bucket calculation is true, flag 0
     * means not Firebase, and it is not pre-registration. Together with its test class, this makes
     * isV2Test true.
     */
    APP_RATER_TEST(
            "flag_drd_appRater_DRDNOTE-19940",
            AppRaterTest.class,
            true,
            0,
            false
    ),

    /**
     * Like every constant here with a null test class, getBaseTest returns null and isV2Test
     * returns false, so the constant serves only as an id.
     */
    DUMMY_FOR_REGRESSION(
            "regression",
            null
    ),

    PURCHASE_ELIGIBILITY(
            "PlusToPremium",
            null
    ),

    FEATURE_CUSTOM_FONTS(
            "feature_custom_fonts",
            null
    ),
    FEATURE_CE(
            "feature_ce",
            null
    ),

    FEATURE_APP_INDEX(
            "feature_app_index",
            null
    ),

    APP_INDEX_SERVICE_PERIOD(
            "app_index_service_period",
            null
    ),

    TEALIUM_ENABLED(
            "tealium_enabled",
            null
    ),

    RTE_SYNC_V2(
            "DRDNOTE_27394_rte_sync_v2",
            RteSyncTest.class,
            1
    ),

    ENGINE_CONTROLLER(
            "flag_drd_drasaNex_DRDNOTE-20204",
            EngineControllerTest.class
    ),

    INK_SHARED_BUFFER_ENABLED(
            "DRDNOTE_26749",
            InkSharedBufferTest.class,
            1
    ),

    PLUS_ENABLED(
            "plus_enabled",
            null
    ),

    APP_VERSION_THRESHOLD(
            "app_version_threshold",
            null
    ),

    INACTIVITY_SYNC_TIMEOUT(
            "inactivity_sync_timeout_days",
            null
    ),

    DYNAMIC_FOREGROUND_SYNC_ENABLED(
            "dynamic_foreground_sync_enabled",
            null
    );

    /**
     * Shared by all constants; in this enum it only reports a failed reflective construction in
     * getBaseTest.
     */
    protected static final Logger2 LOGGER = new Logger2(GtmExperiment.class.getSimpleName(), null);
    private final String mId;
    /**
     * May be null; a null here makes getBaseTest return null and isV2Test return false.
     */
    private final Class<? extends BaseExperimentTest> mTestClass;
    private final boolean mUseVersionCodeInBucketCalculation;
    /**
     * True only when the constructor got a Firebase flag of exactly 1; any other integer,
     * including 0, gives false.
     */
    private final boolean mIsFireBaseTest;
    private final boolean mIsPreRegistrationTest;

    /**
     * Lazily built test object and the only mutable state of the enum. Because enum constants are
     * singletons, once it is set every caller in the process gets the same instance.
     */
    private BaseExperimentTest<?> mTest;

    /**
     * Defaults to no version-code bucketing, Firebase flag 0 and not pre-registration.
     */
    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass) {
        this(id, testClass, false, 0, false);
    }

    /**
     * Same as the two-argument form, but lets the constant set the Firebase flag.
     */
    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, int firebaseFlag) {
        this(id, testClass, false, firebaseFlag, false);
    }

    /**
     * Adds the pre-registration flag; version-code bucketing stays false.
     */
    GtmExperiment(String id, Class<? extends BaseExperimentTest> testClass, int firebaseFlag, boolean preRegistrationFlag) {
        this(id, testClass, false, firebaseFlag, preRegistrationFlag);
    }

    // A firebaseFlag of 1 marks a Firebase test
    GtmExperiment(String mId, Class<? extends BaseExperimentTest> mTestClass, boolean mUseVersionCodeInBucketCalculation, int firebaseFlag, boolean mIsPreRegistrationTest) {
        this.mId = mId;
        this.mTestClass = mTestClass;
        this.mUseVersionCodeInBucketCalculation = mUseVersionCodeInBucketCalculation;
        this.mIsFireBaseTest = firebaseFlag == 1;
        this.mIsPreRegistrationTest = mIsPreRegistrationTest;
    }

    public BaseExperimentTest<?> getBaseTest() {
        // Builds the object only while nothing is cached and a class is known. After one success,
        // later calls return the cached instance without using reflection.
        if (mTest == null && mTestClass != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. The test classes
                // shown provide one, and each passes its own constant back to the base class.
                mTest = mTestClass.newInstance();
            } catch (Exception e) {
                // A failure is logged, not thrown. mTest stays null, the method returns null, and
                // the next call tries to construct the object again.
                LOGGER.error("getBaseTest - failed to create object for " + mTestClass, e);
            }
        }
        return mTest;
    }

    public String getId() {
        return mId;
    }

    public String getSplitTestAction() {
        // Pre-registration experiments such as REGISTRATION_IMAGES yield a plus sign followed by
        // their id; all others return the bare id.
        return mIsPreRegistrationTest ? "+" + mId : mId;
    }

    public boolean isFirebaseTest() {
        return mIsFireBaseTest;
    }

    public boolean isV2Test() {
        // True only when the constant has a test class and is not a Firebase test. For example,
        // IAP_VS_WEB_BILLING and APP_RATER_TEST are V2 tests, while COLLECT_TEST (flag 1) and
        // PLUS_ENABLED (no class) are not.
        return mTestClass != null && !mIsFireBaseTest;
    }

    /**
     * Returns the id rather than the constant name, so concatenating or logging a constant shows
     * its id; name() still gives the Java name.
     */
    @Override
    public String toString() {
        return mId;
    }

    /**
     * Of the constants listed, only APP_RATER_TEST sets this to true.
     */
    public boolean useVersionCodeInBucketCalculation() {
        return mUseVersionCodeInBucketCalculation;
    }
}
