/*
 * Shows the gallery's images as a horizontal, snapping strip of centered cards, and handles
 * deleting with undo, reordering and opening an image full screen. MagicImageContainer is the data
 * source: the adapter reads counts, ids and images from it, and edits go to the container first,
 * then to the adapter as a notify call, then to the hosting MagicGalleryActivity as a position
 * update. Bitmaps come from a shared cache; a bind shows whatever is cached and starts an async
 * load whose callback rebinds the item with a payload, so the better bitmap animates in.
 * Recentering and scrolling after an edit are posted on a main-thread handler, delayed by the item
 * animator's durations, and each posted task first checks that the view still exists. A swipe
 * toward the top of a card, judged by the card's rotation, drives an ItemTouchHelper swipe that
 * deletes the image.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.MagicGalleryFullScreenActivity;
import com.evernote.android.multishotcamera.magic.data.PendingDeletedImage;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.magic.ui.SnappingRecyclerView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.client.AccountUtils;
import com.evernote.util.IntentNavigator;

import imaging.CachedBitmapSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
import navigation.Injector2;

import functionutils.RxFunctions;

public class GalleryRecyclerViewFragment extends Fragment {

    /**
     * Read by isLongPressDragEnabled, so with false a long press never starts a drag and moveImage
     * is reached only if a drag is started some other way.
     */
    private static final boolean DRAG_ENABLED = false;

    public static final String TAG = "GalleryRecyclerViewFragment";
    /**
     * Request code for the full-screen gallery; onActivityResult matches it to read the returned
     * position.
     */
    public static final int REQ_GALLERY_FULL_SCREEN = 538 + 1;

    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String PENDING_DELETED_IMAGE = "PENDING_DELETED_IMAGE";

    /**
     * Tags passed to notifyItemChanged so the bind can tell a partial update from a full rebind:
     * the first two animate to a new bitmap, DRAG zeroes the edge margins, and RESET_ROTATION
     * turns the image back to zero degrees.
     */
    private enum Payload {
        RESOLUTION_CHANGED,
        MODE_CHANGED,
        DRAG,
        RESET_ROTATION
    }

    /**
     * Bound to the main looper, so every delayed task here runs on the UI thread and may touch
     * views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MagicImageContainer mImageContainer = MagicImageContainer.instance();
    private final BitmapCache<MagicCacheKey, MagicImage> mCache = MagicBitmapCache.instance().getCache();
    /**
     * Kept as one instance so recenterRecyclerView can cancel a pending run before posting a new
     * one; the null check makes a run after onDestroyView do nothing.
     */
    private final Runnable mRecenterRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView != null) {
                mRecyclerView.recenter();
            }
        }
    };

    private Context mApplicationContext;
    private SnappingRecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private MagicGalleryActivity mActivity;
    private View mViewDelete;

    /**
     * Position kept while no view exists, set by create, onCreate and onSaveInstanceState;
     * getPosition falls back to it when the view has no valid position.
     */
    private int mCurrentPosition;

    /**
     * Images removed with the undo option, each with its id and former index; saved in the
     * instance state so undo survives recreation.
     */
    private ArrayList<PendingDeletedImage> mPendingDeletedImages;

    /**
     * Stores the start position directly on the new instance; onCreate overwrites it from the
     * activity or the saved state.
     */
    public static GalleryRecyclerViewFragment create(int initialPosition) {
        GalleryRecyclerViewFragment fragment = new GalleryRecyclerViewFragment();
        fragment.mCurrentPosition = initialPosition;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_gallery_recycler_view, container, false);
    }

    /**
     * mActivity is already set here because onAttach runs before the view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mAdapter = new GalleryAdapter();
        mLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);

        mRecyclerView = view.findViewById(R.id.amsc_gallery_recycler_view);
        mRecyclerView.setSnapEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The listener clamps the reported position before passing it on, so the activity never
        // gets an index outside the current item count.
        mRecyclerView.setPositionChangeListener(new SnappingRecyclerView.PositionChangeAdapter() {
            @Override
            public void onPositionChanged(int position) {
                mActivity.updateImagePosition(boundedPosition(position));
            }
        });

        // Change animations are turned off so notifyItemChanged rebinds the same holder in place
        // instead of cross-fading two copies, which lets the bind animate the bitmap itself.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(itemAnimator);


        mItemTouchHelper = new ItemTouchHelper(new GalleryItemTouchCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The delete label belongs to the activity layout and starts invisible; drawDeleteButton
        // fades it in while a swipe is in progress.
        mViewDelete = mActivity.findViewById(R.id.amsc_textView_delete_swipe);
        mViewDelete.setAlpha(0);

        // Item widths and edge margins are derived from the recycler view's size, so a resize must
        // rebind every item and recenter afterwards.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last non-zero size seen; both start at zero until the first real layout.
            private int mWidth;
            private int mHeight;

            @Override
            public void onGlobalLayout() {
                if (mRecyclerView == null) {
                    return;
                }
                int newWidth = mRecyclerView.getWidth();
                int newHeight = mRecyclerView.getHeight();
                if (newWidth <= 0 || newHeight <= 0) {
                    return;
                }

                // The first valid layout only records the size, since the initial bind already
                // used it.
                if (mWidth <= 0 || mHeight <= 0) {
                    mWidth = newWidth;
                    mHeight = newHeight;
                    return;
                }

                // For example a change from 1080x1920 to 1920x1080 rebinds all items without a
                // payload, then recenters after the change duration plus 100 ms.
                if (newWidth != mWidth || newHeight != mHeight) {
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                    recenterRecyclerView(getChangeDuration());
                }

                mWidth = newWidth;
                mHeight = newHeight;
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // With no saved state the activity's initial position is used; after recreation the
        // recycler view's own restored position is used, and either way it is clamped before
        // scrolling.
        int position = savedInstanceState == null ? mActivity.getInitialPosition() : mRecyclerView.getCurrentPosition();

        // In the empty state there is no item to scroll to.
        if (!mActivity.isEmptyState()) {
            scrollToPosition(boundedPosition(position), false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MagicGalleryActivity; any other context fails this cast.
        mActivity = (MagicGalleryActivity) context;
        // Taken once, so a later attach does not replace it.
        if (mApplicationContext == null) {
            mApplicationContext = context.getApplicationContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mCurrentPosition = mActivity.getInitialPosition();
        } else {
            // The value from create stays as the default when the key is missing.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, mCurrentPosition);
            mPendingDeletedImages = savedInstanceState.getParcelableArrayList(PENDING_DELETED_IMAGE);
        }

        // Guarantees a non-null list whether the state was new, restored or lacked the key.
        if (mPendingDeletedImages == null) {
            mPendingDeletedImages = new ArrayList<>();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and layout manager and clearing the fields lets the posted handler
        // tasks, which check mRecyclerView for null, end quietly after the view is gone.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(null);
        mRecyclerView = null;
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Refreshes the stored position from the live view before saving, so a restored fragment
        // opens on the image that was centered.
        mCurrentPosition = getPosition();
        outState.putInt(CURRENT_POSITION, mCurrentPosition);

        if (mPendingDeletedImages != null) {
            outState.putParcelableArrayList(PENDING_DELETED_IMAGE, mPendingDeletedImages);
        }
    }

    /**
     * Rotates the image of the card currently in the center; getCenterView must return a card for
     * this to work.
     */
    public void animateRotation() {
        BitmapTransitionView view = mRecyclerView.getCenterView().findViewById(R.id.amsc_gallery_item_bitmapTransitionView);
        view.rotateToNext(true);
    }

    /**
     * Builds a scale-up transition starting from the drawn bitmap's rectangle, centered inside the
     * transition view. For a 1000x800 view showing a 600x400 bitmap the start rectangle is at
     * (200, 200) with size 600x400. Any failure is logged and null returned, so callers must
     * accept a null result.
     */
    public ActivityOptionsCompat createBusinessCardAnimationOptions() {
        try {
            BitmapTransitionView view = mRecyclerView.getCenterView().findViewById(R.id.amsc_gallery_item_bitmapTransitionView);
            int bitmapWidth = view.getFirstBitmapWidth();
            int bitmapHeight = view.getFirstBitmapHeight();
            return ActivityOptionsCompat.makeScaleUpAnimation(view, (view.getWidth() - bitmapWidth) / 2,
                    (view.getHeight() - bitmapHeight) / 2, bitmapWidth, bitmapHeight);
        } catch (Exception e) {
            Logger2.INSTANCE.log(6, null, e, null);
            return null;
        }
    }

    /**
     * The RESET_ROTATION payload makes the bind rotate the shown bitmap back to zero with
     * animation instead of reloading it.
     */
    public void resetRotation(int position) {
        mAdapter.notifyItemChanged(position, Payload.RESET_ROTATION);
    }

    /**
     * One pending image is restored at its recorded index with an insert animation; several are
     * restored together with a full refresh, working on a copy of the list.
     */
    public void undoDelete() {
        if (mPendingDeletedImages == null || mPendingDeletedImages.isEmpty()) {
            return;
        }

        if (mPendingDeletedImages.size() == 1) {
            undoDeleteImage(mPendingDeletedImages.get(0));
        } else {
            undoBulkDelete(new ArrayList<>(mPendingDeletedImages));
        }
    }

    /**
     * Redraws an image after its mode changed. If the bitmap for the new mode is not cached yet,
     * it loads it asynchronously and the callback calls this method again with the clamped
     * position, so the cache check runs once more before the item is notified.
     */
    public void onModeChanged(int position) {
        if (mImageContainer.isEmpty(false)) {
            return;
        }

        int boundedPositon = boundedPosition(position);
        MagicImage image = mImageContainer.getImage(boundedPositon, false);
        if (getBitmapInCache(image) == null) {
            SizeSupport sizeSupport = mActivity.getImageSize(image, image.getImageMode(), 0);
            mCache.loadBitmapAsync(MagicCacheKey.from(image, image.getImageMode(), 0), true, image, sizeSupport.getWidth(), sizeSupport.getHeight()).subscribe(b ->
                    onModeChanged(boundedPositon), functionutils.RxDefaults.ERROR_CONSUMER, functionutils.RxDefaults.EMPTY_ACTION);
            return;
        }

        // mAdapter is null once the view is destroyed, which can happen before an async load
        // completes.
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(boundedPositon, Payload.MODE_CHANGED);
            recenterRecyclerView(getChangeDuration());
        }
    }

    /**
     * Deletes whichever image is currently centered, doing nothing when the container is empty.
     */
    public void deleteImage(boolean withDialog) {
        if (!mImageContainer.isEmpty(false)) {
            MagicImage magicImage = getImageForPosition(getPosition());
            deleteImage(magicImage, withDialog);
        }
    }

    /**
     * Removes one image, updates the adapter, and decides which item to center next. isLast and
     * isFirst are read before the removal. With 3 items, deleting index 2 moves to index 1;
     * deleting index 0 or 1 keeps the same index, now holding the next image. Deleting the only
     * image leaves newPosition at -1 and tells the activity the gallery is empty.
     */
    public void deleteImage(MagicImage image, boolean withDialog) {
        int imagePosition = getPositionForImage(image);
        boolean isLast = imagePosition + 1 == mAdapter.getItemCount();
        boolean isFirst = imagePosition == 0;

        // Only deletions with the undo option are recorded; the recorded index is where
        // undoDeleteImage reinserts the image.
        if (withDialog) {
            mPendingDeletedImages.add(new PendingDeletedImage(image.getId(), imagePosition));
        }

        mImageContainer.deleteImage(image);
        mAdapter.notifyItemRemoved(imagePosition);
        Logger2.log("image deleted %d", imagePosition);

        if (withDialog) {
            mActivity.showUndoOptionImage(mPendingDeletedImages.size());
        }

        long duration = mRecyclerView.getItemAnimator().getRemoveDuration();
        int newPosition = imagePosition;

        if (isLast) {
            --newPosition;
        }

        // The item that is now centered is rebound so its edge margins match its new first or last
        // place, and the wait is extended by the change animation.
        if (newPosition >= 0) {
            mActivity.updateImagePosition(newPosition);
            duration += getChangeDuration();
            mAdapter.notifyItemChanged(newPosition);
        } else if (isLast && isFirst) {
            mActivity.onImagesCleared();
        }

        // Recentering and the position update wait until the remove and change animations are
        // done, since the layout is still moving before that.
        recenterRecyclerView(duration);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.updatePosition();
                }
            }
        }, duration);
    }

    /**
     * Opens the full-screen gallery on the given position, unless the activity shows a rotation
     * dialog instead. The transition scales up from feedbackView, or from the centered card's
     * container when none is given, and falls back to a plain start without animation.
     */
    public void launchFullScreenGallery(int position, @Nullable View feedbackView) {
        boolean rotating = mActivity.showRotatingImageDialogIfNecessary(2);
        if (rotating) {
            return;
        }

        Context context = getContext();
        Intent intent = MagicGalleryFullScreenActivity.create(mActivity, position);
        IntentNavigator navigator = (IntentNavigator) Injector2.Companion.get(context);
        Intent callerIntent = mActivity.getIntent();
        // Fails fast with a NullPointerException if the injector returns no navigator.
        Objects.requireNonNull(navigator);
        AccountUtils.inheritIfNecessary(callerIntent, intent);

        if (feedbackView == null) {
            feedbackView = mRecyclerView.getCenterView().findViewById(R.id.amsc_gallery_item_container);
        }

        if (feedbackView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(feedbackView,
                    0, 0, feedbackView.getWidth(), feedbackView.getHeight());
            ActivityCompat.startActivityForResult(mActivity, intent, REQ_GALLERY_FULL_SCREEN, options.toBundle());
        } else {
            mActivity.startActivityForResult(intent, REQ_GALLERY_FULL_SCREEN);
        }
    }

    /**
     * A negative position from the recycler view means none is known, so the stored position is
     * used; the result is always clamped.
     */
    public int getPosition() {
        int position = mRecyclerView == null ? mCurrentPosition : mRecyclerView.getCurrentPosition();
        return boundedPosition(position < 0 ? mCurrentPosition : position);
    }

    /**
     * Clamps into 0..size-1, using the container's count once the adapter is gone. With 5 items, 7
     * becomes 4 and -3 becomes 0; with 0 items any input gives 0.
     */
    private int boundedPosition(int position) {
        int size = mAdapter == null ? mImageContainer.getSize(false) : mAdapter.getItemCount();
        return Math.max(0, Math.min(position, size - 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_GALLERY_FULL_SCREEN:
                // Only a successful result that carries RESULT_POSITION moves the strip; any other
                // request code goes to the superclass.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("RESULT_POSITION")) {
                    int originalPosition = getPosition();
                    int newPosition = data.getIntExtra("RESULT_POSITION", originalPosition);
                    if (originalPosition != newPosition) {
                        scrollToPosition(newPosition, false);
                        mActivity.updateImagePosition(newPosition);
                    }
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scrolls so the item sits centered: the offset is half the space left beside the item. With a
     * 1000 px wide view and an 800 px card the offset is 100. When the view is not measured yet,
     * it also schedules a repeat after the first measurement. A recenter follows after 100 ms, or
     * 200 ms for a smooth scroll.
     */
    private void scrollToPosition(int position, boolean smoothScroll) {
        int finalPosition = boundedPosition(position);
        int recyclerViewWidth = mRecyclerView.getWidth();
        if (recyclerViewWidth == 0) {
            ViewUtil.waitForFirstMeasureMent(mRecyclerView, (v, width, height) -> scrollToPosition(finalPosition, smoothScroll));
        }
        MagicImage magicImage = getImageForPosition(finalPosition);
        ViewSizeInfo viewSizeInfo = mAdapter.getViewSizeInfo(magicImage, getBitmapInCache(magicImage));
        int offset = (recyclerViewWidth - viewSizeInfo.mWidth) / 2;
        if (smoothScroll) {
            mRecyclerView.smoothScrollToPosition(finalPosition);
        } else {
            mLayoutManager.scrollToPositionWithOffset(finalPosition, offset);
        }
        recenterRecyclerView(smoothScroll ? 200 : 100);
    }

    /**
     * Cancelling the pending run first means several calls in a row lead to a single recenter
     * after the last delay.
     */
    private void recenterRecyclerView(long delay) {
        mHandler.removeCallbacks(mRecenterRunnable);
        mHandler.postDelayed(mRecenterRunnable, delay);
    }

    /**
     * The extra 100 ms gives the change animation time to settle before layout-dependent work
     * runs.
     */
    private long getChangeDuration() {
        return mRecyclerView.getItemAnimator().getChangeDuration() + 100;
    }

    /**
     * Container, adapter and activity are updated in that order so the adapter's notify matches
     * the container's new order.
     */
    private void moveImage(int fromPosition, int toPosition) {
        Logger2.log("moveImage from %d to %d", fromPosition, toPosition);

        mImageContainer.movePosition(fromPosition, toPosition);
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        mActivity.updateImagePosition(toPosition);
    }

    public int getPendingDeletedImagesCount() {

        if (mPendingDeletedImages == null) {
            return 0;
        }

        return mPendingDeletedImages.size();
    }

    public void clearPendingDeletedImages() {
        mPendingDeletedImages.clear();
    }

    /**
     * The centered position is read before restoring, then, after a full refresh and the change
     * duration, the strip smoothly scrolls back to that same index.
     */
    private void undoBulkDelete(ArrayList<PendingDeletedImage> pendingDeletedImageList) {
        int centralPosition = getPosition();

        for (PendingDeletedImage deletedImage : pendingDeletedImageList) {
            MagicImage image = mImageContainer.getImageById(deletedImage.getImageId());
            mImageContainer.undoDeleteImage(image);
        }

        mAdapter.notifyDataSetChanged();
        long duration = getChangeDuration();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == null) {
                    return;
                }
                scrollToPosition(centralPosition, true);
                mActivity.updateImagePosition(centralPosition);
            }
        }, duration);
    }

    /**
     * The item count is read after the restore, so it already includes the returned image.
     * Restoring at index 0 rebinds item 1, the old first card, and restoring at the end rebinds
     * size - 2, the old last card, so their edge margins drop to zero; each of these adds the
     * change duration to the wait.
     */
    private void undoDeleteImage(PendingDeletedImage pendingDeletedImage) {
        if (pendingDeletedImage == null) {
            return;
        }

        MagicImage image = mImageContainer.getImageById(pendingDeletedImage.getImageId());
        mImageContainer.undoDeleteImage(image);

        int position = pendingDeletedImage.getPosition();
        int size = mAdapter.getItemCount();
        mAdapter.notifyItemInserted(position);
        Logger2.log("undo delete image %d", position);

        long duration = mRecyclerView.getItemAnimator().getAddDuration();
        if (position == 0 && size > 1) {
            mAdapter.notifyItemChanged(1);
            duration += getChangeDuration();
        } else if (position == size - 1 && size > 1) {
            mAdapter.notifyItemChanged(size - 2);
            duration += getChangeDuration();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == null) {
                    return;
                }
                scrollToPosition(position, true);
                mActivity.updateImagePosition(position);
            }
        }, duration);
    }

    private MagicImage getImageForPosition(int position) {
        return mImageContainer.getImage(position, false);
    }

    /**
     * Looks up only the bitmap for the image's current mode at zero rotation, without starting a
     * load.
     */
    private Bitmap getBitmapInCache(MagicImage image) {
        return mCache.getCachedOnly(MagicCacheKey.from(image, image.getImageMode(), 0), true);
    }

    private int getPositionForImage(MagicImage image) {
        return mImageContainer.getPosition(image, false);
    }

    /**
     * Stable ids come from the image ids, so RecyclerView can follow an image across inserts,
     * removals and moves.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public GalleryAdapter() {
            setHasStableIds(true);
        }

        /**
         * The layout resource id serves as the only view type, so onCreateViewHolder can inflate
         * it directly.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.amsc_gallery_item;
        }

        @Override
        public int getItemCount() {
            return mImageContainer.getSize(false);
        }

        @Override
        public long getItemId(int position) {
            return getImageForPosition(position).getId();
        }

        /**
         * Computes the card size: the bitmap is fitted inside the view keeping its aspect ratio,
         * then shrunk when it is wider than the view's ratio. In a 1000x800 view a 2000x1000
         * bitmap fills the width at 1000x500; the ratio gap 2.0 - 1.25 = 0.75 caps the shrink at
         * 0.2, giving 800x400. A 600x1200 bitmap fills the height at 400x800 and has no gap, so it
         * keeps 1.0. Without any known bitmap size the card takes the whole view.
         */
        private ViewSizeInfo getViewSizeInfo(MagicImage magicImage, Bitmap bitmap) {
            int recyclerViewWidth = mRecyclerView.getWidth();
            int recyclerViewHeight = mRecyclerView.getHeight();
            boolean bitmapIsNull = true;
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            if (bitmap != null) {
                bitmapIsNull = false;
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
            } else {
                // With no decoded bitmap, the cached size record for the zero-rotation key still
                // lets the card get its final shape before the load finishes.
                BitmapSize bitmapSize = mCache.getBitmapSize(MagicCacheKey.fromZeroRotation(magicImage), true, magicImage);
                if (bitmapSize != null) {
                    bitmapIsNull = false;
                    bitmapWidth = bitmapSize.getWidth();
                    bitmapHeight = bitmapSize.getHeight();
                }
            }

            if (bitmapIsNull) {
                return new ViewSizeInfo(recyclerViewWidth, recyclerViewHeight);
            }

            float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
            float recyclerViewRatio = (float) recyclerViewWidth / (float) recyclerViewHeight;

            int decodedWidth = 0;
            int decodedHeight = 0;

            if (bitmapRatio > recyclerViewRatio) { //fill width
                decodedWidth = recyclerViewWidth;
                decodedHeight = (int) ((float) recyclerViewWidth / (float) bitmapWidth * (float) bitmapHeight);
            } else { //fill height
                decodedHeight = recyclerViewHeight;
                decodedWidth = (int) ((float) recyclerViewHeight / (float) bitmapHeight * (float) bitmapWidth);
            }

            // Only bitmaps wider than the view in ratio are shrunk, by at most 20 percent, so a
            // neighboring card stays partly visible.
            float ratioThreshold = Math.max(0, bitmapRatio - recyclerViewRatio);
            float scaleFactor = 1 - Math.min(0.2f, ratioThreshold);

            int viewWidth = (int) ((float) decodedWidth * scaleFactor);
            int viewHeight = (int) ((float) decodedHeight * scaleFactor);

            return new ViewSizeInfo(viewWidth, viewHeight);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if (viewType == R.layout.amsc_gallery_item) {
                return new GalleryItemViewHolder(view);
            }
            return null;
        }

        /**
         * Left empty because all binding happens in the payload overload, which RecyclerView calls
         * for full binds too, with an empty payload list.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof GalleryItemViewHolder) {
                onBindViewHolder((GalleryItemViewHolder) holder, position, payloads);
            }
        }

        /**
         * Binds one card: picks a bitmap, chooses between animating to it, resetting rotation or
         * setting it outright, checks whether a better resolution is needed, and sets the card
         * width and edge margins.
         */
        public void onBindViewHolder(GalleryItemViewHolder holder, int position, List<Object> payloads) {
            MagicImage image = getImageForPosition(position);
            boolean noBorder = image.getImageMode() == ImageMode.POST_IT;

            Bitmap bitmap = getBitmapInCache(image);
            boolean bitmapIsNull = bitmap == null;

            // Without the full bitmap, a cached TRAY version is shown as a placeholder;
            // bitmapIsNull stays true so a load is started below.
            if (bitmapIsNull) {
                bitmap = mCache.getCachedOnly(MagicCacheKey.from(image, image.getImageMode(), 0, MagicCacheKey.BitmapMode.TRAY), true);
            }

            int progressBarVisibility = image.getImageMode() == ImageMode.PROCESSING ? View.VISIBLE : View.GONE;
            AnimatorCompat.visibility(holder.mProgressBar, progressBarVisibility);

            // An animation is only possible when the view already holds a bitmap; otherwise the
            // bitmap and rotation are set without animation.
            if (holder.mGalleryItemView.getFirstBitmap() != null && (hasPayload(payloads, Payload.RESOLUTION_CHANGED) || hasPayload(payloads, Payload.MODE_CHANGED))) {
                holder.mGalleryItemView.animateTo(bitmap, mRecyclerView.getItemAnimator().getChangeDuration(), noBorder);
                holder.mGalleryItemView.rotate(image.getRotation(), true);
                if (hasPayload(payloads, Payload.MODE_CHANGED)) {
                    holder.mGalleryItemView.setForceAnimationOnSizeChanged(true);
                }
            } else if (holder.mGalleryItemView.getFirstBitmap() != null && hasPayload(payloads, Payload.RESET_ROTATION)) {
                holder.mGalleryItemView.rotate(0, true);
            } else {
                holder.mGalleryItemView.setFirstBitmap(bitmap);
                holder.mGalleryItemView.rotate(image.getRotation(), false);
            }

            holder.mGalleryItemView.setAlpha(1f);
            holder.mGalleryItemView.setOutlineEnabled(!noBorder);

            // Resolution checks: a full bitmap smaller than the target in either dimension is
            // reloaded only when the cached size record is larger in both; one over twice the
            // target in both dimensions is evicted and reloaded; a TRAY placeholder always
            // triggers a load.
            boolean resolutionChanged = false;
            boolean invalidateBitmap = false;
            SizeSupport sizeSupport = mActivity.getImageSize(image, image.getImageMode(), 0);
            if (bitmap != null) {
                if (!bitmapIsNull) {
                    if (bitmap.getWidth() < sizeSupport.getWidth() || bitmap.getHeight() < sizeSupport.getHeight()) {
                        CachedBitmapSize cachedBitmapSize = mCache.getImageWrapper(MagicCacheKey.fromZeroRotation(image), true, image);
                        if (cachedBitmapSize != null) {
                            if (cachedBitmapSize.getWidth() > bitmap.getWidth() && cachedBitmapSize.getHeight() > bitmap.getHeight()) {
                                resolutionChanged = true;
                            }
                        }
                    } else if (bitmap.getWidth() > sizeSupport.getWidth() * 2 && bitmap.getHeight() > sizeSupport.getHeight() * 2) { //bitmap is too large
                        invalidateBitmap = true;
                    }
                } else {
                    resolutionChanged = true;
                }
            }

            if (invalidateBitmap) {
                mCache.removeBitmap(image);
            }

            Payload payload = resolutionChanged || invalidateBitmap ? Payload.RESOLUTION_CHANGED : null;

            // The load callback notifies the item with the chosen payload, so the next bind
            // animates into the new bitmap; with no payload it becomes a full rebind. The holder's
            // adapter position may have changed or be invalid by then, so any failure is logged at
            // level 5 instead of crashing.
            if (bitmap == null || payload != null) { //load (or reload) bitmap if necessary
                mCache.loadBitmapAsync(MagicCacheKey.fromZeroRotation(image), true, image, sizeSupport.getWidth(), sizeSupport.getHeight()).subscribe(b ->
                {
                    try {
                        notifyItemChanged(holder.getAdapterPosition(), payload);
                    } catch (Exception ex) {
                        Logger2.INSTANCE.log(5, null, ex, null);
                    }
                }, RxFunctions.ERROR_CONSUMER, RxFunctions.EMPTY_ACTION);
            }

            ViewSizeInfo viewSizeInfo = getViewSizeInfo(image, bitmap);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.mContainer.getLayoutParams();
            // The first card gets a left margin and the last a right margin of half the space
            // beside it, so both ends can sit centered. In a 1000 px view an 800 px card gets 100
            // px. A DRAG bind zeroes both margins.
            if (!hasPayload(payloads, Payload.DRAG)) {
                if (position == 0) {
                    marginLayoutParams.leftMargin = (mRecyclerView.getWidth() - viewSizeInfo.mWidth) / 2;
                } else {
                    marginLayoutParams.leftMargin = 0;
                }

                if (position == getItemCount() - 1) {
                    marginLayoutParams.rightMargin = (mRecyclerView.getWidth() - viewSizeInfo.mWidth) / 2;
                } else {
                    marginLayoutParams.rightMargin = 0;
                }
            } else {
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.rightMargin = 0;
            }
            marginLayoutParams.width = viewSizeInfo.mWidth;
            marginLayoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
            holder.mContainer.setLayoutParams(marginLayoutParams);
        }

        /**
         * Matches by identity, which is enough because payloads are enum constants.
         */
        private boolean hasPayload(List<Object> payloads, Payload payload) {
            if (payloads == null || payloads.isEmpty()) {
                return false;
            }

            for (Object p : payloads) {
                if (p == payload) {
                    return true;
                }
            }

            return false;
        }
    }

    private class GalleryItemViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup mContainer;
        private final BitmapTransitionView mGalleryItemView;
        private final View mProgressBar;

        /**
         * Every touch on the bitmap view goes to a gesture detector that turns taps into opening
         * the full-screen gallery and a swipe toward the card's top into a delete swipe.
         */
        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.amsc_gallery_item_container);
            mGalleryItemView = itemView.findViewById(R.id.amsc_gallery_item_bitmapTransitionView);
            mProgressBar = itemView.findViewById(R.id.amsc_progress_bar);

            GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(mActivity, new GestureDetector.SimpleOnGestureListener() {

                // Set once a scroll in another direction is seen, so the rest of that gesture
                // cannot start a swipe; reset by the next onDown.
                private boolean mScrollIgnored;

                @Override
                public boolean onDown(MotionEvent e) {
                    mScrollIgnored = false;
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (mScrollIgnored) {
                        return false;
                    }

                    // The delete direction follows the card's rotation: up at 0, down at 180,
                    // right at 90 and left at 270 degrees, all toward the image's top edge.
                    int rotation = getRotation();
                    int swipeDir = getSwipeDirection(distanceX, distanceY);
                    boolean swipeSuccess = (rotation == 0 && swipeDir == ItemTouchHelper.UP) ||
                            (rotation == 180 && swipeDir == ItemTouchHelper.DOWN) ||
                            (rotation == 90 && swipeDir == ItemTouchHelper.RIGHT) ||
                            (rotation == 270 && swipeDir == ItemTouchHelper.LEFT);
                    if (swipeSuccess) {
                        mItemTouchHelper.startSwipe(GalleryItemViewHolder.this);
                        return true;
                    }

                    mScrollIgnored = true;
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Uses the holder's container as the source of the scale-up transition.
                    getOuter().launchFullScreenGallery(getAdapterPosition(), mContainer);

                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                // view rotation normalized to 0, 90, 180 or 270
                private int getRotation() {
                    int rotation = (int) mGalleryItemView.getRotation();
                    if (rotation < 0) {
                        rotation = 360 - Math.abs(rotation) % 360;
                    }

                    rotation = (rotation % 360);
                    rotation = rotation / 90 * 90;
                    return rotation;
                }

                // The detector's distances are the previous point minus the current one, so a
                // positive distanceY means the finger moved up and a positive distanceX means it
                // moved left; the larger axis wins, and a tie counts as horizontal.
                private int getSwipeDirection(float distanceX, float distanceY) {
                    if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        return distanceY > 0 ? ItemTouchHelper.UP : ItemTouchHelper.DOWN;
                    } else {
                        return distanceX > 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT;
                    }
                }
            });

            mGalleryItemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event on the bitmap view, so the detector sees
                    // the whole gesture from its down event on.
                    gestureDetectorCompat.onTouchEvent(event);
                    return true;
                }
            });
        }

        final GalleryRecyclerViewFragment getOuter() {
            return GalleryRecyclerViewFragment.this;
        }
    }

    /**
     * Allows drags left or right and swipes up only. Swipes are started only through startSwipe
     * from the gesture detector, because isItemViewSwipeEnabled returns false.
     */
    private class GalleryItemTouchCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * The card being swiped, saved in onChildDraw so a successful swipe can hide it; cleared
         * in clearView.
         */
        private GalleryItemViewHolder mLastSwipeViewHolder;

        public GalleryItemTouchCallback() {
            super(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.UP);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return DRAG_ENABLED;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return true;
        }

        /**
         * Deletes the currently centered image with the undo option and fades the delete label out
         * over 250 ms.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Logger2.log("onSwiped position %d, direction %d", viewHolder.getAdapterPosition(), direction);
            deleteImage(true);
            mViewDelete.animate().alpha(0).setDuration(250);
        }

        /**
         * A swipe succeeds past 60 percent of the card height; drawDeleteButton uses the same
         * value to scale the label's fade.
         */
        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return 0.6f;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            mLastSwipeViewHolder = null;
            Logger2.log("clearView position %d", viewHolder.getAdapterPosition());
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (viewHolder != null) {
                Logger2.log("onSelectedChanged position %d state %d", viewHolder.getAdapterPosition(), actionState);
            } else {
                Logger2.log("onSelectedChanged position null state %d", actionState);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                mLastSwipeViewHolder = (GalleryItemViewHolder) viewHolder;
                drawDeleteButton(viewHolder, mLastSwipeViewHolder.mContainer, mViewDelete, dX, dY);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder viewHolder1, int toPos, int x, int y) {
            moveImage(fromPos, toPos);
        }

        /**
         * On a successful swipe the card is hidden and 0 is returned, so there is no fly-away
         * animation before deleteImage removes the item.
         */
        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            if (animationType != ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS) {
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

            if (mLastSwipeViewHolder != null) {
                mLastSwipeViewHolder.mGalleryItemView.setAlpha(0);
            }
            return 0;
        }

        /**
         * The label's alpha grows with the vertical swipe distance relative to the threshold
         * height. For a 1000 px card the threshold is 600 px, so a 300 px swipe gives 0.5 and 900
         * px caps at 1.
         */
        private void drawDeleteButton(RecyclerView.ViewHolder viewHolder, View itemView, View deleteView, final float dX, final float dY) {
            float threshold = itemView.getHeight() * getSwipeThreshold(viewHolder);
            float alpha = Math.min(1f, Math.abs(dY) / threshold);
            deleteView.setAlpha(alpha);
        }
    }

    /**
     * Width and height of one card as computed by getViewSizeInfo.
     */
    private static final class ViewSizeInfo {

        private final int mWidth;
        private final int mHeight;

        private ViewSizeInfo(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }
}
