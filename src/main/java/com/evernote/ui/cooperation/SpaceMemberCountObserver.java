/*
 * Receives a space's member list and stores its size as memberCount. It then shows the member
 * description, built from the space name and a sharing phrase. Other observer events are ignored.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import androidx.annotation.NonNull;

import com.obnevio.evertask.R;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

class SpaceMemberCountObserver implements Observer<List<?>> {
    final CooperationSpaceNotesFragment fragment;

    SpaceMemberCountObserver(CooperationSpaceNotesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull List<?> members) {
        fragment.memberCount = members.size();
        fragment.memberDescView.setVisibility(View.VISIBLE);
        // Exactly one member picks the "only me" phrase; any other size, including 0, uses the
        // count phrase, so 3 members passes 3.
        fragment.memberDescView.setText(fragment.getString(R.string.co_space_with_member_desc, fragment.spaceName, members.size() == 1 ?
                fragment.getString(R.string.spaces_only_me) : fragment.getString(R.string.shared_with_count_tip, members.size())));
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
