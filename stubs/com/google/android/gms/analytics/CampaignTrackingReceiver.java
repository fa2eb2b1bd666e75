// Stand-in for Google Analytics (com.google.android.gms.analytics): the install-referrer receiver.
// The analytics service cannot be reached here, so the referrer is not forwarded anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // No analytics service to hand the campaign to.
    }
}
