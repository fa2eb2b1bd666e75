/*
 * Shows the captured images of a multi-shot camera session as a swipeable gallery. From here the
 * user can rotate, delete with undo, change an image's mode, edit tags and pick a result type, and
 * the activity then returns a result intent or first saves a PDF. onCreate injects fields, builds
 * the image container and helpers, then adds or re-finds the child fragments. The fragments call
 * back into the public methods here (updateImagePosition, showUndoOptionImage, showEmptyState,
 * onModeChanged). RotateImageTask and PageCamTask report back through the @TaskResult methods, and
 * mRotationCount counts unfinished rotations so that exit waits behind RotatingImageDialog until
 * they are done.
 */
package com.evernote.android.multishotcamera.magic

import app.auth.ServiceLevel
import theme.ThemeUtils.resolveResourceId
import app.buildinfo.BuildChannel
import app.inject.ComponentHolder
import app.resource.lookup.SharingIntentHelper
import services.ServiceLocator
import app.rx2.RebindObserver
import logging.Logger2
import logging.Logger2 as Logger
import com.evernote.android.arch.common.lifecycleaware.ThemeValidator
import com.evernote.android.bitmap.BitmapSize
import com.evernote.android.camera.util.SizeSupport
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyStateFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryRecyclerViewFragment
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryTagFragment
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment
import com.evernote.android.multishotcamera.magic.fragment.dialog.ChangeImageModeDialogFragment
import com.evernote.android.multishotcamera.magic.fragment.dialog.RotatingImageDialog
import com.evernote.android.multishotcamera.magic.image.ImageMode
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey
import com.evernote.android.multishotcamera.magic.task.PageCamTask
import com.evernote.android.multishotcamera.magic.task.RotateImageTask
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.EvernoteAppHelper
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.SavePdfHelper
import com.evernote.android.multishotcamera.util.StorageHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.AccountUtils
import com.evernote.ui.CameraPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import preview.ScreenSizeHelper
import net.vrallev.android.task.TaskResult
import navigation.Injector2
import com.evernote.util.IntentNavigator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Serves as the callback target for the mode-change dialog, the mode picker, Rx rebinding and the
 * PDF helper, and exposes the activity-scoped injection component to its children.
 */
