package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.evertask.R;

/**
 * Shown after the ratings screen ({@link RatingsFullscreenDialogActivity}) sent the user's ratings
 * and feedback: thanks the user; "got it" closes it.
 */
public class RatingThanksDialog extends MaterialDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.ratings_thanks_title);
        setMessage(R.string.ratings_thanks_message);
        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Not a card of its own: the ratings card's state was recorded by the ratings screen. */
    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return null;
    }
}
