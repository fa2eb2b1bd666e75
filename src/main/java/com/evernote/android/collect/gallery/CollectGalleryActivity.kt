/*
 * Hosts the collect gallery and switches it between three states: the first-launch introduction,
 * the image carousel, and the closing empty-state screen. The carousel is made of a gallery, title
 * and bottom-bar fragment, which are hidden as a group whenever one of the overlay fragments is
 * added over them. The activity routes the current image's title, mode and screenshot flag to the
 * title and bottom-bar fragments. It counts images opened as notes, offers an undo snackbar for
 * ignored images, and keeps its flags in the saved state so the same screen comes back after
 * recreation.
 */
package com.evernote.android.collect.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import services.ServiceLocator
import logging.Logger2
import com.evernote.android.bitmap.BitmapSize
import com.evernote.android.collect.CollectBaseActivity
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.obnevio.evertask.R
import preview.ScreenSizeHelper
import theme.ThemeUtils
import app.util2.Utils
import app.collect.CollectCacheKey
import app.collect.CollectImage
import analytics.CollectEvent
import kotlin.math.max
import kotlin.math.min

class CollectGalleryActivity : CollectBaseActivity() {
    private lateinit var galleryFragment: CollectGalleryFragment
    private lateinit var titleFragment: CollectTitleFragment
    private lateinit var bottomBarFragment: CollectBottomBarFragment
    /**
     * Null while the introduction overlay is not attached; removeGalleryFleFragment and
     * showGallery use this to decide whether to add or remove it.
     */
    private var galleryFleFragment: CollectGalleryFleFragment? = null
    private var emptyStateFragment: CollectEmptyStateFragment? = null
    private lateinit var stringFormatter: PluralFormatter

    private var undoSnackbar: Snackbar? = null

    /**
     * Incremented by openImage; when non-zero, showEmptyState picks mode 2 instead of mode 3.
     */
    private var savedPhotos = 0
    private var showsEmptyState = false
    private var carouselTracked = false

    /**
     * Int.MIN_VALUE marks the position as not yet computed; once computed it is 0 or more, so the
     * lookup runs only once.
     */
    private var cachedPosition = Int.MIN_VALUE

    private fun trackCarousel() {
        // The flag is kept in the saved state, so the carousel event is sent once per gallery
        // session even across recreation.
        if (!carouselTracked) {
            carouselTracked = true
            controller.trackEvent(CollectEvent("collect", "carousel", CollectEvent.Source.of(entrySource), imageCount))
        }
    }

    val imageCount
        get() = imageList.size

