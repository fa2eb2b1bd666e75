/*
 * Maps each PageCamSmartTag value to an app-side constant that carries a color, a drawable and a
 * title string. It also converts tags between the camera library's tag holder, string sets used
 * for storage, and Parcels. Strings use the constant names, which valueOf and toString both rely
 * on, so renaming a constant breaks stored strings. Parcels use the ordinal, so reordering
 * constants breaks parceled data.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.android.pagecam.PageCamSmartTagHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger2;

/**
 * Wrapper around {@link PageCamSmartTag} values.<br>
 * Makes PageCamSmartTag Parcelable.
 * Contains also meta data e.g. color etc.
 */
public enum MagicTag implements Parcelable {
    ACTION(PageCamSmartTag.ACTION, 0xfffcc935, R.drawable.amsc_ic_tag_action, R.string.amsc_smartnb_tag_action),
    APPROVED(PageCamSmartTag.APPROVED, 0xff6fb64f, R.drawable.amsc_ic_tag_accepted, R.string.amsc_smartnb_tag_approved),
    HOME(PageCamSmartTag.HOME, 0xff31cad4, R.drawable.amsc_ic_tag_home, R.string.amsc_smartnb_tag_home),
    REJECTED(PageCamSmartTag.REJECTED, 0xfffb8c50, R.drawable.amsc_ic_tag_rejected, R.string.amsc_smartnb_tag_rejected),
    TRAVEL(PageCamSmartTag.TRAVEL, 0xff228dc6, R.drawable.amsc_ic_tag_travel, R.string.amsc_smartnb_tag_travel),
    WORK(PageCamSmartTag.WORK, 0xff957eca, R.drawable.amsc_ic_tag_work, R.string.amsc_smartnb_tag_work);

    private final PageCamSmartTag mSmartTag;
    private final int mColor;
    private final int mDrawableId;
    @StringRes
    private final int mTitleId;

    MagicTag(PageCamSmartTag smartTag, int color, @DrawableRes int drawableId, @StringRes int titleId) {
        mSmartTag = smartTag;
        mColor = color;
        mDrawableId = drawableId;
        mTitleId = titleId;
    }

    /**
     * Shared zero-length array that fromStringSet returns for null or empty input, so callers get
     * one instance instead of a new array each time.
     */
    public static final MagicTag[] EMPTY = new MagicTag[0];

    /**
     * Returns null for null input and throws IllegalStateException for any PageCamSmartTag the
     * switch has no case for, so a new library value needs a case here before it reaches this
     * method.
     */
    public static MagicTag fromBctSmartTag(PageCamSmartTag smartTag) {
        if (smartTag == null) return null;

        switch (smartTag) {
            case ACTION:
                return ACTION;
            case APPROVED:
                return APPROVED;
            case HOME:
                return HOME;
            case REJECTED:
                return REJECTED;
            case TRAVEL:
                return TRAVEL;
            case WORK:
                return WORK;
        }

        throw new IllegalStateException("not implemented");
    }

    /**
     * Returns an unmodifiable empty list when the holder is null or has no tags. Otherwise it
     * returns a new list in the holder's order, leaving out null entries and tags the holder marks
     * as deleted.
     */
    public static List<MagicTag> fromStickerMetaData(PageCamSmartTagHolder tagHolder) {
        if (tagHolder == null) {
            return Collections.emptyList();
        }
        List<PageCamSmartTag> tags = tagHolder.getTags();
        if (tags.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<MagicTag> result = new ArrayList<>(tags.size());
        for (PageCamSmartTag pageCamSmartTag : tags) {
            if (pageCamSmartTag == null || tagHolder.isTagDeleted(pageCamSmartTag)) continue;
            result.add(MagicTag.fromBctSmartTag(pageCamSmartTag));
        }
        return result;
    }

    /**
     * Parses each string by constant name. An unknown name makes valueOf throw, and the error is
     * logged and skipped, so {"WORK", "foo"} yields just [WORK]. The set's iteration order decides
     * the array order.
     */
    public static MagicTag[] fromStringSet(Set<String> strings) {
        if (strings == null || strings.isEmpty()) {
            return EMPTY;
        }
        List<MagicTag> magicTagList = new ArrayList<>(strings.size());
        for (String string : strings) {
            try {
                magicTagList.add(MagicTag.valueOf(string));
            } catch (IllegalArgumentException e) {
                Logger2.DEFAULT.log(6, null, e, null);
            }
        }
        return magicTagList.toArray(new MagicTag[magicTagList.size()]);
    }

    /**
     * Always returns a new mutable set, which is empty for null or empty input; duplicates in the
     * array collapse to one name.
     */
    public static Set<String> toStringSet(MagicTag[] magicTags) {
        Set<String> strings = new HashSet<>();
        if (magicTags == null || magicTags.length == 0) {
            return strings;
        }
        for (MagicTag tag : magicTags) {
            strings.add(tag.toString());
        }
        return strings;
    }

    public static final Creator<MagicTag> CREATOR = new Creator<MagicTag>() {
        @Override
        public MagicTag createFromParcel(Parcel in) {
            // Reads the int that writeToParcel wrote and uses it directly as an index into
            // values(), so both sides depend on the same constant order.
            return MagicTag.values()[in.readInt()];
        }

        @Override
        public MagicTag[] newArray(int size) {
            return new MagicTag[size];
        }
    };

    public int getColor() {
        return mColor;
    }

    @DrawableRes
    public int getDrawableId() {
        return mDrawableId;
    }

    public PageCamSmartTag getSmartTag() {
        return mSmartTag;
    }

    /**
     * Forwards to getValue of the wrapped camera library tag.
     */
    public int getSmartTagValue() {
        return mSmartTag.getValue();
    }

    @StringRes
    public int getTitleId() {
        return mTitleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
