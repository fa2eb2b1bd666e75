/*
 * Takes a loaded list for the space detail fragment, stores it as trashList and refreshes the
 * list. It then runs the paywall check for the MANAGER_CONTENT role and hides the paywall banner
 * for any other role. A null list is ignored and changes nothing.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import java.util.List;

import io.reactivex.functions.Consumer;
import space.SpaceRole;

class SpaceListConsumer implements Consumer<List> {
    final CooperationSpaceDetailFragment fragment;

    SpaceListConsumer(CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(List iNotes) throws Exception {
        if (iNotes != null) {
            fragment.trashList = iNotes;
            fragment.refreshList();
            if (fragment.role == SpaceRole.MANAGER_CONTENT.getRole()) {
                CooperationSpaceDetailFragment.checkPaywall(fragment);
            } else {
                if (fragment.paywallLayout != null) {
                    fragment.paywallLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
