/*
 * Holds immutable start flags for the camera, set through Builder and carried between activities
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and with the same types; each boolean goes out as an int of 1 or 0. The copying
 * Builder constructor lets one flag be changed on an existing configuration, which is how
 * createIntentFromOCR works. fromIntent is the reading side: it returns the carried instance or
 * builds a default one.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.android.pagecam.PageCamSmartTag;

import java.util.ArrayList;
import java.util.List;

/**
 * How the camera was asked to start (from the widget, from OCR, which mode to force, ...). Travels as a Parcelable
 * in the {@link #EXTRA_MAGIC_INTENT} extra from the caller to the camera and on to its gallery. Made with
 * {@link Builder}.
 */
public class MagicIntent implements Parcelable {

    public static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";

    /**
     * Every field is final and is set once, by either the Builder constructor or the Parcel
     * constructor.
     */
    private final boolean mFromWidget;
    private final boolean mAskForLocationPermission;
    private final boolean mForceStartNewNoteIntent;
    private final boolean mFromOCR;
    private final boolean mForceMagicMode;
    private final boolean mForceDefaultCameraMode;
    private final boolean mForceShowMagicModeFle;
    private final boolean mRenderScriptEnabled;
    private final boolean mShowAutoCaptureOverlay;
    private final boolean mLogRawQuad;
    /**
     * Builder starts this at 1, which leaves bitmap sizes unchanged.
     */
    private final float mGalleryResolutionModifier;
    @Nullable
    private final int[] mTestImageIds;
    private final boolean mForcePageCamTask;
    private final boolean mUseCpuAutoCapture;
    private final boolean mForceScanBusinessCard;
    @Nullable
    private final List<PageCamSmartTag> mStaticStickers;

    /**
     * The array and the sticker list are taken by reference, so they stay shared with the builder
     * that made this instance.
     */
    private MagicIntent(Builder builder) {
        mFromWidget = builder.mFromWidget;
        mAskForLocationPermission = builder.mAskForLocationPermission;
        mForceStartNewNoteIntent = builder.mForceStartNewNoteIntent;
        mFromOCR = builder.mFromOCR;
        mForceMagicMode = builder.mForceMagicMode;
        mForceDefaultCameraMode = builder.mForceDefaultCameraMode;
        mForceShowMagicModeFle = builder.mForceShowMagicModeFle;
        mRenderScriptEnabled = builder.mRenderScriptEnabled;
        mShowAutoCaptureOverlay = builder.mShowAutoCaptureOverlay;
        mLogRawQuad = builder.mLogRawQuad;
        mGalleryResolutionModifier = builder.mGalleryResolutionModifier;
        mTestImageIds = builder.mTestImageIds;
        mForcePageCamTask = builder.mForcePageCamTask;
        mUseCpuAutoCapture = builder.mUseCpuAutoCapture;
        mForceScanBusinessCard = builder.mForceScanBusinessCard;
        mStaticStickers = builder.mStaticStickers;
    }

    /**
     * Must read in the same order as writeToParcel: ten booleans, then the float, the int array,
     * three more booleans and the sticker list. Adding, removing or reordering a field on only one
     * side shifts every later read.
     */
    protected MagicIntent(Parcel in) {
        mFromWidget = in.readInt() != 0;
        mAskForLocationPermission = in.readInt() != 0;
        mForceStartNewNoteIntent = in.readInt() != 0;
        mFromOCR = in.readInt() != 0;
        mForceMagicMode = in.readInt() != 0;
        mForceDefaultCameraMode = in.readInt() != 0;
        mForceShowMagicModeFle = in.readInt() != 0;
        mRenderScriptEnabled = in.readInt() != 0;
        mShowAutoCaptureOverlay = in.readInt() != 0;
        mLogRawQuad = in.readInt() != 0;
        mGalleryResolutionModifier = in.readFloat();
        mTestImageIds = in.createIntArray();
        mForcePageCamTask = in.readInt() != 0;
        mUseCpuAutoCapture = in.readInt() != 0;
        mForceScanBusinessCard = in.readInt() != 0;
        // Returns null when a null list was written, so getStaticStickers keeps its nullability
        // across parceling.
        mStaticStickers = in.createTypedArrayList(PageCamSmartTag.CREATOR);
    }

