package com.evernote.share;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.JsonCallback;
import logging.Logger2;

/**
 * Answer of the ".../public/blog-note/exists" request of {@link ShareDialogFragment}: whether the
 * note is already published on the discovery homepage ({@code {"exists": true|false}}). The dialog's
 * homepage row is updated for the answer; a failed request or an unreadable answer counts as not
 * published (same reading as QuateLinRepository's check).
 */
class NoteExistsCallback extends JsonCallback {

    private static final Logger2 LOGGER = Logger2.forClass(NoteExistsCallback.class);

    private final ShareDialogFragment fragment;

    NoteExistsCallback(ShareDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        boolean exists = false;
        try {
            exists = body != null && new JSONObject(body).optBoolean("exists");
        } catch (JSONException e) {
            LOGGER.warn("NoteExistsCallback: unreadable answer", e);
        }
        update(exists);
    }

    @Override
    public void onFailure(int statusCode, String error) {
        update(false);
    }

    /** On the main thread, while the dialog still shows its view. */
    private void update(final boolean published) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.rootView == null || fragment.getActivity() == null) {
                    return;
                }
                ShareDialogFragment.updatePublishState(fragment, published);
            }
        });
    }
}
