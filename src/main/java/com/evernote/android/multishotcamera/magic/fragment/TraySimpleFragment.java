/*
 * Shows a small tray thumbnail of the newest non-deleted image, with a count badge and a progress
 * bar while the activity is still processing images, and opens the gallery at the last image when
 * tapped. bindValues is the single refresh path, and the lifecycle, processing, gallery-result and
 * tray-change callbacks all funnel into it. Thumbnails come from the shared MagicBitmapCache. On a
 * cache miss the bitmap is loaded asynchronously and bindValues runs again once it arrives.
 * onCreate must run before onViewCreated, because the view setup reads mApplicationContext and
 * mCache.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.magic.ui.SmoothProgressBar;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import preview.ScreenSizeHelper;
import io.reactivex.functions.Consumer;

public class TraySimpleFragment extends ImagePreviewFragment {

    /**
     * Application context taken in onCreate; it is used for the orientation check and for the tray
     * bitmap size.
     */
    private Context mApplicationContext;

    private View mViewContainer;
    private BitmapTransitionView mBitmapTransitionView;
    private TextView mTextView;
    private SmoothProgressBar mProgressBar;

    /**
     * Shared bitmap cache from the MagicBitmapCache singleton; every thumbnail lookup and load in
     * this fragment goes through it.
     */
    private BitmapCache<MagicCacheKey, MagicImage> mCache;

    /**
     * Rebinds badge, progress bar and thumbnail from the current tray state, and can re-enter
     * itself through the async load callback.
     */
    private void bindValues() {
        // An empty tray hides the whole container; runNewImageAnimation makes it visible again
        // when the first image arrives.
        if (isTrayEmpty()) {
            AnimatorCompat.visibility(mViewContainer, View.GONE);
        } else {
            final MagicImage image = getImage();

            mTextView.setText(String.valueOf(getTraySize()));
            // The progress bar stays visible while the activity reports at least one image still
            // being processed.
            AnimatorCompat.visibility(mProgressBar, mActivity.getProcessingImageCount() > 0 ? View.VISIBLE : View.GONE);

            final Bitmap cachedBitmap = mCache.getCachedOnly(MagicCacheKey.fromTray(image), true);
            if (cachedBitmap == null) {
                // load the bitmap and bind again once it is available
                int bitmapSize = MagicBitmapCache.instance().getTraySize(mApplicationContext);
                // Once the load completes, the rebind finds the bitmap in the cache. The return
                // below skips the preloads until that second pass.
                mCache.loadBitmapAsync(MagicCacheKey.fromTray(image), true, image, bitmapSize, bitmapSize)
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                bindValues();
                            }
                        }, functionutils.RxDefaults.ERROR_CONSUMER, functionutils.RxDefaults.EMPTY_ACTION);
                return;
            } else if (mBitmapTransitionView.getFirstBitmap() != null) {
                // same Bitmap in both bitmaps, no animation
                if (mBitmapTransitionView.getSecondBitmap() != cachedBitmap) {
                    mBitmapTransitionView.animateTo(cachedBitmap, 250L);
                }
            } else {
                // With no bitmap shown yet, the first one is set directly instead of animated, so
                // the first bind shows no transition.
                mBitmapTransitionView.setFirstBitmap(cachedBitmap);
            }

            // make sure to have the bitmap
            loadNonRotatedBitmaps(image);

            // also preload the previous image
            if (getTraySize() > 1) {
                // Preloads the neighbour before the shown image, counted without deleted images;
                // for example, the image at position 4 triggers a load for position 3.
                loadNonRotatedBitmaps(mImageContainer.getImage(mImageContainer.getPosition(image, false) - 1, false));
            }
        }
    }

    /**
     * Rebinds only when the changed image is the one on display, which is the last non-deleted
     * image; changes to other images are ignored.
     */
    private void checkBindValues(MagicImage image) {
        if (!isTrayEmpty() && getImage().equals(image)) {
            bindValues();
        }
    }

    private MagicImage getImage() {
        return mImageContainer.getLastImage(false);
    }

    /**
     * Builds a TRAY-mode key from the image's current mode and discards the emitted bitmap, so the
     * only effect is filling the cache.
     */
    private void loadNonRotatedBitmaps(final MagicImage image) {
        int bitmapSize = MagicBitmapCache.instance().getTraySize(mApplicationContext);
        MagicCacheKey key = MagicCacheKey.from(image, image.getImageMode(), 0, MagicCacheKey.BitmapMode.TRAY);
        mCache.loadBitmapAsync(key, true, image, bitmapSize, bitmapSize)
                .subscribe(functionutils.RxDefaults.<Bitmap>emptyConsumer(), functionutils.RxDefaults.ERROR_CONSUMER, functionutils.RxDefaults.EMPTY_ACTION);
    }

    @Override
    public int getTraySize() {
        // amount of non-deleted images in the tray
        return mImageContainer.getSize(false);
    }

    @Override
    public void onImageProcessed(MagicImage image) {
        checkBindValues(image);
    }

    @Override
    public void onProcessingFinished() {
        // TODO do we need to do something here?
        bindValues();
    }

    @Override
    public void runNewImageAnimation() {
        // The container was hidden while the tray was empty, so it is shown again exactly when the
        // count reaches 1.
        boolean showContainer = getTraySize() == 1;
        if (showContainer) {
            AnimatorCompat.visibility(mViewContainer, View.VISIBLE);
        }
        bindValues();
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Portrait places the tray at the top-right and landscape at the top-left, and the badge
        // placement below follows the same flag.
        final boolean portrait = ScreenSizeHelper.isDisplayPortrait(mApplicationContext);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (portrait) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }
        view.setLayoutParams(params);

        mViewContainer = view.findViewById(R.id.amsc_tray_simple_container);
        mBitmapTransitionView = (BitmapTransitionView) view.findViewById(R.id.amsc_bitmapTransitionView);
        mTextView = (TextView) view.findViewById(R.id.amsc_textView);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.amsc_smooth_progress_bar);
        mProgressBar.setSmoothProgressDrawableColor(0xFF8C8C8C);

        // Shifts the badge by half its measured size so it overlaps the thumbnail corner; a 40x20
        // badge moves down 10, then 20 left in portrait, or 20 right after moving to the
        // bottom-right in landscape.
        ViewUtil.waitForFirstMeasureMent(mTextView, new ViewUtil.MeasureMeantCallback() {
            @Override
            public void onMeasured(View view, int width, int height) {
                mTextView.setTranslationY(height / 2);
                if (portrait) {
                    mTextView.setTranslationX(-width / 2);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    mTextView.setLayoutParams(params);
                    mTextView.setTranslationX(width / 2);
                }
            }
        });

        bindValues();

        mViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens with a scale-up from the thumbnail's bounds at the last index;
                // with 3 images it opens at index 2.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeScaleUpAnimation(mBitmapTransitionView, 0, 0, mBitmapTransitionView.getWidth(), mBitmapTransitionView.getHeight());

                mActivity.launchGallery(getTraySize() - 1, options, null);
            }
        });
    }

    @Override
    public ActivityOptionsCompat createBusinessCardAnimationOptions(MagicImage image) {
        return null;
    }

    @Override
    public void onGalleryActivityResult() {
        bindValues();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationContext = getContext().getApplicationContext();
        mCache = MagicBitmapCache.instance().getCache();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_tray_simple, container, false);
    }

    @Override
    public void notifyImageChanged(MagicImage image) {
        checkBindValues(image);
    }

    @Override
    public void notifyImageRemoved(MagicImage image, int previousPosition) {
        bindValues();
    }
}
