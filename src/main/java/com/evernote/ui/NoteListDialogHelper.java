/*
 * Dialog helpers for note lists. _showExpungeNoteDialog shows ExpungeNoteDialogFragment as a child
 * of an EvernoteFragment. That dialog builds its text from its arguments and, on confirm, starts a
 * background task that empties the trash or expunges the listed notes. TagNameChecker validates a
 * tag name and posts the resulting error text back to a view.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import services.ServiceLocator;
import logging.Logger2;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.EmptyTrashAsyncTask;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.DialogHelper;
import com.evernote.util.StringUtils;
import com.obnevio.evertask.R;
import com.obnevio.utils.QuickNoteButtons;
import nl.ShareDispatcher;
import app.tags.TagNameValidator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoteListDialogHelper {

    public static final int DEFAULT_REQUEST_CODE = 0;
    protected static final Logger2 LOG = Logger2.getLogger(NoteListDialogHelper.class);
    /**
     * Bound to BackgroundLooper's looper, so work posted here runs on that looper's thread.
     */
    protected static Handler mainHandler = new Handler(BackgroundLooper.getLooper());


    /**
     * noteGuids must not be null, because its size becomes the note count. If show throws
     * IllegalStateException, usually after state is saved, the dialog is added with
     * commitAllowingStateLoss so it still appears, at the risk of losing it on restore.
     */
    public static void _showExpungeNoteDialog(final EvernoteFragment ef, final List<String> noteGuids, final boolean isLinked) {
        ExpungeNoteDialogFragment expungeDialog =
                ExpungeNoteDialogFragment.newInstance(noteGuids.size(), false, noteGuids, isLinked);
        if (AppComponents.features().isDebug()) {
            LOG.debug("showExpungeNoteDialog() :: " + ef + " " + StringUtils.joinWithComma(noteGuids), null);
        }

        try {
            expungeDialog.show(ef.getChildFragmentManager(), "ExpungeNoteDialogFragment");
        } catch (IllegalStateException e) {
            if (AppComponents.features().isDebug()) {
                LOG.warn(e, null);
            }
            ef.getChildFragmentManager().beginTransaction()
                    .add(expungeDialog, "ExpungeNoteDialogFragment")
                    .commitAllowingStateLoss();
        }
    }

    public static class ExpungeNoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> {
        public static final int REQUEST_CODE = 0;
        private PluralFormatter plurals;

        /**
         * Values go into the arguments Bundle so they survive fragment recreation. A null
         * noteGuids leaves the key out, and getStringArrayList later returns null.
         */
        public static ExpungeNoteDialogFragment newInstance(int noteCount, boolean emptyTrash, List<String> noteGuids, boolean isLinked) {
            Bundle args = new Bundle();
            args.putInt("EXTRA_NOTE_COUNT", noteCount);
            args.putBoolean("EXTRA_EMPTY_TRASH", emptyTrash);
            args.putBoolean("EXTRA_IS_LINKED", isLinked);
            if (noteGuids != null) {
                args.putStringArrayList("EXTRA_NOTE_GUIDS", new ArrayList<>(noteGuids));
            }

            ExpungeNoteDialogFragment fragment = new ExpungeNoteDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            // The formatter must exist before onCreateDialog, which runs after onCreate.
            plurals = ServiceLocator.ViewModelLocatorHolder.INSTANCE.getComponent(this, PluralFormatterProvider.class).getFormatter();
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int noteCount = getArguments().getInt("EXTRA_NOTE_COUNT");
            final boolean emptyTrash = getArguments().getBoolean("EXTRA_EMPTY_TRASH");
            String title;
            String msg;
            // Share mode uses fixed texts without a count. Otherwise "N" in the plural string is
            // replaced by the count, so three notes format with "3".
            if (ShareDispatcher.getInstance().isShareMode()) {
                title = emptyTrash ? getString(R.string.empty_trash) : getString(R.string.plural_expunge_note_title_share);
                msg = getString(R.string.plural_expunge_note_message_share);
            } else {
                if (emptyTrash) {
                    title = getString(R.string.empty_trash);
                    msg = plurals.format(R.string.plural_expunge_note_message_all, "N", Integer.toString(noteCount));
                } else {
                    title = plurals.format(R.string.plural_expunge_note_title, "N", Integer.toString(noteCount));
                    msg = plurals.format(R.string.plural_expunge_note_message, "N", Integer.toString(noteCount));
                }
            }
            return DialogHelper.newBuilder(getContext())
                    .setTitle(title).setMessage(msg)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Offline, an error dialog is shown and no task is started.
                            if (DisplayUtils.isNetworkUnavailable(getContext())) {
                                new ExpungeNoteNoNetworkDialogFragment()
                                        .show(getFragmentManager(), "ExpungeNoteNoNetworkDialogFragment");
                                return;
                            }
                            // Emptying the trash uses the parent fragment as is, while expunging
                            // casts it to EvernoteFragment. This holds when the dialog was shown
                            // through _showExpungeNoteDialog's child fragment manager.
                            if (emptyTrash) {
                                new EmptyTrashAsyncTask(getAccount(), getParentFragment())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ExpungeNoteAsyncTask((EvernoteFragment) getParentFragment(), getAccount(),
                                        getArguments().getStringArrayList("EXTRA_NOTE_GUIDS"),
                                        getArguments().getBoolean("EXTRA_IS_LINKED"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // In share mode, batch sharing of the deleted notes is stopped right
                            // after the task starts, without waiting for it to finish.
                            if (ShareDispatcher.getInstance().isShareMode()) {
                                ArrayList<String> list = getArguments().getStringArrayList("EXTRA_NOTE_GUIDS");
                                if (list != null && !list.isEmpty()) {
                                    LOG.debug(NoteListDialogHelper.class.getSimpleName() + "Delete notes" + list, null);
                                    QuickNoteButtons.INSTANCE.stopBatchShareNotes(getArguments().getStringArrayList("EXTRA_NOTE_GUIDS"));
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * A plain error dialog with only an OK button.
         */
        public static class ExpungeNoteNoNetworkDialogFragment extends DialogFragment {
            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                return DialogHelper.newBuilder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_expunge_note_no_network)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending check does not keep it alive. run
     * reads the name field's current text rather than a stored name.
     */
    static final class TagNameChecker implements Runnable {

        final WeakReference<EvernoteFragment> fragmentRef;
        TextView nameField;
        TextView errorView;
        Button button;

        protected TagNameChecker(EvernoteFragment fragment, String tagName, TextView nameField, TextView errorView) {
            fragmentRef = new WeakReference<EvernoteFragment>(fragment);
            this.nameField = nameField;
            this.errorView = errorView;
        }

        @Override
        public void run() {
            EvernoteFragment innerFragment = fragmentRef.get();
            // Skips the check once the fragment is gone, detached or its account is no longer
            // valid.
            if (innerFragment == null || !innerFragment.isAttachedToActivity() || !innerFragment.getAccount().isValid()) {
                return;
            }

            Context context = nameField.getContext();
            String tagName = nameField.getText().toString().trim();
            try {
                // The format check runs first, and the existence check only runs for a name that
                // passes it. errorText stays null when the name is acceptable.
                String errorText = TagNameValidator.validate(context, tagName);
                if (errorText == null
                        && (innerFragment.getAccount().tagHelper().tagExists(tagName, false))) {
                    errorText = context.getString(R.string.tag_name_exists);
                }
                // The result is posted to errorView so that the text is set on that view's UI
                // thread; any failure posts the generic error text instead.
                errorView.post(new SetTextRunnable(this, errorText));
            } catch (Exception e) {
                LOG.warn("Failed to check tag name", e);
                errorView.post(new SetTextRunnable(this, context.getString(R.string.error)));
            }
        }
    }
}
