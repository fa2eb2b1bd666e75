package com.evernote.engine.oem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import logging.Logger2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.util.AppComponents;

import oemstate.OemEngineClock;
import oemstate.OemEngineState;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Parsed OEM server reply, parcelled into the message activity; any field that is missing or of
 * the wrong type falls back to a default.
 */
public class OEMResponse implements Parcelable {

    /**
     * Logger
     */
    protected static final Logger2 LOG = Logger2.forClass(OEMResponse.class);

    /**
     * Enables extra debug logging.
     */
    private static final boolean DEBUG = !Evernote.isBillingEnabled();

    /**
     * mHtml and mMessageId stay null when their keys are missing, as parseString returns null.
     */
    private String mHtml;
    private int mNewRefreshRateMinutes;
    private String mMessageId;
    private boolean mSkipShowingNativeOEMActivation;
    private boolean mSkipOnboardFlow;
    private boolean mAllowedToRun;
    // 2 = both auth states, 1 = only logged-in users, 0 = only logged-out users
    private int mMessageApplicability;

    /**
     * False if the response body could not be parsed as JSON.
     */
    private boolean mConstructedWithoutError;

    /**
     * A dedicated constructor that takes the entire raw oemResponse and strips out what parts
     * of it it needs.
     *
     * @param okhttp3Response
     */
    public OEMResponse(final Response okhttp3Response) {

        // Parse the json.  Exception will be thrown if the body isn't proper json
        JSONObject json;
        try {

            json = new JSONObject(okhttp3Response.body().string());
            // Set only once the body parses; individual missing keys below still leave this true.
            mConstructedWithoutError = true;

        } catch (Exception exception) {
            // An empty object makes every parse below take its default, so a failed body still
            // yields a full object.
            json = new JSONObject();
            LOG.warn(
                    "OEMResponse - exception thrown creating JSONObject: ",
                    exception);
            mConstructedWithoutError = false;
        }

        // Parse out the various values from the JSON response body.
        mHtml = parseString(json, "html");
        // A missing "refreshRate" keeps the currently stored rate rather than a fixed constant.
        mNewRefreshRateMinutes = parseInt(json, "refreshRate", OemEngineClock.getInstance().getRefreshRateMinutes());
        mMessageId = parseString(json, "messageId");
        mSkipShowingNativeOEMActivation = parseBoolean(json,
                "skipOEM", false);
        mSkipOnboardFlow = parseBoolean(json, "skipOnboarding", false);
        // "allowToRun" defaults to true, unlike the two skip flags, which default to false.
        mAllowedToRun = parseBoolean(json, "allowToRun", true);
        // 2 means both auth states, so a reply without "applicable" applies to every user.
        mMessageApplicability = parseInt(json, "applicable",
                2);
    }

    private boolean parseBoolean(final JSONObject json, final String key,
                                 final boolean defaultValue) {
        try {
            return json.getBoolean(key);
        } catch (Exception exception) {
            LOG.warn("parseBoolean - exception thrown parsing value for key = " + key,
                    null);
            return defaultValue;
        }
    }

    private int parseInt(final JSONObject json, final String key, final int defaultValue) {
        try {
            return json.getInt(key);
        } catch (Exception exception) {
            LOG.warn("parseInt - exception thrown parsing value for key = " + key, null);
            return defaultValue;
        }
    }

    private String parseString(final JSONObject json, final String key) {
        try {
            return json.getString(key);
        } catch (Exception exception) {
            LOG.warn("parseString - exception thrown parsing value for key = " + key, null);
            return null;
        }
    }

