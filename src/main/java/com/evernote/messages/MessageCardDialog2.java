/*
 * Shows one MessageCardView inside a dialog styled MessageCardDialog. The constructor hands the
 * dialog to the card so its dismiss control can close it when nothing else applies; onCreate
 * inflates a holder layout and adds the card's freshly created view under the holder's root group.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;
import com.obnevio.evertask.R;

public class MessageCardDialog2 extends Dialog {

    protected AppAccountInfo messageContext;
    protected Activity activity;
    protected ViewGroup cardRoot; // Used for the top level card
    protected MessageCardView messageCard;

    public MessageCardDialog2(Activity activity,
                              AppAccountInfo messageContext, MessageCardView messageCard) {

        super(activity, R.style.MessageCardDialog);
        this.messageCard = messageCard;
        messageCard.setDialog(this);
        this.activity = activity;
        this.messageContext = messageContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_card_dialog_card_holder);
        this.cardRoot = (ViewGroup) findViewById(R.id.root);

        View c = messageCard.createView(activity, messageContext, cardRoot);
        cardRoot.addView(c);
        // Set after createView, so it replaces the message_card_bg background that inflateCard
        // gives the card.
        c.setBackgroundResource(R.drawable.dialog_material_background);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
