/*
 * Logs the result of the feeds background request: the success body or the failure message goes to
 * the activity logger through the same helper, with no other effect.
 */
package com.evernote.ui;

import httpcallback.JsonCallback;

class FeedsBackgroundCallback extends JsonCallback
{
    /**
     * Keeps no reference to the activity it receives.
     */
    FeedsBackgroundCallback(HomePageActivity a){
    }

    @Override
    public void onSuccess(int statusCode, String responseString) {
        androidx.appcompat.app.a_2.s("feeds_bg_url : onSuccess ", responseString,
                EvernoteActivity.LOGGER, null);

    }

    @Override
    public void onFailure(final int i, final String s) {
        androidx.appcompat.app.a_2.s("feeds_bg_url : onFailure ", s,
                EvernoteActivity.LOGGER, null);
    }
}
