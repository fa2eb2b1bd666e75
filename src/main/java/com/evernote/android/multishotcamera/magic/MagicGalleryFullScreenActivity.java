/*
 * Full-screen, swipeable gallery of the captured images: a ViewPager holds one ItemFragment per
 * image in the shared container. It opens at the position passed to create and, on back, returns
 * the page being viewed as RESULT_POSITION. Each page first shows whatever bitmap the cache holds,
 * falling back to the tray bitmap, and loads the full-size bitmap asynchronously when none is
 * cached or the cached one is too small. PhotoViewAttacher adds zooming. On large screens a page
 * transformer shifts the image while swiping.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;

import imaging.CachedBitmapSize;

import preview.ScreenSizeHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import functionutils.RxDefaults;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MagicGalleryFullScreenActivity extends AppCompatActivity {

    /**
     * This key carries the starting page in the launch intent; ItemFragment has its own constant
     * with the same value for its arguments.
     */
    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    @NonNull
    public static Intent create(Context context, int position) {
        Intent intent = new Intent(context, MagicGalleryFullScreenActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    public static final String RESULT_POSITION = "RESULT_POSITION";

    private MagicImageContainer mImageContainer;
    private ViewPager mViewPager;

    /**
     * The result carries the index of the page on screen, and the activity then finishes.
     */
    private void exit() {
        Intent i = new Intent();
        i.putExtra(RESULT_POSITION, mViewPager.getCurrentItem());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_OK and a position, never with a cancelled result.
        exit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The container is created before super.onCreate because, on a restore, super.onCreate
        // already re-creates the saved ItemFragments, and their onCreate reads
        // MagicImageContainer.instance().
        mImageContainer = MagicImageContainer.create(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amsc_activity_magic_gallery_full_screen);

        Window window = getWindow();
        // Translucent status and navigation bars let the image draw behind the system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        mViewPager = findViewById(R.id.amsc_viewPager);
        mViewPager.setAdapter(adapter);
        // This sets a 16dp gap between adjacent pages.
        mViewPager.setPageMargin(ViewUtil.dpToPixels(this, 16));
        mViewPager.setPageTransformer(false, new ParallelPageTransformer(R.id.amsc_imageView, com.evernote.util.DisplayUtil.isLargeScreen()));

        // The start page is set only on a fresh start; on a restore the ViewPager brings back its
        // own page, and setting it here would override that.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter() {
            // With this behaviour only the visible page's fragment is resumed, and the state
            // adapter saves and destroys pages that move out of range.
            super(MagicGalleryFullScreenActivity.this.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.create(position);
        }

        @Override
        public int getCount() {
            // The page count uses the same false flag as getImage in ItemFragment, so page indices
            // map one-to-one onto container images.
            return mImageContainer.getSize(false);
        }
    }

    private static class ParallelPageTransformer implements ViewPager.PageTransformer {

        @IdRes
        private int mId;
        private float mMultiplier;

        public ParallelPageTransformer(@IdRes int id, boolean enabled) {
            mId = id;
            // A multiplier of 0 makes every translation zero, which turns the parallax off.
            mMultiplier = enabled ? 0.5f : 0;
        }

        @Override
        public void transformPage(View view, float position) {
            View parallaxView = view.findViewById(mId);
            if (parallaxView != null) {
                // Position is 0 for the centred page and ±1 for a page one full width away. With a
                // width of 1000, a multiplier of 0.5 and a position of 0.4, the translation is
                // -(0.4 × 1000 × 0.5) = -200. Pages outside (-1, 1) keep their last translation.
                if (position > -1 && position < 1) {
                    float width = parallaxView.getWidth();
                    parallaxView.setTranslationX(-(position * width * mMultiplier));
                }
            }
        }
    }

    public static class ItemFragment extends Fragment {

        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        public static ItemFragment create(int position) {
            Bundle bundle = b_2.bundleWithInt(EXTRA_POSITION, position);
            ItemFragment fragment = new ItemFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Every page fragment uses the same shared cache instance, taken when the fragment is
         * constructed.
         */
        private final BitmapCache<MagicCacheKey, MagicImage> mCache = MagicBitmapCache.instance().getCache();
        private MagicImage mImage;
        private Disposable mLoadDisposable;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to page 0 if the argument is missing.
            int position = getArguments().getInt(EXTRA_POSITION, 0);
            MagicImageContainer container = MagicImageContainer.instance();
            mImage = container.getImage(position, false);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.amsc_fragment_magic_gallery_full_screen_item, container, false);
            return v;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            ImageView imageView = view.findViewById(R.id.amsc_imageView);

            // This is the size the cache expects for this image, and it is compared with the
            // cached bitmap below.
            CachedBitmapSize size = mCache.getImageWrapper(mImage);
            Bitmap bitmap = mCache.getCached(mImage);

            // full-size image is loaded when only the tray bitmap is cached or the cached one is too small
            boolean needsFullscreen;
            if (bitmap == null) {
                // The tray bitmap may also be missing, and then the view stays empty until the
                // async load delivers.
                bitmap = mCache.getCachedOnly(MagicCacheKey.fromTray(mImage), true);
                needsFullscreen = true;
            } else if (bitmap.getWidth() >= size.getWidth() && bitmap.getHeight() >= size.getHeight()) {
                needsFullscreen = false;
            } else {
                needsFullscreen = true;
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            // The attacher is created after the first bitmap is set; update() after the async load
            // makes it recalculate for the new bitmap.
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

            if (needsFullscreen) {
                // The subscription is kept so onDestroyView can cancel it before its callback
                // touches a destroyed view.
                mLoadDisposable = mCache.loadBitmapAsync(mImage)
                        .subscribe(new Consumer<Bitmap>() {
                               @Override
                               public void accept(Bitmap loaded) {
                                   imageView.setImageBitmap(loaded);
                                   photoViewAttacher.update();
                               }
                           }
                                , RxDefaults.DEFAULT_ERROR_HANDLER,
                                RxDefaults.EMPTY_ACTION);
            }
        }

        @Override
        public void onDestroyView() {
            // The disposable exists only when a full-size load was started, hence the null check.
            if (mLoadDisposable != null) {
                mLoadDisposable.dispose();
                mLoadDisposable = null;
            }
            super.onDestroyView();
        }
    }

    /**
     * Any IllegalArgumentException thrown while the pager decides whether to intercept a touch is
     * swallowed, and the event is reported as not intercepted, so it goes on to the child view.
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
