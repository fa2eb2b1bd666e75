/*
 * Shows the repository's active collect images one per page in a swipeable full-screen pager, and
 * on back returns the shown page index to the caller. onCreate copies the active list into items
 * and opens the page whose image id came in the intent. While the activity is started, each
 * repository change replaces items in place, reloads the current page and its neighbours, and
 * notifies the adapter. Each ItemFragment page reads its image from the shared items list by
 * position, shows a half-screen preview first and a full-size bitmap after it, then rotates and
 * scales the view to the image's stored rotation.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import imaging.CachedBitmapSize;
import app.collect.CollectCacheKey;
import app.collect.CollectImage;
import app.collect.ImagesChange;
import app.util2.Utils;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectBaseActivity;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;
import com.obnevio.evertask.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import functionutils.RxDefaults;
import logging.Logger2;
import preview.ScreenSizeHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectGalleryFullScreenActivity extends CollectBaseActivity {

    public static final int DEFAULT_INDEX = 0;

    private ScreenPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Created in onStart and disposed in onStop, so repository changes reach the pager only while
     * the activity is started.
     */
    private io.reactivex.disposables.CompositeDisposable loadDisposable;

    /**
     * Cleared and refilled in place rather than replaced, so the adapter's getCount and every
     * ItemFragment keep reading the same list object.
     */
    private List<CollectImage> items;

    @Override
    public void onBackPressed() {
        // The result is an index into items, not an image id.
        Intent intent = new Intent();
        intent.putExtra("RESULT_POSITION", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_gallery_full_screen);

        Window window = getWindow();
        // Color.parseColor reads #AARRGGBB, so both system bars get the same mostly transparent
        // dark color.
        window.setStatusBarColor(Color.parseColor("#20111111"));
        window.setNavigationBarColor(Color.parseColor("#20111111"));
        // A copy, so that clearing and refilling items in onStart's subscriber leaves the
        // repository's own list alone.
        items = new ArrayList<>(repository.getActiveImagesList());
        pagerAdapter = new ScreenPagerAdapter();
        viewPager = findViewById(R.id.collect_viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Puts a 16dp gap between pages, converted to pixels for this display.
        viewPager.setPageMargin(ViewUtil.dpToPixels(this, 16f));
        // The transformer shifts images only in portrait, where its factor is nonzero.
        viewPager.setPageTransformer(false, new PageOffsetTransformer(R.id.collect_imageView,
                ScreenSizeHelper.isDisplayPortrait(this)));

        // Runs only on first creation; after recreation ViewPager restores its own current item
        // from saved state.
        if (savedInstanceState == null) {
            // The default is -1 when the extra is absent; any index below zero from indexOf leaves
            // the pager on page 0.
            final int imageId = getIntent().getIntExtra("EXTRA_IMAGE_ID", -1);
            final int index = items.indexOf(Utils.getImageById(items, imageId));
            if (index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to PermissionManager before the framework's default handling.
        PermissionManager.getInstance().handlePermissionResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new container on every start, because one that is already disposed disposes anything
        // added to it at once.
        loadDisposable = new io.reactivex.disposables.CompositeDisposable();
        loadDisposable.add(repository.getImagesObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImagesChange>() {
                    @Override
                    public void accept(ImagesChange change) throws Exception {
                        // Read before the list is replaced, so the reload window centers on the
                        // page the user is looking at.
                        int current = viewPager.getCurrentItem();
                        items.clear();
                        items.addAll(change.getAllImages());
                        // The reload window is the current page plus one on each side, clamped to
                        // the list. With 5 items, current 0 gives 0..1 and current 4 gives 3..4;
                        // with an empty list right is -1 and the loop is skipped.
                        final int left = Math.max(0, current - 1);
                        final int right = Math.min(items.size() - 1, current + 1);
                        for (int i = left; i <= right; i++) {
                            // FragmentStatePagerAdapter returns the fragment it already holds for
                            // that position, or builds one through getItem. Only ItemFragment
                            // instances get reloaded.
                            Object object = pagerAdapter.instantiateItem(viewPager, i);
                            if (object instanceof ItemFragment) {
                                ((ItemFragment) object).loadImage(i);
                            }
                        }
                        // Tells the pager that items changed, so the page count and pages follow
                        // the new size.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults.getOnSubscribe()));
    }

    @Override
    protected void onStop() {
        // Cancels the repository subscription; onStart builds a fresh container next time.
        loadDisposable.dispose();
        super.onStop();
    }

    /**
     * One pager page. It finds its image as activity.items.get(position), so a position only means
     * something against the list as it is now.
     */
    public static class ItemFragment extends Fragment {
        /**
         * Set in onAttach; the cast there throws ClassCastException if the host is any other
         * activity.
         */
        private CollectGalleryFullScreenActivity activity;
        private ImageView imageView;
        /**
         * Gives imageView pinch-zoom and panning; update() must run after each drawable change so
         * zoom bounds match the new bitmap.
         */
        private uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher;
        private BitmapCache<CollectCacheKey, CollectImage> bitmapCache;

        /**
         * Recreated in onStart and disposed in onStop; loadImage adds its loads here, so stopping
         * the page cancels loads still pending.
         */
        private io.reactivex.disposables.CompositeDisposable disposables;

        public static final int DEFAULT_POSITION = 0;

        /**
         * Rotates the view by the given degrees. For quarter turns it also scales the view so the
         * turned image fits the container.
         */
        private void rotateImage(int rotation) {
            // Accepts any multiple of 90, negatives included (-90 % 90 is 0); 45 throws.
            if (rotation % 90 != 0) {
                throw new IllegalArgumentException(
                        "Only right, straight and full angles are supported: " + rotation);
            }

            final float containerWidth = imageView.getMeasuredWidth();
            final float containerHeight = imageView.getMeasuredHeight();
            if (containerWidth == 0 && containerHeight == 0) {
                return; // the dimensions are not available yet
            }

            if (imageView.getDrawable() == null) {
                Logger2.warn("Cannot rotate an ImageView because it doesn't have Drawable");
                return; // not a valid drawable
            }

            imageView.setRotation(rotation);
            // For 0, ±180 or 360 the fitted image needs no scaling, and resetting to 1 clears
            // scale left by an earlier quarter turn.
            if (rotation % 180 == 0) {
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
                return; // no scaling needed for straight and full angles
            }

            float imageWidth = imageView.getDrawable().getIntrinsicWidth();
            float imageHeight = imageView.getDrawable().getIntrinsicHeight();

            float w, h;
            // Computes the image's displayed size w×h when fitted into the container unrotated.
            // For a 1000×2000 container and a 4000×3000 image, 0.25 < 0.667, so w = 1000 and h =
            // 750.
            if (containerWidth / imageWidth < containerHeight / imageHeight) {
                h = containerWidth * imageHeight / imageWidth;
                w = containerWidth;
            } else {
                w = containerHeight * imageWidth / imageHeight;
                h = containerHeight;
            }
            // after rotation, the image is rotated inside the bounds of height and width
            float s = Math.min(containerWidth / h, containerHeight / w);
            imageView.setScaleX(s);
            imageView.setScaleY(s);
        }

        /**
         * Shows the image at position. A cache hit is displayed at once; a miss starts a
         * half-screen preview load. A full-size load then follows unless the cached bitmap is
         * already large enough. The method returns silently before the view exists or for a
         * position outside items.
         */
        public void loadImage(final int position) {
            // Positions can go stale when items shrinks after a repository change, so the range is
            // checked on every call.
            if (imageView == null || position < 0 || position >= activity.items.size()) {
                return;
            }
            final CollectImage image = activity.items.get(position);
            if (image == null) {
                return;
            }
            // Says whether a full-size pass follows; it stays true on a cache miss.
            boolean extraLoad = true;
            Bitmap bitmap = bitmapCache.getCached(image);
            if (bitmap == null) {
                // The preview is requested at half the display size, e.g. 540×960 on a 1080×1920
                // display.
                SizeSupport sizeSupport = ScreenSizeHelper.getDisplaySize(getContext(), false);
                BitmapSize bitmapSize =
                        new BitmapSize(sizeSupport.getWidth() / 2, sizeSupport.getHeight() / 2);
                //first load the fast bitmap, then load the big one
                disposables.add(bitmapCache.loadBitmapAsync(image, bitmapSize.getWidth(), bitmapSize.getHeight())
                        .filter(new Predicate<Bitmap>() {
                            @Override
                            public boolean test(Bitmap bitmap) throws Exception {
                                // Drops the preview if a drawable is already set, for example by
                                // the full-size load finishing first, so a preview never replaces
                                // a sharper bitmap.
                                return imageView.getDrawable() == null;
                            }
                        }).subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap b) throws Exception {
                                // The drawable must be set before rotateImage, which reads its
                                // intrinsic size; the attacher is updated last to pick up both.
                                imageView.setImageBitmap(b);
                                rotateImage(image.getRotation());
                                photoViewAttacher.update();
                            }
                        }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION));
            } else {
                imageView.setImageBitmap(bitmap);
                rotateImage(image.getRotation());
                photoViewAttacher.update();
                // Compares the cached bitmap with the size getImageWrapper reports for the image.
                // A 540×960 cached bitmap against 3000×4000 sets extraLoad to true.
                CachedBitmapSize bitmapSize = bitmapCache.getImageWrapper(image);
                // reload at full size when the cached bitmap is smaller than the image
                extraLoad = bitmap.getWidth() < bitmapSize.getWidth()
                        || bitmap.getHeight() < bitmapSize.getHeight();
            }
            if (extraLoad) {
                // Both bounds are Integer.MAX_VALUE, so no size limit is passed. This result has
                // no filter and always replaces what is shown.
                disposables.add(bitmapCache.loadBitmapAsync(image, Integer.MAX_VALUE, Integer.MAX_VALUE)
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap b) throws Exception {
                                imageView.setImageBitmap(b);
                                rotateImage(image.getRotation());
                                photoViewAttacher.update();
                            }
                        }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION));
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (CollectGalleryFullScreenActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Relies on activity from onAttach, which the fragment lifecycle runs before onCreate.
            bitmapCache = activity.controller.getBitmapCache();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the page view itself.
            return inflater.inflate(R.layout.collect_gallery_full_screen_item, container, false);
        }

        @Override
        public void onStart() {
            super.onStart();
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }

        @Override
        public void onStop() {
            disposables.dispose();
            super.onStop();
        }

        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
            imageView = view.findViewById(R.id.collect_imageView);
            // Created before the argument check, so a page without arguments still gets zoom
            // handling.
            photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
            if (getArguments() == null) {
                return;
            }
            // With no position the default is -1, which loadImage rejects.
            final int position = getArguments().getInt("EXTRA_POSITION", -1);
            // Waits for the first layout with a nonzero size, because rotateImage needs measured
            // dimensions. The listener removes itself after that load, so later layouts do not
            // reload.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
                        loadImage(position);
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed and neighbours
     * stay started. getCount reads the live items list.
     */
    private class ScreenPagerAdapter extends FragmentStatePagerAdapter {
        ScreenPagerAdapter() {
            super(CollectGalleryFullScreenActivity.this.getSupportFragmentManager(),
                    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            final Bundle args = new Bundle();
            args.putInt("EXTRA_POSITION", position);
            ItemFragment itemFragment = new ItemFragment();
            itemFragment.setArguments(args);
            return itemFragment;
        }
    }

    /**
     * Shifts each partly visible page's image against the swipe direction, for a parallax effect.
     */
    private static class PageOffsetTransformer implements ViewPager.PageTransformer {

        private float offsetFactor;

        PageOffsetTransformer(@IdRes int innerViewResId, boolean portrait) {
            // the offset effect applies to portrait screens only
            offsetFactor = portrait ? 0.50f : 0.0f;
        }

        @Override
        public void transformPage(@NonNull View pagerContainer, float position) {
            View imageView = pagerContainer.findViewById(R.id.collect_imageView);
            // Only pages partly on screen (position strictly between -1 and 1) are shifted; others
            // keep their last translation.
            if (imageView == null || !(position > -1 && position < 1)) {
                return;
            }

            // Position 0.5 with an 800px wide image and factor 0.5 gives -200px, pulling the image
            // back toward the screen center.
            float horizontalOffset = -(position * imageView.getWidth() * offsetFactor);
            imageView.setTranslationX(horizontalOffset);
        }
    }

    /**
     * A ViewPager whose onInterceptTouchEvent returns false instead of propagating an
     * IllegalArgumentException from the superclass, so such touches are not intercepted.
     */
    public static class HackyViewPager extends ViewPager {

        public HackyViewPager(Context context) {
            super(context);
        }

        public HackyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
