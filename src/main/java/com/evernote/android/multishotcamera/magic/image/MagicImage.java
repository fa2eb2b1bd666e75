/*
 * Holds the state of one captured image in a map keyed by typed Field constants, while files live
 * under a storage directory managed by a lazily created MagicImageFileHelper. Identity comes from
 * the capture timestamp, which is also used for the id, equals and hashCode. Changes go through
 * Editor: edit() takes a copy, each setter changes the copy and records the field, and apply
 * passes the copy and the set of changed fields to the container's update method. apply returns
 * the copy if the update reports success and the unchanged original otherwise. Rotations are
 * stored per mode, keyed by the mode's ordinal.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.util.Log;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapHelperProvider;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.pagecam.PageCamPostIt;

import imaging.BytesConverter;
import imaging.CachedBitmapSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

/**
 * Wrapper class for one given output image. It uses a dynamic {@link java.util.HashMap} for fields.
 */
@SuppressWarnings("SimplifiableIfStatement")
public class MagicImage implements BitmapHelperProvider<MagicCacheKey> {

    /**
     * Field does not override equals or hashCode, so map lookups match by instance and only these
     * constants reach the stored entries.
     */
    public static final Field<Boolean> DELETED = new Field<>(Boolean.class, "DELETED");

    public static final Field<Boolean> MAGIC_MODE = new Field<>(Boolean.class, "MAGIC_MODE");

    public static final Field<Boolean> AUTO_CAPTURE = new Field<>(Boolean.class, "AUTO_CAPTURE");

    public static final Field<ImageMode> IMAGE_MODE = new Field<>(ImageMode.class, "IMAGE_MODE");

    public static final Field<ImageMode> DETECTED_MODE = new Field<>(ImageMode.class, "DETECTED_MODE");

    public static final Field<MagicTag[]> TAGS = new Field<>(MagicTag[].class, "TAGS");

    public static final Field<PageCamPostIt> POST_IT_DATA = new Field<>(PageCamPostIt.class, "POST_IT_DATA_2");

    public static final Field<SparseIntArray> ROTATIONS = new Field<>(SparseIntArray.class, "ROTATIONS");

    public static final class Field<T> {
        private final Class<T> mType;
        private final String mName;

        private Field(Class<T> type, String name) {
            mType = type;
            mName = name;
        }

        @NonNull
        @Override
        public String toString() {
            return mName;
        }
    }

    private final long mTimeStamp;
    private final File mStorageDir;

    /**
     * Values may be null, because setField accepts null; the Boolean getters treat a missing or
     * null value as false.
     */
    private final Map<Field, Object> mFields;
    /**
     * Created on first use by getFileHelper; copy() shares the same instance with the new image.
     */
    private MagicImageFileHelper mFileHelper;

    /**
     * Sorted, unmodifiable view built lazily from TAGS; every Editor method that changes TAGS
     * resets it to null.
     */
    private List<MagicTag> mTagList;

    MagicImage(long timeStamp, File storageDir) {
        mTimeStamp = timeStamp;
        mStorageDir = storageDir;

        // The defaults below make getImageMode, getTags and getRotations non-null for a new image;
        // copy() relies on this and then overwrites them.
        mFields = new HashMap<>();

        // Set default values
        setField(MagicImage.IMAGE_MODE, ImageMode.RAW);
        setField(MagicImage.TAGS, MagicTag.EMPTY);
        setField(MagicImage.ROTATIONS, new SparseIntArray());
    }

    @Nullable
    private <T> T getField(@NonNull Field<T> key) {
        // The unchecked cast holds because setField only stores a value of the key's own type T.
        return (T) mFields.get(key);
    }

    private <T> void setField(@NonNull Field<T> key, @Nullable T value) {
        mFields.put(key, value);
    }

    @NonNull
    MagicImage copy() {
        // The new image shares the TAGS array, the ROTATIONS map and the file helper with this
        // one. Editor.setRotation therefore clones the map before writing to it. mTagList is not
        // copied and is rebuilt on demand.
        MagicImage result = new MagicImage(mTimeStamp, mStorageDir);

        result.setField(DELETED, isDeleted());
        result.setField(MAGIC_MODE, isMagicMode());
        result.setField(AUTO_CAPTURE, isAutoCapture());
        result.setField(IMAGE_MODE, getImageMode());
        result.setField(DETECTED_MODE, getDetectedMode());
        result.setField(TAGS, getTags());
        result.setField(POST_IT_DATA, getPostItData());
        result.setField(ROTATIONS, getField(ROTATIONS));
        result.mFileHelper = mFileHelper;

        return result;
    }

