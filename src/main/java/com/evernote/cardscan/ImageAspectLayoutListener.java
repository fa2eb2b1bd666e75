/*
 * Sizes a view's height from the image behind a URI once the view has a measured width. On the
 * first layout pass with a nonzero width, it unregisters itself and reads only the image bounds.
 * It then sets the height to the width times the image's height-to-width ratio, capped at one
 * half, and requests a new layout.
 */
package com.evernote.cardscan;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;

class ImageAspectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
        // Layout passes before measurement report a width of 0, so the listener stays registered
        // until a real width appears.
        if (imageView.getMeasuredWidth() == 0) {
            return;
        }
        ViewTreeObserver obs = imageView.getViewTreeObserver();
        int sdkVersion = SystemUtils.SDK_VERSION;
        // Removing the listener first keeps the requestLayout below from calling this method
        // again.
        obs.removeOnGlobalLayoutListener(this);

        BitmapFactory.Options bitmapOptions =
                new BitmapFactory.Options();
        // read the header in only to find bounds, but won't
        // actually load the content into memory as a bitmap
        bitmapOptions.inJustDecodeBounds = true;
        ContentResolver cr = imageView.getContext().getContentResolver();
        try (InputStream in = cr.openInputStream(imageUri)) {
            // The stream opened here is closed when this block ends.
            BitmapFactory.decodeStream(in,
                    null, bitmapOptions);
            // For a 1000x400 image on a 600-pixel-wide view, the ratio 0.4 gives a height of 240;
            // a 1000x800 image gives 0.8, which is capped to 0.5, so 300.
            float heightToWidth = (float) bitmapOptions.outHeight / (float) bitmapOptions.outWidth;
            // caps it at 1 / 2 aspect ratio
            if (heightToWidth > .5f) {
                heightToWidth = .5f;
            }

            int targetHeight = (int) ((float) imageView.getMeasuredWidth() * heightToWidth);
            // A zero or negative height leaves the layout params unchanged.
            if (targetHeight <= 0) {
                return;
            }
            imageView.getLayoutParams().height = targetHeight;
            this.imageView.requestLayout();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final View imageView;
    final Uri imageUri;

    ImageAspectLayoutListener(View view, Uri uri) {
        imageView = view;
        imageUri = uri;

    }
}
