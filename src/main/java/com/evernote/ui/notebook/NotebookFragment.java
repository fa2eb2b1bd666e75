/*
 * Hosts the notebooks pager and runs the flow that joins a notebook shared with the user.
 * onCreateView builds a ViewPager whose list pages call back into openNotebook,
 * onNotebookLongPressed and onPageLoaded, while refreshFirstPage and refreshFragments2 push
 * reloads down to them. onResume starts LinkNotebookToAccountTask when the launch intent carries
 * the join action, guarded by linkingInProgress. The task fills errorMessage, joinUserName and
 * pendingJoinNotebook, and buildDialog reads those fields when it builds the error or confirm
 * dialog, so they must be set before showDialog is called. The selection bundles and the two
 * counts are reset together by exitActionMode.
 */
package com.evernote.ui.notebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookDialog;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.obnevio.evertask.R;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.rxbus.RxBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.injection.NotebookManager;

import app.model.enums.NotificationMode;
import app.model.enums.SharingLevel;
import app.prefs.SharedString;
import logging.Logger2;

/**
 * The notebooks screen: a pager with one page ({@link NotebookListPageFragment}) listing every
 * notebook of the account. Tapping a notebook opens its notes; a launch intent with action
 * "ACTION_LINK_NOTEBOOK" and a share link as data joins a notebook shared with the user (fetch,
 * confirm, offline choice, link).
 *
 * <p>The selection fields (offline and subscription bundles, counts, selection mode) are the
 * state the notebook count / offline / email tasks of this package read and write.
 */
public class NotebookFragment extends EvernoteFragment {
    public static final Logger2 LOG2 = new Logger2("NotebookFragment", null);
    /**
     * Both names refer to the same Logger2 instance, so messages from either end up in one log.
     */
    public static final Logger2 LOG21 = LOG2;

    /**
     * These ids are only compared in buildDialog and passed to betterShowDialog and
     * betterRemoveDialog, so they must stay distinct; the two progress ids share one builder case.
     */
    static final int DIALOG_LINK_PROGRESS = 89;
    static final int DIALOG_LINK_CONFIRM = 90;
    static final int DIALOG_ERROR = 92;
    static final int DIALOG_PROGRESS = 83;

    /** 0 no selection; 1 choosing offline notebooks; 2 choosing notification subscriptions. */
    public int selectionMode = 0;

    ViewPager viewPager;
    NotebookPagerAdapter pagerAdapter;
    /**
     * Holds whichever progress dialog was built last, for either progress id.
     */
    ProgressDialog progressDialog;

    /**
     * Read by buildDialog for DIALOG_ERROR, so it has to be assigned before
     * showDialog(DIALOG_ERROR).
     */
    String errorMessage;
    /**
     * When set, it prefixes the confirm message with the sharer's name; when empty, the message is
     * the notebook's share name alone.
     */
    String joinUserName;
    /**
     * onResume starts a fetch only while this is false; the task's onPostExecute (when attached)
     * and clearLinkAction set it back to false.
     */
    boolean linkingInProgress;
    /**
     * Captured by buildDialog when the confirm dialog is built, and handed to
     * LinkNotebookClickListener from there.
     */
    LinkedNotebookInfo pendingJoinNotebook;
    /** The join intent waiting for confirmation; cleared once the user answered. */
    Intent pendingIntent3;
    /**
     * Set on long press; chooseStack takes no item, so the target of the stack move is held here.
     */
    NotebookList.NotebookItem selectedNotebook;

    /**
     * Shown as the toolbar title while selectionMode is 1 or 2; addSubscription raises
     * subscriptionCount only for a guid not yet subscribed.
     */
    int offlineCount;
    int subscriptionCount;
    boolean offlineDownloadDone;
    /**
     * The selection bundles are keyed by notebook guid; after addSubscription a guid is in
     * subscribedSelection and not in unsubscribedSelection, and exitActionMode clears all seven.
     */
    final Bundle selectedNotebookOffline = new Bundle();
    final Bundle deselectedNotebookOffline = new Bundle();
    final Bundle selectedLinkedOffline = new Bundle();
    final Bundle deselectedLinkedOffline = new Bundle();
    final Bundle pendingFlags = new Bundle();
    final Bundle subscribedSelection = new Bundle();
    final Bundle unsubscribedSelection = new Bundle();