    public void deleteFiles(boolean currentModeOnly) {
        MagicImageFileHelper fileHelper = getFileHelper();
        ImageMode currentMode = getImageMode();
        // Example: with current mode DOCUMENT, the files of every other mode are deleted, and for
        // DOCUMENT deleteOtherRotations is called with DOCUMENT's stored rotation.
        if (currentModeOnly) {
            for (ImageMode mode : ImageMode.values()) {
                if (mode != currentMode) {
                    fileHelper.deleteFiles(mode);
                } else {
                    fileHelper.deleteOtherRotations(mode, getRotation(mode));
                }
            }
        } else {
            fileHelper.deleteAllFiles();
        }
    }

    public Editor edit() {
        return new Editor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Only the timestamp is compared, so an Editor copy equals its original even after its
        // fields have changed.
        return mTimeStamp == ((MagicImage) o).mTimeStamp;
    }

    @Nullable
    public ImageMode getDetectedMode() {
        return getField(DETECTED_MODE);
    }

    public MagicImageFileHelper getFileHelper() {
        if (mFileHelper == null) {
            mFileHelper = new MagicImageFileHelper(mStorageDir, mTimeStamp);
        }
        return mFileHelper;
    }

    public long getId() {
        return mTimeStamp;
    }

    public ImageMode getImageMode() {
        return getField(IMAGE_MODE);
    }

    @Nullable
    public PageCamPostIt getPostItData() {
        return getField(POST_IT_DATA);
    }

    @Nullable
    public byte[] getRawImage() {
        // Looks up the RAW image at rotation 0 in the shared bitmap cache, passing this image as
        // the provider of its bytes; returns null when the cache yields nothing.
        MagicCacheKey key = MagicCacheKey.from(this, ImageMode.RAW, 0);
        CachedBitmapSize cachedBitmap = MagicBitmapCache.instance().getCache().getImageWrapper(key, true, this);
        return cachedBitmap == null ? null : cachedBitmap.getBytes();
    }

    public int getRotation() {
        return getRotation(getImageMode());
    }

    SparseIntArray getRotations() {
        return getField(ROTATIONS);
    }

    @NonNull
    public MagicTag[] getTags() {
        return getField(TAGS);
    }

    @NonNull
    public List<MagicTag> getTagsAsList() {
        if (mTagList == null) {
            MagicTag[] tags = getTags();
            // An empty TAGS value gives an empty list.
            if (tags == null || tags.length == 0) {
                mTagList = Collections.emptyList();
            } else {
                mTagList = Arrays.asList(tags);
            }
            // Arrays.asList is backed by the stored array, so sorting also reorders the TAGS array
            // in place, and copies of this image may share that array. Sorting requires MagicTag
            // to be comparable.
            Collections.sort(mTagList);
            mTagList = Collections.unmodifiableList(mTagList);
        }
        return mTagList;
    }

    /**
     * @return True if a raw file exists for this image.
     */
    public boolean hasRawFile() {
        // Checks only the unrotated RAW file.
        return getFileHelper().getFileIfExists(ImageMode.RAW, 0) != null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (mTimeStamp ^ (mTimeStamp >>> 32));
    }

    public boolean isAutoCapture() {
        Boolean bool = getField(AUTO_CAPTURE);
        return bool != null && bool;
    }

    public boolean isDeleted() {
        Boolean bool = getField(DELETED);
        return bool != null && bool;
    }

    public boolean isMagicMode() {
        Boolean bool = getField(MAGIC_MODE);
        return bool != null && bool;
    }

    public MagicImageResult toMagicImageResult() {
        return toMagicImageResult(getImageMode());
    }

    @Override
    public BytesConverter getBitmapHelper(MagicCacheKey key) {
        // Reads the file for the key's mode and rotation. A missing file is logged as a warning
        // and a read failure is logged as an error; both return null rather than throwing.
        File file = getFileHelper().getFileIfExists(key.getImageMode(), key.getRotation());
        if (file == null) {
            Logger2.warn("File null, can't read data, mode %s, rotation %d", key.getImageMode(), key.getRotation());
            return null;
        } else {
            try {
                byte[] data = FileUtils.readFile(file);
                return BytesConverter.of(data);
            } catch (Exception ex) {
                Logger2.logger.log(Log.ERROR, null, ex, null);
                return null;
            }
        }
    }

    public int getRotation(@NonNull ImageMode mode) {
        // A mode with no stored entry has rotation 0.
        return getRotations().get(mode.ordinal(), 0);
    }

    public MagicImageResult toMagicImageResult(ImageMode imageMode) {
        return new MagicImageResult(this, imageMode);
    }

