/*
 * Gives a scroll-offset listener its target view: the image button found in the drawer activity's
 * main toolbar. The button is looked up again on each call rather than held.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.ToolbarUtils;

import tooltip.ListScrollHelper;

class DrawerActivityViewProvider implements ListScrollHelper.ScrollOffsetListener
{
    final DrawerAbstractActivity activity;

    DrawerActivityViewProvider( DrawerAbstractActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public View getTargetView()
    {
        return ToolbarUtils.findToolbarImageButton( activity.mainToolbar() );
    }
}
