/*
 * Turns a picked image into a square avatar bitmap and applies it to the profile screen. compute
 * corrects orientation, decodes the image downsampled for the extra-large avatar size, crops its
 * centre square and scales it. onFailure receives that bitmap: it shows an error toast when the
 * bitmap is missing or an error occurred, and otherwise stores it on the activity, marks the
 * profile changed and may start a save.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.util.ImageLoader;
import com.evernote.util.ImageOrientationHelper;
import com.evernote.util.ToastUtils;
import com.evernote.ui.avatar.AvatarSize;
import com.obnevio.evertask.R;

class ProfilePhotoTask implements Task {
    final ProfileActivity activity;
    final Uri uri;

    ProfilePhotoTask(ProfileActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onStart() {
    }

    @Override
    public Object compute() throws Exception {
        // A null uri yields a null result, which leads to the error toast.
        if (this.uri == null) {
            return null;
        } else {
            Uri uri = ImageOrientationHelper.fixImageOrientation(Evernote.getAppContext(), this.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image bounds
            options.inJustDecodeBounds = true;
            AssetFileDescriptor assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            try {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated. The descriptor is closed here, so a new one is opened for
                // the real decode.
                BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            } finally {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            }

            AvatarSize size = AvatarSize.XLARGE;
            // An inSampleSize computed from the measured bounds keeps the full decode near the
            // avatar size instead of loading the whole image.
            options.inSampleSize = ImageLoader.calculateInSampleSize(options, size.getWidthPx(), size.getHeightPx());
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            assetFileDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
            } finally {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            }

            if (bitmap != null) {
                // Crop to a centered square, then scale to the avatar size
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int left = 0;
                int top = 0;
                // For a portrait 600 by 800 image, side is 600, left stays 0 and top is 400 - 300
                // = 100, trimming 100 rows from the top and bottom. A landscape image shifts left
                // instead.
                if (side == bitmap.getWidth()) {
                    top = bitmap.getHeight() / 2 - side / 2;
                } else {
                    left = bitmap.getWidth() / 2 - side / 2;
                }

                Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, side, side);
                // createBitmap can return the same object when the crop covers the whole bitmap,
                // so the source is recycled only when a new bitmap was made. The scale step below
                // follows the same rule.
                if (cropped != bitmap) {
                    bitmap.recycle();
                }

                Bitmap scaled = Bitmap.createScaledBitmap(cropped, size.getWidthPx(), size.getHeightPx(), true);
                if (scaled != cropped) {
                    cropped.recycle();
                }

                return scaled;
            }
            return null;
        }
    }

    @Override
    public void onFailure(Exception error, Object result) {
        Bitmap bitmap = (Bitmap)result;
        ProfileActivity profile;
        // This check and the next are independent: with both a bitmap and an error, the toast
        // shows and the bitmap is still applied.
        if (error != null || bitmap == null) {
            ProfileActivity.LOGGER.error("Error processing photo bitmap", error);
            ToastUtils.show(R.string.pic_upload_error, 1, 0);
        }

        if (bitmap != null) {
            profile = this.activity;
            profile.photoBitmap = bitmap;
            // refreshActionBar runs only on the first change, when hasChanges flips to true.
            if (!profile.hasChanges) {
                profile.hasChanges = true;
                profile.refreshActionBar();
            }

            profile = this.activity;
            profile.avatarView.reset();
            profile = this.activity;
            profile.avatarView.setImageBitmap(profile.photoBitmap);
            this.activity.onPhotoChanged();
            profile = this.activity;
            // When saveImmediately is set, the save starts right away in a GenericAsyncTask.
            if (profile.saveImmediately) {
                (new GenericAsyncTask<>(new UsernameSaveTask(profile))).execute(null);
            }
        }

    }
}