    private fun setFragmentsVisible(visible: Boolean, animated: Boolean) {
        if (visible) {
            trackCarousel()
            supportFragmentManager.beginTransaction()
                .show(titleFragment)
                .show(galleryFragment)
                .show(bottomBarFragment)
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_OPEN else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(titleFragment)
                .hide(galleryFragment)
                .hide(bottomBarFragment)
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE else FragmentTransaction.TRANSIT_NONE)
                .commit()
        }
    }

    private val imageList get() = galleryFragment.getImages()

    /**
     * Maps the "EXTRA_IMAGE_ID" extra to a list index. A missing extra (-1), a negative id or an
     * id not in the list leaves the sentinel in place, and max then clamps it to 0, the first
     * image.
     */
    fun getInitialPosition(): Int {
        if (cachedPosition == Int.MIN_VALUE) {
            intent.getIntExtra("EXTRA_IMAGE_ID", -1).takeIf { it >= 0 }?.let { id ->
                Utils
                    .getImageById(imageList, id)
                    ?.run { cachedPosition = imageList.indexOf(this) }
            }
            cachedPosition = max(cachedPosition, 0)
        }
        return cachedPosition
    }

    lateinit var entrySource: String

    /**
     * Scrolling goes through the title fragment's offset animation, which takes 250 ms when
     * animated.
     */
    fun scrollToPosition(position: Int, animated: Boolean) = titleFragment.animateTopOffset(position, 250L, animated)

    val bottomBarContainer: ViewGroup get() = bottomBarFragment.buttonContainer

    val isEmptyState get() = galleryFragment.isImageListEmpty

    val saveAction get() = controller.appAdapter

    fun getImageAt(position: Int) = galleryFragment.getImageAt(position)

    /**
     * Fits the screen bounds to the image aspect ratio, e.g. a 1080x1920 screen and a 2000x1000
     * image give scale 0.54 and a 1080x540 target; each side is at least 250.
     */
    fun getTargetBitmapSize(image: CollectImage): BitmapSize {
        val mode = image.mode!!
        val bounds = ScreenSizeHelper.getDisplaySize(this, false)
        val imageSize = controller.bitmapCache.getBitmapSize(CollectCacheKey(image.id, mode), true, image)
            ?: BitmapSize(bounds.width, bounds.height).apply {
                Logger2.warn("image size was null, image probably was deleted")
            }
        val scale =
            min(bounds.width.toFloat() / imageSize.width, bounds.height.toFloat() / imageSize.height)
        val width = max(250, (imageSize.width * scale / 1.0f).toInt())
        val height = max(250, (imageSize.height * scale / 1.0f).toInt())
        return BitmapSize(width, height)
    }

    val pendingDeletedCount get() = galleryFragment.getPendingDeletedImagesCount()

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only this request code is forwarded to the gallery fragment; every other result goes
            // to the default handling.
            539 -> galleryFragment.onActivityResult(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        var handled = false
        // When an "ImageModePickerFragment" is showing and consumes back, the activity stays;
        // otherwise the default back handling runs.
        supportFragmentManager.let { fragmentManager ->
            fragmentManager.findFragmentByTag("ImageModePickerFragment")?.also { fragment ->
                if (fragment is BackPressFragment) {
                    handled = fragment.onBackPressed()
                }
            }
        }
        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        stringFormatter = ServiceLocator.getService(this, PluralFormatterProvider::class.java).getFormatter()
        // Set before anything else because the permission branch forwards it and the fragments
        // read it through entrySource.
        entrySource = intent.getStringExtra("EXTRA_ENTRY_SOURCE") ?: "drawer_icon"

        // Without storage access the activity hands over to the permission explanation screen;
        // super.onCreate is still called before finish, as the activity lifecycle requires.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            super.onCreate(savedInstanceState)
            startActivity(
                Intent(this, ExplainStoragePermissionActivity::class.java)
                    .putExtra("EXTRA_ENTRY_SOURCE", entrySource)
            )
            finish()
            return
        }

        ensureInitialized()
        controller.backwardsScanner.cancelNotification()
        val storage = controller.storage

        // The restored flags are read before super.onCreate so they are in place before the saved
        // fragments are restored.
        savedInstanceState?.apply {
            showsEmptyState = getBoolean("EXTRA_SHOWS_EMPTY_STATE", false)
            savedPhotos = getInt("EXTRA_SAVED_PHOTOS", 0)
            carouselTracked = getBoolean("EXTRA_SHOW_CAROUSEL_TRACKED", false)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_activity_gallery)

        val fragmentManager: FragmentManager = supportFragmentManager

        // On first creation new fragments are added; after recreation the fragment manager already
        // holds them, so they are found again by the same tags.
        if (savedInstanceState == null) {
            galleryFragment = CollectGalleryFragment()
            titleFragment = CollectTitleFragment()
            // With an empty image list there is no image to read, so the bottom bar gets a null
            // mode and no screenshot flag.
            bottomBarFragment = if (isEmptyState) {
                val arguments = Bundle()
                arguments.putParcelable("EXTRA_MODE", null)
                arguments.putBoolean("IS_SCREENSHOT", false)
                CollectBottomBarFragment().also { it.arguments = arguments }
            } else {
                val image = getImageAt(getInitialPosition())
                val arguments = Bundle()
                arguments.putParcelable("EXTRA_MODE", image.mode)
                arguments.putBoolean("IS_SCREENSHOT", image.isScreenshot)
                CollectBottomBarFragment().also { it.arguments = arguments }
            }
            fragmentManager.beginTransaction()
                .add(R.id.collect_gallery_images_container, galleryFragment, "CollectGalleryFragment")
                .add(R.id.collect_toolbar_controls, titleFragment, "CollectTitleFragment")
                .add(R.id.collect_bottom_bar_container, bottomBarFragment, "CollectBottomBarFragment")
                .commit()
        } else {
            galleryFragment = fragmentManager.findFragmentByTag("CollectGalleryFragment") as CollectGalleryFragment
            titleFragment = fragmentManager.findFragmentByTag("CollectTitleFragment") as CollectTitleFragment
            bottomBarFragment = fragmentManager.findFragmentByTag("CollectBottomBarFragment") as CollectBottomBarFragment
            galleryFleFragment = fragmentManager.findFragmentByTag("CollectGalleryFleFragment") as CollectGalleryFleFragment?
            emptyStateFragment = fragmentManager.findFragmentByTag("CollectEmptyStateFragment") as CollectEmptyStateFragment?
        }

        val emptyState = isEmptyState
        // choose between the first launch screen, the gallery and the empty state
        if (!storage.isShowFle || emptyState) {
            if (emptyState || showsEmptyState) {
                showEmptyState(true, false, true)
            } else {
                trackCarousel()
            }
        } else {
            showGallery(true, false)
        }
        if (!emptyState) {
            // After recreation the gallery fragment's own position wins over the intent extra, so
            // the user stays on the image they were viewing.
            updateImagePosition(if (savedInstanceState == null) getInitialPosition() else currentPosition)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen counts every new image as reviewed.
        controller.storage.newImagesToReviewCount = 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("EXTRA_SHOWS_EMPTY_STATE", showsEmptyState)
        outState.putInt("EXTRA_SAVED_PHOTOS", savedPhotos)
        outState.putBoolean("EXTRA_SHOW_CAROUSEL_TRACKED", carouselTracked)
    }

    fun findTouchedView(event: MotionEvent) = titleFragment.findTouchedView(event)

    val currentPosition get() = galleryFragment.getPosition()

    fun refreshGallery() = galleryFragment.ignoreCurrent()

    override fun setTitle(position: Int) = titleFragment.setText(galleryFragment.getImageAt(position).title)

    /**
     * Builds "N images ignored" with the plural formatter and shows it with an undo action. In the
     * empty state the message stays until dismissed, and any earlier snackbar is dismissed and
     * rebuilt so it can anchor to the empty-state screen. In the carousel it lasts 4000 ms, and a
     * snackbar that is still visible is reused.
     */
    fun showUndoOptionImage(images: Int) {
        val message = galleryFragment.run {
            stringFormatter.format(R.string.collect_image_ignored, "N", "$images")
        }
        val emptyState = isEmptyState
        val duration = if (emptyState) BaseTransientBottomBar.LENGTH_INDEFINITE else 4000
        if (emptyState) {
            undoSnackbar?.apply {
                // dismiss() reports DISMISS_EVENT_MANUAL, which the callback below ignores, so the
                // pending deletions survive the swap to the new snackbar.
                dismiss()
                undoSnackbar = null
            }
        }
        when {
            undoSnackbar != null -> undoSnackbar?.apply {
                // Showing again restarts the timeout, and the old text fades out over 150 ms
                // before TextFadeEndAction runs with the new message.
                setDuration(duration)
                show()
                view.findViewById<TextView>(R.id.snackbar_text)?.apply {
                    animate().cancel()
                    AnimatorCompat
                        .from(this)
                        .withEndAction(TextFadeEndAction(this@CollectGalleryActivity, this, message))
                        .alpha(0f)
                        .setDuration(150L)
                }
            }

            else -> undoSnackbar = Snackbar
                .make(
                    (if (emptyState && emptyStateFragment != null) {
                        emptyStateFragment?.coordinatorLayout
                    } else {
                        bottomBarFragment.buttonContainer
                    }) ?: findViewById<View>(android.R.id.content),
                    message,
                    duration
                )
                .setAction(R.string.amsc_undo) { galleryFragment.undoDelete() }
                .setActionTextColor(
                    ContextCompat.getColor(this, ThemeUtils.resolveResourceId(this, R.attr.accentGreen))
                )
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // Cleared first so the next call builds a fresh snackbar instead of
                        // reusing a dismissed one.
                        undoSnackbar = null
                        when (event) {
                            // A timeout, a swipe or tapping the action commits or discards the
                            // pending deletions; manual and consecutive dismissals leave them
                            // pending.
                            DISMISS_EVENT_TIMEOUT, DISMISS_EVENT_ACTION, DISMISS_EVENT_SWIPE -> galleryFragment.clearPendingDeletedImages()
                            else -> {
                                // ignore other events
                            }
                        }
                    }
                })
                .apply { show() }
        }
    }

    fun flushPendingChanges() {
        galleryFragment.saveAll()
    }

    fun updateImagePosition(position: Int) {
        galleryFragment.getImageAt(position).let { image ->
            titleFragment.setText(image.title)
            bottomBarFragment.setScreenshot(image.isScreenshot)
            bottomBarFragment.setMode(image.mode)
        }
    }

    fun refreshImages() = galleryFragment.saveCurrent()

    fun openImage(image: CollectImage) {
        // The count is raised before the note is created and later chooses the empty-state mode,
        // e.g. two opened images give mode 2 with "2" in its title.
        savedPhotos += 1
        controller.createNoteFromImage(this, image, intent)
    }

    private fun removeGalleryFleFragment(animated: Boolean) {
        galleryFleFragment?.also {
            supportFragmentManager.beginTransaction()
                .remove(it)
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE else FragmentTransaction.TRANSIT_NONE)
                .commit()
            galleryFleFragment = null
        }
    }

    /**
     * Shows or removes the closing screen. Showing it also removes the introduction overlay, and
     * isNoAction forces mode 1 whatever savedPhotos holds. The carousel fragments are then hidden
     * or shown as the opposite of show.
     */
    fun showEmptyState(show: Boolean, animated: Boolean, isNoAction: Boolean) {
        showsEmptyState = show
        if (show) {
            removeGalleryFleFragment(animated)
        }
        // An empty-state fragment that already exists, for example one restored after recreation,
        // is kept as is, so its mode is not recomputed.
        if (show && emptyStateFragment == null) {
            val emptyMode = when {
                isNoAction -> 1
                savedPhotos > 0 -> 2
                else -> 3
            }
            val arguments = Bundle()
            arguments.putInt("EXTRA_MODE", emptyMode)
            arguments.putInt("EXTRA_SAVED_PHOTOS", savedPhotos)
            val fragment = CollectEmptyStateFragment()
            fragment.arguments = arguments
            emptyStateFragment = fragment
            supportFragmentManager.beginTransaction()
                .add(R.id.collect_gallery_container,
                     fragment,
                     "CollectEmptyStateFragment")
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                               else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else if (!show && emptyStateFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(emptyStateFragment!!)
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                               else FragmentTransaction.TRANSIT_NONE)
                .commit()
            emptyStateFragment = null
        }
        if (show) {
            // Runs the add right away so the empty-state fragment is attached before this method
            // returns.
            supportFragmentManager.executePendingTransactions()
        }
        setFragmentsVisible(!show, animated)
    }

    /**
     * Passing true adds the introduction overlay once and hides the carousel. Passing false
     * removes it and shows the carousel, which also sends the one-time carousel event.
     */
    fun showGallery(show: Boolean, animated: Boolean) {
        if (show && galleryFleFragment == null) {
            val fragment = CollectGalleryFleFragment()
            galleryFleFragment = fragment
            supportFragmentManager.beginTransaction()
                .add(R.id.collect_gallery_container,
                     fragment,
                     "CollectGalleryFleFragment")
                .setTransition(if (animated) FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                               else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else if (!show) {
            removeGalleryFleFragment(animated)
        }
        setFragmentsVisible(!show, animated)
    }

    /**
     * Builds the launch intent with the entry source, which onCreate reads and defaults to
     * "drawer_icon" when absent. withImageId sets the image the carousel opens on.
     */
    class IntentBuilder(
        context: Context,
        source: String
    ) {
        private val intent = Intent(context, CollectGalleryActivity::class.java).apply {
            putExtra("EXTRA_ENTRY_SOURCE", source)
        }

        fun withImageId(imageId: Int) = apply {
            intent.putExtra("EXTRA_IMAGE_ID", imageId)
        }

        /**
         * Returns the same intent instance each time, so later builder calls also change intents
         * already built.
         */
        fun build() = intent
    }
}
