/*
 * Shows a note's info header with three rows: sharing permissions, tags and notebook.
 * initFromIntent lets the base class fill the note fields, then refreshNoteInfo loads the share
 * types and the edit right in the background and hands the result to a
 * NoteInfoHeaderRefreshRunnable on the UI thread. A notebook tap disables further taps through
 * moveInProgress and computes picker inputs in the background. It then opens
 * NotebookPickerActivity with request code 3. handleNotebookPickerResult stores the chosen target
 * in the pending space fields, and applyPendingSpaceChange copies them into the live notebook
 * fields. A receiver registered in the constructor finishes pending changes when a space preview
 * note is saved, so the owner must call unregisterSaveReceiver.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.ProgressDialog2;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.login.LoginUtil;
import query.StringConverter;
import messages.AttachmentType;
import converters.GroupTypeConverters;
import space.SpaceRole;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class NoteInfoHeaderView extends NoteMetaBaseView {
    private final View permissionsButton;
    private final View permissionsDivider;

    private final View tagsContainer;
    private final View tagsButton;
    private final TextView editTagsText;

    private final View notebookButton;
    private final View notebookDivider;

    private final ViewGroup tagList;

    /**
     * When true, refreshNoteInfo hides the permissions row and loads nothing, and onTagsUpdated
     * and updateNotebookButton make their rows unclickable.
     */
    private boolean readOnly;
    /**
     * Set when the notebook row is clicked, so a second tap is ignored until the compute task
     * fails, or the picker returns a result.
     */
    protected volatile boolean moveInProgress = false;


    // 用于保存未修改前暂存的空间预览note的空间信息
    private String spaceId;
    private String spaceName;
    /**
     * A non-null value marks a change that has not been applied yet; applyPendingSpaceChange only
     * acts when it is set and nulls it afterwards.
     */
    private String spaceNotebookId;
    private boolean notebookLinked;
    // 未修改前暂存的空间信息(结束)


    public NoteInfoHeaderView(Activity context, @NonNull BaseAccount account) {
        // No attribute set is passed, which matches the ViewConstructor suppression: this view is
        // only built in code.
        super(context, null, account);

        // With this as root the layout is attached to this view and inflate returns this, so v and
        // this are the same view.
        View v = activity.getLayoutInflater().inflate(R.layout.note_info_header_layout, this);

        this.permissionsButton = v.findViewById(R.id.btn_permissions);
        this.permissionsDivider = v.findViewById(R.id.btn_permissions_divider);
        this.permissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The composer opens only for a verified mobile number; otherwise the user only
                // sees the bind-mobile dialog.
                LoginUtil.checkMobileVerified(activity, new LoginUtil.MobileVerifiedCallback() {
                    @Override
                    public void onNotVerified() {
                        LoginUtil.showBindMobileDefaultDialog(activity);
                    }

                    @Override
                    public void onVerified() {
                        boolean isProfileSharing = GroupTypeConverters.useProfileMessages(account);
                        // Reads the fragment's arguments, so setFragment must have been called
                        // before the user can tap this row.
                        boolean isSharedNote = fragment.getArguments().getBoolean("EXTRA_IS_SHARED");
                        boolean isSpaceNote = fragment.getArguments().getBoolean("EXTRA_IS_SPACE_NOTE");
                        Activity activity = NoteInfoHeaderView.this.activity;
                        MessageComposerIntent.Builder builder = new MessageComposerIntent.Builder(activity);
                        builder.withAttachmentType(AttachmentType.NOTE.getValue());
                        builder.withAttachmentGuid(noteGuid);
                        builder.withNotebookGuid(notebookGuid);
                        builder.withLinked(isLinked);
                        builder.withIsBusiness(account.isPremiumOrBusiness());
                        builder.withAttachmentTitle(noteTitle);
                        builder.withProfileSharing(isProfileSharing);
                        builder.withShared(isSharedNote);
                        builder.withSpaceNote(isSpaceNote);
                        // The composer's result goes to the activity under request code 8.
                        activity.startActivityForResult(builder.build(), 8);
                    }
                });
            }
        });

        this.tagsContainer = v.findViewById(R.id.tags_container);
        this.tagsButton = v.findViewById(R.id.btn_tags);
        this.editTagsText = (TextView) v.findViewById(R.id.tv_edit_tags);

        this.notebookButton = v.findViewById(R.id.btn_notebook);
        this.notebookDivider = v.findViewById(R.id.btn_notebook_divider);

        // These inherited fields are pointed at this layout's views so that the notebook name and
        // icons can be updated.
        this.notebookNameView = (TextView) v.findViewById(R.id.notebook_name);
        this.personalIconView = (ImageView) v.findViewById(R.id.notebook_name_tag);
        this.velviTraIconView = (ImageView) v.findViewById(R.id.notebook_name_tag_velvitra);

        this.tagList = (ViewGroup) v.findViewById(R.id.tag_list);

        // 调用saveNote之后保存笔记需要更新一下笔记本信息
        final IntentFilter filter = new IntentFilter("com.obnevio.action.SAVE_NOTE_DONE");
        // saveDoneReceiver is already set here, because field initializers run before the
        // constructor body. Each registration must be balanced by unregisterSaveReceiver.
        activity.registerReceiver(saveDoneReceiver, filter);
    }

    // 调用saveNote之后保存笔记成功后根据新笔记的guid再更新一下笔记本信息
    private final BroadcastReceiver saveDoneReceiver = new BroadcastReceiver() {
        // Acts only on the save-done broadcast for the note shown here (old_guid equals noteGuid)
        // and only for note_type 4. Any pending space change is applied first. noteGuid is then
        // replaced, so later broadcasts must carry the new guid. If the broadcast names another
        // account, the screen is left through onBackPressed.
        @Override
        public void onReceive(Context context, Intent intent) {
            // note_type 4: 空间预览Note
            if (intent != null && intent.getAction().equals("com.obnevio.action.SAVE_NOTE_DONE")
                    && NullSafeStrings.contentEquals(intent.getStringExtra("old_guid"), noteGuid)
                    && intent.getIntExtra("note_type", 0) == 4) {

                applyPendingSpaceChange();

                noteGuid = intent.getStringExtra("note_guid");

                if (intent.hasExtra("is_linked_flag")) {
                    isLinked = intent.getBooleanExtra("is_linked_flag", false);
                }
                BaseAccount newAccount = AppComponents.accountManager().getAccountFromIntent(intent);
                if (newAccount != null && !account.equals(newAccount)) {
                    activity.onBackPressed();
                }
            }
        }
    };

    /**
     * The base class fills noteGuid, notebookGuid and isLinked first, and refreshNoteInfo needs
     * those values.
     */
    @Override
    public void initFromIntent(NoteListCursor note, Intent intent, Intent resultIntent) {
        super.initFromIntent(note, intent, resultIntent);
        refreshNoteInfo();
    }

    /**
     * Rebuilds one inflated chip per tag in selectedTags. When selectedTags is null the existing
     * chips are left as they are. Tag editing stays enabled unless the view is read-only or the
     * permissions forbid setting tags; the label switches between tags and edit_tags to match.
     */
    @Override
    protected void onTagsUpdated() {
        if (super.isSingleShareOnly() || isPublicSharedNote) {
            this.tagsContainer.setVisibility(View.GONE);
        } else {
            this.tagsContainer.setVisibility(View.VISIBLE);
            if (selectedTags != null) {
                tagList.removeAllViews();
                LayoutInflater inflater = activity.getLayoutInflater();
                for (String tag : selectedTags) {
                    // Inflating without attaching gives the chip layout params from tagList, and
                    // addView then attaches it.
                    View view=inflater.inflate(R.layout.note_info_tag, tagList, false);
                    ((TextView) view.findViewById(R.id.tag_text_title)).setText(tag);
                    tagList.addView(view);
                }
            }
        }

        if (this.readOnly || (this.permissions != null && this.permissions.noSetTags)) {
            this.tagsButton.setOnClickListener(null);
            this.tagsButton.setClickable(false);
            this.tagsButton.setBackgroundResource(R.color.transparent);
            this.editTagsText.setText(R.string.tags);
        } else {
            this.tagsButton.setOnClickListener(tagEditClickListener);
            this.editTagsText.setText(R.string.edit_tags);
        }
    }

    /**
     * Clearing here matters when tags is null, because onTagsUpdated skips the rebuild in that
     * case and old chips would stay.
     */
    @Override
    protected void setSelectedTags(ArrayList<String> tags) {
        tagList.removeAllViews();
        selectedTags = tags;
        onTagsUpdated();
    }

    /**
     * Must run once for each construction; Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterSaveReceiver() {
        activity.unregisterReceiver(saveDoneReceiver);
    }

    /**
     * moveInProgress is cleared first, so the notebook row works again even if the picker was
     * cancelled. An empty EXTRA_NB_GUID means a space was picked, a different guid means a move to
     * another notebook, and the current guid changes nothing.
     */
    public void handleNotebookPickerResult(int resultCode, Intent resultIntent, Intent intent) {
        moveInProgress = false;
        if (resultCode == Activity.RESULT_OK && resultIntent != null) {
            String notebookGuid = resultIntent.getStringExtra("EXTRA_NB_GUID");
            Tracker.trackEventWithData("SPACE", "move_note", "move_in_success", null);
            // A space was picked. The pending fields are filled and applied at once, so the result
            // extras read the new values: a picked space S with notebook N puts S and N into the
            // intent. If the picker returned no space notebook id, nothing is applied and the old
            // values are sent.
            if (TextUtils.isEmpty(notebookGuid)) {
                // 空间预览Note
                String spaceId = resultIntent.getStringExtra("EXTRA_CO_SPACE_ID");
                String spaceName = resultIntent.getStringExtra("EXTRA_CO_SPACE_NAME");
                String spaceNotebookId = resultIntent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                this.spaceId = spaceId;
                this.spaceName = spaceName;
                this.spaceNotebookId = spaceNotebookId;
                this.notebookLinked = false;
                notebookChanged = true;
                // 移动空间预览Note需要保存一下
                applyPendingSpaceChange();
                intent.putExtra("NB_CHANGED", notebookChanged);
                intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId);
                intent.putExtra("EXTRA_CO_SPACE_NAME", notebookName);
                intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", this.notebookGuid);
                activity.setResult(Activity.RESULT_OK, intent);
            } else if (this.notebookGuid == null || !this.notebookGuid.equals(notebookGuid)) {
                this.spaceNotebookId = notebookGuid;
                // A plain notebook has no space, so after applying, velviTraId becomes null.
                this.spaceId = null;
                notebookLinked = resultIntent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                spaceName = resultIntent.getStringExtra("EXTRA_NB_TITLE");
                BaseAccount newAccount = AppComponents.accountManager().getAccountFromIntent(resultIntent);
                // Outside edit mode the move happens at once. moveNote gets the old
                // this.notebookGuid, which is only replaced by applyPendingSpaceChange afterwards,
                // so these two calls must not be swapped. The linked guids are passed only for
                // linked source or target notebooks.
                if (!isEditing) {
                    ProgressDialog2 dialog = new ProgressDialog2((EvernoteFragmentActivity) activity, 305);
                    account.noteHelper().moveNote(activity, noteGuid, this.notebookGuid, isLinked, isLinked ? this.notebookGuid : null,
                            notebookLinked,
                            dialog, spaceNotebookId, notebookLinked ? spaceNotebookId : null, newAccount);
                    applyPendingSpaceChange();
                } else {
                    // In edit mode only the view and the result intent change: the flag, the
                    // chosen account and putResultExtras' extras go back to the caller, who saves
                    // them later.
                    notebookChanged = true;
                    // 移动空间预览Note需要保存一下
                    applyPendingSpaceChange();
                    if (newAccount != null) {
                        AppComponents.accountManager().putAccountInfo(intent, newAccount);
                    }
                    putResultExtras(intent);
                }
                // Sharing info depends on notebookGuid and isLinked, so it is loaded again for the
                // new notebook.
                refreshNoteInfo();
            }
        }
    }

    /**
     * isEditable comes from refreshNoteInfo's background load, so this row reflects the last
     * completed load.
     */
    protected void updatePermissionsAndTags() {
        if (isEditable) {
            setPermissionsVisibility(View.VISIBLE);
        } else {
            setPermissionsVisibility(View.GONE);
        }
        if (super.isSingleShareOnly() || isPublicSharedNote) {
            // The tags row and its divider are looked up by id and hidden together for
            // single-share-only or public shared notes.
            findViewById(R.id.tags_container).setVisibility(View.GONE);
            findViewById(R.id.tags_container_divider).setVisibility(View.GONE);
        }
    }

    /**
     * The notebook row is hidden in the same cases as tags. It loses its click listener and
     * background when the view is read-only or noSetNotebook is set.
     */
    protected void updateNotebookButton() {
        if (super.isSingleShareOnly() || isPublicSharedNote) {
            this.notebookButton.setVisibility(View.GONE);
            this.notebookDivider.setVisibility(View.GONE);
        } else {
            this.notebookButton.setVisibility(View.VISIBLE);
            this.notebookDivider.setVisibility(View.VISIBLE);
            if (this.readOnly || (this.permissions != null && this.permissions.noSetNotebook)) {
                this.notebookButton.setOnClickListener(null);
                this.notebookButton.setClickable(false);
                this.notebookButton.setBackgroundResource(R.color.transparent);
            } else {
                this.notebookButton.setOnClickListener(new ChangeNotebookClickListener());
            }
        }
    }

    /**
     * 点击笔记本的时候请求权限、笔记支持笔记本等信息
     */
    private class ChangeNotebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is set synchronously on the next line, so a second tap made before the task
            // starts is already ignored.
            if (moveInProgress) {
                return;
            }
            Tracker.trackEvent("note", "note_action", "change_notebook", 0L);
            moveInProgress = true;
            new GenericAsyncTask<>(new Task() {
                @Override
                public void onStart() {
                    // The guard stays set while the task runs. It is cleared on failure or when the
                    // picker returns a result.
                    moveInProgress = true;
                }

                @Override
                public Object compute() throws Exception {
                    // Only a linked note outside edit mode needs this lookup. The guid is
                    // refreshed, then the linked notebook guid is read from the linked-notes
                    // provider, keeping the current value if no row matches. The notebook's
                    // restrictions are then loaded as flags. In every other case the result is
                    // null, and the picker gets no restrictions extra.
                    if (!isEditing && isLinked) {
                        noteGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0);
                        notebookGuid = new ProviderQueries.UriQuery()
                                .uri(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI)
                                .columns("linked_notebook_guid", "title")
                                .whereEquals("guid", noteGuid)
                                .toFetcher(account)
                                .firstOrDefault(StringConverter.INSTANCE, notebookGuid);
                        return DimensionUtil.toFlags(
                                NotePermissionHelper.loadRestrictions(account, notebookGuid).blockingGet());
                    }
                    return null;
                }

                @Override
                public void onFailure(Exception e, Object result) {
                    Integer notebookRestrictions = (Integer) result;
                    if (e == null) {
                        // 是否空间预览Note只有支持空间的才有这个值
                        boolean enableSelectSpace = TextUtils.isEmpty(velviTraId) ? isLinked : false;
                        boolean enableSelectCurrentVelviTraOnly = false;
                        // Any role other than none and owner limits the picker to the current
                        // space.
                        if (velviTraRole != SpaceRole.ROLE_NONE.getRole() &&
                                velviTraRole != SpaceRole.OWNER.getRole()) {//自己是否有权限
                            enableSelectCurrentVelviTraOnly = true;
                        }
                        Intent notebookPickerIntent = new Intent(activity, NotebookPickerActivity.class)
                                .putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                                .putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                                .putExtra("EXTRA_SHOW_CO_SPACE", true)
                                .putExtra("EXTRA_SHOW_CO_SPACE_ONLY", enableSelectCurrentVelviTraOnly)
                                .putExtra("EXTRA_CURRENT_CO_SPACE_ID", velviTraId)
                                .putExtra("EXTRA_SPACE_DISABLE", enableSelectSpace);
                        // Owners, content managers and managers see the manager space view, also
                        // limited to the current space.
                        if (velviTraRole == SpaceRole.OWNER.getRole()
                                || velviTraRole == SpaceRole.MANAGER_CONTENT.getRole()
                                || velviTraRole == SpaceRole.MANAGER.getRole()) {
                            notebookPickerIntent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                            notebookPickerIntent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                        }
                        if (notebookRestrictions != null) {
                            notebookPickerIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                    notebookRestrictions);
                        }

                        // The result reaches the activity under request code 3.
                        // handleNotebookPickerResult is what clears moveInProgress on this path.
                        activity.startActivityForResult(notebookPickerIntent, 3);
                    } else {
                        moveInProgress = false;
                    }
                }
            }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 刷新笔记信息
     */
    public void refreshNoteInfo() {
        if (readOnly) {
            setPermissionsVisibility(View.GONE);
            return;
        }
        new GenericAsyncTask<>(new ShareInfoLoader() {
            @Override
            public Object compute() throws Exception {
                recipientTypes = account.noteHelper().getNoteShareTypes2(noteGuid, notebookGuid, isLinked);
                isEditable = !NotePermissionHelper.getPermissions2(account, noteGuid).noUpdateContent;
                return null;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Exception e, Object result) {
                if (e == null && activity != null) {
                    activity.runOnUiThread(new NoteInfoHeaderRefreshRunnable(this));
                }
            }
        }).execute(null);
    }

    /** Loads the note's sharing roles and edit right off the main thread (refreshNoteInfo). */
    abstract class ShareInfoLoader implements Task<Object> {
        final NoteInfoHeaderView owner = NoteInfoHeaderView.this;
    }

    /**
     * The button and its divider always change together, so no divider is left without its row.
     */
    protected void setPermissionsVisibility(int viz) {
        this.permissionsButton.setVisibility(viz);
        this.permissionsDivider.setVisibility(viz);

    }

    /**
     * Only stores the flag; it takes effect on the next refreshNoteInfo, onTagsUpdated or
     * updateNotebookButton call.
     */
    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 暂存的空间预览Note修改空间信息应用到NoteHeaderView的View上
     */
    protected void applyPendingSpaceChange() {
        if (spaceNotebookId != null) {
            this.velviTraId = this.spaceId;
            this.notebookGuid = this.spaceNotebookId;
            this.notebookName = this.spaceName;
            this.isLinked = this.notebookLinked;
            this.notebookNameView.setText(notebookName);

            this.spaceNotebookId = null;
            this.spaceName = null;
            this.notebookLinked = false;
        }
    }

    /**
     * 初始化界面中使用到的Fragment
     */
    public void setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
    }
}
