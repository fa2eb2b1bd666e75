/*
 * Handles the create dialog's offline switch: with the offline feature enabled it copies the
 * switch state into offlineEnabled; otherwise it forces the switch back off and shows the upgrade
 * view.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;

class OfflineCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final NotebookDialog dialog;

    OfflineCheckChangeListener(NotebookDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, dialog.account)) {
            if (isChecked){
                dialog.offlineSwitch.setCheckedDontNotify(false);    // always off
            }
            // Shown on unchecking too, and offlineEnabled is left as it was.
            dialog.upgradeView.setVisibility(View.VISIBLE);
        } else {
            dialog.offlineEnabled = isChecked;
        }
    }
}
