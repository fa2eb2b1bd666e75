/*
 * Opens a business card image in the note's gallery when one of the card's views is clicked. It
 * picks the back image for the back view and the front image for any other view.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.view.View;

import com.evernote.ui.NoteViewFragment;
import com.obnevio.evertask.R;

class BizCardLinkListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Clicks do nothing when the card's containing fragment is not a NoteViewFragment.
        if (card.containingFragment instanceof NoteViewFragment) {
            Uri cardUri;
            if (card.findViewById(R.id.cardscan_bizcard_back_view) == view) {
                cardUri = card.cardBackUri;
            } else {
                cardUri = card.cardUri;
            }

            NoteViewFragment nvc = (NoteViewFragment) card.containingFragment;
            nvc.openGallery(cardUri.toString(), 1);
        }
    }

    final CardscanBizCardView card;

    BizCardLinkListener(CardscanBizCardView cardView) {
        card = cardView;

    }
}
