/*
 * Base for the profile sharing screens: onCreate reads the note, notebook, linked and business
 * values from the arguments and registers a receiver for single-note share changes, which
 * onDestroy unregisters. Rows are bound through bindRow, which either shows an add icon or calls
 * bindSpinner. bindSpinner builds a PermissionsSpinnerAdapter from createPermissionsAdapter and
 * sends each selection to onPermissionSelected and to tracking. Most NewSharingView callbacks are
 * empty hooks for subclasses, and progress uses one dialog id that showProgress shows and
 * dismissProgressDialog removes.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.evernote.ExtraData;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.NewSharingView;
import com.evernote.sharing.PermissionsSpinnerAdapter;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.SnackbarUtils;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.List;

import services.ServiceLocator;
import mvp.BasePresenter;
import mvp.BaseView;

public abstract class ProfileBaseFragment extends TiEvernoteFragment<BasePresenter<BaseView>, BaseView> implements NewSharingView, ProfileSharingHost {
    protected PermissionMap dataHolder;
    /**
     * Set in onCreate from the PluralFormatterProvider service.
     */
    protected PluralFormatter viewModel;
    String attachmentGuid;
    String attachmentTitle;
    String notebookGuid;
    boolean isLinked;
    boolean isBusiness;
    /**
     * Created and registered once in onCreate, and unregistered in onDestroy.
     */
    BroadcastReceiver shareChangeReceiver;

    @NonNull
    @Override
    public BasePresenter<BaseView> createPresenter() {
        return null;
    }

    @Override
    public void showMessage(String msg) {

    }

    protected void refreshSharing() {

    }

    @Override
    public void onMembersLoaded(List<NewSharingPresenter.SharingMember> members) {

    }

    @Override
    public void onMemberCountChanged(int count) {

    }

    @Override
    public void showProgress() {
        // Shows the progress dialog under id 5477, the same id that dismissProgressDialog removes.
        betterShowDialog(5477);
    }

    @Override
    public void hideProgress() {
        // Removes every dialog, not only the progress one.
        betterRemoveAllDialogs();
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onPermissionChanged(int to) {

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void dismissProgressDialog() {
        betterRemoveDialog(5477);
    }

    @Override
    public void showErrorMessage(int errorResId) {
        SnackbarUtils.showSnackbar2(errorResId);
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    /**
     * With canInvite, a permission of -1 or 3 shows the add icon instead of a spinner, and any
     * other permission shows an active spinner. For example, canInvite true with permission 2
     * shows a clickable spinner set to position 2. Without canInvite, visibility is left as it was
     * and only the spinner is rebound, with enabled passed through.
     */
    protected void bindRow(@NonNull ProfileBaseViewHolder holder, final int row, boolean canInvite, boolean canManage, final int permission, boolean enabled, boolean canRevoke) {
        if (canInvite) {
            switch (permission) {
                case -1:
                case 3:
                    setRowHidden(holder, false);
                    break;
                default:
                    setRowHidden(holder, true);
                    bindSpinner(row, permission, holder, canManage, false, canRevoke);
            }
        } else {
            bindSpinner(row, permission, holder, canManage, enabled, canRevoke);
        }
    }

    // Toggles between the add icon and the permission spinner of a row
    protected void setRowHidden(ProfileBaseViewHolder holder, boolean hidden) {
        // Here hidden refers to the add icon: true shows the spinner and hides the icon. Only
        // contact rows have an add icon; other holders only switch the spinner.
        if (holder instanceof ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder) {
            ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder contactHolder = (ProfileStartSharingFragment.ProfileRecentAdapter.ContactViewHolder) holder;
            contactHolder.addIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        holder.permissionSpinner.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    protected void bindSpinner(final int row, final int permission, @NonNull ProfileBaseViewHolder holder, boolean canManage, boolean enabled, boolean canRevoke) {
        final Spinner spinner = holder.permissionSpinner;
        // A true enabled argument turns the spinner off: it becomes disabled and unclickable, and
        // the adapter hides its icon and arrow.
        spinner.setEnabled(!enabled);
        spinner.setClickable(!enabled);
        // The holder may be recycled, so the old listener, which is bound to another row, is
        // removed before the selections below.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(permission, false);
        final PermissionsSpinnerAdapter adapter = createPermissionsAdapter(permission, canRevoke, canManage);
        adapter.setDisabled(enabled);
        adapter.setDropDownLayout(R.layout.profile_sharing_spinner_dropdown_row);
        spinner.setAdapter(adapter);
        // -1 means no permission yet and shows position 1; any other value selects its own
        // position.
        if (permission == -1) {
            spinner.setSelection(1, false);
        } else {
            spinner.setSelection(permission, false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                // Subclasses get the row and chosen position first, then tracking follows:
                // positions 0, 1 and 2 log their permission name, and any other position is logged
                // as a member removal.
                onPermissionSelected(row, pos);
                String type = "Shared_Member_page";
                // The event type is Add_Members_page only on ProfileStartSharingFragment, and
                // Shared_Member_page on every other subclass.
                if (ProfileBaseFragment.this instanceof ProfileStartSharingFragment) {
                    type = "Add_Members_page";
                }

                if (pos == 0) {
                    Tracker.trackEvent("SHARING_NOTE", type, "Permission_Edit_and_invite", null);
                } else if (pos == 1) {
                    Tracker.trackEvent("SHARING_NOTE", type, "Permission_Edit", null);
                } else if (pos == 2) {
                    Tracker.trackEvent("SHARING_NOTE", type, "Permission_View", null);
                } else {
                    Tracker.trackEvent("SHARING_NOTE", type, "Remove_Member", null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    protected void onPermissionSelected(int row, int permission) {

    }

    @Override
    public void openSharedNote(ExtraData data) {
        // Does nothing while the fragment has no activity.
        if (mActivity != null) {
            mActivity.startActivity(DisplayUtils.createIntent(data));
        }
    }

    @NonNull
    protected PermissionsSpinnerAdapter createPermissionsAdapter(int permission, boolean fullAccess, boolean unrestricted) {
        // fullAccess becomes the adapter's canRevoke, which chooses the permission set that
        // includes removal; unrestricted is passed on as it is.
        return new PermissionsSpinnerAdapter(getHostActivity(), fullAccess, unrestricted) {
            @Override
            public boolean isEnabled(int position) {
                // Reloads the note permissions for attachmentGuid on each call. The lookup runs
                // before the fullAccess test, so a failed lookup disables the position even with
                // full access.
                NotePermissions permissions;
                try {
                    permissions = NotePermissionHelper.getPermissions2(getAccount(), attachmentGuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Without full access, a position is enabled only when neither noShare nor
                // noSharePublicly is set and the position is neither 0 nor 3; with no
                // restrictions, that leaves positions 1 and 2.
                if (fullAccess)
                    return true;
                else
                    return !permissions.noShare && !permissions.noSharePublicly && !(position == 0 || position == 3);
            }
        };
    }

    @Override
    public void onSharingFailed() {

    }

    @Override
    public void onSharingStopped() {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onPublicLinkChanged(boolean hasPublicLink) {

    }

    @Override
    public void onSharingEnabledChanged(boolean enabled) {

    }

    @Override
    public void onMemberAdded(String displayName, String email, boolean nativeUser, String contactId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        // Without arguments the identifiers stay null and both flags stay false.
        if (getArguments() != null) {
            attachmentGuid = getArguments().getString("ExtraAttachmentGuid");
            attachmentTitle = getArguments().getString("ExtraAttachmentTitle");
            notebookGuid = getArguments().getString("EXTRA_NOTEBOOK_GUID");
            isLinked = getArguments().getBoolean("EXTRA_IS_LINKED", false);
            isBusiness = getArguments().getBoolean("EXTRA_IS_BUSINESS", false);
        }
        viewModel = ServiceLocator.instance.get(this, PluralFormatterProvider.class).getFormatter();
        IntentFilter intentFilter = new IntentFilter("com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED");
        // The null check keeps a repeated onCreate on the same instance from registering a second
        // receiver.
        if (shareChangeReceiver == null) {
            shareChangeReceiver = new FragmentRefreshReceiver(this);
            mActivity.registerReceiver(shareChangeReceiver, intentFilter);
        }
        super.onCreate(savedInstanceSate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the receiver stays registered until this point.
        mActivity.unregisterReceiver(shareChangeReceiver);
    }

    public class PermissionMap {
        HashMap<Integer, Integer> selectedPermissions = new HashMap<>();

        /**
         * Counts distinct keys, since putting an existing key again replaces its value.
         */
        public int getPermissionCount() {
            return selectedPermissions.size();
        }
    }
}
