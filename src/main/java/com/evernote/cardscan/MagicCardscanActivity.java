/*
 * Turns a captured business card photo into a contact note. It checks the image from the launching
 * intent, runs a background scan task, lets the user edit the recognized fields and saves them as
 * a new note draft. ContactScanTask runs off the main thread either as an image scan or as an
 * email-based social search. Each run ends in onImageScanned, which merges its data into
 * contactNoteData, swaps in a rotated image when one was produced, and shows or refreshes the
 * image, edit, LinkedIn and saving-as fragments. loadingData, imageUri, profilePictureUri,
 * contactNoteData and the notebook and note identifiers are the shared state, kept across
 * recreation through the instance state bundle. Leaving goes through saveCard, which either saves
 * the draft and shows NoteSavedDialog or deletes a derived image copy and finishes with a
 * cancelled result.
 */
package com.evernote.cardscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPreferences2;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardIntent;
import com.evernote.android.multishotcamera.magic.MagicBusinessCardResultIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.BusinessCardsPreferenceFragment;
import com.evernote.ui.EnDialogFragment;
import com.evernote.android.multishotcamera.magic.ui.SmoothProgressBar;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ContactIntentHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.ImageOrientationHelper;
import com.evernote.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.evertask.R;

import app.download.DefaultDownloadManager;
import logging.Logger2;
import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;
import net.vrallev.android.task.TaskResult;
import app.broadcast.ContextResourcesKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import errors.NoteNotFoundException;
import lombok.SneakyThrows;