class MagicGalleryActivity : AppCompatActivity(), ChangeImageModeDialogFragment.Callback, ImageModePickerFragment.Callback, RebindObserver,
    SavePdfHelper.SavePdfAdapter, ComponentHolder<MagicCameraActivityComponent> {

    /**
     * Copies the current image from the cache into the download folder.
     * There is no UI feedback, except a toast. Only reachable in internal builds.
     */
    private fun copyImageToDownloadFolder() {
        val image = this.image
        // Looks up the file for the image's current mode and rotation; null means it has not been
        // written yet, which only produces a toast.
        val file = image.fileHelper.getFileIfExists(image)
        if (file == null) {
            Toast.makeText(this, "File is null", Toast.LENGTH_SHORT).show()
        } else {
            // The copy keeps the cached file's name and goes into the public Downloads directory.
            val targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            try {
                FileUtils.copy(file, File(targetDir, file.name))
                Toast.makeText(this, "Copied file into download folder", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                // An IOException is logged at level 6 and reported by toast only; it is not
                // rethrown.
                Logger.instance.log(6, null, e, null)
                Toast.makeText(this, "Copying file failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //region Static members
    companion object {

        /**
         * EXTRA_POSITION, EXTRA_MAGIC_INTENT and EXTRA_CHANGE_MODE travel in the launch intent.
         * The result and rotation keys are used only in the saved-instance-state bundle.
         */
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT"
        private const val EXTRA_RESULT_SUCCESS = "EXTRA_RESULT_SUCCESS"
        private const val EXTRA_RESULT_BUSINESS_CARD = "EXTRA_RESULT_BUSINESS_CARD"
        private const val EXTRA_CHANGE_MODE = "EXTRA_CHANGE_MODE"
        private const val EXTRA_RESULT_TYPE = "EXTRA_RESULT_TYPE"
        private const val EXTRA_ROTATION_COUNT = "EXTRA_ROTATION_COUNT"
        /**
         * Request codes used to tell apart the business-card FLE and card-scan results in
         * onActivityResult.
         */
        private const val REQ_BUSINESS_CARD_FLE = 2538
        private const val REQ_CARD_SCAN = 2904

        /**
         * Builds the launch intent. The cast to Parcelable selects the matching putExtra overload.
         * When changeMode is given, onCreate applies it to the initial image shortly after a fresh
         * start.
         */
        @JvmStatic
        fun create(context: Context, position: Int, magicIntent: MagicIntent, changeMode: ImageMode?) = Intent(context, MagicGalleryActivity::class.java).apply {
            putExtra(EXTRA_POSITION, position)
            putExtra(EXTRA_MAGIC_INTENT, magicIntent)
            if (changeMode != null) {
                putExtra(EXTRA_CHANGE_MODE, changeMode as Parcelable)
            }
        }
    }
    //endregion

    //region Member variables
    private lateinit var mMagicIntent: MagicIntent
    /**
     * Has no assignment in this class. It must be set, by injection, before shareImage uses it.
     */
    lateinit var mFileSharing: SharingIntentHelper
    private lateinit var mImageContainer: MagicImageContainer
    private lateinit var mImageFragment: GalleryRecyclerViewFragment
    private lateinit var mToolbarFragment: GalleryToolbarFragment
    private lateinit var mGallerySavingAsFragment: GallerySavingAsFragment
    private lateinit var mTagFragment: GalleryTagFragment
    private lateinit var mEmptyStateFragment: GalleryEmptyStateFragment
    /**
     * Non-null only while the image-undo snackbar exists; its dismiss callback sets it back to
     * null.
     */
    private var mSnackbarImage: Snackbar? = null
    /**
     * Non-null only while the tag-undo snackbar exists; it is cleared in its own dismiss callback.
     */
    private var mSnackbarTag: Snackbar? = null
    /**
     * Read in onCreate right after component.inject, the only earlier step that can set it.
     */
    lateinit var mReleaseType: BuildChannel
    private lateinit var mAppHelper: EvernoteAppHelper
    /**
     * Gates the share button and its long-press copy to Downloads.
     */
    private var mDevOrCiBuild: Boolean = false
    /**
     * Used to build the card-scan intent in launchCardScan.
     */
    private lateinit var mStatelessAdapter: IntentNavigator
    /**
     * Stored by exit and kept across recreation so onImageRotated can repeat the exit with the
     * same flags once rotations finish.
     */
    private var mResultSuccess: Boolean = false
    private var mResultBusinessCard: Boolean = false
    /**
     * Number of RotateImageTasks started but not yet reported. rotateImage increments it and
     * onImageRotated decrements it. While it is above zero, exit shows RotatingImageDialog instead
     * of finishing.
     */
    private var mRotationCount: Int = 0
    /**
     * Starts as DEFAULT. It changes only through setResultType, which downgrades it without PDF
     * support, and through onPdfCreated, and it is saved across recreation.
     */
    private lateinit var mResultType: ResultType
    /**
     * Shows and dismisses dialogs by tag.
     */
    private lateinit var mVisibilityHelper: ActivityVisibilityHelper
    private lateinit var mShareView: View
    private lateinit var mActionsContainer: View
    private lateinit var mImagesViewContainer: View
    private lateinit var mRotateView: View
    /**
     * Divisor applied to both sides in getImageSize; it is taken from the MagicIntent in onCreate.
     */
    private var mResolutionModifier: Float = 0.toFloat()

    private lateinit var mSavePdfHelper: SavePdfHelper<MagicGalleryActivity>

    /**
     * Created on first access, which is the component.inject call at the start of onCreate.
     */
    private val mComponent: MagicCameraActivityComponent by lazy {
        ServiceLocator.instance.get(this, MagicCameraComponentCreator::class.java).plusMagicCameraActivityComponent()
    }
    //endregion

    //region Properties
    val initialPosition: Int
        get() = intent.getIntExtra(EXTRA_POSITION, 0)

    /**
     * Delegates to the image fragment, so it is usable only after onCreate has assigned
     * mImageFragment.
     */
    val position: Int
        get() = mImageFragment.position

    /**
     * Current image; rotateImage catches the IndexOutOfBoundsException this getter can throw.
     */
    val image: MagicImage
        get() = mImageContainer.getImage(position, false)

    /**
     * @return TRUE if the container doesn't have any undeleted images, FALSE if there is at least one
     * created image.
     */

    val isEmptyState: Boolean
        get() = mImageContainer.isEmpty(false)

    /**
     * @return TRUE if PDF creation is supported.
     */

    val isPdfCreationSupported: Boolean
        get() = mAppHelper.isPdfCreationAllowed

    override fun getResultType(): ResultType = mResultType

    override val savePdfHelper: SavePdfHelper<MagicGalleryActivity>
        get() = mSavePdfHelper

    override val component: MagicCameraActivityComponent
        get() = mComponent
    //endregion

    //region Activity callbacks
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first because injected fields such as mReleaseType are read a few lines
        // below, before super.onCreate.
        component.inject(this)
        ThemeValidator(this)
        // The !! throws when the activity was not started with EXTRA_MAGIC_INTENT, so launches
        // must go through create.
        mMagicIntent = intent.getParcelableExtra(EXTRA_MAGIC_INTENT)!!
        mImageContainer = MagicImageContainer.create(this)
        mStatelessAdapter = Injector2.get(this) as IntentNavigator
        // mAppHelperCallback is a property declared further down, but property initializers run at
        // construction, so it is already non-null here. Through it, onAppHelperLoaded can run
        // before the fragments below are assigned.
        mAppHelper = EvernoteAppHelper(this, mAppHelperCallback, ServiceLevel.BASIC, savedInstanceState,
                mMagicIntent.isFromWidget)

        mDevOrCiBuild = mReleaseType.isInternalBuild
        mResultType = ResultType.DEFAULT
        mVisibilityHelper = ActivityVisibilityHelper.get(this)

        // Read once; every later getImageSize call divides by this value.
        mResolutionModifier = mMagicIntent.galleryResolutionModifier

        val storageHelper = StorageHelper(mImageContainer, mAppHelper, mMagicIntent)
        // Receives the saved state so a PDF export in progress can resume after recreation.
        mSavePdfHelper = SavePdfHelper(this, mMagicIntent, storageHelper, savedInstanceState)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_magic_gallery)

        mActionsContainer = findViewById(com.evernote.android.multishotcamera.R.id.amsc_image_actions_container)
        mImagesViewContainer = findViewById(com.evernote.android.multishotcamera.R.id.amsc_gallery_images_container)

        val fragmentManager = supportFragmentManager
        val initialPosition = initialPosition

        // On a fresh start the fragments are created and added. After recreation the
        // FragmentManager has restored them, so they are looked up again instead.
        if (savedInstanceState == null) {
            // The image at the start position decides the mode first shown by the saving-as
            // fragment.
            val image = mImageContainer.getImage(initialPosition, false)

            mImageFragment = GalleryRecyclerViewFragment.create(initialPosition)
            mToolbarFragment = GalleryToolbarFragment.create(true)
            mGallerySavingAsFragment = GallerySavingAsFragment.create(image.imageMode)
            mTagFragment = GalleryTagFragment()
            mEmptyStateFragment = GalleryEmptyStateFragment()

            // The image and tag fragments share the images container, so hiding that container in
            // showEmptyState hides both. The toolbar and saving-as fragments get no tag and are
            // found later by container id.
            fragmentManager.beginTransaction()
                    .add(com.evernote.android.multishotcamera.R.id.amsc_gallery_images_container, mImageFragment, "GalleryRecyclerViewFragment")
                    .add(com.evernote.android.multishotcamera.R.id.amsc_gallery_images_container, mTagFragment, "GalleryTagFragment")
                    .add(com.evernote.android.multishotcamera.R.id.amsc_gallery_container, mEmptyStateFragment, "GalleryEmptyStateFragment")
                    .add(com.evernote.android.multishotcamera.R.id.amsc_toolbar_controls, mToolbarFragment)
                    .add(com.evernote.android.multishotcamera.R.id.amsc_saving_as_container, mGallerySavingAsFragment)
                    .commit()
        } else {
            // reuse fragments from before
            mImageFragment = fragmentManager.findFragmentByTag("GalleryRecyclerViewFragment") as GalleryRecyclerViewFragment
            // Looked up by container id because these two fragments were added without a tag.
            mToolbarFragment = fragmentManager.findFragmentById(com.evernote.android.multishotcamera.R.id.amsc_toolbar_controls) as GalleryToolbarFragment
            mGallerySavingAsFragment = fragmentManager.findFragmentById(com.evernote.android.multishotcamera.R.id.amsc_saving_as_container) as GallerySavingAsFragment
            mTagFragment = fragmentManager.findFragmentByTag("GalleryTagFragment") as GalleryTagFragment
            mEmptyStateFragment = fragmentManager.findFragmentByTag("GalleryEmptyStateFragment") as GalleryEmptyStateFragment
        }

        // custom toolbar padding handling
        val toolbarControls = findViewById<View>(com.evernote.android.multishotcamera.R.id.amsc_toolbar_controls)
        // A top margin equal to the status bar height keeps the toolbar clear of the status bar
        // while the layout runs full screen.
        val params = toolbarControls.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = ViewUtil.getStatusBarHeight(resources)
        toolbarControls.layoutParams = params
        toolbarControls.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // initialize the button's click listeners
        val buttonListener = View.OnClickListener { view ->
            val i = view.id

            if (i == com.evernote.android.multishotcamera.R.id.amsc_textView_delete) {
                mImageFragment.deleteImage(true)
            } else if (i == com.evernote.android.multishotcamera.R.id.amsc_textView_rotate) {
                rotateImage()
            } else if (i == com.evernote.android.multishotcamera.R.id.amsc_textView_settings) {
                // Uses the standard PreferenceActivity extras to open the camera preference
                // fragment directly without the header list. Its request code 0 falls through to
                // super in onActivityResult.
                val settingsIntent = Intent(this@MagicGalleryActivity, EvernotePreferenceActivity::class.java)
                settingsIntent.putExtra(":android:show_fragment", CameraPreferenceFragment::class.java.name)
                settingsIntent.putExtra(":android:no_headers", true)
                startActivityForResult(settingsIntent, 0)
            } else if (i == com.evernote.android.multishotcamera.R.id.amsc_textView_share) {
                shareImage()
            }
        }
        // The share view is found on every build, but it is only made visible and clickable on
        // internal builds.
        mShareView = findViewById(com.evernote.android.multishotcamera.R.id.amsc_textView_share)
        mRotateView = findViewById(com.evernote.android.multishotcamera.R.id.amsc_textView_rotate)

        with (mRotateView) {
            setOnClickListener(buttonListener)
        }
        findViewById<View>(com.evernote.android.multishotcamera.R.id.amsc_textView_delete).setOnClickListener(buttonListener)
        findViewById<View>(com.evernote.android.multishotcamera.R.id.amsc_textView_settings).setOnClickListener(buttonListener)

        if (mDevOrCiBuild) {
            with (mShareView) {
                visibility = View.VISIBLE
                setOnClickListener(buttonListener)
                // Long-press on share copies the current file into Downloads and consumes the
                // event.
                setOnLongClickListener {
                    copyImageToDownloadFolder()
                    true
                }
            }
        }

        // The requested mode change is applied only on a fresh start, so recreation does not apply
        // it a second time.
        if (savedInstanceState == null) {
            // check if an extra says that we should change the image mode
            val changeMode = intent.getParcelableExtra<ImageMode>(EXTRA_CHANGE_MODE)
            if (initialPosition >= 0 && changeMode != null) {
                // Posted 400 ms later on the main looper rather than run inside onCreate.
                Handler(Looper.getMainLooper()).postDelayed({ onImageModeChanged(changeMode) }, 400)
            }
        } else {
            // restore some variables that were saved
            mRotationCount = savedInstanceState.getInt(EXTRA_ROTATION_COUNT, mRotationCount)
            mResultSuccess = savedInstanceState.getBoolean(EXTRA_RESULT_SUCCESS, mResultSuccess)
            mResultBusinessCard = savedInstanceState.getBoolean(EXTRA_RESULT_BUSINESS_CARD, mResultBusinessCard)
            mResultType = savedInstanceState.getSerializable(EXTRA_RESULT_TYPE) as ResultType
        }

        // update the position, no emptyState
        if (isEmptyState) {
            showEmptyState(true, false)
        } else {
            updateImagePosition(position)
        }

        // Deletions still pending in the image fragment get their undo snackbar back, for example
        // after recreation.
        val pendingDeletedImagesCount = mImageFragment.pendingDeletedImagesCount
        if (pendingDeletedImagesCount > 0) {
            showUndoOptionImage(pendingDeletedImagesCount)
        }

        // On a fresh start, every running PageCamTask is pointed at this activity so its result
        // reaches onImageProcessed.
        if (savedInstanceState == null) {
            for (task in PageCamTask.all) {
                task.replaceCallback(this)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // PermissionManager handles the result first; the storage result is then read from the
        // same arrays.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var grant: PermissionManager.Result = PermissionManager.getInstance().getPermissionResult(Permission.STORAGE, permissions, grantResults)
        // The storage result is only handed on while the PDF helper is waiting for it; otherwise
        // it is ignored here.
        if (mSavePdfHelper.isWaitingForStoragePermission) {
            mSavePdfHelper.exportPdfOnStoragePermissionGranted(grant)
        }
    }

    override fun onRebindObservable(tag: String) {
        // Only the PDF creation tag is rebound; any other tag is ignored.
        when (tag) {
            "TAG_CREATE_PDF" -> mSavePdfHelper.onRebindObservable()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The result code is ignored. Storage permission is checked again on return and
            // reported to the PDF helper as granted or denied.
            9887 -> {
                if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionManager.Result.GRANTED)
                } else {
                    mSavePdfHelper.exportPdfOnStoragePermissionGranted(PermissionManager.Result.DENIED)
                }
            }
            // After a successful FLE, business-card mode is applied with startActivity false, so
            // the FLE branch of onImageModeChanged cannot open again.
            REQ_BUSINESS_CARD_FLE -> if (resultCode == Activity.RESULT_OK) {
                onImageModeChanged(ImageMode.BUSINESS_CARD, false, false)
            }
            REQ_CARD_SCAN -> {
                val bcResultIntent = MagicBusinessCardResultIntent.wrap(data)
                if (resultCode == Activity.RESULT_OK) {
                    // Card scan succeeded, so the current image is marked BUSINESS_CARD.
                    image.edit().setImageMode(ImageMode.BUSINESS_CARD).apply()
                    // With exactly one image the gallery exits with success and business-card
                    // mode, first deleting the image when the camera is to stay open. With more
                    // images only this image is deleted and the gallery stays.
                    if (mImageContainer.getSize(false) == 1) {
                        if (bcResultIntent.isKeepCameraOpen) {
                            mImageFragment.deleteImage(false)
                            exit(true, true, bcResultIntent)
                        } else {
                            exit(true, true, bcResultIntent)
                        }
                    } else {
                        mImageFragment.deleteImage(false)
                    }
                } else {
                    // On cancel, a mode chosen inside card scan other than BUSINESS_CARD is
                    // applied here with tracking.
                    val changedMode = bcResultIntent.changedMode
                    if (changedMode != ImageMode.BUSINESS_CARD) {
                        onImageModeChanged(changedMode, true, true)
                    }
                }
            }
            // Request code 539 belongs to the image fragment and is forwarded to it.
            539 -> mImageFragment.onActivityResult(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onBackPressed() {
        var handledByFragment = false
        // Only the fragment tagged "ImageModePickerFragment" gets a chance to consume back.
        val fragment = supportFragmentManager.findFragmentByTag("ImageModePickerFragment")
        if (fragment is BackPressFragment) {
            handledByFragment = (fragment as BackPressFragment).onBackPressed()
        }

        if (!handledByFragment) {
            // Back that no fragment consumed ends the gallery with a cancelled result.
            exit(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the same keys onCreate restores; the PDF helper stores its own state.
        outState.putInt(EXTRA_ROTATION_COUNT, mRotationCount)
        outState.putBoolean(EXTRA_RESULT_SUCCESS, mResultSuccess)
        outState.putBoolean(EXTRA_RESULT_BUSINESS_CARD, mResultBusinessCard)
        outState.putSerializable(EXTRA_RESULT_TYPE, mResultType)

        mSavePdfHelper.onSaveInstanceState(outState)
    }
    //endregion

    //region General
    fun exit(success: Boolean) {
        // Plain exit with no business-card result.
        exit(success, false, null)
    }

    private fun rotateImage() {
        // get image
        val image: MagicImage
        try {
            // The getter throws when the position has no image; the error is logged and nothing is
            // rotated.
            image = this.image
        } catch (e: IndexOutOfBoundsException) {
            Logger.instance.log(6, null, e, null)
            return
        }

        // calculate new rotation
        val changedRotation = (image.rotation + 270) % 360

        // check if rotation exists
        image.edit().setRotation(changedRotation).apply()
        val contains = image.fileHelper.getFileIfExists(image.imageMode, changedRotation) != null

        // if the file doesn't exist, we create a task to rotate it
        if (!contains) {
            mRotationCount++
            RotateImageTask(image, changedRotation).start(this, "rotate")
        }

        // The rotation animation runs whether or not a task was needed.
        mImageFragment.animateRotation()
    }

    fun getImageSize(image: MagicImage): SizeSupport {
        // Size for the image's current mode and rotation.
        return getImageSize(image, image.imageMode, image.rotation)
    }

    fun showUndoOptionImage(deletedImageCount: Int) {
        // show undo snackbar
        mSnackbarTag?.dismiss()

        val undoText = resources.getQuantityString(R.plurals.amsc_image_deleted, deletedImageCount, deletedImageCount)
        // With no undeleted images left the snackbar stays until acted on; otherwise it lasts 4000
        // ms.
        val duration = if (mImageContainer.isEmpty(false)) Snackbar.LENGTH_INDEFINITE else 4000
        // A visible snackbar is reused: its duration and text are updated instead of stacking a
        // new one.
        if (mSnackbarImage != null) {
            mSnackbarImage!!.duration = duration
            updateSnackbarText(mSnackbarImage, undoText)
        } else {
            mSnackbarImage = Snackbar
                    .make(findViewById(android.R.id.content), undoText, duration)
                    .setAction(R.string.amsc_undo) {
                        // Undoing the last deletion leaves the empty state before the images are
                        // restored.
                        if (isEmptyState) {
                            showEmptyState(false, true)
                        }
                        mImageFragment.undoDelete()
                        mToolbarFragment.checkSaveButtonVisibility()
                    }.setActionTextColor(ContextCompat.getColor(this@MagicGalleryActivity,
                            resolveResourceId(this@MagicGalleryActivity, R.attr.accentGreen)))
                    .addCallback(object : Snackbar.Callback() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            mSnackbarImage = null
                            // Pending deletions are cleared only on timeout or after the undo
                            // action. Other dismissals keep them, which is why showUndoOptionTag
                            // clears them itself.
                            if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT ||
                                    event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
                                mImageFragment.clearPendingDeletedImages()
                            }
                        }
                    })

            mSnackbarImage?.run { show() }
        }

        // Deleting can change whether saving is possible, so the save button is checked again.
        mToolbarFragment.checkSaveButtonVisibility()
    }

    private fun updateSnackbarText(snackbar: Snackbar?, newText: String) {

        if (snackbar == null) {
            return
        }

        // show is called again so a bar already on screen stays up, even when the text view is
        // missing.
        snackbar.show()
        val textView = snackbar.view.findViewById<TextView>(com.evernote.android.multishotcamera.R.id.snackbar_text)
                ?: return

        // Cancelling first stops an earlier fade. Its end action then sees cancelled and skips its
        // text swap, so only the newest text is set.
        textView.animate().cancel()
        // Fades out over 150 ms, swaps the text, then fades back in over 150 ms.
        AnimatorCompat.from(textView)
                .withEndAction { cancelled ->
                    if (!cancelled) {
                        textView.text = newText
                        textView.animate()
                                .alpha(1F)
                                .setDuration(150)
                    }
                }.alpha(0F)
                .setDuration(150)
    }

    fun showUndoOptionTag(deletedTagCount: Int) {
        // Dismissing by code does not clear pending images in that snackbar's callback, so they
        // are cleared here.
        mSnackbarImage?.run {
            dismiss()
            mImageFragment.clearPendingDeletedImages()
        }

        val undoText = resources.getQuantityString(R.plurals.amsc_tag_removed, deletedTagCount, deletedTagCount)
        // A visible tag snackbar is reused with new text.
        if (mSnackbarTag != null) {
            updateSnackbarText(mSnackbarTag, undoText)
        } else {
            mSnackbarTag = Snackbar
                    .make(findViewById(android.R.id.content), undoText, 4000)
                    .setAction(R.string.amsc_undo) { mTagFragment.undoDelete() }
                    .setActionTextColor(ContextCompat.getColor(this@MagicGalleryActivity,
                            resolveResourceId(this@MagicGalleryActivity, R.attr.accentGreen)))
                    .addCallback(object : Snackbar.Callback() {
                        // Unlike the image snackbar, pending tag deletions are cleared on every
                        // dismissal, including after undo.
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            mSnackbarTag = null
                            mTagFragment.clearPendingDeletedTags()
                        }
                    })

            mSnackbarTag?.show()
        }
    }

    fun getImageSize(image: MagicImage, mode: ImageMode, rotation: Int): SizeSupport {
        // Display size, used unchanged when the cache has no size for this image, mode and
        // rotation.
        val safeResult = ScreenSizeHelper.getDisplaySize(this, false)
        val bitmapSize = MagicBitmapCache.instance().cache.getBitmapSize(MagicCacheKey.from(image, mode, rotation), true, image)
                ?: return safeResult

        // calculate the right size
        val optimalToActualScale = Math.min(safeResult.width.toFloat() / bitmapSize.width, safeResult.height.toFloat() / bitmapSize.height)
        // Each side is scale times the bitmap side, divided by the resolution modifier, with 250
        // as the floor. With scale 0.5, modifier 1 and a 1080x1920 bitmap this gives 540x960. A modifier of 0 would
        // divide by zero, since the field defaults to 0 and is set from the intent.
        return SizeSupport(
                optimalToActualScale.times(bitmapSize.width).div(mResolutionModifier).toInt().coerceAtLeast(250),
                optimalToActualScale.times(bitmapSize.height).div(mResolutionModifier).toInt().coerceAtLeast(250)
        )
    }

    fun setResultType(resultType: ResultType) {
        // validate
        var correctedResultType = resultType
        // Any type other than IMAGES needs PDF support; without it, for example, PDF becomes
        // IMAGES.
        if (correctedResultType != ResultType.IMAGES && !isPdfCreationSupported) {
            Logger2.warn("Pdf creation not supported")
            correctedResultType = ResultType.IMAGES
        }

        mResultType = correctedResultType
    }

    fun exit(success: Boolean, businessCardMode: Boolean, businessCardResult: MagicBusinessCardResultIntent?) {
        // Stored before any early return so a deferred exit from onImageRotated can reuse them.
        mResultSuccess = success
        mResultBusinessCard = businessCardMode

        // create intent && send result
        val result = GalleryResultIntent.create(businessCardMode, businessCardResult, mResultType)
        // The result is set before the early returns, so whichever later step finishes the
        // activity returns it.
        setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED, result.createIntent())

        // start the rotation dialog if necessary
        if (showRotatingImageDialogIfNecessary(1)) {
            return
        }

        // For PDF result types with no PDF file yet, the helper saves one and onPdfCreated calls
        // exit again. The second call finishes only once resultPdfFilePath is set.
        if (success && (mResultType == ResultType.IMAGES_AND_PDF || mResultType == ResultType.PDF)) {
            if (MagicImageContainer.instance().resultPdfFilePath == null) {
                mSavePdfHelper.savePdf()
                return
            }
        }

        finish()
    }

    fun showRotatingImageDialogIfNecessary(contextMode: Int): Boolean {
        // Returns true only when the dialog was shown, and callers must then stop. The context
        // mode is passed to the dialog and read back in onImageRotated.
        if (mRotationCount == 0) {
            return false
        }

        val dialog = RotatingImageDialog.create(contextMode)
        mVisibilityHelper.showDialog(dialog, "RotatingImageDialog")
        return true
    }

    override fun onImageModeChanged(mode: ImageMode) {
        // Called from the picker; tracked only if the mode stays the same, and allowed to open the
        // FLE.
        onImageModeChanged(mode, false, true)
    }

    fun onImageModeChanged(mode: ImageMode, trackIt: Boolean, startActivity: Boolean) {
        val image = image
        // The saving-as fragment is reset to the actual mode first, because the change below may
        // be deferred or not happen.
        mGallerySavingAsFragment.setImageMode(image.imageMode)
        // Choosing the current mode changes nothing; it is only tracked when asked, and never for
        // business cards.
        if (mode === image.imageMode) {

            // track if necessary
            if (trackIt && mode !== ImageMode.BUSINESS_CARD) {
                trackImageModeChanged(mode)
            }
            return
        }

        // check if we need a different activity to change to business card
        if (startActivity && mode === ImageMode.BUSINESS_CARD && !mAppHelper.isBusinessCardAllowed) {
            val fleIntent = FleBusinessCardActivity.createIntent(this, mMagicIntent)
            AccountUtils.switchAccountForIntent(intent, fleIntent)
            startActivityForResult(fleIntent, REQ_BUSINESS_CARD_FLE)
            return
        }

        // image file available already ?
        val contains = image.fileHelper.getFileIfExists(mode, image.getRotation(mode)) != null
        if (contains) {
            onModeChanged(position, mode)
        } else {
            // no - create a task to create the new image
            val changeImageModeDialog = ChangeImageModeDialogFragment.create(position, false, mode, mMagicIntent, getImageSize(image), -1)
            mVisibilityHelper.showDialog(changeImageModeDialog, "ChangeImageModeDialogFragment")
        }
    }

    override fun onModeChanged(position: Int, mode: ImageMode) {
        // Called from the mode dialog once the image exists; always tracked.
        onModeChanged(position, mode, true)
    }

    fun onModeChanged(position: Int, mode: ImageMode, trackIt: Boolean) {

        if (trackIt) {
            trackImageModeChanged(mode)
        }

        // Business card mode is not stored here. Card scan is launched, and the REQ_CARD_SCAN OK
        // branch sets the mode.
        if (mode === ImageMode.BUSINESS_CARD) {
            val image = mImageContainer.getImage(position, false)
            launchCardScan(image)
        } else {
            // change mode
            mImageContainer.getImage(position, false).edit().setImageMode(mode).apply()
            // Only the page on screen refreshes the toolbar and action buttons.
            if (position == this.position) {
                updateImagePosition(position)
            }

            mImageFragment.onModeChanged(position)
        }
    }

    fun updateImagePosition(position: Int) {
        // The title uses a 1-based position and the undeleted count, so page 0 of 3 passes 1 and
        // 3. It is set before getImage, so it updates even when the lookup fails.
        val title = getString(R.string.amsc_image_count_integer, position + 1, mImageContainer.getSize(false))
        mToolbarFragment.setText(title)
        val image: MagicImage
        try {
            image = mImageContainer.getImage(position, false)
        } catch (e: Exception) {
            // A failed lookup is logged at level 5 and leaves the rest of the page state
            // unchanged.
            Logger.instance.log(5, null, e, null)
            return
        }

        mGallerySavingAsFragment.setImageMode(image.imageMode)
        mTagFragment.updateTags(image.tagsAsList)

        // hide snackbar
        if (mSnackbarTag != null) {
            // Leaving a page dismisses the tag snackbar, whose callback then clears the pending
            // tag deletions.
            mSnackbarTag!!.dismiss()
        }

        // Rotate, and share on internal builds, are hidden while the image is still PROCESSING.
        val visibility = if (image.imageMode === ImageMode.PROCESSING) View.INVISIBLE else View.VISIBLE
        with (mRotateView) {
            AnimatorCompat.visibility(this, visibility)
        }
        if (mDevOrCiBuild) {
            with (mShareView) {
                AnimatorCompat.visibility(this, visibility)
            }
        }
    }

    fun showEmptyState(showEmpty: Boolean, animated: Boolean) {
        // Both fragments and both containers switch together. INVISIBLE keeps the containers'
        // layout space.
        mToolbarFragment.showEmptyState(showEmpty, animated)
        mEmptyStateFragment.showEmptyState(showEmpty, animated)

        val visibility = if (showEmpty) View.INVISIBLE else View.VISIBLE
        AnimatorCompat.visibility(mActionsContainer, visibility)
        AnimatorCompat.visibility(mImagesViewContainer, visibility)
    }

    override fun onPdfCreated(resultType: ResultType) {
        // Records the type the helper produced; exit then sees the PDF path set and finishes.
        mResultType = resultType
        exit(true)
    }

    fun onImagesCleared() {
        showEmptyState(true, true)
    }

    fun cancelRotatingImages() {
        // iterate backwards over all images
        for (i in mImageContainer.getSize(false) - 1 downTo 0) {
            val image = mImageContainer.getImage(i, false)
            val mode = image.imageMode
            val rotation = image.getRotation(mode)
            val hasRotatedFile = image.fileHelper.getFileIfExists(mode, rotation) != null
            if (!hasRotatedFile) {
                image.edit().setRotation(mode, 0).apply()
                mImageFragment.resetRotation(i)
            }
        }
    }
    //endregion

    //region Dependency Injection
    val appHelper: EvernoteAppHelper
        get() = mAppHelper
    //endregion

    //region Utils
    private fun launchCardScan(mImage: MagicImage) {
        // go to card scan
        val businessCardIntent = MagicBusinessCardIntent.fromMagicIntent(mMagicIntent)
                .setImageResult(mImage.toMagicImageResult(ImageMode.BUSINESS_CARD))
        // Without animation options the card scan opens without a shared transition.
        val options = mImageFragment.createBusinessCardAnimationOptions()
        // The business-card extras wrap the image result in BUSINESS_CARD mode.
        val cameraIntent: Intent = mStatelessAdapter.createMagicCardscanIntent(this).apply {
            putExtras(businessCardIntent.bundle)
        }
        // The account selection of this activity's intent is carried over to the card-scan intent.
        AccountUtils.switchAccountForIntent(intent, cameraIntent)
        if (options != null) {
            ActivityCompat.startActivityForResult(this, cameraIntent, REQ_CARD_SCAN, options.toBundle())
        } else {
            startActivityForResult(cameraIntent, REQ_CARD_SCAN)
        }
    }

    private fun shareImage() {
        val image = this.image
        // Only a file already written for the current mode and rotation can be shared; otherwise a
        // toast is shown.
        val imageFile = image.fileHelper.getFileIfExists(image)

        if (imageFile != null) {
            val accessMode = SharingIntentHelper.AccessMode.READ
            // A content URI with read access; the same access flags are added to the intent so the
            // receiving app can read it.
            val imageUri = mFileSharing.createContentUri(imageFile, accessMode)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setDataAndType(imageUri, "image/*")
                addFlags(accessMode.intentFlags)
                putExtra(Intent.EXTRA_STREAM, imageUri)
            }

            startActivity(shareIntent)
        } else {
            Toast.makeText(this, "File is null", Toast.LENGTH_SHORT).show()
        }
    }

    private fun trackImageModeChanged(mode: ImageMode) {
        val trackingHelper = mAppHelper.trackingHelper
        // The label is the mode name lowercased with Locale.US, so DOCUMENT becomes "document";
        // the value is always 0.
        trackingHelper.trackEvent("magic_mode", "picture_mode_changed", mode.name.lowercase(Locale.US), 0)
    }
    //endregion

    //region Inherited
    //******* App Helper
    private val mAppHelperCallback = object : EvernoteAppHelper.Callback {
        override fun onServiceConnectionChanged(isConnecting: Boolean) {
            // Only a connecting change reloads tags and the result type; other changes do nothing.
            if (isConnecting) {
                onAppHelperLoaded()
            }
        }

        // Service level changes are ignored.
        override fun onServiceLevelChanged(previousServiceLevel: ServiceLevel, currentServiceLevel: ServiceLevel?) {

        }
    }

    //******* App Helper Loaded
    protected fun onAppHelperLoaded() {
        // refresh the tags and the result type
        runOnUiThread {
            // The helper exists before the tag fragment is assigned in onCreate, so the callback
            // can arrive earlier. The isInitialized check guards that case, and detached fragments
            // are skipped.
            if (this::mTagFragment.isInitialized && !mTagFragment.isDetached) {
                mTagFragment.updateTagNames()
                mTagFragment.updateCurrentPosition()
                mTagFragment.updateTagTitles()
                // The preferred type goes through setResultType, so it may be stored downgraded.
                // The log shows the preferred value, not the stored one.
                val preferredResultType = mAppHelper.preferredResultType
                setResultType(preferredResultType)
                Logger2.info("Pdf creation allowed %b, resultType %s",
                        mAppHelper.isPdfCreationAllowed, preferredResultType)
            }
        }
    }

    //---- PageCamTask

    /**
     * This callback gets called when a PageCamTask finishes. For business card images
     * the CardScan activity gets launched.
     *
     * @param result The result of the task from the image.
     */
    @TaskResult
    fun onImageProcessed(result: PageCamTask.Result) {
        Logger2.debug("onImageProcessed success %b", result.isSuccess)

        // Reports a possible black-image problem through the helper's tracking.
        mAppHelper?.run {
            result.trackBlackImageIssue(this@MagicGalleryActivity, trackingHelper)
        }

        var resultImage = result.resultImage

        // remove failed images
        if (!result.isSuccess) {
            // A failed image is removed from the gallery and processing stops there.
            Toast.makeText(this, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show()
            Logger2.error("Could not create processed image")
            mImageFragment.deleteImage(resultImage, false)
            return
        }

        // update fragments
        mToolbarFragment.checkSaveButtonVisibility()

        // Always change the image mode back to document.
        val changeModeToDocument = resultImage.imageMode === ImageMode.BUSINESS_CARD
        if (changeModeToDocument) {
            resultImage = resultImage.edit().setImageMode(ImageMode.DOCUMENT).apply()
        }

        // if image is already deleted at this point, we can just stop here and not show anything
        if (resultImage.isDeleted) {
            return
        }

        // The container position of the result image is used because it may not be the page on
        // screen; the change is not tracked.
        onModeChanged(mImageContainer.getPosition(resultImage, false), resultImage.imageMode, false)

        if (changeModeToDocument) {
            // If the account doesn't support business cards, the business card FLE screen is shown
            // instead of the card scan activity.
            val isBusinessCardAllowed = mAppHelper.isBusinessCardAllowed
            // Without business-card access the FLE opens instead, and its OK result applies
            // business-card mode.
            if (isBusinessCardAllowed) {
                launchCardScan(resultImage)
            } else {
                val fleBusinessCardActivity = FleBusinessCardActivity.createIntent(this, mMagicIntent)
                AccountUtils.switchAccountForIntent(intent, fleBusinessCardActivity)
                startActivityForResult(fleBusinessCardActivity, REQ_BUSINESS_CARD_FLE)
            }
        }
    }

    /**
     * This callback gets called when a RotateImageTask finishes.
     *
     * @param result Ignore the result.
     */
    @TaskResult(id = "rotate")
    fun onImageRotated(result: Boolean?) {
        // Each finished rotation lowers the count. Nothing more happens until the last one
        // finishes.
        mRotationCount--
        if (mRotationCount > 0) {
            return
        }

        // With no dialog showing, finishing rotations only lowers the count.
        val fragment = supportFragmentManager.findFragmentByTag("RotatingImageDialog")
        if (fragment is RotatingImageDialog) {
            when ((fragment as RotatingImageDialog).contextMode) {
                // Context mode 1 came from exit and repeats it with the stored flags. Context mode
                // 2 opens the full-screen gallery at the current position and closes the dialog.
                1 -> exit(mResultSuccess, mResultBusinessCard, null)
                2 -> {
                    mImageFragment.launchFullScreenGallery(position, null)
                    mVisibilityHelper.dismissDialog("RotatingImageDialog")
                }
            }
        }
    }
    //endregion

}
