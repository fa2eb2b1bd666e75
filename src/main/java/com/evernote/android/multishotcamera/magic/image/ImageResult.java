/*
 * Read-only, parcelable view of one captured image: its id, capture flags, chosen and detected
 * modes, tags, image file path and optional post-it data.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.pagecam.PageCamPostIt;

import java.util.List;

public interface ImageResult extends Parcelable {

    long getId();

    boolean isAutoCapture();

    boolean isMagicMode();

    @NonNull
    ImageMode getImageMode();

    @Nullable
    ImageMode getDetectedMode();

    @NonNull
    List<MagicTag> getTags();

    @Nullable
    String getImagePath();

    @Nullable
    PageCamPostIt getPostItData();
}
