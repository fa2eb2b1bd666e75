/*
 * Click handler for the last page's show-me-how button: it starts WidgetFleShowMeHowActivity from
 * the fragment's hosting activity with request code 0, so that activity's result goes back to the
 * host.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.view.View;

class ShowMeHowClickListener implements View.OnClickListener {
    final WidgetFleFragment fragment;

    ShowMeHowClickListener(WidgetFleFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.mActivity, WidgetFleShowMeHowActivity.class);

        fragment.mActivity.startActivityForResult(intent, 0);
    }
}
