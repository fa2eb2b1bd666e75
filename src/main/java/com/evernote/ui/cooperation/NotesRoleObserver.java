/*
 * Receives the current user's role in a space and stores it on the notes fragment. It shows or
 * hides the edit button from that role and the fragment's read-only flag. It then invalidates the
 * host's options menu so the menu is rebuilt for the new role. Subscription, error and completion
 * events are ignored.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import space.SpaceRole;

class NotesRoleObserver implements Observer<Integer> {
    final CooperationSpaceNotesFragment fragment;

    NotesRoleObserver(CooperationSpaceNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Integer role) {
        fragment.role = role;
        CooperationSpaceNotesFragment.getRoleLogger().debug("VelviTra getRoleBySpaceId" + role ,null);
        // Read-only screens and read-only members both lose the edit button; every other role
        // shows it.
        if (fragment.readOnly || role == SpaceRole.MEMBER_READ.getRole()) {
            if (fragment.editButton != null) {
                fragment.editButton.setVisibility(View.GONE);
            }
        } else {
            fragment.editButton.setVisibility(View.VISIBLE);
        }
        if (fragment.getHostActivity() != null) {
            CooperationSpaceNotesFragment.getMenuLogger().debug("VelviTra getRoleBySpaceId invalidateOptionsMenu" ,null);
            fragment.getHostActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
