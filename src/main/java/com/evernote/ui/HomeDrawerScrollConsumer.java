/*
 * When the drawer reports the OPENED state, scrolls the drawer list so that the first group with
 * the target item type sits half the list height from the top. Any other state value is ignored.
 */
package com.evernote.ui;

import java.util.List;

import io.reactivex.functions.Consumer;

class HomeDrawerScrollConsumer implements Consumer<Object>
{
    final HomeDrawerFragment fragment;
    final int targetGroupId;

    HomeDrawerScrollConsumer( HomeDrawerFragment fragment, int targetGroupId )
    {
        this.fragment = fragment;
        this.targetGroupId = targetGroupId;
    }

    @Override
    public void accept( Object drawerState ) throws Exception
    {
        if( drawerState.equals( DrawerAbstractActivity.DrawerState.OPENED ) )
        {
            // flatten adds up the child rows of expanded groups, so i + flatten turns a group
            // index into a flat list position.
            int flatten = 0;
            for( int i = 0, size = fragment.groupItems.size(); i < size; i++ )
            {
                HomeDrawerFragment.GroupItem group = fragment.groupItems.get( i );
                List<HomeDrawerFragment.DrawerItem> children = group.expanded && group.children != null ? group.children : null;
                int childrenSize = children == null ? 0 : children.size();
                // Collapsed groups and groups with null children add 0. For example, group 0
                // expanded with 2 children, followed by a collapsed target group 1, gives position
                // 1 + 2 = 3.
                flatten += childrenSize;
                if( group.itemType == targetGroupId )
                {
                    fragment.drawerListView.smoothScrollToPositionFromTop( i + flatten, fragment.drawerListView.getHeight() / 2 );
                    break;
                }
            }
        }
    }
}
