/*
 * Lists the post-processing modes a captured image can take. Each constant carries a PageCam mode
 * and output format, either taken from a DocumentType or given directly, plus a label string and
 * an icon. forReleaseType chooses which constants to offer for a build channel, fromDocType maps
 * document types back to constants, and the enum is parcelled by its ordinal. Reordering or
 * inserting constants therefore changes how parcels written earlier are read back.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.DocumentType;
import com.evernote.android.pagecam.OutputFormat;
import com.evernote.android.pagecam.PageCamMode;

import app.buildinfo.BuildChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the mode, which affects post processing of a camera image.
 */
@SuppressWarnings("CyclicClassInitialization")
public enum ImageMode implements Parcelable {

    PHOTO(DocumentType.PHOTO, R.string.amsc_mode_photo, R.drawable.amsc_vd_mode_photo_image),
    DOCUMENT(DocumentType.DOCUMENT, R.string.amsc_mode_document, R.drawable.amsc_vd_mode_document_image),
    COLOR_DOCUMENT(DocumentType.COLOR_DOCUMENT, R.string.amsc_mode_color_document, R.drawable.amsc_vd_mode_colored_document_image),
    POST_IT(DocumentType.POST_IT, R.string.amsc_mode_post_it, R.drawable.amsc_vd_mode_post_it_image),
    BUSINESS_CARD(DocumentType.BUSINESS_CARD, R.string.amsc_mode_business_card, R.drawable.amsc_vd_mode_business_card_image),

    /**
     * A label of -1 means no string resource; getLabel falls back to fixed text for these two.
     */
    SCANNER(DocumentType.SCANNER, -1, R.drawable.amsc_vd_mode_photo_image),
    PHOTO_TRANSFORMED(DocumentType.PHOTO_TRANSFORMED, -1, R.drawable.amsc_vd_mode_photo_image),
    /**
     * PROCESSING and RAW have no DocumentType, so fromDocType never returns them.
     */
    PROCESSING(PageCamMode.AUTO, OutputFormat.DEFAULT, R.string.amsc_mode_processing, R.drawable.amsc_vd_mode_photo_image),
    RAW(PageCamMode.AUTO, OutputFormat.DEFAULT, R.string.amsc_mode_raw, R.drawable.amsc_vd_mode_photo_image);


    public static ImageMode[] forReleaseType(BuildChannel buildChannel) {
        return forReleaseType(buildChannel == BuildChannel.DEV, buildChannel == BuildChannel.CI);
    }

    /**
     * dev takes precedence over ci. A dev build gets all nine constants, CI gets eight (everything
     * but PROCESSING), and any other build gets the five document types that have labels.
     */
    public static ImageMode[] forReleaseType(boolean dev, boolean ci) {
        if (dev) {
            // values() returns a fresh array on each call, but CI_MODES and PROD_MODES are shared
            // static arrays, so callers must not write into the result.
            return values();
        } else if (ci) {
            return CI_MODES;
        } else {
            return PROD_MODES;
        }
    }

    private static final ImageMode[] PROD_MODES = {PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD};
    private static final ImageMode[] CI_MODES = {PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD, SCANNER,
            PHOTO_TRANSFORMED, RAW};

    @DrawableRes
    private final int mIconRes;

    @StringRes
    private final int mStringRes;

    @Nullable
    private final PageCamMode mPageCamMode;

    @Nullable
    private final OutputFormat mOutputFormat;

    ImageMode(PageCamMode pageCamMode, OutputFormat outputFormat, @StringRes int labelRes, @DrawableRes int iconRes) {
        mPageCamMode = pageCamMode;
        mOutputFormat = outputFormat;
        mStringRes = labelRes;
        mIconRes = iconRes;
    }

    ImageMode(DocumentType docType, @StringRes int labelRes, @DrawableRes int iconRes) {
        this(docType.getPageCamMode(), docType.getOutputFormat(), labelRes, iconRes);
    }

    /**
     * Covers the seven DocumentType values that have a matching constant; any other value throws
     * IllegalStateException.
     */
    public static ImageMode fromDocType(@NonNull DocumentType docType) {
        switch (docType) {
            case PHOTO:
                return ImageMode.PHOTO;
            case DOCUMENT:
                return ImageMode.DOCUMENT;
            case COLOR_DOCUMENT:
                return ImageMode.COLOR_DOCUMENT;
            case POST_IT:
                return ImageMode.POST_IT;
            case BUSINESS_CARD:
                return ImageMode.BUSINESS_CARD;
            case SCANNER:
                return ImageMode.SCANNER;
            case PHOTO_TRANSFORMED:
                return ImageMode.PHOTO_TRANSFORMED;
            default:
                throw new IllegalStateException("Missing case " + docType);
        }
    }

    /**
     * Creates an array of all possible image modes, but removes the given modes. For example you can create an array
     * containing all modes except PROCESSING.
     */
    public static ImageMode[] subValues(ImageMode... except) {
        // The list is copied because Arrays.asList does not support remove. Removing a mode that
        // is absent, or naming one twice, has no effect. For example, subValues(PROCESSING)
        // returns the other eight modes.
        List<ImageMode> modes = new ArrayList<>(Arrays.asList(values()));
        for (ImageMode mode : except) {
            modes.remove(mode);
        }
        return modes.toArray(new ImageMode[modes.size()]);
    }

    public OutputFormat getOutputFormat() {
        return mOutputFormat;
    }

    public PageCamMode getPageCamMode() {
        return mPageCamMode;
    }

    @DrawableRes
    public int getIconRes() {
        return mIconRes;
    }

    public CharSequence getLabel(Context context) {
        // Only -1 is used as "no resource", so a non-negative value is loaded as a string. Other
        // constants with no string would fall through to name().
        if (mStringRes >= 0) {
            return context.getString(mStringRes);
        } else if (this == SCANNER) {
            return "Scanner";
        } else if (this == PHOTO_TRANSFORMED) {
            return "Photo trans";
        } else {
            return name();
        }
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, and createFromParcel reads it back as an index into
        // values().
        dest.writeInt(ordinal());
    }

    public static final Creator<ImageMode> CREATOR = new Creator<ImageMode>() {
        @Override
        public ImageMode createFromParcel(Parcel source) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public ImageMode[] newArray(int size) {
            return new ImageMode[size];
        }
    };
}