    /** @return the intent that opens the camera with this configuration */
    public Intent createIntent(Context context) {
        // The camera activity reads this back from the extra with fromIntent.
        return new Intent(context, MagicCameraActivity.class).putExtra(EXTRA_MAGIC_INTENT, this);
    }

    /** @return the intent that opens the camera for text recognition */
    public Intent createIntentFromOCR(Context context) {
        // Copies every flag through Builder and changes only fromOCR; this instance stays
        // unchanged.
        return new Builder(this).setFromOCR(true).build().createIntent(context);
    }

    /**
     * @return the configuration an intent carries, or the default one (for text recognition when
     * the intent's CAMERA_OCR_KEY, as the camera link puts it, is "ocr")
     */
    public static MagicIntent fromIntent(@Nullable Intent intent) {
        // Both a null intent and an intent without the extra leave this null.
        MagicIntent magicIntent = intent == null ? null : intent.getParcelableExtra(EXTRA_MAGIC_INTENT);
        // The fallback takes Builder's defaults, for example RenderScript and the overlay on and a
        // resolution modifier of 1. "ocr".equals(...) is false for a missing extra, so only an
        // extra exactly equal to "ocr" sets fromOCR.
        return magicIntent != null ? magicIntent
                : new Builder().setFromOCR(intent != null && "ocr".equals(intent.getStringExtra("CAMERA_OCR_KEY"))).build();
    }

    public boolean isFromWidget() {
        return mFromWidget;
    }

    public boolean isAskForLocationPermission() {
        return mAskForLocationPermission;
    }

    public boolean isForceStartNewNoteIntent() {
        return mForceStartNewNoteIntent;
    }

    public boolean isFromOCR() {
        return mFromOCR;
    }

    public boolean isForceMagicMode() {
        return mForceMagicMode;
    }

    public boolean isForceDefaultCameraMode() {
        return mForceDefaultCameraMode;
    }

    public boolean isForceShowMagicModeFle() {
        return mForceShowMagicModeFle;
    }

    public boolean isRenderScriptEnabled() {
        return mRenderScriptEnabled;
    }

    public boolean isShowAutoCaptureOverlay() {
        return mShowAutoCaptureOverlay;
    }

    public boolean isLogRawQuad() {
        return mLogRawQuad;
    }

    /** Divides the gallery's bitmap sizes; 1 keeps them. */
    public float getGalleryResolutionModifier() {
        return mGalleryResolutionModifier;
    }

    /** Image ids a test run feeds to the camera instead of captured pictures, or null. */
    @Nullable
    public int[] getTestImageIds() {
        return mTestImageIds;
    }

    /** Every picture goes through the page engine, also when the mode would not need it. */
    public boolean isForcePageCamTask() {
        return mForcePageCamTask;
    }

    /** Auto capture runs the page engine on the CPU, not the GPU. */
    public boolean isUseCpuAutoCapture() {
        return mUseCpuAutoCapture;
    }

    /** A picture taken in RAW mode is treated as a business card whatever the engine detects. */
    public boolean isForceScanBusinessCard() {
        return mForceScanBusinessCard;
    }

    /** Smart tags every RAW picture gets before the detected ones, or null. */
    @Nullable
    public List<PageCamSmartTag> getStaticStickers() {
        return mStaticStickers;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: ten booleans as 1 or 0, the float, the int array, three booleans and the
        // typed list, mirroring the Parcel constructor.
        dest.writeInt(mFromWidget ? 1 : 0);
        dest.writeInt(mAskForLocationPermission ? 1 : 0);
        dest.writeInt(mForceStartNewNoteIntent ? 1 : 0);
        dest.writeInt(mFromOCR ? 1 : 0);
        dest.writeInt(mForceMagicMode ? 1 : 0);
        dest.writeInt(mForceDefaultCameraMode ? 1 : 0);
        dest.writeInt(mForceShowMagicModeFle ? 1 : 0);
        dest.writeInt(mRenderScriptEnabled ? 1 : 0);
        dest.writeInt(mShowAutoCaptureOverlay ? 1 : 0);
        dest.writeInt(mLogRawQuad ? 1 : 0);
        dest.writeFloat(mGalleryResolutionModifier);
        dest.writeIntArray(mTestImageIds);
        dest.writeInt(mForcePageCamTask ? 1 : 0);
        dest.writeInt(mUseCpuAutoCapture ? 1 : 0);
        dest.writeInt(mForceScanBusinessCard ? 1 : 0);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(mStaticStickers);
    }

