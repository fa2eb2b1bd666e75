/*
 * Holds the gallery's result as three immutable values that travel as intent extras. createIntent
 * writes them and wrap reads them back; missing values fall back to no business card mode, no card
 * result and ResultType.DEFAULT. The business card screen's own result shares the same intent
 * through its fillIn method, and wrap reads it back only when the business-card flag is set.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;

/**
 * What the gallery returns to the camera: whether it closed on a business card, that screen's
 * result, and what the user chose to produce (images, PDF or both).
 */
public class GalleryResultIntent {

    /**
     * These key strings are the contract between createIntent and wrap; changing one makes results
     * written under the old key unreadable.
     */
    private static final String EXTRA_BUSINESS_CARD_MODE = "EXTRA_GALLERY_BUSINESS_CARD_MODE";
    private static final String EXTRA_RESULT_TYPE = "EXTRA_GALLERY_RESULT_TYPE";

    private final boolean mBusinessCardMode;
    @Nullable
    private final MagicBusinessCardResultIntent mBusinessCardResult;
    @NonNull
    private final ResultType mResultType;

    private GalleryResultIntent(boolean businessCardMode, @Nullable MagicBusinessCardResultIntent businessCardResult,
                                @NonNull ResultType resultType) {
        mBusinessCardMode = businessCardMode;
        mBusinessCardResult = businessCardResult;
        mResultType = resultType;
    }

    @NonNull
    public static GalleryResultIntent create(boolean businessCardMode, @Nullable MagicBusinessCardResultIntent businessCardResult,
                                             @Nullable ResultType resultType) {
        // A null result type becomes ResultType.DEFAULT here, so mResultType is never null and
        // getResultType can stay @NonNull.
        return new GalleryResultIntent(businessCardMode, businessCardResult, resultType == null ? ResultType.DEFAULT : resultType);
    }

    /** Reads a gallery result; a missing intent gives the defaults. */
    @NonNull
    public static GalleryResultIntent wrap(@Nullable Intent intent) {
        if (intent == null) {
            return create(false, null, ResultType.DEFAULT);
        }
        // The type travels as its int id. The loop keeps DEFAULT when no constant matches, so an
        // unknown id such as one from another build falls back safely; if two constants shared an
        // id, the later one would win.
        int typeId = intent.getIntExtra(EXTRA_RESULT_TYPE, ResultType.DEFAULT.id);
        ResultType type = ResultType.DEFAULT;
        for (ResultType candidate : ResultType.values()) {
            if (candidate.id == typeId) {
                type = candidate;
            }
        }
        boolean businessCard = intent.getBooleanExtra(EXTRA_BUSINESS_CARD_MODE, false);
        // The card result is read only when the flag is true; with the flag false it stays null
        // even if card extras are present in the intent.
        return create(businessCard, businessCard ? MagicBusinessCardResultIntent.wrap(intent) : null, type);
    }

    public boolean isBusinessCardMode() {
        return mBusinessCardMode;
    }

    @Nullable
    public MagicBusinessCardResultIntent getBusinessCardResult() {
        return mBusinessCardResult;
    }

    @NonNull
    public ResultType getResultType() {
        return mResultType;
    }

    @NonNull
    public Intent createIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BUSINESS_CARD_MODE, mBusinessCardMode);
        intent.putExtra(EXTRA_RESULT_TYPE, mResultType.id);
        // Card extras are written only when a card result exists, and wrap reads them only when
        // the mode flag is true.
        if (mBusinessCardResult != null) {
            mBusinessCardResult.fillIn(intent);
        }
        return intent;
    }
}
