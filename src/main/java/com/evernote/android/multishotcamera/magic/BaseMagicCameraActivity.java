/*
 * Runs the camera screen's capture flow and keeps the current capture State, telling each fragment
 * that implements StateChangeListener when it changes. onCreate builds the intent wrapper, image
 * container, app helper and storage helper before super.onCreate, then restores the fragments by
 * tag or shows the magic mode first-use panel. Fragments call the step methods here. The gallery
 * and business card screens report back through onActivityResult, which either leaves with a
 * result or updates the affected image. exit builds one MagicResultIntent, hands it to every
 * BaseMagicFragment, sets it as the activity result and finishes.
 */
package com.evernote.android.multishotcamera.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.ui.BaseCameraActivity;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.magic.fragment.BaseMagicFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleBusinessCardFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImagePreviewFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ConfirmExitDialogFragment;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.StorageHelper;
import com.evernote.client.AccountUtils;
import com.evernote.util.IntentNavigator;

import app.auth.ServiceLevel;
import navigation.Injector2;

/**
 * Base of the camera screens: holds the capture state ({@link State}) and tells the fragments when
 * it changes, owns the app connection ({@link EvernoteAppHelper}), the storage budget and the
 * image container, and runs the steps the fragments ask for (capture, open gallery, business
 * card, mode change, leave with a result).
 */
public abstract class BaseMagicCameraActivity extends BaseCameraActivity {

    /** Told when the capture state changes. */
    public interface StateChangeListener {
        /**
         * Called only when the two states differ, because changeState returns early when the new
         * state equals the old one.
         */
        void onStateChange(State newState, State oldState);
    }

    /**
     * Key under which onSaveInstanceState stores mState and onCreate reads it back.
     */
    private static final String EXTRA_STATE = "EXTRA_STATE";
    /**
     * Request codes that let onActivityResult tell the gallery result from the card scan result;
     * any other code goes to super.
     */
    private static final int REQ_GALLERY = 539;
    private static final int REQ_CARD_SCAN = 2904;
    /**
     * Tag of the magic mode first-use fragment added in onCreate; isFullscreenFleShowing looks it
     * up by this tag.
     */
    private static final String TAG_FLE_MAGIC_MODE = "FleMagicModeFragment";

    /**
     * onCreate finds these by tag after a restore, so they can be null; every use here of the
     * capture and preview fragments checks for null first.
     */
    protected CameraActionsFragment mCameraActionsFragment;
    protected CameraCaptureFragment mCameraCaptureFragment;
    protected ImagePreviewFragment mImagePreviewFragment;

    /**
     * Starts as MAGIC, or MANUAL on a fresh start when the intent forces the default camera mode.
     */
    protected State mState = State.MAGIC;
    /** The preview state to go back to after a capture. */
    private State mPreviewState = State.MAGIC;

    protected MagicIntent mMagicIntent;
    protected MagicImageContainer mImageContainer;
    protected EvernoteAppHelper mEvernoteAppHelper;
    protected StorageHelper mStorageHelper;

    /**
     * Set by onPreviewHidden; read by fragments through isPreviewHidden.
     */
    private boolean mPreviewHidden;
    /**
     * Follows the preview start and stop events from mCameraListener; isPreviewStarted also asks
     * the camera holder directly.
     */
    private boolean mPreviewStarted;
    /**
     * Image sent to the card scan screen. It is kept until REQ_CARD_SCAN returns so the result can
     * be applied to that image.
     */
    @Nullable
    private MagicImage mCardScanImage;

