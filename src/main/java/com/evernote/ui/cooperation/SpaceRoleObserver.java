/*
 * Applies the current user's role to the space detail fragment and stores it. The edit button is
 * shown and note rows are made editable unless the screen is read-only or the role is read-only
 * member. The list is then rebound and the options menu invalidated. Content managers get the
 * paywall check; other roles have the banner hidden.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import space.SpaceRole;

class SpaceRoleObserver implements Observer<Integer> {
    final CooperationSpaceDetailFragment fragment;

    SpaceRoleObserver(CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Integer role) {
        fragment.role = role;
        if (fragment.readOnly || role == SpaceRole.MEMBER_READ.getRole()) {
            if (fragment.editButton != null) {
                fragment.editButton.setVisibility(View.GONE);
            }
        } else {
            if (fragment.editButton != null) {
                fragment.editButton.setVisibility(View.VISIBLE);
            }
        }
        if (role == SpaceRole.MEMBER_READ.getRole() || fragment.readOnly) {
            fragment.noteBinder.setEditable(false);
        } else {
            fragment.noteBinder.setEditable(true);
        }
        // Rebinding pushes the binder's new editable state into rows already on screen.
        fragment.listAdapter.notifyDataSetChanged();
        if (fragment.getHostActivity() != null) {
            fragment.getHostActivity().invalidateOptionsMenu();
        }
        if (fragment.role == SpaceRole.MANAGER_CONTENT.getRole()) {
            CooperationSpaceDetailFragment.checkPaywall(fragment);
        } else {
            if (fragment.paywallLayout != null) {
                fragment.paywallLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
