package com.evernote.sharing.profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.cooperation.member.CooperationSpaceRenameFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment;
import com.obnevio.evertask.R;

import app.share.ShareChannel;

/**
 * The screens for sharing a note with people (intent extras: "ExtraAttachmentGuid",
 * "ExtraAttachmentTitle", "EXTRA_NOTEBOOK_GUID", "EXTRA_IS_LINKED", "EXTRA_IS_BUSINESS"; with
 * EXTRA_IS_SPACE the note is in a co-space): the member list first, then, on the list's demand,
 * adding people, the link settings, the co-space settings and renaming.
 */
public class ProfileSharingActivity extends EvernoteFragmentActivity {

    /** The note belongs to a co-space: its member screens are the co-space ones. */
    public static final String EXTRA_IS_SPACE = "EXTRA_IS_SPACE";
    private static final String TAG_DIALOG = "ProfileSharingDialog";
    private static final String TAG_PAGE = "ProfileSharingPage";

    /** What the add-people screen last reported: whether it can share, and with which privilege. */
    private boolean sharingEnabled;
    private int editPrivilegeType;

    @Override
    public String getGAName() {
        return "ProfileSharingActivity";
    }

    @Override
    public EvernoteFragment createFragment() {
        if (getIntent().getBooleanExtra(EXTRA_IS_SPACE, false)) {
            return new CooperationSpaceNoteMemberListFragment();
        }
        return new ProfileSharingListFragment();
    }

    /** Opens the add-people screen (of a co-space or of a note) over the member list. */
    public void showStartSharing(boolean isSpace, int memberCount, String existingUserIds) {
        Bundle args = baseArgs();
        args.putInt("EXTRA_MEMBER_COUNT", memberCount);
        args.putString("EXTRA_EXISTING_USER_ID", existingUserIds);
        EvernoteFragment page = isSpace ? new CooperationSpaceStartSharingFragment() : new ProfileStartSharingFragment();
        page.setArguments(args);
        showPage(page);
    }

    /** Opens the link settings of the note (what people reached through its link may do). */
    public void showShareLinkSetting(boolean canUnshare, boolean disablePrivate, int editPrivilege) {
        Bundle args = baseArgs();
        args.putBoolean("EXTRA_UNSHARE_FLAG", canUnshare);
        args.putBoolean("EXTRA_DISABLE_PRIVATE_FLAG", disablePrivate);
        args.putInt("EXTRA_EDIT_PRIVILEGE_FLAG", editPrivilege);
        ProfileShareLinkSettingFragment dialog = new ProfileShareLinkSettingFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /**
     * Opens the co-space settings (the space's id and name come with the screen's extras); when
     * the note is shared through the space's group, all the settings are shown.
     */
    public void showSpaceSetting(boolean shareToLegacyGroup) {
        Bundle args = baseArgs();
        args.putBoolean("EXTRA_SPACE_SETTING_SHOW_ALL", shareToLegacyGroup);
        CooperationSpaceSettingFragment dialog = new CooperationSpaceSettingFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /** Asks for the co-space's new name. */
    public void showRenameDialog() {
        CooperationSpaceRenameFragment dialog = new CooperationSpaceRenameFragment();
        dialog.setArguments(baseArgs());
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /** The add-people screen's state: the toolbar's share action follows it. */
    public void updateSharingState(boolean enabled, boolean inProgress, int editPrivilegeType) {
        this.sharingEnabled = enabled && !inProgress;
        this.editPrivilegeType = editPrivilegeType;
        invalidateOptionsMenu();
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public int getEditPrivilegeType() {
        return editPrivilegeType;
    }

    /** Counts through which channel the note was shared with people. */
    public void trackMemberShareSource(ShareChannel channel) {
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Share_" + channel.name(), null);
    }

    private Bundle baseArgs() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? new Bundle(extras) : new Bundle();
    }

    private void showPage(Fragment page) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fragment_container, page, TAG_PAGE);
        t.addToBackStack(TAG_PAGE);
        t.commitAllowingStateLoss();
    }
}