    /**
     * Set by autoOpenNotebook and run at most once, by the next onPageLoaded, which clears it
     * first.
     */
    private Runnable pendingAutoOpenDone;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout root = new FrameLayout(inflater.getContext());
        viewPager = new ViewPager(inflater.getContext());
        // The pager is built in code and so has no id from a layout; a generated one gives it a
        // unique id for saving state and for hosting its page fragments.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sorted by name (sort order 1). A stack shortcut names its stack in "ex1": the page then
        // lists that stack (mode 3).
        Intent intent = getLaunchIntent();
        // There may be no launch intent; a null or empty "ex1" selects the all-notebooks adapter.
        String stack = intent != null ? intent.getStringExtra("ex1") : null;
        // For example, "ex1" = "Work" builds mode 3 with filter "Work"; both variants use sort
        // order 1.
        pagerAdapter = TextUtils.isEmpty(stack)
                ? new NotebookPagerAdapter(getChildFragmentManager(), this, 1, null, 1)
                : new NotebookPagerAdapter(getChildFragmentManager(), this, 3, stack, 1);
        viewPager.setAdapter(pagerAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume checks the launch intent again; clearLinkAction, called on task failure and
        // on cancel of the confirm dialog, strips the action so this check fails afterwards.
        Intent intent = getLaunchIntent();
        if (intent != null && "ACTION_LINK_NOTEBOOK".equals(intent.getAction())
                && intent.getData() != null && !linkingInProgress) {
            // Kept while the join waits for an answer; the cancel listener sets it back to null.
            pendingIntent3 = intent;
            linkingInProgress = true;
            // The task's onPreExecute shows DIALOG_LINK_PROGRESS, which is why the task is started
            // here on the UI thread.
            new LinkNotebookToAccountTask(this).execute(intent.getData());
        }
    }

    @Override
    protected String getFragmentName() {
        return "NotebookFragment";
    }

    @Override
    public String getToolbarTitle() {
        // In selection modes the title is the bare count, e.g. three offline picks give "3";
        // outside them it needs mActivity for the string, so it is null while detached.
        if (selectionMode == 1) {
            return String.valueOf(offlineCount);
        }
        if (selectionMode == 2) {
            return String.valueOf(subscriptionCount);
        }
        return isAttachedToActivity() ? mActivity.getString(R.string.notebooks) : null;
    }

    // ---------------------------------------------------------------- list

    /** Called by a page once its rows are shown; finishes a pending auto-open. */
    void onPageLoaded(NotebookListPageFragment page) {
        // The runnable is cleared before it runs, so if it calls autoOpenNotebook again the new
        // runnable is not wiped out by this call.
        if (pendingAutoOpenDone != null) {
            Runnable done = pendingAutoOpenDone;
            pendingAutoOpenDone = null;
            done.run();
        }
    }

    /** Reloads the first page (after offline, subscription or link changes). */
    public void refreshFirstPage() {
        // Does nothing before the adapter exists or when it has no pages; a page the adapter has
        // not created yet comes back null and is skipped.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        NotebookListPageFragment page = pagerAdapter.getListPage(0);
        if (page != null) {
            page.refresh();
        }
    }