    /**
     * Parcelable requires this CREATOR; getParcelableExtra uses it to rebuild the instance from
     * the parcel.
     */
    public static final Creator<MagicIntent> CREATOR = new Creator<MagicIntent>() {
        @Override
        public MagicIntent createFromParcel(Parcel in) {
            return new MagicIntent(in);
        }

        @Override
        public MagicIntent[] newArray(int size) {
            return new MagicIntent[size];
        }
    };

    public static class Builder {
        private boolean mFromWidget;
        private boolean mAskForLocationPermission;
        private boolean mForceStartNewNoteIntent;
        private boolean mFromOCR;
        private boolean mForceMagicMode;
        private boolean mForceDefaultCameraMode;
        private boolean mForceShowMagicModeFle;
        /**
         * RenderScript and the auto-capture overlay default to on; every other boolean defaults to
         * off.
         */
        private boolean mRenderScriptEnabled = true;
        private boolean mShowAutoCaptureOverlay = true;
        private boolean mLogRawQuad;
        private float mGalleryResolutionModifier = 1f;
        /**
         * With this empty-array default, a freshly built MagicIntent has non-null test ids.
         */
        private int[] mTestImageIds = new int[0];
        private boolean mForcePageCamTask;
        private boolean mUseCpuAutoCapture;
        private boolean mForceScanBusinessCard;
        private List<PageCamSmartTag> mStaticStickers;

        public Builder() {
        }

        /**
         * Copies every flag from an existing configuration so that a caller can change a few and
         * build again.
         */
        public Builder(MagicIntent intent) {
            mFromWidget = intent.mFromWidget;
            mAskForLocationPermission = intent.mAskForLocationPermission;
            mForceStartNewNoteIntent = intent.mForceStartNewNoteIntent;
            mFromOCR = intent.mFromOCR;
            mForceMagicMode = intent.mForceMagicMode;
            mForceDefaultCameraMode = intent.mForceDefaultCameraMode;
            mForceShowMagicModeFle = intent.mForceShowMagicModeFle;
            mRenderScriptEnabled = intent.mRenderScriptEnabled;
            mShowAutoCaptureOverlay = intent.mShowAutoCaptureOverlay;
            mLogRawQuad = intent.mLogRawQuad;
            mGalleryResolutionModifier = intent.mGalleryResolutionModifier;
            mTestImageIds = intent.mTestImageIds;
            mForcePageCamTask = intent.mForcePageCamTask;
            mUseCpuAutoCapture = intent.mUseCpuAutoCapture;
            mForceScanBusinessCard = intent.mForceScanBusinessCard;
            // The sticker list is copied, so editing it through the builder leaves the source
            // instance's list alone; the int array is shared instead.
            mStaticStickers = intent.mStaticStickers == null ? null : new ArrayList<>(intent.mStaticStickers);
        }

        /**
         * Each setter returns this so that calls can be chained before build().
         */
        public Builder setIsFromWidget(boolean fromWidget) {
            mFromWidget = fromWidget;
            return this;
        }

        public Builder setAskForLocationPermission(boolean askForLocationPermission) {
            mAskForLocationPermission = askForLocationPermission;
            return this;
        }

        public Builder setForceStartNewNoteIntent(boolean forceStartNewNoteIntent) {
            mForceStartNewNoteIntent = forceStartNewNoteIntent;
            return this;
        }

        public Builder setFromOCR(boolean fromOCR) {
            mFromOCR = fromOCR;
            return this;
        }

        /**
         * The fields are copied by reference, so a builder reused after build shares its array and
         * list with the built instance.
         */
        public MagicIntent build() {
            return new MagicIntent(this);
        }
    }
}
