package com.evernote.cardscan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.util.CommonUtils;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.evertask.R;
import images.BitmapCache;
import images.ImageTransformers;
import logging.Logger2;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MagicCardscanImageFragment extends BetterFragment<BetterFragmentActivity> {
    protected static final Logger2 logger = new Logger2("MagicCardscanImageFragment", null);
    /**
     * Interpolator used for zoom animation
     */
    protected static final Interpolator interpolator = new AccelerateDecelerateInterpolator();


    protected ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    protected MagicCardscanActivity cardscanActivity;

    /**
     * The image we're showing
     */
    private Bitmap bitmap;
    /**
     * Temporary matrix to use when computing zooms or pans
     */
    private Matrix matrix;
    /**
     * Bounding box of the image, in screen coordinates
     */
    protected Rect imageRect;
    /**
     * Save button to show/hide depending on save state
     */
    private View saveView;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class CardOutlineProvider extends ViewOutlineProvider implements PhotoViewAttacher.OnMatrixChangedListener {
        /**
         * Paddings are read once when the provider is built, so it must be created after imageView
         * is bound; later padding changes are not seen.
         */
        private final int paddingLeft = imageView.getPaddingLeft();
        private final int paddingTop = imageView.getPaddingTop();
        private final int paddingRight = imageView.getPaddingRight();
        private final int paddingBottom = imageView.getPaddingBottom();
        private final Rect outlineRect = new Rect();

        @Override
        public void onMatrixChanged(final RectF r) {
            // Keeps imageRect in step with the displayed image so zoom animations can start from
            // its current on-screen offset.
            imageRect.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            // The outline is the displayed image shifted by the padding and clamped to the padded
            // view bounds, so the outline never extends past the visible area when zoomed in.
            outlineRect.set(
                    Math.max((int) r.left + paddingLeft, paddingLeft),
                    Math.max((int) r.top + paddingTop, paddingTop),
                    Math.min((int) r.right + paddingLeft, imageView.getWidth() - paddingRight),
                    Math.min((int) r.bottom + paddingTop, imageView.getHeight() - paddingBottom));
            // Re-setting the provider makes the view re-query getOutline with the new rectangle.
            imageView.setOutlineProvider(this);
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            outline.setRect(outlineRect);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        cardscanActivity = (MagicCardscanActivity) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        matrix = new Matrix();
        imageRect = new Rect();

        // On first creation the URI comes from the activity; after recreation it is restored from
        // the saved state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            imageUri = cardscanActivity.getImageUri();
        } else {
            imageUri = savedInstanceState.getParcelable("SI_IMAGE_URI");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magic_cardscan_image, container, false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageUri != null) {
            outState.putParcelable("SI_IMAGE_URI", imageUri);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        imageView = view.findViewById(R.id.imageView_business_card);
        photoViewAttacher = new PhotoViewAttacher(imageView);
        CardOutlineProvider outlineProvider = new CardOutlineProvider();
        photoViewAttacher.setOnMatrixChangeListener(outlineProvider);
        photoViewAttacher.setMaximumScale(5);
        photoViewAttacher.setMediumScale(3);

        ImageView backView = view.findViewById(R.id.amsc_imageView_back);
        backView.setImageDrawable(ViewUtil.getTintedDrawable(getContext(), R.drawable.ic_back_green, R.color.redesign_color_green));
        View.OnClickListener saveOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.amsc_imageView_back:
                        cardscanActivity.saveCard(false, null);
                        break;
                    case R.id.amsc_textView_save:
                        // Save is ignored while data is still loading; back always saves with
                        // false.
                        if (!cardscanActivity.isLoadingData()) {
                            cardscanActivity.saveCard(true, null);
                        }
                        break;
                }
            }
        };
       saveView = view.findViewById(R.id.amsc_textView_save);
        // The save button starts hidden while loading; fadeSaveButton later reveals it.
        saveView.setAlpha(cardscanActivity.isLoadingData() ? 0 : 1);
        saveView.setOnClickListener(saveOnClickListener);
        backView.setOnClickListener(saveOnClickListener);

        Point point = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        // Normalises to long side in x, short side in y, so the height below does not depend on
        // the current orientation.
        point.set(Math.max(point.x, point.y), Math.min(point.x, point.y));
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps display rotation to an image rotation; natural (0) and 180 give 90 and 270, which
        // select the taller 40% layout. Example: a 1920x1080 display gives 432 px there and 324 px
        // otherwise.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
            default:
                // Any rotation outside the four Surface values is rejected.
                throw new IllegalArgumentException();
        }
        if (degrees == 90 || degrees == 270) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (point.y * .4f);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (point.y * .3f);
        }
        imageView.setLayoutParams(params);

        loadImage(imageUri);
    }

    @Override
    protected String getFragmentName() {
        return "MagicCardscanImageFragment";
    }


    @Override
    public int getDialogId() {
        return 0;
    }

    private Uri imageUri;

    /**
     * Load a photo by URI.
     *
     * @param inputUri uri to load image from
     */
    public void loadImage(final Uri inputUri) {
        // A null URI leaves the current image in place.
        if (inputUri == null) {
            return;
        }
        // The old cached bitmap is evicted only when the URI changes; reloading the same URI keeps
        // it cached.
        if (imageUri != null && !imageUri.equals(inputUri)) {
            // We have a new image - release the old one
            BitmapCache.remove(imageUri);
        }
        imageUri = inputUri;

        MagicCardscanActivity activity = cardscanActivity;
        io.reactivex.Maybe load = BitmapCache.get(inputUri);
        // On a cache miss the file is read, filtered for read errors and cached under its URI
        // before display.
        if (load == null) {
            ReadFileCallable readfile = new ReadFileCallable(inputUri);

            // Try to read off the file
            load = io.reactivex.Maybe.fromCallable(readfile)
                    .onErrorComplete(new ImageReadErrorFilter())
                    .cache()
                    .compose(ImageTransformers.cacheFor(inputUri, activity, true));
        }

        load
                .compose(ImageTransformers.bindTo(MagicCardscanImageFragment.this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(final Object loaded) throws Exception {
                                showBitmap((Bitmap) loaded);
                            }
                        },
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }

    /**
     * Shows a Bitmap in our view, if the view exists
     *
     * @param newBitmap The bitmap to show
     */
    @UiThread
    protected void showBitmap(Bitmap newBitmap) {
        // The load can finish after the view is destroyed; then the bitmap is dropped and not
        // stored.
        if (imageView != null) {
            bitmap = newBitmap;
            imageView.setImageBitmap(bitmap);
            photoViewAttacher.update();
        }
    }

    /**
     * Gets the "fit" scale for the image - the scale that fits the whole image within the view bounds
     *
     * @return The scale for the image to fit the view bounds
     */
    private float getFitScale() {
        // The smaller ratio fits the whole image. Example: a 400x200 view and a 1000x1000 bitmap
        // give min(0.4, 0.2) = 0.2.
        return Math.min((float) getAvailableWidth() / (float) bitmap.getWidth(), (float) getAvailableHeight() / (float) bitmap.getHeight());
    }

    /**
     * Returns the height of the image View, excluding padding
     *
     * @return The height of the image view, excluding padding
     */
    private int getAvailableHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * Returns the width of the image View, excluding padding
     *
     * @return The width of the image view, excluding padding
     */
    private int getAvailableWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    /**
     * Wrapper for setting the image view pan and zoom, in photo coordinates.  Does nothing if no bitmap has been
     * loaded yet
     *
     * @param x     x panning, in image coordinates
     * @param y     y panning, in image coordinates
     * @param scale relative zoom (we don't care about the base zoom scale constant)
     */
    protected void applyMatrix(float x, float y, float scale) {
        // Fit scale divides by the bitmap size, so nothing can be computed before a bitmap is
        // shown.
        if (bitmap == null) {
            logger.warn("Bitmap is null", null);
            return;
        }
        float fitScale = getFitScale();
        float imageWidth = fitScale * bitmap.getWidth();
        float imageHeight = fitScale * bitmap.getHeight();
        float availableWidth = getAvailableWidth();
        float availableHeight = getAvailableHeight();

        // Scale, and zoom the image correctly
        matrix.reset();
        matrix.postScale(scale, scale, 0, 0);
        // Center the new image within its bounding rectangle
        matrix.postTranslate(-scale * (availableWidth - imageWidth) / 2, -scale * (availableHeight - imageHeight) / 2);
        // Position the image so that the upper left corner of it is at x, y
        matrix.postTranslate(-x, -y);
        // Hand the matrix to the photo view
        photoViewAttacher.setDisplayMatrix(matrix);
        photoViewAttacher.onDrag(0, 0);
    }

    public void fitImage(boolean animated) {
        if (bitmap != null) {
            zoomToRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), animated);
        } else {
            logger.warn("Bitmap is null", null);
        }
    }

    /**
     * Fades the save button in or out
     *
     * @param show If true, view gets faded out. If false, view gets faded in.
     */
    public void fadeSaveButton(boolean show) {
        if (saveView != null) {
            saveView.animate().alpha(show ? 0 : 1).setDuration(250);
        }
    }

    /**
     * Smoothly transitions to showing the given rectangle (in image coordinates) the upper left edge of the rectangle
     * in the upper left corner of the image view, and the bottom edge parallel to the bottom edge of the image view.
     *
     * @param xStartImage  x coordinate in image space to start
     * @param yStartImage  y coordinate in image space to start
     * @param xStopImage   x coordinate in image space to stop
     * @param yStopImage   y coordinate in image space to stop
     * @param animateToNew If true, then this animates between the current view and the new rectangle.  If this is
     *                     false, then the view changes instantly.
     */
    public void zoomToRect(float xStartImage, float yStartImage, float xStopImage, float yStopImage, boolean animateToNew) {
        if (bitmap == null) {
            logger.warn("Bitmap is null", null);
            return;
        }
        float fitScale = getFitScale();

        // Pad the rectangle so that it's not up against the edge
        float padPixels = ViewUtil.dpToPixels(cardscanActivity, 16);

        // Scale down the image so it fits within the bounds
        float imageWidth = fitScale * bitmap.getWidth();
        float imageHeight = fitScale * bitmap.getHeight();
        float availableWidth = getAvailableWidth();
        float availableHeight = getAvailableHeight();

        // Display extent runs from origin to the stop point plus padding, capped at the fitted
        // image size and never negative.
        float widthToDisplay = Math.max(0, Math.min(padPixels + fitScale * xStopImage, imageWidth));
        float heightToDisplay = Math.max(0, Math.min(padPixels + fitScale * yStopImage, imageHeight));

        // Scale up to fit the bounding box, but don't exceed the maximum allowed image scale
        float scale = Math.min(Math.min(availableWidth / widthToDisplay, photoViewAttacher.getMaximumScale()), Math.min(availableHeight / heightToDisplay, photoViewAttacher.getMaximumScale()));

        // Centres the leftover space around the target: with scale 2, available 400, width 300,
        // pad 20, the offset is (300-200-20)/2 = 40.
        float imageX = fitScale * xStartImage + (widthToDisplay - availableWidth / scale - padPixels) / 2;
        float imageY = fitScale * yStartImage + (heightToDisplay - availableHeight / scale - padPixels) / 2;

        if (animateToNew) {
            // The animation starts from the current on-screen offset, tracked by onMatrixChanged.
            float screenX = -imageRect.left;
            float screenY = -imageRect.top;
            imageView.post(new ZoomAnimation(photoViewAttacher.getScale(), scale, screenX, imageX * scale, screenY, imageY * scale));
        } else {
            applyMatrix(imageX * scale, imageY * scale, scale);
        }
    }

    /**
     * Zooms in/out
     */
    private class ZoomAnimation implements Runnable {
        private final long startTime;
        private final float startScale;
        private final float startX;
        private final float startY;
        private final float targetX;
        private final float targetY;
        private final float targetScale;

        protected ZoomAnimation(float startScale, float targetScale, float startX, float targetX, float startY, float targetY) {
            this.startScale = startScale;
            this.targetScale = targetScale;
            this.startX = startX;
            this.targetX = targetX;
            this.startY = startY;
            this.targetY = targetY;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Runs for 200 ms; t is clamped at 1 so the last frame lands exactly on the target.
            float t = (System.currentTimeMillis() - startTime) / 200.0F;
            t = interpolator.getInterpolation(Math.min(1f, t));
            // Interpolate between the two locations
            float newX = CommonUtils.mapValue(targetX, startX, t, startX);
            float newY = CommonUtils.mapValue(targetY, startY, t, startY);
            float newScale = CommonUtils.mapValue(targetScale, startScale, t, startScale);
            applyMatrix(newX, newY, newScale);
            // Reposts each animation frame until the end is reached.
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }
    }

}