    /**
     * Registered in onCreate after super.onCreate and removed in onDestroy before super.onDestroy.
     */
    private final CameraEventListener mCameraListener = new CameraEventListener.CameraEventAdapter() {
        @Override
        public void onCameraPreviewStarted() {
            mPreviewStarted = true;
        }

        @Override
        public void onCameraPreviewStopped() {
            mPreviewStarted = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before super.onCreate: restored fragments reach these while it runs.
        mMagicIntent = MagicIntent.fromIntent(getIntent());
        mImageContainer = MagicImageContainer.create(this);
        mEvernoteAppHelper = new EvernoteAppHelper(this, null, ServiceLevel.BASIC, savedInstanceState, mMagicIntent.isFromWidget());
        mStorageHelper = new StorageHelper(mImageContainer, mEvernoteAppHelper, mMagicIntent);
        // A restored state wins. If it is not a preview state, the preview state falls back to
        // MAGIC so changeStateToPreview still has a preview target.
        if (savedInstanceState != null) {
            State saved = (State) savedInstanceState.getSerializable(EXTRA_STATE);
            if (saved != null) {
                mState = saved;
                mPreviewState = saved.isPreviewState() ? saved : State.MAGIC;
            }
        } else if (mMagicIntent.isForceDefaultCameraMode()) {
            mState = State.MANUAL;
            mPreviewState = State.MANUAL;
        }

        super.onCreate(savedInstanceState);
        // Added after super.onCreate, which runs first so that mCameraHolder can be used.
        mCameraHolder.addListener(mCameraListener);

        FragmentManager fm = getSupportFragmentManager();
        // After a restore, the fragment manager already holds the fragments, so they are only
        // looked up.
        if (savedInstanceState != null) {
            mCameraActionsFragment = (CameraActionsFragment) fm.findFragmentByTag("CameraActionsFragment");
            mCameraCaptureFragment = (CameraCaptureFragment) fm.findFragmentByTag("CameraCaptureFragment");
            mImagePreviewFragment = (ImagePreviewFragment) fm.findFragmentByTag("ImagePreviewFragment");
        } else if (mMagicIntent.isForceShowMagicModeFle() || !MagicPref.getBoolean(this, MagicPref.FLE_MAGIC_MODE_SHOWN, false)) {
            FleMagicModeFragment fle = createFleMagicModeFragment();
            if (fle != null) {
                fm.beginTransaction().add(android.R.id.content, fle, TAG_FLE_MAGIC_MODE).commit();
                // Marked as shown as soon as it is added, so later launches skip it unless forced.
                MagicPref.setBoolean(this, MagicPref.FLE_MAGIC_MODE_SHOWN, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mCameraHolder.removeListener(mCameraListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mState is saved; onCreate rebuilds mPreviewState from it.
        outState.putSerializable(EXTRA_STATE, mState);
    }

    //region What the screens differ in
    @Nullable
    protected abstract FleMagicModeFragment createFleMagicModeFragment();

    @Override
    protected abstract int getContentView();

    @Nullable
    public abstract AutoCaptureFragment getAutoCaptureFragment();

    @Nullable
    public abstract CaptureHintFragment getCaptureHintFragment();

    /**
     * Tray size in portrait (height) and landscape (width), supplied by the concrete screen.
     */
    public abstract int getTrayHeightPort();

    public abstract int getTrayWidthLand();

    public abstract boolean isAutoCaptureEnabled();

    public abstract boolean canStartAutoCapture();

    /** Shows or hides the first-use hints of the tray; false when the screen has none. */
    public abstract boolean showFle(boolean portrait, boolean show);

    /** All images were removed. */
    public void onImagesCleared() {
    }
    //endregion

    //region State
    public State getState() {
        return mState;
    }

    /** Moves to [newState] and tells every fragment. */
    public void changeState(@NonNull State newState) {
        // Setting the current state again is a no-op, so listeners never see equal old and new
        // states.
        State oldState = mState;
        if (oldState == newState) {
            return;
        }
        mState = newState;
        // Only preview states are remembered. For example, moving from a preview state to a state
        // whose isPreviewState is false keeps mPreviewState unchanged, so changeStateToPreview
        // returns to where the capture began.
        if (newState.isPreviewState()) {
            mPreviewState = newState;
        }
        // Every attached fragment is checked; those that do not implement StateChangeListener are
        // skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StateChangeListener) {
                ((StateChangeListener) fragment).onStateChange(newState, oldState);
            }
        }
    }

    /** Back to the preview state the capture started from. */
    public void changeStateToPreview() {
        changeState(mPreviewState);
    }

    public boolean isPreviewStarted() {
        // True if either the listener has seen the preview start or the holder reports it started.
        return mPreviewStarted || mCameraHolder.isPreviewStarted();
    }

    public boolean isPreviewHidden() {
        return mPreviewHidden;
    }

    /** Something covers the preview (a first-use screen, a dialog): the fragments pause their work. */
    public void onPreviewHidden(boolean hidden) {
        // Stored before the fragments are told, so a fragment that reads isPreviewHidden during
        // the callback sees the new value.
        mPreviewHidden = hidden;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onPreviewHidden(hidden);
            }
        }
    }

    /** A picture may be taken now: previewing, not capturing, and the note has room. */
    public boolean canCapture() {
        // All three must hold. For example, when the note size limit is reached, capture is
        // refused even while previewing.
        return mState.isPreviewState() && isPreviewStarted() && !mStorageHelper.hasReachedNoteSizeLimit();
    }

    public boolean isFullscreenFleShowing() {
        FragmentManager fm = getSupportFragmentManager();
        // True if either the magic mode panel or the business card panel is attached.
        return fm.findFragmentByTag(TAG_FLE_MAGIC_MODE) != null || fm.findFragmentByTag(FleBusinessCardFragment.TAG) != null;
    }
    //endregion

    //region Parts
    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    public EvernoteAppHelper getEvernoteAppHelper() {
        return mEvernoteAppHelper;
    }

    public StorageHelper getStorageHelper() {
        return mStorageHelper;
    }

    /** The app's navigation helper (upsell, sign-in, card scan screens). */
    public IntentNavigator getStatelessAdapter() {
        // Casts whatever Injector2 returns for this activity; a different type would throw
        // ClassCastException.
        return (IntentNavigator) Injector2.get(this);
    }

    public CameraActionsFragment getCameraActionsFragment() {
        return mCameraActionsFragment;
    }

    public ImagePreviewFragment getImagePreviewFragment() {
        return mImagePreviewFragment;
    }

    /** Images whose page processing still runs. */
    public int getProcessingImageCount() {
        int count = 0;
        // Counts over every task PageCamTask.getAll returns; a task counts only while it is
        // neither finished nor cancelled.
        for (PageCamTask task : PageCamTask.getAll()) {
            if (!task.isFinished() && !task.isCancelled()) {
                count++;
            }
        }
        return count;
    }
    //endregion

    //region Steps
    public void onCapturePressed(boolean userInitiated, boolean focus) {
        // Press is ignored when the capture fragment is absent.
        if (mCameraCaptureFragment != null) {
            mCameraCaptureFragment.onCapturePressed(userInitiated, focus);
        }
    }

    /** Test builds: a long press "captures" the bundled test image [testImageId]. */
    public void onCaptureLongPressed(@RawRes int testImageId) {
        if (mCameraCaptureFragment != null) {
            mCameraCaptureFragment.onCaptureLongPressed(testImageId);
        }
    }

    public void deleteImage(@NonNull MagicImage image) {
        // The position is read before deletion because the preview fragment needs the image's old
        // place to remove it.
        int position = mImageContainer.getPosition(image, false);
        mImageContainer.deleteImage(image);
        if (mImagePreviewFragment != null) {
            mImagePreviewFragment.notifyImageRemoved(image, position);
        }
        // onImagesCleared runs only after the last image is gone; subclasses override it, and the
        // default does nothing.
        if (mImageContainer.isEmpty(false)) {
            onImagesCleared();
        }
    }

    /** Shows [image] in [mode]: at once when that file exists, else after the page engine made it. */
    public void onModeChanged(@NonNull MagicImage image, @NonNull ImageMode mode) {
        // The file is looked up for the target mode at that mode's rotation. If it exists, the
        // image is edited in place and the preview is told. Otherwise a PageCamTask produces it
        // and reports to the capture fragment; with no capture fragment nothing happens.
        if (image.getFileHelper().getFileIfExists(mode, image.getRotation(mode)) != null) {
            MagicImage changed = image.edit().setImageMode(mode).apply();
            if (mImagePreviewFragment != null) {
                mImagePreviewFragment.notifyImageChanged(changed);
            }
        } else if (mCameraCaptureFragment != null) {
            new PageCamTask(image, mode, true, mMagicIntent).start(mCameraCaptureFragment, null);
        }
    }

    /** Opens the gallery at [position]; [changeMode] asks it to change that image's mode. */
    public void launchGallery(int position, @Nullable ActivityOptionsCompat options, @Nullable ImageMode changeMode) {
        Intent intent = MagicGalleryActivity.create(this, position, mMagicIntent, changeMode);
        AccountUtils.switchAccountForIntent(getIntent(), intent);
        // A null options bundle starts the gallery without a custom animation.
        startActivityForResult(intent, REQ_GALLERY, options == null ? null : options.toBundle());
    }

    /** Opens the business card screen for [image]. */
    public void launchCardScan(@NonNull MagicImage image, boolean animate) {
        // Set before launching so onActivityResult can find the image when the card screen
        // returns.
        mCardScanImage = image;
        // The card screen gets the image as a BUSINESS_CARD mode result plus the settings carried
        // over from mMagicIntent.
        MagicBusinessCardIntent cardIntent = MagicBusinessCardIntent.fromMagicIntent(mMagicIntent)
                .setImageResult(image.toMagicImageResult(ImageMode.BUSINESS_CARD));
        Intent intent = getStatelessAdapter().createMagicCardscanIntent(this);
        intent.putExtras(cardIntent.getBundle());
        AccountUtils.switchAccountForIntent(getIntent(), intent);
        // Animation options are built only when requested and the preview fragment exists.
        ActivityOptionsCompat options = animate && mImagePreviewFragment != null
                ? mImagePreviewFragment.createBusinessCardAnimationOptions(image) : null;
        startActivityForResult(intent, REQ_CARD_SCAN, options == null ? null : options.toBundle());
    }

    /** Shows the business card first-use panel over the screen; false when the screen has no room for it. */
    public boolean showBusinessCardFle(@NonNull MagicImage image) {
        // Screens whose layout lacks the top fullscreen container cannot show the panel, so
        // nothing is added.
        if (findViewById(com.evernote.android.multishotcamera.R.id.amsc_fullscreen_container_top) == null) {
            return false;
        }
        // replace keeps at most one panel in the container. Allowing state loss lets this run even
        // after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(com.evernote.android.multishotcamera.R.id.amsc_fullscreen_container_top,
                        FleBusinessCardFragment.create(image), FleBusinessCardFragment.TAG)
                .commitAllowingStateLoss();
        return true;
    }