public class MagicCardscanActivity extends BetterFragmentActivity
        implements ImageModePickerFragment.Callback {

    protected static final Logger2 LOG = new Logger2("MagicCardscanActivity", null);

    private final PermissionManager permissionHelper = PermissionManager.getInstance();

    /**
     * Outcome of a LinkedIn invitation, delivered to onLinkedInInvitation, which maps each value
     * to a snackbar message.
     */
    enum InvitationStatus {
        INVITE_SENT,
        INVITE_FAILED,
        CANNOT_CONNECT
    }

    /**
     * Immutable bundle that ContactScanTask returns to onImageScanned. contactData is null only
     * when the task rejects its input, and imageUri may be a rotated copy rather than the original
     * photo. errorInfo and linkedInInfo carry the scanner's error and warning.
     */
    private static final class ScanResult {

        protected final ContactNoteData contactData;
        protected final Uri imageUri;
        protected final BizCardError errorInfo;
        protected final BizCardError linkedInInfo;
        protected final Uri savedProfileUri;

        protected ScanResult(ContactNoteData contactData, Uri imageUri,
                BizCardError errorInfo, BizCardError linkedInInfo,
                Uri savedProfileUri) {
            this.contactData = contactData;
            this.imageUri = imageUri;
            this.errorInfo = errorInfo;
            this.linkedInInfo = linkedInInfo;
            this.savedProfileUri = savedProfileUri;
        }
    }

    /**
     * Background task with two modes chosen by the constructor: the email constructor sets
     * socialSearch and looks a contact up by address, and the other scans the card image. execute
     * reads files and may block for up to 30 seconds per remote profile URL, so it runs through
     * TaskExecutor rather than on the main thread.
     */
    final class ContactScanTask extends Task<Object> {
        private final CardScanNoteBuilder cardScanManager;
        private final String email;
        private final Uri imageUri;
        private final boolean socialSearch;
        /**
         * The loop reads this after each URL and stops at the first non-null value; volatile makes
         * a write from any thread visible to that read.
         */
        volatile Uri savedProfileUri;

        ContactScanTask(@NonNull CardScanNoteBuilder cardScanManager, String email,
                Uri imageUri) {
            this.cardScanManager = cardScanManager;
            this.email = email;
            this.imageUri = imageUri;
            this.socialSearch = true;
        }

        ContactScanTask(@NonNull CardScanNoteBuilder cardScanManager, Uri imageUri) {
            this.cardScanManager = cardScanManager;
            this.email = null;
            this.imageUri = imageUri;
            this.socialSearch = false;
        }

        @Override
        @SneakyThrows(IOException.class)
        protected Object execute() {
            // Both guards return a result without contact data instead of throwing. The
            // social-search guard keeps the image URI, so the displayed image stays as it is.
            if (socialSearch && TextUtils.isEmpty(email)) {
                LOG.error("Trying to do a social search, but the email is empty", null);
                return new ScanResult(null, imageUri, null, null, null);
            }

            if (!socialSearch && (imageUri == null)) {
                LOG.error("Trying to scan a card, but the image uri is null", null);
                return new ScanResult(null, null, null, null, null);
            }

            CardScanNoteBuilder.ScanResult scanResult;

            // A social search feeds rebuildResult a contact holding only the email field, so both
            // modes yield the same CardScanNoteBuilder.ScanResult shape.
            if (socialSearch) {
                ContactNoteDataField field = new ContactNoteDataField(
                        ContactNoteDataField.ContactNoteDataFieldType.EMAIL,
                        null, null, email);

                scanResult = cardScanManager.rebuildResult(new ContactNoteData(
                        Collections.singletonList(field), null, null, null));
            } else {
                scanResult = cardScanManager.scan(imageUri);
            }

            ContactNoteData contactData = scanResult.getData();
            BizCardError errorInfo = scanResult.getError();
            BizCardError linkedInInfo = scanResult.getWarning();

            // From here on contactData is never null, so the field loop and the profile URL lookup
            // can dereference it.
            if (contactData == null) {
                LOG.error("Result data is null", null);
                contactData = new ContactNoteData(null, null, null, null);
            }

            // first card scan field that reports a rotation
            ContactNoteDataCardScanField cardField = null;
            for (ContactNoteDataField field : contactData.getFields()) {
                if (field instanceof ContactNoteDataCardScanField
                        && ((ContactNoteDataCardScanField) field).getOrientation() != 0) {
                    cardField = (ContactNoteDataCardScanField) field;
                    break;
                }
            }

            // The original image is replaced only when some field reported a non-zero orientation.
            // For example, orientation 90 sends the image through rotateImage, and the URI it
            // returns, not the original, is hashed and handed back.
            Uri properCardImage = imageUri;
            if (imageUri != null) {
                if (cardField != null) {
                    properCardImage = ImageOrientationHelper.rotateImage(
                            getApplicationContext(), imageUri, cardField.getOrientation());
                }

                // The hash is taken from the file that is returned, so it describes the same image
                // onImageScanned will show; a failed read (null) just adds no hash.
                File imageFile = new File(properCardImage.getPath());
                byte[] data = FileUtils2.readBytes(imageFile);
                if (data != null) {
                    contactData.addCardImageResourceHash(EdamClients.computeHash(data));
                }
            }

            List<String> imageUrls = contactData.getProfileImageUrls();

            if (imageUrls != null && !imageUrls.isEmpty()) {
                // All candidate URLs share one timestamped target file. They are tried in order
                // until savedProfileUri is set, and if none succeeds the target file is deleted.
                Uri downloadTarget = DisplayUtils.createFileUri(
                        "profilePic" + System.currentTimeMillis() + ".jpg",
                        "image/jpeg", false);
                if (downloadTarget != null) {
                    for (String url : imageUrls) {
                        Uri imageUrl = Uri.parse(url);
                        try {
                            // content URIs are copied synchronously through the content resolver
                            // and count only if more than zero bytes were written. A URL without a
                            // scheme makes getScheme return null, which throws here and is logged
                            // like any other failure.
                            if (imageUrl.getScheme().startsWith("content")) {
                                if (savedProfileUri == null) {
                                    InputStream input = getApplicationContext().getContentResolver().openInputStream(imageUrl);
                                    if (FileUtils2.copyToFile(input, new File(
                                            downloadTarget.getPath())) > 0) {
                                        savedProfileUri = downloadTarget;
                                    }
                                }
                            } else {
                                // Other schemes go to a new downloader whose listener receives
                                // this task, the target and the latch. await caps the wait at 30
                                // seconds, and a timeout is not treated as an error: the loop
                                // simply moves on to the next URL.
                                DefaultDownloadManager downloader = new DefaultDownloadManager(null, 1,
                                        MagicCardscanActivity.class.getName());
                                CountDownLatch latch = new CountDownLatch(1);
                                LatchResultListener listener = new LatchResultListener(this,
                                        downloadTarget, latch);
                                downloader.downloadExternal(imageUrl, downloadTarget.getPath(),
                                        listener, null, null);
                                latch.await(30, TimeUnit.SECONDS);
                            }
                        } catch (Exception e) {
                            LOG.error("Could not download profile image", e);
                        }
                        if (savedProfileUri != null) {
                            break;
                        }
                    }
                    if (savedProfileUri == null) {
                        FileUtils2.deleteFile(downloadTarget.getPath());
                    }
                }
            }

            return new ScanResult(contactData, properCardImage, errorInfo, linkedInInfo,
                    savedProfileUri);
        }
    }

    /**
     * Anchor view for every snackbar this activity shows.
     */
    private View rootView;

    protected SmoothProgressBar progressBar;

    private MagicCardscanImageFragment imageFragment;
    private ActivityVisibilityHelper visibilityHelper;
    private MagicCardscanEditFragment editFragment;
    private SavingAsFragmentMargin savingAsFragment;

    /**
     * True while a scan task is running. It drives the progress bar position and the image
     * fragment's save button, and it starts true on a fresh launch so the bar shows before the
     * first result.
     */
    private boolean loadingData;

    private MagicBusinessCardIntent cardIntent;

    /**
     * Card image being shown. It starts as the intent's file and is replaced by any rotated copy a
     * scan returns; on cancel, saveCard deletes that copy.
     */
    private Uri imageUri;
    /**
     * Later scans overwrite this only with a non-null URI, so a search that finds no picture keeps
     * the earlier one.
     */
    private Uri profilePictureUri;
    /**
     * Merged contact fields shown by the edit fragment. It stays null until the first scan result,
     * and that null is how onImageScanned tells the first result from later searches.
     */
    private ContactNoteData contactNoteData;

    private NotebookMetaData notebookMetaData;
    private String noteGuid;
    private String cooperationSpaceGuid;
    /**
     * Limits the LinkedIn login fragment to one showing per activity, including across recreation.
     */
    private boolean hasShownLinkedInFragment;

    @Override
    public String getGAName() {
        return "MagicCardscanActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_magic_cardscan);

        rootView = findViewById(R.id.layout_root);
        progressBar = findViewById(R.id.smooth_progress_bar);
        progressBar.setSmoothProgressDrawableColor(ContextCompat.getColor(this,
                ContextResourcesKt.resolveResourceId(this, R.attr.iconsTertiary)));

        visibilityHelper = ActivityVisibilityHelper.get(this);

        // A fresh launch always starts in the loading state. After recreation the saved flag is
        // used, falling back to the field's default of false if the key is missing.
        loadingData = savedInstanceState == null ||
                savedInstanceState.getBoolean("SI_LOADING_DATA", loadingData);

        cardIntent = MagicBusinessCardIntent.wrap(getIntent());

        if (savedInstanceState == null) {
            MagicImageResult imageResult = cardIntent.getImageResult();
            boolean validResult = imageResult != null && !TextUtils.isEmpty(imageResult.getImagePath());
            // imageUri is assigned inside the condition, so it is set only after the path has
            // proved non-empty and the file exists.
            validResult = validResult &&
                    new File(imageResult.getImagePath()).exists() &&
                    (imageUri = Uri.fromFile(new File(imageResult.getImagePath()))) != null;

            // An unusable image finishes the activity at once with a cancelled result. Returning
            // skips the fragment setup below.
            if (!validResult) {
                saveCard(false, null);
                return;
            }

            noteGuid = cardIntent.getNoteGuid();

            cooperationSpaceGuid = cardIntent.getCooperationSpaceGuid();

            initNotebookMetaData();

            // Without the contacts permission the scan waits for the explanation screen;
            // onActivityResult and onRequestPermissionsResult start it once the user has answered.
            if (permissionHelper.hasPermission(Permission.CONTACTS)) {
                startCardScan();
            } else {
                PermissionExplanationActivity.startForActivity(this,
                        PermissionExplanationActivity.ExplanationType.CONTACTS_CARD_SCAN);
            }
        } else {
            imageUri = savedInstanceState.getParcelable("SI_IMAGE_URI");
            profilePictureUri = savedInstanceState.getParcelable("SI_PROFILE_PICTURE_URI");
            contactNoteData = savedInstanceState.getParcelable("SI_CONTACT_NOTE_DATA");
            notebookMetaData = savedInstanceState.getParcelable("SI_NOTEBOOK_META_DATA");
            noteGuid = savedInstanceState.getString("SI_NOTE_GUID");
            cooperationSpaceGuid = savedInstanceState.getString("SI_COOPERATION_SPACE_GUID");
            hasShownLinkedInFragment = savedInstanceState.getBoolean("SI_HAS_SHOWN_LINKED_IN_FRAGMENT", false);

            // Notebook data can be absent from the restored bundle, so it is rebuilt from the
            // intent and preferences rather than left null, because saveCard reads its GUID.
            if (notebookMetaData == null) {
                LOG.warn("notebook data is null after restoring the instance state", null);
                initNotebookMetaData();
            }
        }

        FragmentManager fm = getSupportFragmentManager();

        // On recreation the fragment manager has already restored the fragments, so they are
        // looked up instead of added again. editFragment and savingAsFragment stay null if no
        // result had arrived before recreation.
        if (savedInstanceState == null) {
            imageFragment = new MagicCardscanImageFragment();
            visibilityHelper.addFragment(R.id.image_container, imageFragment);
        } else {
            savingAsFragment = (SavingAsFragmentMargin) fm.findFragmentByTag(
                    "SavingAsFragmentMargin");
            imageFragment = (MagicCardscanImageFragment) fm.findFragmentById(
                    R.id.image_container);
            editFragment = (MagicCardscanEditFragment) fm.findFragmentByTag(
                    "MagicCardscanEditFragment");
        }

        animateProgressBar();
    }

    /**
     * Chooses the target notebook: the intent's data when it disallows changing the notebook,
     * otherwise the business-card preference notebook. With no intent data the preference name is
     * used with no GUID. When changing is allowed and a preference name exists, that name replaces
     * the intent's name, the intent's GUID is kept, and isLinked and isWritable are looked up for
     * the name. Example: a preference name that is not among the remote notebooks gives isLinked
     * false and therefore isWritable false.
     */
    @SneakyThrows(NoteNotFoundException.class)
    private void initNotebookMetaData() {
        notebookMetaData = cardIntent.getNotebookMetaData();

        LOG.debug("notebook data from biz card intent " + notebookMetaData, null);

        if (notebookMetaData == null) {
            // no notebook data in the intent; use the defaults
            notebookMetaData = new NotebookMetaData(BusinessCardsPreferenceFragment.getDefaultNotebookName(getAccount()), null, false, false, true);
        } else if (notebookMetaData.isAllowNotebookChange()) {
            // the notebook from the business card preferences takes precedence
            final String notebookName = BusinessCardsPreferenceFragment.getDefaultNotebookName(getAccount());
            if (notebookName != null) {
                final boolean isLinked = getAccount().getNotebookHelper().existsInRemoteNotebooks(notebookName);
                final boolean isWritable = isLinked && getAccount().getNotebookHelper().isNotebookWritable(notebookName);
                notebookMetaData = new NotebookMetaData(notebookName, notebookMetaData.getNotebookGuid(), isLinked, isWritable, false);
            }
        }

        LOG.debug("final notebook data " + notebookMetaData, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Field edits are committed first so the contact data saved below reflects what is on
        // screen.
        if (editFragment != null) editFragment.commitFieldEdits();

        outState.putBoolean("SI_LOADING_DATA", loadingData);
        // Null URIs and null contact data are skipped, so onCreate reads them back as null.
        if (imageUri != null)
            outState.putParcelable("SI_IMAGE_URI", imageUri);
        if (profilePictureUri != null)
            outState.putParcelable("SI_PROFILE_PICTURE_URI", profilePictureUri);
        if (contactNoteData != null)
            outState.putParcelable("SI_CONTACT_NOTE_DATA", contactNoteData);
        outState.putParcelable("SI_NOTEBOOK_META_DATA", notebookMetaData);
        outState.putString("SI_NOTE_GUID", noteGuid);
        outState.putString("SI_COOPERATION_SPACE_GUID", cooperationSpaceGuid);
        outState.putBoolean("SI_HAS_SHOWN_LINKED_IN_FRAGMENT", hasShownLinkedInFragment);
    }

    /**
     * Cycles the image fragment around the configuration change. The detach is forced through
     * executePendingTransactions before super so the old view is gone, and the attach then
     * rebuilds the view for the new configuration. commitAllowingStateLoss lets both transactions
     * run even after state has been saved. Requires imageFragment to be non-null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().detach(imageFragment).commitAllowingStateLoss();
        fm.executePendingTransactions();
        super.onConfigurationChanged(newConfig);
        fm.beginTransaction().attach(imageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 8290: result of the permission explanation screen
        if (requestCode == 8290) {
            // A refused explanation still starts the scan, just without contacts access. An
            // accepted one requests the permission, and the scan then starts from
            // onRequestPermissionsResult. The intent is dereferenced directly, so this path
            // expects the explanation screen to return one.
            PermissionExplanationActivity.ExplanationType type = (PermissionExplanationActivity
                    .ExplanationType) intent.getSerializableExtra("EXTRA_EXPLANATION");
            if (type == PermissionExplanationActivity.ExplanationType.CONTACTS_CARD_SCAN) {
                if (resultCode == RESULT_OK) {
                    permissionHelper.requestPermission(Permission.CONTACTS, this);
                } else {
                    startCardScan();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.Result result = permissionHelper
                .getPermissionResult(Permission.CONTACTS, permissions, grantResults);

        // Granted and denied both start the scan; any other result does nothing.
        switch (result) {
            case GRANTED:
            case DENIED:
                startCardScan();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the scan: a rotated copy, if any, is deleted and the activity finishes
        // cancelled without saving.
        saveCard(false, null);
    }

    /**
     * Slides the bar into view (translationY 0) while loading, and otherwise above its own top
     * edge (translationY minus its height), over 150 ms. Before layout the height is 0 and the
     * hidden offset would also be 0, so it waits for the first layout with a non-zero height,
     * removes that one-shot listener and retries. Any running animation is cancelled first, and no
     * animation starts if the bar is already in place.
     */
    protected void animateProgressBar() {
        if (progressBar.getHeight() == 0) {
            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (progressBar.getHeight() > 0) {
                        progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        animateProgressBar();
                    }
                }
            });
            return;
        }

        progressBar.animate().cancel();
        if (loadingData) {
            if (progressBar.getTranslationY() != 0) {
                progressBar.animate().setDuration(150).translationY(0);
            }
        } else {
            if (progressBar.getTranslationY() != -progressBar.getHeight()) {
                progressBar.animate().setDuration(150).translationY(-progressBar.getHeight());
            }
        }
    }

    /**
     * The result code is RESULT_OK only when success is true. newImageMode and showCameraAgain
     * travel to the caller in the result intent built here.
     */
    public void finishWithResult(boolean success, @Nullable ImageMode newImageMode,
            boolean showCameraAgain) {
        setResult(success ? RESULT_OK : RESULT_CANCELED,
                new MagicBusinessCardResultIntent.Builder()
                        .setChangeImageMode(newImageMode)
                        .setKeepCameraOpen(showCameraAgain)
                        .build()
                        .createIntent());
        finish();
    }

    /**
     * The saving branch requires editFragment, imageUri and contactNoteData to be set, which holds
     * only after a scan result has arrived.
     */
    public void saveCard(boolean shouldSaveNote, @Nullable ImageMode newImageMode) {
        if (shouldSaveNote) {
            editFragment.commitFieldEdits();

            File imageFile = new File(imageUri.getPath());

            // Each NAME field overwrites name, so with several of them the last one titles the
            // note. For example, a NAME of "Ann Lee" formats the business_card string with "Ann
            // Lee"; with no NAME field the generic business card string is used.
            String name = null;
            for (ContactNoteDataField field : contactNoteData.getFields()) {
                if (field.getType() == ContactNoteDataField.ContactNoteDataFieldType.NAME) {
                    name = getString(R.string.business_card, field.getValue());
                }
            }
            if (name == null) {
                name = getString(R.string.amsc_mode_business_card);
            }

            BizCardDraft draft = new BizCardDraft(getAccount(), contactNoteData, imageFile,
                    profilePictureUri, name, cardIntent.getTags());

            // Failures to save are logged and the saved dialog is not shown.
            try {
                // Returning from the catch leaves the activity open, with contactNoteData still
                // holding the committed edits.
                new DraftNewNote(this, noteGuid, notebookMetaData.getNotebookGuid(),
                        notebookMetaData.isLinked(), true, draft,
                        getAccount(), cooperationSpaceGuid).saveNow();
            } catch (Exception e) {
                LOG.error("couldn't save cardscaninfo", e);
                return;
            }

            // The dialog, not this method, finishes the activity once the user picks a button.
            visibilityHelper.showDialog(new NoteSavedDialog(), null);
        } else {
            boolean cleanupImages = false;

            MagicImageResult imageResult = cardIntent.getImageResult();
            String originalImagePath = imageResult != null ? imageResult.getImagePath() : null;

            // Only a derived image is deleted. When the scan returned a rotated copy, its path
            // differs from the intent's original path: for example, original /x/card.jpg and
            // current /x/card_r.jpg deletes the second file. An unchanged imageUri leaves the
            // original untouched.
            if (imageUri != null && originalImagePath != null && !originalImagePath.equals(imageUri.getPath())) {
                cleanupImages = true;
            }

            if (cleanupImages) {
                FileUtils2.deleteFile(imageUri.getPath());
            }
            finishWithResult(false, newImageMode, false);
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public ContactNoteData getContactNoteData() {
        return contactNoteData;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    public boolean isLoadingData() {
        return loadingData;
    }

    /**
     * A null field or a weight of 10 or less fits the whole image; a heavier field zooms to its
     * rectangle. For example, weight 11 zooms to (posX, posY, width, height), while weight 10
     * fits. Requires imageFragment to exist.
     */
    public void highlightField(@Nullable ContactNoteDataCardScanField field) {
        if (field == null || field.getWeight() <= 10) {
            imageFragment.fitImage(true);
        } else {
            imageFragment.zoomToRect(field.getPosX(), field.getPosY(),
                    field.getWidth(), field.getHeight(), true);
        }
    }

    /**
     * Searches only if the address is not already one of the contact's email values, so
     * re-entering a known address starts no task.
     */
    public void searchByEmail(String email) {
        searchSocialByEmail(email, true);
    }

    /**
     * Runs a social search with the first non-empty email field and serves as the retry action of
     * the social network-error snackbar. The cast requires getEmailFields to return an ArrayList.
     * If every email value is empty, email stays null and searchSocialByEmail logs and returns.
     */
    public void searchFirstEmail() {
        if (editFragment != null) editFragment.commitFieldEdits();

        ArrayList<ContactNoteDataField> emails
                = (ArrayList<ContactNoteDataField>) contactNoteData.getEmailFields();

        if (emails.isEmpty()) return;
        String email = null;
        for (ContactNoteDataField emailField : emails) {
            String value = emailField.getValue();
            if (!TextUtils.isEmpty(value)) {
                email = value;
                break;
            }

        }
        searchSocialByEmail(email, false);
    }

    private void searchSocialByEmail(String email, boolean searchUniqueEmail) {
        if (TextUtils.isEmpty(email)) {
            LOG.error("email is empty", null);
            return;
        }

        boolean newEmail = true;

        // The duplicate check compares exact strings, so the same address in a different case
        // counts as new.
        if (searchUniqueEmail) {
            java.util.Collection<ContactNoteDataField> emails = contactNoteData.getEmailFields();
            for (ContactNoteDataField emailField : emails) {
                if (email.equals(emailField.getValue())) {
                    newEmail = false;
                }
            }
        }

        if (newEmail) {
            CardScanNoteBuilder cardScanManager = CardscanManagerHelper.create(
                    this, getAccount());
            // The task runs in the background. Its ScanResult comes back to the @TaskResult method
            // onImageScanned on this activity.
            TaskExecutor.getInstance().execute(
                    new ContactScanTask(cardScanManager, email, imageUri),
                    this);
            setLoading(true);

            // the result arrives in onImageScanned
        }
    }

    /**
     * Starts an image-mode scan of the current imageUri. It is also the retry action of the scan
     * network-error snackbar, so it can run again when imageUri already points to a rotated copy.
     */
    protected void startCardScan() {
        CardScanNoteBuilder cardScanManager = CardscanManagerHelper.create(this,
                getAccount());
        TaskExecutor.getInstance().execute(
                new ContactScanTask(cardScanManager, imageUri),
                this);
        setLoading(true);

        // the result arrives in onImageScanned
    }

    @TaskResult
    public void onImageScanned(ScanResult scanResult) {
        // Edits are committed first so the merge below keeps what the user typed.
        if (editFragment != null) editFragment.commitFieldEdits();

        boolean isNewNote = contactNoteData == null;

        // True only for a non-null, empty field list; a null contactData or a null field list
        // leaves it false.
        boolean hasNoData = scanResult.contactData != null &&
                scanResult.contactData.getFields() != null &&
                scanResult.contactData.getFields().isEmpty();

        // The first result is merged into a template from createEmptyFields; later results merge
        // into the data already held.
        if (isNewNote) {
            ContactNoteData emptyData = new ContactNoteData(
                    ContactFieldUtil.createEmptyFields(), null, null, null);
            contactNoteData = ContactFieldUtil.mergeContactData(scanResult.contactData, emptyData);
        } else {
            contactNoteData = ContactFieldUtil.mergeContactData(scanResult.contactData, contactNoteData);
        }
        // A different image URI returned by the task replaces imageUri and is reloaded into the
        // image fragment; an equal URI is not reloaded.
        if (scanResult.imageUri != null && !scanResult.imageUri.equals(imageUri)) {
            imageUri = scanResult.imageUri;
            imageFragment.loadImage(imageUri);
        }
        if (scanResult.savedProfileUri != null) {
            profilePictureUri = scanResult.savedProfileUri;
        }

        boolean errorScanning = false;

        // Only errors that carry an exception are examined. Codes 1 and 2 show an indefinite
        // snackbar whose retry restarts the image scan, and every such error is logged.
        if (scanResult.errorInfo != null && scanResult.errorInfo.getException() != null) {
            if ((scanResult.errorInfo.getErrorCode() == 2) || (scanResult.errorInfo.getErrorCode() == 1)) {
                Snackbar.make(rootView, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(ContextCompat.getColor(this, ContextResourcesKt.resolveResourceId(this, R.attr.accentGreen)))
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startCardScan();
                            }
                        })
                        .show();
                errorScanning = true;
            }
            LOG.error("error parsing business card data", scanResult.errorInfo.getException());
        }

        boolean showLinkedInFragment = false;
        int resId = -1;

        // Warnings are handled only for a follow-up search (contact data already existed) that
        // returned an empty field list and had no scan error. Codes 7, 6 and 8 pick a long
        // snackbar, and 8 also requests the LinkedIn fragment. Code 9 offers a retry of the
        // first-email search, and any other non-zero code shows nothing.
        if (!errorScanning && !isNewNote && hasNoData && scanResult.linkedInInfo != null && scanResult.linkedInInfo.getErrorCode() != 0) {
            switch (scanResult.linkedInInfo.getErrorCode()) {
                case 7:
                    resId = R.string.cardscan_bizcard_linked_in_user_not_found;
                    break;
                case 6:
                    resId = R.string.cardscan_bizcard_linked_in_limit_reached;
                    break;
                case 8:
                    resId = R.string.cardscan_bizcard_linked_in_auth_token_revoked;
                    // token revoked: offer the LinkedIn login again
                    showLinkedInFragment = true;
                    break;
            }

            if (resId != -1) {
                Snackbar.make(rootView, resId, Snackbar.LENGTH_LONG).show();
                errorScanning = true;
            } else if (scanResult.linkedInInfo.getErrorCode() == 9) {
                Snackbar.make(rootView, R.string.landing_no_network_connection, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(ContextCompat.getColor(this, ContextResourcesKt.resolveResourceId(this, R.attr.accentGreen)))
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchFirstEmail();
                            }
                        })
                        .show();
                errorScanning = true;
            }
        }

        // With no error reported, a result in which no field has a non-empty value gets the
        // unscannable message. Examples are a scan whose fields are all empty strings, or a
        // rejected input with null contactData.
        if (!errorScanning) {
            boolean hasData = false;
            if (scanResult.contactData != null) {
                for (ContactNoteDataField field : scanResult.contactData.getFields()) {
                    if (!TextUtils.isEmpty(field.getValue())) {
                        hasData = true;
                        break;
                    }
                }
            }
            if (!hasData) {
                Snackbar.make(rootView, R.string.cardscan_bizcard_unscannable_header_small, Snackbar.LENGTH_LONG).show();
            }
        }

        setLoading(false);

        // Scanning is finished, show the data.

        if (!showLinkedInFragment && scanResult.linkedInInfo != null && scanResult.linkedInInfo.getErrorCode() == 3 && !hasShownLinkedInFragment && getSupportFragmentManager().findFragmentByTag("MagicCardscanLinkedInFragment") == null) {
            int showCount = AppPreferences2.getIntValue("LinkedInBusinessCardLogin", 0);

            if (showCount < 2) {
                if (!CardscanManagerHelper.create(this, getAccount()).isSocialSearchEnabled()) {
                    showLinkedInFragment = true;
                }
            }
        }

        if (showLinkedInFragment) {
            hasShownLinkedInFragment = true;
            visibilityHelper.addFragment(R.id.edit_container,
                    new MagicCardscanLinkedInFragment(),
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE,
                    "MagicCardscanLinkedInFragment");
        }

        // The edit fragment is created on the first result and only reloaded afterwards, so
        // repeated searches keep one instance.
        if (editFragment == null) {
            editFragment = new MagicCardscanEditFragment();
            visibilityHelper.addFragment(R.id.edit_container, editFragment,
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN, "MagicCardscanEditFragment");
        } else {
            editFragment.reloadFields();
        }

        // The saving-as fragment is added once, fixed to business card mode.
        if (savingAsFragment == null) {
            ImageMode mode = ImageMode.BUSINESS_CARD;
            savingAsFragment = new SavingAsFragmentMargin();
            savingAsFragment.setArguments(GallerySavingAsFragment.createArgs(mode));
            visibilityHelper.addFragment(R.id.edit_container, savingAsFragment,
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE, "SavingAsFragmentMargin");
        }
    }

    /**
     * Receives an InvitationStatus from a background task and clears the loading state. The
     * durations 0 and -1 are the values of Snackbar.LENGTH_LONG and Snackbar.LENGTH_SHORT.
     */
    @TaskResult
    public void onLinkedInInvitation(InvitationStatus status) {
        setLoading(false);

        switch (status) {
        case CANNOT_CONNECT:
            Snackbar.make(rootView, R.string.linkedin_connect_not_allowed, 0).show();
            break;

        case INVITE_SENT:
            Snackbar.make(rootView, R.string.linkedin_connect_sent, -1).show();
            break;

        case INVITE_FAILED:
            Snackbar.make(rootView, R.string.landing_no_network_connection,
                    0).show();
            break;

        default:
            throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Synchronized, and a no-op when the state is unchanged, so repeated calls don't restart the
     * progress animation or the save button fade. startCardScan runs in onCreate before
     * imageFragment is created, hence the null check.
     */
    private synchronized void setLoading(boolean loading) {
        if (loadingData == loading) return;

        loadingData = loading;

        if (imageFragment != null) {
            imageFragment.fadeSaveButton(loading);
        }

        animateProgressBar();
    }

    /**
     * Choosing another mode abandons this card and finishes cancelled, passing the new mode back
     * to the caller.
     */
    @Override
    public void onImageModeChanged(ImageMode newMode) {
        saveCard(false, newMode);
    }

    /**
     * Saving-as fragment with a 16 dp top margin and a 48 dp bottom margin, converted to pixels.
     * The cast requires the view from super to already carry MarginLayoutParams.
     */
    public static class SavingAsFragmentMargin extends GallerySavingAsFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            layoutParams.bottomMargin = ViewUtil.dpToPixels(getContext(), 48F);
            layoutParams.topMargin = ViewUtil.dpToPixels(getContext(), 16F);
            return view;
        }

    }

    /**
     * Shown after a successful save and not cancelable, so one of its buttons decides how the
     * activity ends. It must be hosted by MagicCardscanActivity, because the click listener casts
     * its context to that class.
     */
    public static final class NoteSavedDialog
            extends EnDialogFragment<BetterFragmentActivity> {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MagicCardscanActivity activity =
                            (MagicCardscanActivity) getContext();

                    switch (v.getId()) {
                        // Another card: success, with the camera kept open.
                        case R.id.cardscan_dialog_another:
                            activity.finishWithResult(true, null, true);
                            break;

                        // Opens an insert intent for the merged contact and leaves the dialog
                        // showing; any launch failure becomes a toast instead of a crash.
                        case R.id.cardscan_dialog_add_to_contacts:
                            ContactNoteData contactData = activity.getContactNoteData();
                            try {
                                activity.startActivity(new ContactIntentHelper(activity)
                                        .createInsertIntent(contactData));
                            } catch (Throwable e) {
                                ContactFieldUtil.LOG.error("Error launching contacts app", e);
                                ToastUtils.showMessageWithGravity(
                                        R.string.add_to_contacts_error, 0, 0);
                            }
                            break;

                        // Done: success, with the camera closed.
                        case R.id.cardscan_dialog_done:
                            activity.finishWithResult(true, null, false);
                            break;
                    }
                }
            };

            // The inflated layout supplies all three buttons; the AlertDialog only wraps this view
            // and copies the non-cancelable flag.
            View buttonView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_cardscan_saved, null);
            buttonView.findViewById(R.id.cardscan_dialog_another)
                    .setOnClickListener(listener);
            buttonView.findViewById(R.id.cardscan_dialog_done)
                    .setOnClickListener(listener);
            buttonView.findViewById(R.id.cardscan_dialog_add_to_contacts)
                    .setOnClickListener(listener);

            return new AlertDialog.Builder(getContext())
                    .setCancelable(isCancelable())
                    .setView(buttonView)
                    .create();
        }
    }
}
