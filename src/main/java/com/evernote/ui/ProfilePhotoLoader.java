/*
 * Background task that turns a picked image URI into an avatar bitmap for the profile screen.
 * compute() corrects orientation and decodes the image twice: first for its bounds, then at a
 * sample size fitted to the XLARGE avatar. It then crops a square and scales it to that avatar
 * size. onResult() shows an error toast on failure. On success it stores the bitmap on the
 * activity, marks the profile changed, displays it, and runs a pending upload.
 */
package com.evernote.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.asynctask.Task;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.util.ImageLoader;
import com.evernote.util.ImageOrientationHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class ProfilePhotoLoader implements Task {
    final NewProfileActivity activity;
    final Uri uri;

    ProfilePhotoLoader(NewProfileActivity newProfileActivity, Uri uri) {
        this.activity = newProfileActivity;
        this.uri = uri;
    }

    @Override // com.evernote.asynctask.Task
    public void onStart() {
    }

    @Override // com.evernote.asynctask.Task
    public Object compute() throws Exception {
        Uri uri = this.uri;
        // A null URI gives a null result, which onResult treats as a failure and answers with the
        // error toast.
        if (uri == null) {
            return null;
        }
        // Both decode passes read this orientation-corrected URI, not the original one.
        Uri fixImageOrientation = ImageOrientationHelper.fixImageOrientation(Evernote.getAppContext(), uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass only reads the image bounds to pick a sample size
        AssetFileDescriptor boundsDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(fixImageOrientation, "r");
        try {
            BitmapFactory.decodeFileDescriptor(boundsDescriptor.getFileDescriptor(), null, options);
        } finally {
            if (boundsDescriptor != null) {
                boundsDescriptor.close();
            }
        }
        AvatarSize avatarSize = AvatarSize.XLARGE;
        // calculateInSampleSize weighs the bounds from the first pass against the XLARGE pixel
        // size, so a large photo is decoded at reduced resolution.
        options.inSampleSize = ImageLoader.calculateInSampleSize(options, avatarSize.getWidthPx(), avatarSize.getHeightPx());
        options.inJustDecodeBounds = false;
        // The first descriptor is already closed, so the file is opened again for the real decode.
        AssetFileDescriptor bitmapDescriptor = this.activity.getContentResolver().openAssetFileDescriptor(fixImageOrientation, "r");
        Bitmap decodeFileDescriptor;
        try {
            decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(bitmapDescriptor.getFileDescriptor(), null, options);
        } finally {
            if (bitmapDescriptor != null) {
                bitmapDescriptor.close();
            }
        }
        // decodeFileDescriptor returns null when the data can't be decoded, and that ends the task
        // with a null result.
        if (decodeFileDescriptor == null) {
            return null;
        }
        // Crop the centered square, then scale it to the avatar size
        int min = Math.min(decodeFileDescriptor.getWidth(), decodeFileDescriptor.getHeight());
        int i = 0;
        // For a 300x500 portrait bitmap, min is 300, the y offset is 250 - 150 = 100 and the x
        // offset is 0, so the crop is (0, 100, 300, 300).
        int height = min == decodeFileDescriptor.getWidth() ? (decodeFileDescriptor.getHeight() / 2) - (min / 2) : 0;
        if (min != decodeFileDescriptor.getHeight()) {
            i = (decodeFileDescriptor.getWidth() / 2) - (min / 2);
        }
        Bitmap createBitmap = Bitmap.createBitmap(decodeFileDescriptor, i, height, min, min);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap came back; the scaled copy below uses the same check.
        if (createBitmap != decodeFileDescriptor) {
            decodeFileDescriptor.recycle();
        }
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(createBitmap, avatarSize.getWidthPx(), avatarSize.getHeightPx(), true);
        if (createScaledBitmap != createBitmap) {
            createBitmap.recycle();
        }
        return createScaledBitmap;
    }

    @Override // com.evernote.asynctask.Task
    public void onResult(Exception exc, Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // An exception and a null bitmap both lead here; exc is null when compute simply returned
        // null.
        if (exc != null || bitmap == null) {
            NewProfileActivity.logger.error("Error processing photo bitmap", exc);
            ToastUtils.showMessageWithGravity(R.string.pic_upload_error, 1, 0);
        }
        if (bitmap != null) {
            NewProfileActivity newProfileActivity = this.activity;
            newProfileActivity.selectedBitmap = bitmap;
            // hasChanges is only ever set here, so the action bar is refreshed just on the first
            // change.
            if (!newProfileActivity.hasChanges) {
                newProfileActivity.hasChanges = true;
                newProfileActivity.refreshActionBar();
            }
            this.activity.avatarView.reset();
            this.activity.avatarView.setImageBitmap(this.activity.selectedBitmap);
            this.activity.showAvatar();
            // When uploadPending is set, the upload starts now that selectedBitmap holds the new
            // photo.
            if (this.activity.uploadPending) {
                this.activity.uploadAvatar();
            }
        }
    }
}
