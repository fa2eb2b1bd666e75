/*
 * Click handler for the drawer's top button: it opens the tier carousel for the current account
 * and then closes the drawer.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import com.evernote.client.BaseAccount;

import app.auth.ServiceLevel;
import app.util4.ExceptionUtils;

class DrawerTopClickListener implements View.OnClickListener {
    final HomeDrawerFragment.DrawerAdapter.AccountGroupHolder holder;

    DrawerTopClickListener(HomeDrawerFragment.DrawerAdapter.AccountGroupHolder accountgroupholder) {
        holder = accountgroupholder;
    }

    @Override
    public void onClick(View view) {
        BetterFragment betterfragment = holder.adapter.outer;
        BaseAccount baseaccount = betterfragment.getAccount();
        BetterFragment drawerfragment = holder.adapter.outer;
        ServiceLevel servicelevel;
        String s;
        Intent intent;
        // The service level and the tracking label follow the same isValid check: valid info gives
        // PRO with "pro_drawerTop_btn", and anything else gives PREMIUM with "prem_drawerTop_btn".
        if (drawerfragment.getAccount().getInfo().isValid()) {
            servicelevel = ServiceLevel.PRO;
        } else {
            servicelevel = ServiceLevel.PREMIUM;
        }
        if (holder.adapter.outer.getAccount().getInfo().isValid()) {
            s = "pro_drawerTop_btn";
        } else {
            s = "prem_drawerTop_btn";
        }
        intent = ExceptionUtils.launchTierCarousel(baseaccount, drawerfragment.mActivity, servicelevel, s);
        betterfragment.startActivity(intent);
        // The drawer is closed only after startActivity has been called for the carousel.
        holder.adapter.outer.closeDrawer();
    }
}
