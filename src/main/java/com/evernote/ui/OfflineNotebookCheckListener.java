/*
 * Handles the note list's offline switch for the notebook named by the filter tag: with the
 * feature enabled it sets that notebook offline or online and shows a toast; otherwise turning it
 * on is undone and an upsell is shown.
 */
package com.evernote.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class OfflineNotebookCheckListener implements CompoundButton.OnCheckedChangeListener {
    final NoteListFragment fragment;

    OfflineNotebookCheckListener(NoteListFragment NoteListFragment) {
        this.fragment = NoteListFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        String selectedGuid = fragment.getFilterTag();
        if (!AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, fragment.getAccount())) {
            // Unchecking while the feature is off does nothing.
            if (isChecked){
                fragment.offlineSwitch.setCheckedDontNotify(false);
                fragment.getAccount().getNotebookUtil().showOfflineUpsell(fragment.mActivity, fragment,
                        2131, NoteListFragment.LOG8, selectedGuid);
            }
        } else {
            // The fragment's isLinkedNotebook flag is passed along with the guid and the new
            // state.
            fragment.getAccount().getNotebookUtil().setOffline(selectedGuid, fragment.isLinkedNotebook, isChecked);
            ToastUtils.show(fragment.mActivity.getString(isChecked ? R.string.notebook_available_offline : R.string.notebook_unavailable_offline),
                    Toast.LENGTH_LONG);
        }
    }
}
