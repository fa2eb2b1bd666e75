/*
 * Hides the card's LinkedIn connect link when run, using GONE so it also takes no space in the
 * layout.
 */
package com.evernote.cardscan;

import android.view.View;

import com.obnevio.evertask.R;

class HideConnectRunnable implements Runnable {
    @Override
    public void run() {
        card.findViewById(R.id.cardscan_viewer_linkedin_connect_special).setVisibility(View.GONE);
    }

    final CardscanBizCardView card;

    HideConnectRunnable(CardscanBizCardView cardView) {
        card = cardView;

    }
}
