/*
 * Keeps the single in-memory list of captured images, backed by per-image directories on disk and
 * by attributes in a "MagicImages" preferences file. create builds the one instance: it loads
 * images from the legacy cache dir and then from the files dir, and orders them by stored
 * position; instance only returns that object afterwards. Two lists are kept in step: mImages
 * holds every image including those flagged deleted, and mNonDeletedImages holds the visible
 * subset in the same relative order. Each mutation updates both lists, persists through the
 * attribute storage, resets the cached sizes and notifies registered listeners with the image's
 * position in both lists.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;

import imaging.BytesConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logging.Logger2;

import io.reactivex.Observable;

public final class MagicImageContainer {

    /**
     * Set once by create and reused afterwards; instance() throws until create has run.
     */
    @SuppressWarnings("StaticVariableMayNotBeInitialized")
    private static MagicImageContainer instance;
    /**
     * All images in display order, including ones flagged deleted; deleted images stay here so
     * they can be restored.
     */
    private final List<MagicImage> mImages;
    private final List<ImageChangeListener> mImageChangeListeners;
    private final File mStorageDir;
    private final File mLegacyStorageDir;
    private final MagicImageAttributeStorage mStorage;
    /**
     * Visible images only; its order must match the order of the same images in mImages.
     */
    private final List<MagicImage> mNonDeletedImages;
    private String mPdfFilePath;
    private MagicPdfFileHelper mPdfFileHelper;
    /**
     * Cached byte totals for the two views. A value of 0 means "not computed yet", and
     * invalidateCachedValues forces that state.
     */
    private long mStorageSize;
    private long mStorageSizeWithRemoved;

    private MagicImageContainer(File storageFileDir, File legacyStorageFileDir, SharedPreferences prefs) {
        mStorageDir = storageFileDir;
        mLegacyStorageDir = legacyStorageFileDir;
        mStorage = new MagicImageAttributeStorage(prefs);

        mImages = new ArrayList<>();
        mNonDeletedImages = new ArrayList<>();
        mImageChangeListeners = new ArrayList<>();

        // Legacy images are loaded first, then the current dir; the stored-position sort in
        // finishLoadingExistingImages settles their final order.
        loadExistingImages(mLegacyStorageDir);
        loadExistingImages(mStorageDir);
        finishLoadingExistingImages();
    }

    public static synchronized MagicImageContainer create(Context context) {
        if (instance == null) {
            // Later calls ignore the context and return the existing instance.
            SharedPreferences settings = context.getSharedPreferences("MagicImages",  Context.MODE_PRIVATE);
            File internalStorageDir = new File(context.getFilesDir(), "magic");
            File externalStorageDir = new File(context.getCacheDir(), "magic");
            instance = new MagicImageContainer(internalStorageDir, externalStorageDir, settings);
        }
        return instance;
    }

    private void finishLoadingExistingImages() {
        // When nothing was loaded, leftover attributes and any PDF from an earlier session are
        // removed.
        if (mImages.isEmpty()) {
            mStorage.clear();
            getPdfFileHelper().deleteFile();
        } else {
            mStorage.sort(mImages);
            // The visible list is built after sorting, so it inherits the stored order.
            for (MagicImage image : mImages) {
                if (!image.isDeleted()) {
                    mNonDeletedImages.add(image);
                }
            }
        }
        invalidateCachedValues();
    }

    private File getImageStorageDir(File storageDir, long timestamp) {
        return new File(storageDir, String.valueOf(timestamp));
    }

    public static MagicImageContainer instance() {
        if (instance == null) {
            synchronized (MagicImageContainer.class) {
                if (instance == null) {
                    throw new IllegalStateException("Forgot to instantiate image container");
                }
            }
        }

        return instance;
    }

    private void invalidateCachedValues() {
        mStorageSize = 0;
        mStorageSizeWithRemoved = 0;
    }

    private void loadExistingImages(File storageDir) {
        // listFiles returns null when the dir does not exist, and that case is skipped. Only
        // entries whose name parses as a long are treated as image dirs.
        File[] files = storageDir.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                try {
                    long timestamp = Long.parseLong(f.getName());
                    MagicImage magicImage = mStorage.fromId(timestamp, getImageStorageDir(storageDir, timestamp));
                    if (magicImage != null) {
                        mImages.add(magicImage);
                    }
                } catch (NumberFormatException ignored) {
                    // OK, not a file we care about
                }
            }
        }
    }

    public synchronized void addImageChangeListener(ImageChangeListener imageChangeListener) {
        mImageChangeListeners.add(imageChangeListener);
    }

    /**
     * Clears all images and caches.
     */
    public synchronized void clear() {
        // Only the in-memory lists and the preferences are cleared. Files on disk are left to
        // deleteFiles, and listeners are not notified.
        mImages.clear();
        mNonDeletedImages.clear();
        mStorage.clear();
        mPdfFilePath = null;
        invalidateCachedValues();
    }

    public synchronized MagicImage createNewImage(byte[] jpeg) {
        // The current time in milliseconds becomes both the image id and its directory name.
        long timestamp = System.currentTimeMillis();
        MagicImage magicImage = new MagicImage(timestamp, getImageStorageDir(mStorageDir, timestamp));
        mImages.add(magicImage);
        mNonDeletedImages.add(magicImage);
        // The new image is stored at position size-1, the end of the full list.
        mStorage.persistImage(magicImage, mImages.size() - 1);
        final int originRotation = 0;
        // The JPEG bytes go into the bitmap cache as the RAW image at rotation 0, so the image can
        // be shown before anything reads its file.
        MagicBitmapCache.instance().getCache().putImageWrapper(
                MagicCacheKey.from(magicImage, ImageMode.RAW, originRotation),
                true,
                BytesConverter.from(jpeg).convert());
        int index = mImages.size() - 1;
        int nonDeletedIndex = mNonDeletedImages.size() - 1;
        invalidateCachedValues();
        // Listeners are called over a copy, so a listener may add or remove listeners during the
        // callback without a ConcurrentModificationException.
        for (ImageChangeListener l : new ArrayList<>(mImageChangeListeners)) {
            l.onImageAdded(magicImage, index, nonDeletedIndex, false);
        }
        return magicImage;
    }

    /**
     * Creates a list of images to be used as the result data.
     * @return the result list that will be sent back to whoever called the intent
     */
    public synchronized ArrayList<MagicImageResult> createResultList() {
        ArrayList<MagicImageResult> result = new ArrayList<>();
        for (MagicImage m : mNonDeletedImages) {
            result.add(m.toMagicImageResult());
        }
        return result;
    }

    /**
     * Unlike createResultList, this walks the full list and keeps only deleted images whose mode
     * is BUSINESS_CARD.
     */
    public synchronized ArrayList<MagicImageResult> createResultListDeletedBusinessCard() {
        ArrayList<MagicImageResult> result = new ArrayList<>();
        for (MagicImage m : mImages) {
            if (m.isDeleted() && m.getImageMode() == ImageMode.BUSINESS_CARD) {
                result.add(m.toMagicImageResult());
            }
        }
        return result;
    }

    /**
     * Deletes all files created by MagicCamera by deleting the top level storage dirs.
     */
    public synchronized void deleteFiles() {
        try {
            // Each dir is deleted separately, so a failure on one is logged and does not stop the
            // other.
            FileUtils.delete(mStorageDir);
        } catch (IOException e) {
            Logger2.logger.log(6, null, e, null);
        }
        try {
            FileUtils.delete(mLegacyStorageDir);
        } catch (IOException e) {
            Logger2.logger.log(6, null, e, null);
        }
    }

    public synchronized MagicImage deleteImage(MagicImage image) {
        // Both indices are taken before the flag changes; listeners receive them as the positions
        // the image had.
        int indexOf = mImages.indexOf(image);
        int nonDeletedIndexOf = mNonDeletedImages.indexOf(image);
        MagicImage finalImage = image.edit().setDeleted(true).apply();
        // The image stays in mImages with the deleted flag and only the visible list loses it,
        // which lets undoDeleteImage put it back.
        mNonDeletedImages.remove(nonDeletedIndexOf);
        invalidateCachedValues();
        for (ImageChangeListener l : new ArrayList<>(mImageChangeListeners)) {
            l.onImageDeleted(finalImage, indexOf, nonDeletedIndexOf);
        }
        return finalImage;
    }

    /**
     * Traverses the list from the start to the end and returns the first match or {@code null}
     * @param imageMode image mode to check
     * @param allowRemoved whether to check deleted items
     * @return the first image in the container that has the given image mode
     */
    public synchronized MagicImage getFirstImageWithMode(ImageMode imageMode, boolean allowRemoved) {
        // Synchronized, so it reads the lists while holding the container lock.
        List<MagicImage> images = allowRemoved ? mImages : mNonDeletedImages;
        for (MagicImage magicImage : images) {
            if (magicImage.getImageMode() == imageMode) {
                return magicImage;
            }
        }
        return null;
    }

    public synchronized MagicImage getImage(int position, boolean allowRemoved) {
        if (allowRemoved) {
            // position indexes the list chosen by allowRemoved; an out-of-range value throws from
            // List.get.
            return mImages.get(position);
        } else {
            return mNonDeletedImages.get(position);
        }
    }

    public synchronized MagicImage getImageById(long id) {
        for (int i = 0; i < mImages.size(); i++) {
            MagicImage magicImage = mImages.get(i);
            if (magicImage.getId() == id) {
                return magicImage;
            }
        }
        return null;
    }

    public synchronized MagicImage getLastImage(boolean allowRemoved) {
        // Returns null for an empty view instead of calling getImage with -1.
        int size = getSize(allowRemoved);
        if (size == 0) {
            return null;
        } else {
            return getImage(size - 1, allowRemoved);
        }
    }

    public MagicPdfFileHelper getPdfFileHelper() {
        // Created lazily on first use and bound to the current storage dir.
        if (mPdfFileHelper == null) {
            mPdfFileHelper = new MagicPdfFileHelper(mStorageDir);
        }
        return mPdfFileHelper;
    }

    public synchronized int getPosition(MagicImage image, boolean allowRemoved) {
        long timestamp = image.getId();
        List<MagicImage> images = allowRemoved ? mImages : mNonDeletedImages;
        // Matches by id rather than by equals, scanning from the end; returns -1 when the image is
        // not in the chosen list.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).getId() == timestamp) {
                return i;
            }
        }
        return -1;
    }

    public String getResultPdfFilePath() {
        return mPdfFilePath;
    }

    public synchronized int getSize(boolean allowRemoved) {
        if (allowRemoved) {
            return mImages.size();
        } else {
            return mNonDeletedImages.size();
        }
    }

    /**
     * Gets the estimated storage size of the images. The value is cached until the images change.
     * @param allowRemoved whether to include deleted images
     * @return the storage disk space consumed by the images
     */
    public synchronized long getStorageSize(boolean allowRemoved) {
        // Computed once per allowRemoved flag and reused until invalidated.
        if ((allowRemoved ? mStorageSizeWithRemoved : mStorageSize) <= 0) {
            // Each existing file adds its length, and each image without a file adds a fixed
            // 300000 bytes; for example, one 120000-byte file and one missing file give 420000. A
            // total of 0 never counts as cached, so an empty view is recomputed on every call.
            long size = 0;
            List<MagicImage> images = allowRemoved ? mImages : mNonDeletedImages;
            for (MagicImage image : images) {
                File metaFile = image.getFileHelper().getFileIfExists(image);
                if (metaFile == null || !metaFile.exists()) {
                    // estimated size for an image without a file
                    size += 300000;
                } else {
                    size += metaFile.length();
                }
            }
            if (allowRemoved) {
                mStorageSizeWithRemoved = size;
            } else {
                mStorageSize = size;
            }
        }

        return allowRemoved ? mStorageSizeWithRemoved : mStorageSize;
    }

    @SuppressWarnings("unused")
    public synchronized boolean isEmpty(boolean allowRemoved) {
        if (allowRemoved) {
            return mImages.isEmpty();
        } else {
            return mNonDeletedImages.isEmpty();
        }
    }

    /**
     * @param allowRemoved whether to include deleted images
     * @return an observable over the images
     */
    public synchronized Observable<MagicImage> iterate(boolean allowRemoved) {
        // The observable reads a copy of the list taken at call time, so later changes are not seen by it.
        List<MagicImage> images = allowRemoved ? mImages : mNonDeletedImages;
        return Observable.fromIterable(new ArrayList<>(images));
    }

    public synchronized void movePosition(int from, int to) {
        // from and to are positions in the visible list, and both are mapped to full-list
        // positions by id before either list changes. Example: with mImages [A, B(deleted), C, D]
        // and visible [A, C, D], moving 0 to 2 gives rawFrom 0 and rawTo 3. The visible list
        // becomes [C, D, A] and mImages becomes [B, C, D, A].
        int rawFrom = getPosition(getImage(from, false), true);
        int rawTo = getPosition(getImage(to, false), true);
        mNonDeletedImages.add(to, mNonDeletedImages.remove(from));
        mImages.add(rawTo, mImages.remove(rawFrom));
        // Rewrites stored positions for every full-list index between rawFrom and rawTo, which
        // covers all images shifted by the move. Listeners are not notified of moves.
        mStorage.updatePosition(mImages, rawFrom, rawTo);
    }

    public synchronized void removeImageChangeListener(ImageChangeListener imageChangeListener) {
        mImageChangeListeners.remove(imageChangeListener);
    }

    public void setResultPdfFilePath(String filePath) {
        mPdfFilePath = filePath;
    }

    public synchronized MagicImage undoDeleteImage(MagicImage image) {
        int indexOf = mImages.indexOf(image);
        long timestamp = image.getId();
        // Counts the visible images ahead of this one in the full list to find where it goes back
        // into the visible list. Example: with mImages [A, B(deleted), C, X] and X being restored,
        // A and C are counted, so X is inserted at visible position 2.
        int nonDeletedPosition = 0;
        for (int i = 0; i < mImages.size(); i++) {
            MagicImage magicImage = mImages.get(i);
            if (timestamp == magicImage.getId()) {
                break;
            }
            if (!magicImage.isDeleted()) {
                nonDeletedPosition++;
            }
        }
        // The image is still flagged deleted while counting, and the loop stops when it reaches
        // it, so it never counts itself.
        MagicImage finalImage = image.edit().setDeleted(false).apply();
        mNonDeletedImages.add(nonDeletedPosition, finalImage);
        invalidateCachedValues();
        for (ImageChangeListener l : new ArrayList<>(mImageChangeListeners)) {
            // animate is true here, unlike the false passed for a fresh capture.
            l.onImageAdded(finalImage, indexOf, nonDeletedPosition, true);
        }
        return finalImage;
    }

    synchronized boolean update(MagicImage image, boolean notify, @NonNull Set<MagicImage.Field<?>> fields) {
        // Finds the stored image equal to the given one, replaces it in both lists and persists it
        // at that full-list index. If no match exists, it returns false and changes nothing.
        for (int i = mImages.size() - 1; i >= 0; i--) {
            MagicImage originalImage = mImages.get(i);
            if (image.equals(originalImage)) {
                mImages.set(i, image);
                mStorage.persistImage(image, i);
                // nonDeletedIndex is -1 for a deleted image; the visible list is then left as is,
                // and listeners receive -1.
                int nonDeletedIndex = mNonDeletedImages.indexOf(originalImage);
                if (nonDeletedIndex >= 0) {
                    mNonDeletedImages.set(nonDeletedIndex, image);
                }
                invalidateCachedValues();
                if (notify) {
                    for (ImageChangeListener l : new ArrayList<>(mImageChangeListeners)) {
                        l.onImageUpdated(image, i, nonDeletedIndex, fields);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param imageMode image mode to compare
     * @param allowRemoved boolean flag to use the entire set of images
     * @return the number of images that have the given image mode
     */
    public int getSize(ImageMode imageMode, boolean allowRemoved) {
        // Counts the images in the chosen view whose mode is identical to imageMode, and returns 0
        // for an empty view.
        List<MagicImage> images = allowRemoved ? mImages : mNonDeletedImages;
        int size = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).getImageMode() == imageMode) {
                size++;
            }
        }
        return size;
    }

    /**
     * Each callback receives the image's index in the full list and in the visible list. On an
     * update of a deleted image, nonDeletedPosition is -1.
     */
    public interface ImageChangeListener {
        void onImageAdded(MagicImage magicImage, int position, int nonDeletedPosition, boolean animate);
        void onImageDeleted(MagicImage magicImage, int position, int nonDeletedPosition);
        void onImageUpdated(MagicImage magicImage, int position, int nonDeletedPosition, @NonNull Set<MagicImage.Field<?>> fields);
    }

    /**
     * Implements every callback as a no-op, so a listener can override only the ones it needs.
     */
    public abstract static class ImageChangeAdapter implements ImageChangeListener {

        @Override
        public void onImageAdded(MagicImage magicImage, int position, int nonDeletedPosition, boolean animate) {
        }

        @Override
        public void onImageDeleted(MagicImage magicImage, int position, int nonDeletedPosition) {
        }

        @Override
        public void onImageUpdated(MagicImage magicImage, int position, int nonDeletedPosition, @NonNull Set<MagicImage.Field<?>> fields) {
        }
    }

}
