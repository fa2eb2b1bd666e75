package com.evernote.note.composer.draft;

import java.util.Map;

/**
 * Exception thrown if the validation of the {@link MetaInfo} object does not pass.
 *
 */
public class MetaInfoValidationException extends Exception {


    private Map<MetaInfo.MetaInfoKey, ValidationErrorCode> mErrors;
    private Map<String, ValidationErrorCode> mAppDataErrors;

    /**
     * Both maps are stored as passed, with no copy; validate always passes two non-null maps,
     * possibly empty.
     */
    public MetaInfoValidationException(Map<MetaInfo.MetaInfoKey, ValidationErrorCode> setErrors, Map<String, ValidationErrorCode> appDataErrors) {

        mErrors = setErrors;
        mAppDataErrors = appDataErrors;
    }

    public Map<String, ValidationErrorCode> getAppDataErrors() {
        return mAppDataErrors;
    }

    public Map<MetaInfo.MetaInfoKey, ValidationErrorCode> getErrors() {
        return mErrors;
    }

    /**
     * The app data codes are used only for app data entries; INVALID_LENGTH and REGEX_MISMATCH are
     * used for both keys and fields.
     */
    public enum ValidationErrorCode {
        INVALID_LENGTH, REGEX_MISMATCH, INVALID_APP_DATA_LENGTH, APP_DATA_REGEX_MISMATCH
    }
}
