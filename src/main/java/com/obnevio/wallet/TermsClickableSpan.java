/*
 * Link span for terms text on the payment screen. A tap opens a fixed terms-of-service page in
 * WebActivity, and the span is drawn as an underlined link.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TermsClickableSpan extends ClickableSpan {

    final WalletPaymentActivity activity;

    TermsClickableSpan(final WalletPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(WebActivity.createBasicIntent(activity,
                Uri.parse("https://www.notes-app.example/new/legal/tos/")));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Uses the paint's link colour, so the span follows the link colour of the text view that
        // draws it.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}
