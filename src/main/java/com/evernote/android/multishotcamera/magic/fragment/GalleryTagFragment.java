package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart tags of the image shown in the gallery, as labels over the image. Tapping a label
 * removes the tag from the image; the removal can be undone until the undo bar goes away.
 */
public class GalleryTagFragment extends Fragment {

    private LinearLayout mTagContainer;
    private final List<MagicTag> mTags = new ArrayList<>();
    private final List<MagicTag> mPendingDeletedTags = new ArrayList<>();
    private long mPendingImageId = -1;
    @Nullable
    private Bundle mTagNames;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mTagContainer = new LinearLayout(inflater.getContext());
        mTagContainer.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(mTagContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        updateTagTitles();
        return root;
    }

    /** Shows the tags of the image now in view. */
    public void updateTags(@Nullable List<MagicTag> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
        updateTagTitles();
    }

    /** Re-reads the user's own names for the smart tags (they come with the app service). */
    public void updateTagNames() {
        if (getActivity() instanceof MagicGalleryActivity) {
            mTagNames = ((MagicGalleryActivity) getActivity()).getAppHelper().getSmartTagNames();
        }
    }

    /** Takes the tags of the image the gallery shows now. */
    public void updateCurrentPosition() {
        if (!(getActivity() instanceof MagicGalleryActivity)) {
            return;
        }
        try {
            updateTags(((MagicGalleryActivity) getActivity()).getImage().getTagsAsList());
        } catch (RuntimeException e) {
            // no image at the position (empty gallery)
            updateTags(null);
        }
    }

    /** Rebuilds the labels from the tags and names. */
    public void updateTagTitles() {
        if (mTagContainer == null) {
            return;
        }
        mTagContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (final MagicTag tag : mTags) {
            TextView label = new TextView(requireContext());
            label.setText(titleOf(tag));
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(tag.getColor());
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(tag.getDrawableId(), 0, 0, 0);
            label.setCompoundDrawablePadding(padding);
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setOnClickListener(v -> deleteTag(tag));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding, padding, padding);
            mTagContainer.addView(label, params);
        }
    }

    private CharSequence titleOf(MagicTag tag) {
        if (mTagNames != null) {
            String name = mTagNames.getString(String.valueOf(tag.getSmartTagValue()));
            if (name == null) {
                name = mTagNames.getString(tag.name());
            }
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return getString(tag.getTitleId());
    }

    private void deleteTag(MagicTag tag) {
        if (!(getActivity() instanceof MagicGalleryActivity)) {
            return;
        }
        MagicGalleryActivity activity = (MagicGalleryActivity) getActivity();
        MagicImage image = activity.getImage();
        // Removals of another image are committed first; undo covers one image at a time.
        if (mPendingImageId != image.getId()) {
            mPendingDeletedTags.clear();
            mPendingImageId = image.getId();
        }
        List<MagicTag> remaining = new ArrayList<>(image.getTagsAsList());
        remaining.remove(tag);
        image.edit().setTags(remaining.toArray(new MagicTag[0])).apply();
        mPendingDeletedTags.add(tag);
        updateTags(remaining);
        activity.showUndoOptionTag(mPendingDeletedTags.size());
    }

    /** Puts the removed tags back on their image. */
    public void undoDelete() {
        if (mPendingDeletedTags.isEmpty() || !(getActivity() instanceof MagicGalleryActivity)) {
            return;
        }
        MagicGalleryActivity activity = (MagicGalleryActivity) getActivity();
        MagicImage image = activity.getImage();
        if (image.getId() == mPendingImageId) {
            image.edit().addTags(mPendingDeletedTags.toArray(new MagicTag[0])).apply();
            updateTags(activity.getImage().getTagsAsList());
        }
        mPendingDeletedTags.clear();
        mPendingImageId = -1;
    }

    /** The removals stay (the undo bar went away). */
    public void clearPendingDeletedTags() {
        mPendingDeletedTags.clear();
        mPendingImageId = -1;
    }
}
