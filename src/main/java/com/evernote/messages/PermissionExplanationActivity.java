/*
 * Shows a dialog that explains why a permission is needed and reports whether the user agreed.
 * Callers start it through the static start methods, which register a CountDownLatch for the
 * chosen ExplanationType, or through requestWithExplanation, which starts it itself and blocks a
 * background thread on that latch. When the activity finishes, onStop counts the latch down and
 * removes it, after finishWithResult has stored the outcome in the static results map and the
 * activity result. Settings-linked types open the app details screen and report on return whether
 * the permission is granted; the others report which button was pressed.
 */
package com.evernote.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.evertask.R;

import logging.Logger2;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class PermissionExplanationActivity extends MaterialDialogActivity
{
    protected final static Logger2 logger = Logger2.getLogger(PermissionExplanationActivity.class);

    /**
     * Passed by the start methods to startActivityForResult so callers can match the reply in
     * their own onActivityResult; the settings screen opened from the dialog uses the separate
     * code 9280.
     */
    public static final int REQUEST_CODE_PERMISSION_EXPLANATION = 8290;

    /**
     * Each constant holds the text ids for one dialog. Constants built with a Permission have no
     * title and link to system settings; those built with a title and body have no Permission and
     * show Request again and Deny instead.
     */
    public enum ExplanationType
    {
        LOCATION_CALENDAR_NEW_NOTE(R.string.permission_explanation_location_calendar_new_note_title,
                R.string.permission_explanation_location_calendar_new_note_message),
        LOCATION_REFINE_SEARCH(R.string.permission_explanation_location_refine_search_message, Permission.LOCATION),
        LOCATION_REFINE_SEARCH_DENIED(R.string.permission_explanation_location_refine_search_message_denied, Permission.LOCATION, true),
        MICROPHONE(R.string.permission_explanation_microphone_message, Permission.MICROPHONE),
        MICROPHONE_DENIED(R.string.permission_explanation_microphone_message_denied, Permission.MICROPHONE, true),
        STORAGE_ATTACHMENT(R.string.permission_explanation_storage_attachment_title, R.string.permission_explanation_storage_attachment_message),
        STORAGE_REQUIRED(R.string.permission_explanation_storage_export_resource_message, Permission.STORAGE),
        STORAGE_REQUIRED_DENIED(R.string.permission_explanation_storage_export_resource_message_denied, Permission.STORAGE, true),
        CONTACTS_CARD_SCAN(R.string.permission_explanation_contacts_card_scan_title, R.string.permission_explanation_contacts_card_scan_message),
        CONTACTS_WORK_CHAT_THREAD(R.string.permission_explanation_contacts_work_chat_title, R.string.permission_explanation_contacts_work_chat_message),
        CAMERA(R.string.amsc_permission_explanation_camera_message, Permission.CAMERA),
        CAMERA_DENIED(R.string.amsc_permission_denied_explanation_camera_message, Permission.CAMERA, true),
        READ_CALENDAR_DENIED(R.string.amsc_permission_denied_explanation_read_calendar_message, Permission.CALENDAR_READ, true);

        @StringRes
        private final int mTitleId;

        @StringRes
        private final int mMessageId;

        private final Permission mPermission;

        /**
         * Only changes the positive button label, to go_to_settings instead of settings.
         */
        private final boolean mDeniedForever;

        private final boolean mLinkSettings;

        ExplanationType(@StringRes int messageId, @NonNull Permission permission)
        {
            this(messageId, permission, false);
        }

        /**
         * A title id of 0 tells onCreate to skip setting a title.
         */
        ExplanationType(@StringRes int messageId, @NonNull Permission permission, boolean deniedForever)
        {
            mTitleId = 0;
            mMessageId = messageId;
            mPermission = permission;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        ExplanationType(@StringRes int titleId, @StringRes int bodyId)
        {
            mTitleId = titleId;
            mMessageId = bodyId;
            // The permission stays null; only the settings return path in onActivityResult reads
            // it, and these types never open settings.
            mPermission = null;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        @StringRes
        int getMessageId()
        {
            return mMessageId;
        }

        Permission getPermission()
        {
            return mPermission;
        }

        @StringRes
        int getTitleId()
        {
            return mTitleId;
        }

        boolean isDeniedForever()
        {
            return mDeniedForever;
        }

        boolean isLinkSettings()
        {
            return mLinkSettings;
        }
    }

    /**
     * One latch per explanation type, shared across threads and guarded by synchronizing on this
     * map; a present entry means a dialog of that type is pending.
     */
    private static final Map<ExplanationType, CountDownLatch> latches = new EnumMap<>(ExplanationType.class);
    /**
     * Last outcome per type, written by finishWithResult and read by requestWithExplanation after
     * its latch opens; entries are overwritten, never removed.
     */
    private static final Map<ExplanationType, Boolean> results = new EnumMap<>(ExplanationType.class);

    /**
     * Read from the intent in onCreate; null if the intent carried none.
     */
    private ExplanationType explanation;

    /**
     * Start an activity for a {@link Fragment} and tell the user why the permission is needed.
     *
     * @param fragment   The calling fragment.
     * @param permission The permission to handle.
     */
    public static void startForFragmentByName(Fragment fragment, String permission)
    {
        // Unknown permission names map to null and nothing is started, so the caller gets no reply
        // for this request code.
        ExplanationType explanation = explanationForPermission(permission, false);
        if (explanation == null) {
            return;
        }

        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation), REQUEST_CODE_PERMISSION_EXPLANATION);
    }

    /**
     * Start an activity for a {@link Fragment} and tell the user why the permission is needed and the permission got
     * denied forever.
     *
     * @param fragment   The calling fragment.
     * @param permission The permission to handle.
     */
    public static void startDeniedForFragmentByName(Fragment fragment, String permission)
    {
        ExplanationType explanation = explanationForPermission(permission, true);
        if (explanation == null) {
            return;
        }

        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation), REQUEST_CODE_PERMISSION_EXPLANATION);
    }

    private static ExplanationType explanationForPermission(String permission, boolean deniedForever)
    {
        // Only three manifest names are mapped; a null name throws NullPointerException before the
        // switch.
        switch (Objects.requireNonNull(permission)) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return deniedForever ? ExplanationType.STORAGE_REQUIRED_DENIED : ExplanationType.STORAGE_REQUIRED;
            case Manifest.permission.CAMERA:
                return deniedForever ? ExplanationType.CAMERA_DENIED : ExplanationType.CAMERA;
            case Manifest.permission.READ_CALENDAR:
                // Calendar always gets the denied-forever text, whatever deniedForever says.
                return ExplanationType.READ_CALENDAR_DENIED;
        }

        return null;
    }

    /**
     * Blocks until the explanation is closed, so it must be called from a background thread.
     */
    @WorkerThread
    public static PermissionManager.Result requestWithExplanation(Context context, Permission permission, ExplanationType explanation)
    {
        // Already granted: no dialog and no wait.
        if (PermissionManager.getInstance().isGranted(permission)) {
            return PermissionManager.Result.GRANTED;
        }

        // Only an EXPLAIN result shows the dialog; any other status from checkPermission is
        // returned unchanged.
        PermissionManager.Result permissionStatus = PermissionManager.getInstance().checkPermission(permission, null);
        if (permissionStatus == PermissionManager.Result.EXPLAIN) {
            // The wait ends only when this activity's onStop runs on the main thread, so waiting
            // on the main thread could never end.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Don't call this method from the UI thread");
            }

            boolean grantResult;
            CountDownLatch latch;
            synchronized (latches) {
                // Get or create under the lock: only the thread that creates the latch starts the
                // activity, so concurrent calls for one type share a single dialog and all wake
                // when it closes. A latch left by registerLatch is reused without starting a new
                // activity.
                latch = latches.get(explanation);
                if (latch == null) {
                    latch = new CountDownLatch(1);
                    latches.put(explanation, latch);

                    Intent intent = createIntent(context, explanation);
                    // Starting an activity from a non-Activity context requires NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    context.startActivity(intent);
                }
            }

            try {
                // Released by onStop once the activity is finishing; on interruption the error is
                // logged and the method goes on to read whatever result is stored.
                latch.await();
            } catch (InterruptedException ex) {
                logger.error("Interruption while waiting for explanation to close", ex);
            }

            // A missing entry counts as false. Example: the user taps Request again, results holds
            // true, and the permission is checked again so the caller sees its current status;
            // after Deny the earlier EXPLAIN is returned.
            grantResult = results.get(explanation) != null && results.get(explanation);
            if (grantResult) {
                permissionStatus = PermissionManager.getInstance().checkPermission(permission, null);
            }
        }

        return permissionStatus;
    }

    public static Intent createIntent(@NonNull Context context, ExplanationType explanation)
    {
        Intent intent = new Intent(context, PermissionExplanationActivity.class);
        // The enum is Serializable, and the same key is read back in onCreate and echoed in
        // finishWithResult.
        intent.putExtra("EXTRA_EXPLANATION", explanation);
        return intent;
    }

    private static void registerLatch(ExplanationType explanation)
    {
        synchronized (latches) {
            // An existing latch is kept, so a thread already waiting on it is still released when
            // the dialog closes.
            if (!latches.containsKey(explanation)) {
                latches.put(explanation, new CountDownLatch(1));
            }
        }
    }

    /**
     * Start a permission explanation dialog with the selected explanation.
     *
     * @param activity    The current activity.
     * @param explanation The explanation to show.
     */
    public static void startForActivity(Activity activity, ExplanationType explanation)
    {
        registerLatch(explanation);
        activity.startActivityForResult(createIntent(activity, explanation), REQUEST_CODE_PERMISSION_EXPLANATION);
    }

    /**
     * Start a permission explanation dialog with the selected explanation.
     *
     * @param fragment    The current fragment.
     * @param explanation The explanation to show.
     */
    public static void startForLegacyFragment(android.app.Fragment fragment, ExplanationType explanation)
    {
        registerLatch(explanation);
        // Platform fragments supply their activity as the context for the intent.
        fragment.startActivityForResult(createIntent(fragment.getActivity(), explanation), REQUEST_CODE_PERMISSION_EXPLANATION);
    }

    /**
     * Start a permission explanation dialog with the selected explanation.
     *
     * @param fragment    The current fragment.
     * @param explanation The explanation to show.
     */
    public static void startForFragment(Fragment fragment, ExplanationType explanation)
    {
        registerLatch(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation), REQUEST_CODE_PERMISSION_EXPLANATION);
    }

    /**
     * Does not finish the activity. It stores the outcome in results for blocked callers and sets
     * the activity result with the explanation echoed back; with a null explanation only the
     * result code and an empty intent are set.
     */
    protected void finishWithResult(boolean successful)
    {
        Intent result = new Intent();
        if (explanation != null) {
            results.put(explanation, successful);
            result.putExtra("EXTRA_EXPLANATION", explanation);
        }
        setResult(successful ? RESULT_OK : RESULT_CANCELED, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            // 9280 only comes back from the settings screen, which only settings-linked types
            // open, and those always carry a Permission. The reported result is whether the
            // permission is granted now, not the settings result code.
            case 9280:
                boolean granted = PermissionManager.getInstance().isGranted(explanation.getPermission());
                finishWithResult(granted);
                finish();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        explanation = (ExplanationType) getIntent().getSerializableExtra("EXTRA_EXPLANATION");
        // Sets a cancelled default first, so leaving by back or any other path without a button
        // still reports false.
        finishWithResult(false);

        if (explanation == null) {
            logger.error("No explanation selected", new NullPointerException());
            finish();
            return;
        }

        // Settings-linked types were built with title 0, so no title is set for them here.
        if (explanation.getTitleId() != 0) {
            setDialogTitle(explanation.getTitleId());
        }

        setMessage(explanation.getMessageId());

        if (explanation.isLinkSettings()) {
            View.OnClickListener settingsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (v.getId() == R.id.positive_button) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // Opens this app's details page in system settings; its return is handled
                        // in onActivityResult.
                        startActivityForResult(intent, 9280);
                    } else {
                        finishWithResult(false);
                        finish();
                    }
                }
            };

            // Denied-forever types label the positive button go_to_settings and others settings;
            // both lead to the same screen.
            setPositiveButton(explanation.isDeniedForever() ? R.string.go_to_settings : R.string.settings, settingsClickListener);
            setNegativeButton(R.string.cancel, settingsClickListener);
        } else {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Positive means the user wants the permission asked again; the caller does
                    // the asking after reading the result.
                    finishWithResult(v.getId() == R.id.positive_button);
                    finish();
                }
            };

            setPositiveButton(R.string.request_again, clickListener);
            setNegativeButton(R.string.deny, clickListener);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // isFinishing excludes stops from rotation or backgrounding, so waiting threads are
        // released only once the dialog is really done. Removing the entry lets the next request
        // for this type create a fresh latch and start a new dialog.
        if (isFinishing() && explanation != null) {
            synchronized (latches) {
                CountDownLatch countDownLatch = latches.remove(explanation);
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    @Override
    public MessageTypes.CardCategory getCardCategory()
    {
        return null;
    }
}
