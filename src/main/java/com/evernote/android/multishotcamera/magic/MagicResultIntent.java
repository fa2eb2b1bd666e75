/*
 * Reads and writes the camera's result as intent extras. createIntent always puts the success flag
 * and the result type id, and adds the image list and PDF path only when they are present. wrap
 * reads them back, defaulting to failure, no images, ResultType.DEFAULT and no PDF path. The
 * success and image keys are public so other code can read those extras directly, while the type
 * and PDF keys stay private to this class.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

/**
 * What the camera returns to the app: success, the captured images, the PDF made of them (if
 * any) and what the user asked for (images, PDF, both, or opening the album instead).
 */
public class MagicResultIntent {

    /**
     * Public so that code outside this class can read these two extras straight from an intent.
     */
    public static final String EXTRA_SUCCESS = "SUCCESS";
    public static final String EXTRA_MAGIC_IMAGE_RESULTS = "MAGIC_IMAGE_RESULTS";
    private static final String EXTRA_RESULT_TYPE = "EXTRA_RESULT_TYPE";
    private static final String EXTRA_PDF_PATH = "EXTRA_PDF_PATH";

    private final boolean mSuccess;
    @Nullable
    private final ArrayList<MagicImageResult> mImageResults;
    @NonNull
    private final ResultType mResultType;
    @Nullable
    private final String mPdfPath;

    public MagicResultIntent(boolean success, @Nullable ArrayList<MagicImageResult> imageResults,
                             @Nullable ResultType resultType, @Nullable String pdfPath) {
        mSuccess = success;
        mImageResults = imageResults;
        // A null type becomes ResultType.DEFAULT, so getResultType never returns null.
        mResultType = resultType == null ? ResultType.DEFAULT : resultType;
        mPdfPath = pdfPath;
    }

    /** Reads a camera result; null without an intent. */
    @Nullable
    public static MagicResultIntent wrap(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        // A missing extra gives null here, and the result then reports no images.
        ArrayList<MagicImageResult> results = intent.getParcelableArrayListExtra(EXTRA_MAGIC_IMAGE_RESULTS);
        // The type travels as its int id; DEFAULT's id is used when the extra is absent.
        return new MagicResultIntent(intent.getBooleanExtra(EXTRA_SUCCESS, false), results,
                ResultType.fromId(intent.getIntExtra(EXTRA_RESULT_TYPE, ResultType.DEFAULT.id)),
                intent.getStringExtra(EXTRA_PDF_PATH));
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    @Nullable
    public ArrayList<MagicImageResult> getImageResults() {
        return mImageResults;
    }

    @NonNull
    public ResultType getResultType() {
        return mResultType;
    }

    /** The user asked to pick images from the album instead. */
    public boolean isOpenAlbum() {
        // True only for ResultType.OPEN_ALBUM; every other type, DEFAULT included, gives false.
        return mResultType == ResultType.OPEN_ALBUM;
    }

    @Nullable
    public String getPdfPath() {
        return mPdfPath;
    }

    @NonNull
    public Intent createIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SUCCESS, mSuccess);
        // A null list or path is simply left out of the intent, so wrap reads it back as null.
        if (mImageResults != null) {
            intent.putExtra(EXTRA_MAGIC_IMAGE_RESULTS, mImageResults);
        }
        intent.putExtra(EXTRA_RESULT_TYPE, mResultType.id);
        if (mPdfPath != null) {
            intent.putExtra(EXTRA_PDF_PATH, mPdfPath);
        }
        return intent;
    }
}
