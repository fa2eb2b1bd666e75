/*
 * Stores each MagicImage's attributes in a SharedPreferences instance under keys made from the
 * image id plus a fixed suffix, and rebuilds images from those entries. persistImage writes every
 * attribute and the image's list position in one batched edit, and fromId reads them back onto a
 * fresh MagicImage through its editor. sort and updatePosition use the stored "_position" entries
 * so list order survives a reload. Rotations are flattened to a comma-separated string of
 * key/value pairs on write and parsed back on load.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import logging.Logger2;

final class MagicImageAttributeStorage {

    private final SharedPreferences mPreferences;
    /**
     * Orders images by their stored position. An image with no stored position counts as 0, and
     * because Collections.sort is stable, ties keep their incoming order.
     */
    private final Comparator<MagicImage> mStoredPositionComparator = new Comparator<MagicImage>() {
        @Override
        public int compare(MagicImage lhs, MagicImage rhs) {
            int left = mPreferences.getInt(getKeyPosition(createKey(lhs)), 0);
            int right = mPreferences.getInt(getKeyPosition(createKey(rhs)), 0);
            return Integer.compare(left, right);
        }
    };

    /**
     * Note: Pass in the shared preferences from the context of the magic camera.
     *
     * @param prefs shared preferences
     */
    public MagicImageAttributeStorage(SharedPreferences prefs) {
        mPreferences = prefs;
    }

    /**
     * Deletes all stored settings
     */
    public void clear() {
        // Removes every key in this preferences file, not only the keys this class writes; apply()
        // writes asynchronously.
        mPreferences.edit().clear().apply();
    }

    /**
     * Loads and initializes an image from storage by its timestamp.
     *
     * @param id the image timestamp
     * @param storageDir the storage dir
     * @return a new MagicImage instance created from the stored settings, or {@code null}
     */
    public MagicImage fromId(long id, File storageDir) {
        try {
            // Keys are the decimal id, so id 42 gives entries such as "42_deleted" and
            // "42_position".
            String key = createKey(id);
            // Every persistImage call writes the "_deleted" entry, so its presence marks an image
            // that was persisted at least once; without it the directory is ignored.
            if (!mPreferences.contains(getKeyDeleted(key))) {
                return null;
            } else {
                MagicImage baseImage = new MagicImage(id, storageDir);
                // An image whose raw file is absent on disk is not restored, even when its
                // preferences exist.
                if (!baseImage.hasRawFile()) {
                    return null;
                } else {
                    // Each boolean falls back to the fresh image's own value when its key is
                    // missing. The rotation string is always parsed, and a missing one yields an
                    // empty array.
                    MagicImage.Editor editor = baseImage.edit()
                            .setDeleted(mPreferences.getBoolean(getKeyDeleted(key), baseImage.isDeleted()))
                            .setMagicMode(mPreferences.getBoolean(getKeyMagicMode(key), baseImage.isMagicMode()))
                            .setAutoCapture(mPreferences.getBoolean(getKeyAutoCapture(key), baseImage.isAutoCapture()))
                            .setRotations(sparseIntArrayFromString(mPreferences.getString(getKeyRotation(key), null)));

                    String mode = mPreferences.getString(getKeyImageMode(key), null);
                    if (!TextUtils.isEmpty(mode)) {
                        // ImageMode.valueOf throws on an unknown name. That exception reaches the
                        // outer catch and the whole image is dropped, whereas an unknown post-it
                        // value is only skipped.
                        editor.setImageMode(ImageMode.valueOf(mode));
                    }

                    mode = mPreferences.getString(getKeyDetectedMode(key), null);
                    if (!TextUtils.isEmpty(mode)) {
                        editor.setDetectedMode(ImageMode.valueOf(mode));
                    }

                    // A missing tag set leaves the editor's tags as they are rather than clearing
                    // them.
                    Set<String> tags = mPreferences.getStringSet(getKeyTags(key), null);
                    if (tags != null) {
                        editor.setTags(MagicTag.fromStringSet(tags));
                    }

                    String postIt = mPreferences.getString(getKeyPostIt(key), null);
                    if (!TextUtils.isEmpty(postIt)) {
                        try {
                            editor.setPostItData(PageCamPostIt.valueOf(postIt));
                        } catch (IllegalArgumentException ignored) {}
                    }

                    return editor.getCopy();
                }
            }
        } catch (Exception ex) {
            Logger2.logger.log(6, null, ex, null);
            return null;
        }
    }

    /**
     * Persists all the settings given this MagicImage object is an exact representation
     * of the settings that should be restored
     * @param image the image to persist
     * @param position the position this image is stored at
     */
    public void persistImage(MagicImage image, int position) {
        // All fields go through one editor so they are applied together. Modes, tags and post-it
        // data are written only when non-null, so a previously stored value for them is not
        // removed here.
        String key = createKey(image);
        SharedPreferences.Editor editor =
                mPreferences.edit()
                        .putBoolean(getKeyDeleted(key), image.isDeleted())
                        .putBoolean(getKeyMagicMode(key), image.isMagicMode())
                        .putBoolean(getKeyAutoCapture(key), image.isAutoCapture())
                        .putInt(getKeyPosition(key), position)
                        .putString(getKeyRotation(key), sparseIntArrayToString(image.getRotations()));

        if (image.getImageMode() != null) {
            editor.putString(getKeyImageMode(key), image.getImageMode().toString());
        }

        if (image.getDetectedMode() != null) {
            editor.putString(getKeyDetectedMode(key), image.getDetectedMode().toString());
        }
        if (image.getTags() != null) {
            editor.putStringSet(getKeyTags(key), MagicTag.toStringSet(image.getTags()));
        }
        if (image.getPostItData() != null) {
            editor.putString(getKeyPostIt(key), image.getPostItData().toString());
        }

        editor.apply();
    }

    /**
     * Sorts the list of magic images based on the stored position
     *
     * @param images the list to sort
     */
    public void sort(List<MagicImage> images) {
        // Sorts in place; each comparison reads two preference entries.
        Collections.sort(images, mStoredPositionComparator);
    }

    /**
     * Updates the storage such that every image between from and to (inclusive) is stored at
     * its corresponding index in the list.
     *
     * @param numbered the list of images
     * @param from the from position
     * @param to the to position
     */
    public void updatePosition(List<MagicImage> numbered, int from, int to) {
        // Works in either move direction. Moving from 5 to 2 rewrites positions 2..5, and each
        // image gets its current list index, so the list must already reflect the move. Indices
        // outside the list throw from List.get.
        int min = Math.min(from, to);
        int max = Math.max(from, to);
        SharedPreferences.Editor editor = mPreferences.edit();
        for (int i = min; i <= max; i++) {
            editor.putInt(getKeyPosition(createKey(numbered.get(i))), i);
        }
        editor.apply();
    }

    private String createKey(long id) {
        return String.valueOf(id);
    }

    private String createKey(MagicImage image) {
        return createKey(image.getId());
    }

    private String getKeyDeleted(String key) {
        return key + "_deleted";
    }

    private String getKeyAutoCapture(String key) {
        return key + "_auto_capture";
    }

    private String getKeyMagicMode(String key) {
        return key + "_magic_mode";
    }

    private String getKeyImageMode(String key) {
        return key + "_image_mode";
    }

    private String getKeyDetectedMode(String key) {
        return key + "_detected_mode";
    }

    private String getKeyRotation(String key) {
        return key + "_rotation";
    }

    private String getKeyTags(String key) {
        return key + "_tags";
    }

    private String getKeyPostIt(final String key) {
        return key + "_post_it";
    }

    private String getKeyPosition(String key) {
        return key + "_position";
    }

    /**
     * Parses the "key,value,key,value" form written by sparseIntArrayToString; for example
     * "1,180,0,90" becomes {0:90, 1:180}. Empty input or an odd number of parts returns an empty
     * array. A pair with a non-numeric part is logged and skipped while the other pairs are kept.
     */
    private static SparseIntArray sparseIntArrayFromString(String data) {
        SparseIntArray result = new SparseIntArray();
        if (TextUtils.isEmpty(data)) {
            return result;
        }
        String[] v = data.split(",");
        if (v.length == 0 || (v.length % 2) == 1) {
            // expects key/value pairs
            return result;
        }
        for (int i = 0; i < v.length; i += 2) {
            try {
                result.put(Integer.parseInt(v[i]), Integer.parseInt(v[i + 1]));
            } catch (NumberFormatException ex) {
                Logger2.logger.log(6, null, ex, null);
            }
        }
        return result;
    }

    /**
     * Emits pairs from the last key down to the first, so {0:90, 1:180} becomes "1,180,0,90". That
     * order does not matter on reload because SparseIntArray keeps its keys sorted. A null or
     * empty array gives "".
     */
    private static String sparseIntArrayToString(SparseIntArray src) {
        if (src == null || src.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = src.size() - 1; i >= 0; i--) {
            stringBuilder.append(src.keyAt(i))
                    .append(',')
                    .append(src.valueAt(i));
            if (i > 0) {
                stringBuilder.append(',');
            }
        }
        return stringBuilder.toString();
    }

}