    public void hideBusinessCardFle(boolean animate) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FleBusinessCardFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(animate ? androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                            : androidx.fragment.app.FragmentTransaction.TRANSIT_NONE)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        // Runs even when no panel was found, so fragments always resume their work.
        onPreviewHidden(false);
    }

    public void exit(boolean success) {
        exit(success, ResultType.DEFAULT);
    }

    /** Leaves the camera; on success the result holds the images (and the PDF if one was made). */
    public void exit(boolean success, @Nullable ResultType resultType) {
        // On failure both the image list and the PDF path are null; the result type is passed
        // through as given, including null.
        MagicResultIntent result = new MagicResultIntent(success,
                success ? mImageContainer.createResultList() : null,
                resultType, success ? mImageContainer.getResultPdfFilePath() : null);
        // Fragments see the result before it is set and the activity finishes.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMagicFragment) {
                ((BaseMagicFragment) fragment).onExit(result);
            }
        }
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result.createIntent());
        finish();
    }
    //endregion

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The first visible BackPressFragment that handles the press stops the default
            // behaviour.
            if (fragment instanceof BackPressFragment && fragment.isVisible() && ((BackPressFragment) fragment).onBackPressed()) {
                return;
            }
        }
        // Taken images are only dropped after the user confirms.
        if (!mImageContainer.isEmpty(false)) {
            ActivityVisibilityHelper.get(this).showDialog(new ConfirmExitDialogFragment(), ConfirmExitDialogFragment.TAG);
        } else {
            exit(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQ_GALLERY:
                GalleryResultIntent galleryResult = GalleryResultIntent.wrap(data);
                // A successful gallery result leaves the camera with the type the gallery chose.
                // Any other result only refreshes the preview fragment.
                if (resultCode == Activity.RESULT_OK) {
                    exit(true, galleryResult.getResultType());
                } else if (mImagePreviewFragment != null) {
                    mImagePreviewFragment.onGalleryActivityResult();
                }
                break;
            case REQ_CARD_SCAN:
                MagicBusinessCardResultIntent cardResult = MagicBusinessCardResultIntent.wrap(data);
                // Cleared before use, so a repeated result cannot act on the same image twice.
                MagicImage image = mCardScanImage;
                mCardScanImage = null;
                if (resultCode == Activity.RESULT_OK) {
                    // The card was saved as a note of its own.
                    if (image != null) {
                        deleteImage(image);
                    }
                    if (!cardResult.isKeepCameraOpen()) {
                        exit(true, ResultType.DEFAULT);
                    }
                } else if (image != null && cardResult.getChangedMode() != ImageMode.BUSINESS_CARD) {
                    onModeChanged(image, cardResult.getChangedMode());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