    public final class Editor {

        private final MagicImage mCopy;
        private final Set<Field<?>> mChangedFields;

        private Editor() {
            // Snapshot taken when the editor is created; changes made to the original afterwards
            // are not seen here.
            mCopy = MagicImage.this.copy();
            mChangedFields = new HashSet<>();
        }

        @NonNull
        public Editor addTags(@Nullable MagicTag... tags) {
            if (tags != null && tags.length > 0) {
                // ignore duplicates
                HashSet<MagicTag> tagSet = new HashSet<>(Arrays.asList(tags));

                List<MagicTag> copyTags = mCopy.getTagsAsList();
                tagSet.addAll(copyTags);

                tags = new ArrayList<>(tagSet).toArray(new MagicTag[tagSet.size()]);
                mCopy.setField(TAGS, tags);
                mCopy.mTagList = null;

                mChangedFields.add(TAGS);
            }
            return this;
        }

        @NonNull
        public MagicImage apply() {
            return apply(true);
        }

        @NonNull
        MagicImage apply(boolean applyToContainer) {
            // applyToContainer is forwarded unchanged, and a false result from update leaves
            // callers holding the original image.
            if (MagicImageContainer.instance().update(mCopy, applyToContainer, mChangedFields)) {
                return mCopy;
            }
            return MagicImage.this;
        }

        @NonNull
        MagicImage getCopy() {
            return mCopy;
        }

        @NonNull
        public Editor setAutoCapture(boolean autoCapture) {
            mCopy.setField(AUTO_CAPTURE, autoCapture);
            mChangedFields.add(AUTO_CAPTURE);
            return this;
        }

        @NonNull
        Editor setDeleted(boolean deleted) {
            mCopy.setField(DELETED, deleted);
            mChangedFields.add(DELETED);
            return this;
        }

        @NonNull
        public Editor setDetectedMode(@Nullable ImageMode detectedMode) {
            // can be null
            mCopy.setField(DETECTED_MODE, detectedMode);
            mChangedFields.add(DETECTED_MODE);
            return this;
        }

        @NonNull
        public Editor setImageMode(@NonNull ImageMode imageMode) {
            mCopy.setField(IMAGE_MODE, imageMode);
            mChangedFields.add(IMAGE_MODE);
            return this;
        }

        @NonNull
        public Editor setMagicMode(boolean magicMode) {
            mCopy.setField(MAGIC_MODE, magicMode);
            mChangedFields.add(MAGIC_MODE);
            return this;
        }

        @NonNull
        public Editor setPostItData(@Nullable PageCamPostIt postItData) {
            mCopy.setField(POST_IT_DATA, postItData);
            mChangedFields.add(POST_IT_DATA);
            return this;
        }

        @NonNull
        Editor setRotations(SparseIntArray rotations) {
            mCopy.setField(ROTATIONS, rotations);
            mChangedFields.add(ROTATIONS);
            return this;
        }

        @NonNull
        public Editor setRotation(int rotation) {
            return setRotation(mCopy.getImageMode(), rotation);
        }

        @NonNull
        public Editor setTags(@Nullable MagicTag... tags) {
            // null becomes the empty tag array. Arrays of length 0 or 1 are stored as given, and
            // longer arrays lose duplicates but their order becomes the set's.
            if (tags == null) {
                tags = MagicTag.EMPTY;
            } else if (tags.length > 1) {
                // ignore duplicates
                HashSet<MagicTag> tagSet = new HashSet<>(Arrays.asList(tags));
                ArrayList<MagicTag> tagList = new ArrayList<>(tagSet);

                tags = tagList.toArray(new MagicTag[tagList.size()]);
            }

            mCopy.setField(TAGS, tags);
            mCopy.mTagList = null;
            mChangedFields.add(TAGS);
            return this;
        }

        @NonNull
        public Editor setRotation(@NonNull ImageMode mode, int rotation) {
            // Snaps to a multiple of 90 within one turn, truncating toward zero. For example, 450
            // becomes 90, then 1, then 90, and 100 becomes 90. A negative input stays negative:
            // -90 gives -90.
            int minOneRotation = rotation % 360;
            int fourRotations = minOneRotation / 90;
            int normalRotation = fourRotations * 90;

            // This map is the same instance the copy got from the original, so it is cloned
            // before the put.
            SparseIntArray rotations = mCopy.getField(ROTATIONS).clone();
            // The key is the mode's ordinal, matching how getRotation reads it.
            rotations.put(mode.ordinal(), normalRotation);
            return setRotations(rotations);
        }
    }

}
