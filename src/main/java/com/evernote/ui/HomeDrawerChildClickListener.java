/*
 * Handles taps on child rows of the home drawer list. The group's item type is mapped through
 * ActivationResult.fromType and HomeDrawerSwitchMap.switchMap. Only case 1 is handled: the child
 * is treated as a shortcut and its intent is applied after the drawer closes.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import activation.ActivationResult;

class HomeDrawerChildClickListener implements ExpandableListView.OnChildClickListener {

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        HomeDrawerFragment.GroupItem groupItem = fragment.groupItems.get(groupPosition);
        switch (HomeDrawerFragment.HomeDrawerSwitchMap.switchMap[ActivationResult.fromType(groupItem.itemType)])
        {
            case 1:
                HomeDrawerFragment.ShortcutItem shortcutItem = (HomeDrawerFragment.ShortcutItem)groupItem.children.get(childPosition);
                Intent intent = shortcutItem.intent;
                // Closing the drawer, handling the intent and refreshing the adapter all happen
                // before the null check, so they also run for a shortcut with no intent.
                fragment.drawerLayout.closeDrawer(8388611);
                fragment.handleFragmentIntent(intent, true);
                fragment.notifyAdapterChanged();
                // The click is consumed (true) only when the intent exists; a null intent shows a
                // toast and falls through to return false.
                if (intent != null) {
                    fragment.handleFragmentAction2(fragment, intent, -1, null);
                    return true;
                } else {
                    ToastUtils.showMessageWithGravity(R.string.access_revoked_message, 1, 0);
                }
                break;
        }
        return false;
    }

    HomeDrawerChildClickListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    final HomeDrawerFragment fragment;
}
