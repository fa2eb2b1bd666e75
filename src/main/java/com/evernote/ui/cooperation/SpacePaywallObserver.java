/*
 * Turns a list of name and status-flag pairs into the detail fragment's paywall banner. Every pair
 * whose status is nonzero or limited adds its name to paywallItems. Its flags set shared invite,
 * note-size and note-count markers, or set multi. A stored preference of "true" skips the banner.
 * Otherwise one clear category picks its own message and anything else picks the combined one,
 * each filled with the space name and the number of names.
 */
package com.evernote.ui.cooperation;

import android.text.TextUtils;
import android.view.View;

import com.obnevio.evertask.R;
import com.obnevio.utils.ObneVioPrefs;

import java.util.List;

import app.composer.ComposerUtils;
import limits.SpaceRoleFlags;
import kotlin.Pair;

class SpacePaywallObserver extends ComposerUtils {
    final CooperationSpaceDetailFragment fragment;

    SpacePaywallObserver(CooperationSpaceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object value) {
        List<Pair<String, Integer>> pairs = (List<Pair<String, Integer>>) value;
        // Cleared first, so each emission rebuilds the names from scratch.
        fragment.paywallItems.clear();
        boolean invitePaywall = false;
        boolean noteSizePaywall = false;
        boolean noteNumPaywall = false;
        boolean multiPaywall = false;
        for (Pair<String, Integer> pair : pairs) {
            int status = pair.getSecond();
            if (SpaceRoleFlags.isLimited(status) || status != 0) {
                int paywallCount = 0;
                fragment.paywallItems.add(pair.getFirst());
                if (SpaceRoleFlags.isMemberLimitReached(status)) {
                    invitePaywall = true;
                    paywallCount++;
                }
                if (SpaceRoleFlags.isNoteSizeLimitReached(status) || SpaceRoleFlags.isSpaceSizeLimitReached(status)) {
                    noteSizePaywall = true;
                    paywallCount++;
                }
                if (SpaceRoleFlags.isNoteCountLimitReached(status)) {
                    noteNumPaywall = true;
                    paywallCount++;
                }
                // The three markers accumulate across pairs, so this test sees earlier pairs too:
                // a pair with only other flags sets multi only if no earlier pair set a marker,
                // and any single pair hitting two categories always sets it.
                if (!invitePaywall && !noteSizePaywall && !noteNumPaywall || paywallCount >= 2) {
                    multiPaywall = true;
                }
            }
        }
        if (fragment.paywallItems.size() > 0) {
            // When this preference reads "true" the method returns before touching the banner, so
            // its visibility stays as it was while paywallItems is already filled.
            String showTime = ObneVioPrefs.getString3(fragment.getContext(), "co_space_paywall");
            if (showTime.equals("true")) {
                return;
            }
            String tip = "";
            // For example, two pairs both at the note-count limit set only noteNumPaywall and give
            // the note-count message with count 2, while a member-limit pair plus a note-count
            // pair set two markers and fall through to the combined message.
            if (invitePaywall && !noteNumPaywall && !noteSizePaywall && !multiPaywall) {
                tip = fragment.getContext().getString(R.string.space_paywall_reached, fragment.spaceName, fragment.paywallItems.size());
            }
            if (!invitePaywall && !noteNumPaywall && noteSizePaywall && !multiPaywall) {
                tip = fragment.getContext().getString(R.string.space_paywall_note_size, fragment.spaceName, fragment.paywallItems.size());
            }
            if (!invitePaywall && noteNumPaywall && !noteSizePaywall && !multiPaywall) {
                tip = fragment.getContext().getString(R.string.space_paywall_note_num, fragment.spaceName, fragment.paywallItems.size());
            }
            if (TextUtils.isEmpty(tip)) {
                tip = fragment.getContext().getString(R.string.space_paywall_muti, fragment.spaceName, fragment.paywallItems.size());
            }
            fragment.paywallTextView.setText(tip);
            fragment.paywallLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.paywallLayout.setVisibility(View.GONE);
        }
    }
}
