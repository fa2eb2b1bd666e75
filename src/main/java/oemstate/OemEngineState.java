package oemstate;

import com.evernote.AppPreferences2;

/**
 * The OEM engine's persisted flags, kept in the "OEMEngineStateFile" preference file: whether the
 * engine may run, whether native promo activation and the onboarding flow are skipped, and which
 * OEM message is being shown. OemEngine reads "AllowToRun_2253" back directly.
 */
public final class OemEngineState {
    /** Read by OemEngine to make sure this class is loaded. */
    public static final int INIT_VALUE = 0;

    public static final String FILE = "OEMEngineStateFile";
    private static final String KEY_ALLOW_TO_RUN = "AllowToRun_2253";
    private static final String KEY_SKIP_NATIVE_ACTIVATION = "SkipNativeActivation";
    private static final String KEY_SKIP_ONBOARD_FLOW = "SkipOnboardFlow";
    private static final String KEY_SHOWING_MESSAGE_ID = "ShowingMessageId";

    private OemEngineState() {
    }

    public static void setAllowedToRun(boolean allowed) {
        AppPreferences2.writeBooleanToFile(FILE, KEY_ALLOW_TO_RUN, allowed);
    }

    public static boolean isAllowedToRun() {
        return AppPreferences2.getBooleanFromFile(FILE, KEY_ALLOW_TO_RUN, true);
    }

    public static void setSkipNativeActivation(boolean skip) {
        AppPreferences2.writeBooleanToFile(FILE, KEY_SKIP_NATIVE_ACTIVATION, skip);
    }

    /** Native promo activation is blocked while the OEM response asks to skip it. */
    public static boolean isPromoBlocked() {
        return AppPreferences2.getBooleanFromFile(FILE, KEY_SKIP_NATIVE_ACTIVATION, false);
    }

    public static void setSkipOnboardFlow(boolean skip) {
        AppPreferences2.writeBooleanToFile(FILE, KEY_SKIP_ONBOARD_FLOW, skip);
    }

    public static boolean isSkipOnboardFlow() {
        return AppPreferences2.getBooleanFromFile(FILE, KEY_SKIP_ONBOARD_FLOW, false);
    }

    public static void setShowingMessageId(String messageId) {
        AppPreferences2.writeStringToFile(FILE, KEY_SHOWING_MESSAGE_ID, messageId);
    }

    public static String getShowingMessageId() {
        return AppPreferences2.getStringValueFromFile(FILE, KEY_SHOWING_MESSAGE_ID, null);
    }

    /** True when messageId is the OEM message recorded as shown. */
    public static boolean wasMessageShown(String messageId) {
        return messageId != null && messageId.equals(getShowingMessageId());
    }
}
