// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): entry point that starts
// CropImageActivity, which lets the user pick an image, crop it and get the cropped file back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    /** Request code of the crop activity; its result comes back to onActivityResult with it. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Result code of the crop activity when cropping failed. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** Extra of the result intent holding the {@link ActivityResult}. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_CROP_BUTTON_TITLE = "CROP_IMAGE_EXTRA_CROP_BUTTON_TITLE";

    private CropImage() {
    }

    /** A builder for the crop activity; with no source image the activity asks for one. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static final class ActivityBuilder {
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int aspectX;
        private int aspectY;
        private CharSequence cropButtonTitle;

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /** Fixes the crop window to this ratio of width to height. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            return this;
        }

        /** Title of the button that crops. */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.cropButtonTitle = title;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_CROP_BUTTON_TITLE, cropButtonTitle);
            return intent;
        }

        /** Starts the crop activity for a result with {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What the crop activity hands back: the uri of the cropped image file. */
    public static final class ActivityResult implements Parcelable {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        private ActivityResult(Parcel in) {
            this.uri = in.readParcelable(Uri.class.getClassLoader());
        }

        /** The cropped image (a file uri), or null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