    public boolean isAllowedToRun() {
        return mAllowedToRun;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public int getNewRefreshRateMinutes() {
        return mNewRefreshRateMinutes;
    }

    /**
     * @param isUserLoggedInAlready
     * @return true if the message applies to the given auth state
     */
    public boolean isApplicableForAuthState(final boolean isUserLoggedInAlready) {

        boolean inApplicableState = false;

        // Values outside 0 to 2 match no branch and make the message inapplicable in both states.
        if (mMessageApplicability == 2 ||
                (isUserLoggedInAlready && mMessageApplicability == 1) ||
                (!isUserLoggedInAlready && mMessageApplicability == 0)) {
            inApplicableState = true;
        }

        if (DEBUG) {
            LOG.debug("isMessageApplicableForUserAuthState - isUserLoggedIn = "
                    + isUserLoggedInAlready
                    + "; inApplicableState = " + inApplicableState, null);
        }

        return inApplicableState;
    }

    public boolean isOkToShowHTML() {

        // Test switch that forces the HTML to be shown.
        if (AppPreferences.TestPreferences.useTestHtmlOemEngine.value()) {
            LOG.debug("okToShowHTML - USE_TEST_HTML_OEM_ENGINE is on; returning true", null);
            return true;
        }

        boolean okToShowHTML = true;

        // If...
        // 1). there was an error creating the web response,
        // 2). or if there's no content,
        // 3). or the message id was already shown,
        // 4). or not in applicable state for auth (logged in, logged out, both),
        // don't display anything.
        boolean htmlValid = (mConstructedWithoutError && !TextUtils.isEmpty(mHtml));
        // A null message id, from a missing key, is passed on here unchanged.
        boolean messageNeverShown = !OemEngineState.wasMessageShown(getMessageId());
        boolean inApplicableState =
                isApplicableForAuthState(AppComponents.accountManager().getAccount().isLoggedIn());

        // Set okToShowHTML to true if all conditions are valid.
        okToShowHTML = (htmlValid && messageNeverShown && inApplicableState);

        if (DEBUG) {
            LOG.debug("okToShowHTML - htmlValid = " + htmlValid
                    + "; messageNeverShown = " + messageNeverShown
                    + "; inApplicableState = " + inApplicableState, null);
        }

        return okToShowHTML;
    }

    /**
     * Replaces the HTML; only allowed on internal builds.
     */
    public void overrideHtml(String html) {
        if (!AppComponents.features().isInternalBuild()) {
            LOG.warn("overrideHtml - called on non-internal build; aborting", null);
        } else {
            this.mHtml = html;
        }
    }

    public boolean isConstructedWithoutError() {
        return mConstructedWithoutError;
    }

    /**
     * Sets a random message id; only allowed on internal builds.
     */
    public void setRandomMessageId() {
        if (!AppComponents.features().isInternalBuild()) {
            LOG.info("setRandomMessageId - called on non-internal build; aborting", null);
        } else {
            LOG.debug("setRandomMessageId - setting random message id", null);
            // Yields a value from 0 to Integer.MAX_VALUE - 1, so a test message is not caught by
            // the already-shown check.
            mMessageId = String.valueOf((int) (Math.random() * Integer.MAX_VALUE));
        }
    }

    public boolean isSkipOnboardFlow() {
        return mSkipOnboardFlow;
    }

    public boolean isSkipShowingNativeOEMActivation() {
        return mSkipShowingNativeOEMActivation;
    }

    @Override
    public String toString() {
        return new StringBuilder("OEMResponse - mHtml = " + mHtml)
                .toString();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; booleans travel as one
     * byte each, nonzero meaning true.
     */
    protected OEMResponse(Parcel in) {
        mHtml = in.readString();
        mNewRefreshRateMinutes = in.readInt();
        mMessageId = in.readString();
        mSkipShowingNativeOEMActivation = in.readByte() != 0;
        mSkipOnboardFlow = in.readByte() != 0;
        mMessageApplicability = in.readInt();
        mConstructedWithoutError = in.readByte() != 0;
        mAllowedToRun = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any reordering here must be matched in the Parcel constructor, or fields will be read
        // into the wrong slots.
        parcel.writeString(mHtml);
        parcel.writeInt(mNewRefreshRateMinutes);
        parcel.writeString(mMessageId);
        parcel.writeByte((byte) (mSkipShowingNativeOEMActivation ? 1 : 0));
        parcel.writeByte((byte) (mSkipOnboardFlow ? 1 : 0));
        parcel.writeInt(mMessageApplicability);
        parcel.writeByte((byte) (mConstructedWithoutError ? 1 : 0));
        parcel.writeByte((byte) (mAllowedToRun ? 1 : 0));
    }

    public static final Creator<OEMResponse> CREATOR = new Creator<OEMResponse>() {
        @Override
        public OEMResponse createFromParcel(Parcel parcel) {
            return new OEMResponse(parcel);
        }

        @Override
        public OEMResponse[] newArray(int i) {
            return new OEMResponse[i];
        }
    };
}
