/*
 * Builds the create-or-rename notebook dialog and holds the state its listeners finish the job
 * with. Callers configure it through the chained setters, then call createDialog, which reads
 * those fields once to pick layout, title, labels, the offline option and whether names are
 * validated. Name checks are debounced on a static handler, run off the UI thread, and toggle an
 * error label and the OK button on the UI thread. OK leads to PositiveClickListener and
 * NotebookSubmitRunnable, which read business, newNotebook, selectedNotebook, workspaceName,
 * offlineEnabled and account from this object.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.notebook.NotebookCursorLoader.NotebookFilterState;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogHelper;
import com.evernote.provider.NotebookUtil;
import com.obnevio.evertask.R;

public final class NotebookDialog {

    /**
     * Shared with PositiveClickListener and NotebookSubmitRunnable, which log their failures here.
     */
    static final logging.Logger2 LOGGER = new logging.Logger2(NotebookUtil.class.getSimpleName(), null);
    /**
     * Static, so every dialog posts its validator to the same handler on the BackgroundLooper
     * looper; removeCallbacks with a dialog's own validator leaves other dialogs' pending checks
     * alone.
     */
    protected static Handler uiHandler = new Handler(BackgroundLooper.getLooper());
    protected int dialogMode;
    /**
     * These three stay null unless createDialog built a new notebook in mode 1;
     * OfflineCheckChangeListener reads offlineSwitch and upgradeView.
     */
    protected View offlineView;
    protected View upgradeView;
    protected SwitchCompatFix offlineSwitch;
    /**
     * Starts from account.isPremiumOrBusiness and can be overridden by setBusiness; it picks the
     * business label, the scope of name checks and whether the offline flag can be true.
     */
    boolean business;
    /**
     * True by default; false turns the dialog into a rename, which prefills the selected name and
     * skips confirmCreate and creation tracking.
     */
    boolean newNotebook;
    EvernoteFragment fragment;

    /**
     * Set to true to force notebook name text change validation and match checking
     */
    private boolean watchNameChanges = true;

    String workspaceName;
    /**
     * Written by OfflineCheckChangeListener and passed to onSubmitted by the submit runnable.
     */
    protected boolean offlineEnabled = false;
    /**
     * The notebook being renamed: its name prefills the field and is exempt from the duplicate
     * error, and its isOffline feeds the offline flag.
     */
    NotebookFilterState selectedNotebook;
    final Activity activity;
    final BaseAccount account;
    private final AppAccountInfo userInfo;

    public NotebookDialog(@NonNull Activity activity, @NonNull BaseAccount account, @NonNull int mode) {
        this.activity = activity;
        this.account = account;
        userInfo = account.getInfo();
        business = account.isPremiumOrBusiness();
        newNotebook = true;
        dialogMode = mode;
    }

    /**
     * onSubmitting(true) comes from the OK click, confirmCreate and onSubmitted run on the submit
     * worker thread, and onFinished runs on the UI thread.
     */
    public interface NotebookDialogCallback {
        void onSubmitting(boolean submitting);
        void onFinished(boolean success);

        /**
         * matchUser receives the nameExists result for the trimmed name; offline is the selected
         * personal notebook's state, offlineEnabled the create dialog's switch.
         */
        void onSubmitted(NotebookFilterState notebookFilterState, String workspaceName, String theName, boolean newNotebook, boolean matchUser, boolean business, boolean offline, boolean offlineEnabled);

        /**
         * isPersonalize receives !business; returning true ends a new-notebook submission with
         * success and no onSubmitted call.
         */
        boolean confirmCreate(boolean isPersonalize, boolean business);
    }

    public Dialog createDialog(@NonNull final NotebookDialogCallback callback) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(activity);
        LayoutInflater li = activity.getLayoutInflater();
        View view;
        if (newNotebook) {
            view = li.inflate(R.layout.notebook_new_dialog, null);
        } else {
            view = li.inflate(R.layout.notebook_edit_dialog, null);
        }

        // Check for notebook belongs to a workspace
        if (workspaceName != null) {
            final TextView workspaceNameView = view.findViewById(R.id.workspace_name_view);
            workspaceNameView.setVisibility(View.VISIBLE);
            // The workspace name is looked up as a notebook guid on the io scheduler and resolved
            // to a name, and the label is set on the main thread; errors go to RxJava's
            // ON_ERROR_MISSING handler.
            account.workspaceDao().getNotebookGuid(workspaceName)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new io.reactivex.functions.Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            String guid = (String) o;
                            return account.getNotebookUtil().getNotebookName(guid, true);
                        }
                    })
                    .toMaybe()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            String name = (String) o;
                            workspaceNameView.setText(name);
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
        } else if (business) {
            final TextView businessNameView = view.findViewById(R.id.business_name_view);
            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(userInfo.getBusinessName());
        }

        // Offline notebook option, only for new notebooks in mode 1
        if (newNotebook && dialogMode == 1) {
            offlineView = view.findViewById(R.id.make_notebook_offline_view);
            upgradeView = view.findViewById(R.id.upgrade_required_view);

            offlineSwitch = (SwitchCompatFix) view.findViewById(R.id.make_notebook_offline_switch);
            offlineView.setVisibility(View.GONE);
            upgradeView.setVisibility(View.GONE);

            // Without this test, both views stay hidden, the switch gets no listener and
            // offlineEnabled stays false.
            if (OfflineNotebooksTest.isShowOnCreateDialog()) {
                offlineView.setVisibility(View.VISIBLE);
                offlineSwitch.setOnCheckedChangeListener(new OfflineCheckChangeListener(this));
                upgradeView.setOnClickListener(new NotebookCreationClickListener(this));
            }
        }
        builder.setView(view);
        builder.setTitle(newNotebook ? R.string.new_notebook : R.string.rename_notebook);
        final EditText nameEdit = (EditText) view.findViewById(R.id.name);

        final TextView nameErrorView = (TextView) view.findViewById(R.id.name_error);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    DisplayUtils.hideKeyboard(nameEdit);
                } catch (Exception ex) {
                }
                // A cancelled create or rename always reports false.
                callback.onFinished(false);
            }
        });
        builder.setPositiveButton(R.string.ok, new PositiveClickListener(this, nameEdit, callback));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel rather than dismiss, so the cancel listener runs and reports the result
                // just as a back press would.
                dialog.cancel();
            }
        });
        try {
            DisplayUtils.showKeyboard(nameEdit, 200);
        } catch (Exception ex) {
        }
        final AlertDialog dialog = builder.create();

        // Runs on the uiHandler looper after the debounce: reads the text and checks for an
        // existing notebook there, then moves to the UI thread to show or hide the error.
        final Runnable validator = new Runnable() {
            @Override
            public void run() {
                if (fragment != null && !fragment.isAttachedToActivity()) {
                    return;
                }
                // Snapshot compared later: if the user typed on in between, the stale result falls
                // into the else branch, enabling OK until the next pending check runs.
                final String originalName = androidx.appcompat.view.menu.a_2.textOf(nameEdit);
                boolean valid=false;
                try {
                    // valid holds whether the trimmed name already exists in the chosen scope; a
                    // NullPointerException is logged and leaves it false, which enables OK.
                    valid = account.getNotebookUtil().nameExists(nameEdit.getText().toString().trim(), true, business);
                } catch(NullPointerException npe) {
                    NotebookDialog.LOGGER.g("null pointer exception in createRenameNotebookDialog ignoring", npe);
                }
                final boolean validResult = valid;
                activity.runOnUiThread(new Runnable() {
                    // Show the error when the unchanged name already belongs to another notebook
                    @Override
                    public void run() {
                        if (fragment != null && !fragment.isAttachedToActivity()) {
                            return;
                        }
                        // Example: creating "Work" when a notebook named Work exists shows the
                        // error and disables OK; renaming the selected "Work" notebook to its own
                        // name keeps OK enabled.
                        if (validResult && originalName.equals(nameEdit.getText().toString().trim())
                                && (selectedNotebook == null || selectedNotebook.name == null || !selectedNotebook.name.equals(originalName))) {
                            nameErrorView.setVisibility(View.VISIBLE);
                            DialogHelper.setButtonEnabled(dialog, DialogInterface.BUTTON_POSITIVE, false);
                        } else {
                            nameErrorView.setVisibility(View.INVISIBLE);
                            DialogHelper.setButtonEnabled(dialog, DialogInterface.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };

        // With watching off no check is scheduled, so nothing disables OK and a duplicate name
        // reaches the callback only through matchUser.
        if (watchNameChanges) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each change cancels the pending check and reschedules it 600 ms later, so
                    // typing "abc" quickly gives one check after the last key.
                    uiHandler.removeCallbacks(validator);
                    uiHandler.postDelayed(validator, 600);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    uiHandler.removeCallbacks(validator);
                    uiHandler.postDelayed(validator, 600);
                }
            });
        }

        // Prefilling after the watcher is attached schedules one check of the existing name, which
        // the selectedNotebook exemption lets pass.
        if (selectedNotebook != null) {
            if (!newNotebook) {
                nameEdit.setText(selectedNotebook.name);
            }
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops a check still waiting, so it does not run after the dialog has closed.
                uiHandler.removeCallbacks(validator);
            }
        });
        return dialog;
    }

    public NotebookDialog setWatchNameChanges(boolean watchNameChanges) {
        this.watchNameChanges = watchNameChanges;
        return this;
    }

    public NotebookDialog setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public NotebookDialog setNewNotebook(boolean newOb) {
        newNotebook = newOb;
        return this;
    }

    public NotebookDialog setSelectedNotebook(NotebookFilterState sum) {
        selectedNotebook = sum;
        return this;
    }

    public NotebookDialog setBusiness(boolean bool) {
        business = bool;
        return this;
    }

    public NotebookDialog setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
        return this;
    }

}