    /** Reloads every page. */
    public void refreshFragments2() {
        if (pagerAdapter == null) {
            return;
        }
        // Each page reloads on its own background thread, so the pages can finish in any order.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            NotebookListPageFragment page = pagerAdapter.getListPage(i);
            if (page != null) {
                page.refresh();
            }
        }
    }

    /**
     * Opens the notes of a notebook: the choice is stored as the current notebook and sent to the
     * home screen; a screen opened on top of it closes, a stand-alone one opens the note list.
     */
    public void openNotebook(NotebookList.NotebookItem item) {
        // mActivity is needed for the intent class and for finish; an empty guid means there is
        // nothing to open.
        if (!isAttachedToActivity() || item == null || TextUtils.isEmpty(item.shareName)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("NAME", item.name);
        intent.putExtra("KEY", item.shareName);
        intent.putExtra("FILTER_BY", 2);
        // Linked items, which include business ones, also carry their guid as LINKED_NB, plus
        // whether they are business notebooks (type 3).
        if (item.isOffline) {
            intent.putExtra("LINKED_NB", item.shareName);
            intent.putExtra("IS_BUSINESS_NB", item.isPublished);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(mActivity, DrawerNoteListActivity.class);

        // The guid is stored in SharedString and also posted on the RxBus as a type 0 event that
        // carries the built intent.
        SharedString.INSTANCE.set(item.shareName);
        HomeRxBusBean event = new HomeRxBusBean();
        event.setType(0);
        event.setNotebookGuid(item.shareName);
        event.setIntent(intent);
        RxBus.getInstance().post(event);

        // If this activity is the task root, no screen lies below to pick up the event, so the
        // note list is started; otherwise this screen closes back to the one below.
        if (mActivity.isTaskRoot()) {
            startActivity(intent);
        } else {
            mActivity.finish();
        }
    }

    /** Long press: the notebook becomes the target of the notebook actions. */
    void onNotebookLongPressed(NotebookList.NotebookItem item) {
        selectedNotebook = item;
        // Three cases: a linked non-business notebook gets the leave dialog, a personal one gets
        // the menu, and a business notebook (linked and published) gets no dialog.
        if (item.isOffline && !item.isPublished) {
            // A notebook shared with the user can be left.
            new AlertDialog.Builder(mActivity)
                    .setTitle(item.name)
                    .setMessage(R.string.stop_sharing)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unlink task receives the notebook guid.
                            new UnlinkNotebookTask(NotebookFragment.this).execute(item.shareName);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (!item.isOffline) {
            // An own notebook: rename it, move it to a stack or delete it.
            new AlertDialog.Builder(mActivity)
                    .setTitle(item.name)
                    .setItems(new CharSequence[]{mActivity.getString(R.string.rename_notebook),
                            mActivity.getString(R.string.move_to_stack), mActivity.getString(R.string.delete)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Indexes follow the items array: 0 rename, 1 move to stack,
                                    // any other index (2) delete.
                                    if (which == 0) {
                                        renameNotebook(item);
                                    } else if (which == 1) {
                                        chooseStack();
                                    } else {
                                        getAccount().notebookHelper().createDeleteNotebookDialog(item.shareName, item.name,
                                                NotebookFragment.this, mActivity).show();
                                    }
                                }
                            })
                    .show();
        }
    }

    /** The rename dialog of an own notebook; the new name is stored (and synced) off the UI thread. */
    void renameNotebook(final NotebookList.NotebookItem item) {
        // The current stack goes into the filter state, so a rename keeps the notebook in its
        // stack.
        NotebookCursorLoader.NotebookFilterState state = new NotebookCursorLoader.NotebookFilterState();
        state.notebookGuid = item.shareName;
        state.name = item.name;
        state.stackName = item.stack;
        new NotebookDialog(mActivity, getAccount(), 1).setNewNotebook(false).setBusiness(false)
                .setSelectedNotebook(state).setFragment(this)
                .createDialog(new NotebookDialog.NotebookDialogCallback() {
                    @Override
                    public void onSubmitting(boolean submitting) {
                    }

                    @Override
                    public void onFinished(boolean success) {
                    }

                    @Override
                    public void onSubmitted(NotebookCursorLoader.NotebookFilterState notebook, String workspaceName, String name,
                                            boolean newNotebook, boolean matchUser, boolean business, boolean offline, boolean offlineEnabled) {
                        // When matchUser is set, a name different from the stored one is rejected;
                        // the dialog is posted to the UI thread because this callback may run off
                        // it.
                        if (matchUser && !name.equals(notebook.name)) {
                            mActivity.runOnUiThread(() -> NotebookSaveHelper.buildInvalidInputDialog(mActivity, 0, 3).show());
                            return;
                        }
                        // blockingGet waits for the update on the callback's thread; the stack
                        // passed is the existing stackName, so only the name changes.
                        new NotebookManager(getAccount()).updateNotebook(notebook.notebookGuid, name, notebook.stackName, false, null).blockingGet();
                    }

                    @Override
                    public boolean confirmCreate(boolean isPersonalize, boolean business) {
                        return false;
                    }
                }).show();
    }

    /** The stacks to move the selected notebook to: none, an existing one, or a new one named here. */
    void chooseStack() {
        // Entry 0 is the empty stack, meaning no stack. With stacks "Work" and "Home", stacks is
        // ["", "Work", "Home"] and labels is ["Remove from stack", "Work", "Home", "New stack"];
        // taps 0 to 2 go to SaveNotebookClickListener and tap 3 opens the name prompt.
        List<String> names = new ArrayList<>();
        names.add("");
        try {
            // If the stacks cannot be read, only the empty entry remains, so the menu offers just
            // remove and new stack.
            names.addAll(NotebookStacksKt.getNotebookStacks());
        } catch (IOException e) {
            LOG2.error("chooseStack - stacks not read", e);
        }
        final String[] stacks = names.toArray(new String[0]);
        // copyOf adds one trailing slot for the new-stack label; labels[0] replaces the empty name
        // with a readable one.
        String[] labels = Arrays.copyOf(stacks, stacks.length + 1);
        labels[0] = mActivity.getString(R.string.remove_from_stack);
        labels[stacks.length] = mActivity.getString(R.string.new_stack);
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.move_to_stack)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < stacks.length) {
                            new SaveNotebookClickListener(NotebookFragment.this, stacks).onClick(dialog, which);
                            return;
                        }
                        final EditText name = new EditText(mActivity);
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.new_stack)
                                .setView(name)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                        // The typed name, trimmed, becomes a one-element array
                                        // chosen at index 0; blank input arrives as an empty
                                        // string, which entry 0 of the menu also uses for no
                                        // stack.
                                        new SaveNotebookClickListener(NotebookFragment.this,
                                                new String[]{name.getText().toString().trim()}).onClick(d, 0);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                })
                .show();
    }

    /** A notebook changed or deleted on the device: the pages show the notebooks again. */
    @Override
    public void registerSyncActions(IntentFilter filter) {
        // Either action makes handleSyncEvent reload every page.
        if (filter != null) {
            filter.addAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
            filter.addAction("com.notesapp.action.NOTEBOOK_LOCAL_UPDATED");
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        refreshFragments2();
        return false;
    }

    /**
     * Opens the notebook with the given guid once the list is loaded, then runs {@code done}
     * (the skittle opener of the drawer screens).
     */
    public void autoOpenNotebook(String notebookGuid, int page, Runnable done) {
        // The runnable is stored even when the guid is empty, so it still runs after the next page
        // load; an out-of-range page index leaves the current page as it is.
        pendingAutoOpenDone = done;
        if (pagerAdapter != null && viewPager != null && page >= 0 && page < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(page, false);
        }
        if (!TextUtils.isEmpty(notebookGuid)) {
            // A bare item with only its guid set: the name extra is empty, and since isOffline is
            // false no linked extras are added.
            NotebookList.NotebookItem item = new NotebookList.NotebookItem();
            item.shareName = notebookGuid;
            item.name = "";
            openNotebook(item);
        }
    }

    /** The skittle (new note / notebook button) of this screen; none in this version. */
    public void openSkittle() {
        LOG2.debug("openSkittle - no skittle on the notebook list", null);
    }

    /** Leaves offline or subscription selection. */
    public void exitActionMode() {
        // Every piece of selection state is cleared, then the toolbar goes back to the "notebooks"
        // title and the first page reloads.
        selectionMode = 0;
        offlineCount = 0;
        subscriptionCount = 0;
        selectedNotebookOffline.clear();
        deselectedNotebookOffline.clear();
        selectedLinkedOffline.clear();
        deselectedLinkedOffline.clear();
        pendingFlags.clear();
        subscribedSelection.clear();
        unsubscribedSelection.clear();
        refreshToolbar();
        refreshFirstPage();
    }

    /** Marks a notebook as subscribed with the given notification mode (the email task). */
    public void addSubscription(String notebookGuid, NotificationMode mode) {
        if (TextUtils.isEmpty(notebookGuid) || mode == null) {
            return;
        }
        // Subscribing the same guid twice changes only the stored mode; for example, A then A
        // again with another mode leaves the count at 1.
        if (!subscribedSelection.containsKey(notebookGuid)) {
            subscriptionCount++;
        }
        subscribedSelection.putInt(notebookGuid, mode.getValue());
        // Removing the guid here keeps it out of both bundles at once.
        unsubscribedSelection.remove(notebookGuid);
    }

    /** Tracks notebooks made available offline. */
    static void trackOfflineNotebooks(NotebookFragment fragment, List<String> guids) {
        if (guids == null || guids.isEmpty()) {
            return;
        }
        // The event label is the count as text, e.g. four guids give "4".
        Tracker.trackEvent("notebook", "offline_notebooks", String.valueOf(guids.size()));
    }

    // ---------------------------------------------------------------- joining shared notebooks

    /** Drops the join action from the launch intent, so it is not run again. */
    void clearLinkAction(String action) {
        // Only an intent whose action matches is changed; both action and data are cleared, and
        // linkingInProgress is reset whether or not it matched.
        Intent intent = getLaunchIntent();
        if (intent != null && action.equals(intent.getAction())) {
            intent.setAction(null);
            intent.setData((Uri) null);
        }
        linkingInProgress = false;
    }

    /** Links the shared notebook to the account off the UI thread, then syncs. */
    void linkSharedNotebook(final LinkedNotebookInfo info, final SharingLevel level) {
        if (info == null || info.linkedNotebook == null || !isAttachedToActivity()) {
            return;
        }
        // Shows the "please wait" progress dialog; it is removed in onPostExecute only if the
        // fragment is still attached.
        showDialog(DIALOG_PROGRESS);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    EvernoteSession session = EvernoteService.getSession2(mActivity, getAccount().getInfo());
                    // An exception from either the link call or the sync request returns FALSE;
                    // level is used only in the sync reason text.
                    session.linkSharedNotebook(info.linkedNotebook);
                    SyncService.requestSync("linked shared notebook, level " + level);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    LOG2.error("linkSharedNotebook - failed", e);
                    return Boolean.FALSE;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A detached fragment skips everything, including removal of the progress dialog.
                if (!isAttachedToActivity()) {
                    return;
                }
                removeDialog(DIALOG_PROGRESS);
                if (Boolean.TRUE.equals(success)) {
                    refreshFragments2();
                } else {
                    // A failure to link reuses the message for a failed retrieval.
                    errorMessage = mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
                    showDialog(DIALOG_ERROR);
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------- dialogs

    void showDialog(int id) {
        // These wrappers route through the base class dialog helpers, which call buildDialog for
        // the id.
        betterShowDialog(id);
    }

    void removeDialog(int id) {
        betterRemoveDialog(id);
    }

    void showDialogIfAttached(int id) {
        if (isAttachedToActivity()) {
            showDialog(id);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case DIALOG_LINK_PROGRESS:
            case DIALOG_PROGRESS: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                // The message is chosen by id; the dialog cannot be cancelled, so it stays until
                // removeDialog is called for its id.
                dialog.setMessage(mActivity.getString(id == DIALOG_LINK_PROGRESS
                        ? R.string.linking_notebook_get_info_progress : R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                progressDialog = dialog;
                return dialog;
            }
            case DIALOG_LINK_CONFIRM: {
                // For example, joinUserName "Owner" and share name "Recipes" give the message
                // "Owner: Recipes"; a missing info shows just the user name part or nothing.
                final LinkedNotebookInfo info = pendingJoinNotebook;
                String name = info != null && info.linkedNotebook != null ? info.linkedNotebook.getShareName() : "";
                String message = TextUtils.isEmpty(joinUserName) ? name : joinUserName + ": " + name;
                final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.notebooks)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, new FragmentDismissDialogListener())
                        .create();
                // The builder's buttons close the dialog when clicked; replacing the positive
                // button's listener after show keeps it open and lets LinkNotebookClickListener
                // decide, and getButton only returns the button once the dialog is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setOnClickListener(new LinkNotebookClickListener(NotebookFragment.this, info));
                    }
                });
                return dialog;
            }
            case DIALOG_ERROR:
                // errorMessage is read at build time, so it has to be set before this dialog is
                // requested.
                return new AlertDialog.Builder(mActivity)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            default:
                // Ids not handled here are passed on to the base class.
                return super.buildDialog(id);
        }
    }

    /** Cancel on the join confirmation: forget the join and close the dialog. */
    private class FragmentDismissDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel strips the join action, resets linkingInProgress, forgets the waiting intent
            // and closes the confirm dialog.
            clearLinkAction("ACTION_LINK_NOTEBOOK");
            pendingIntent3 = null;
            removeDialog(DIALOG_LINK_CONFIRM);
        }
    }
}
