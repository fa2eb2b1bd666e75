/*
 * A message card with a title, body and icon given as resource ids. It picks a small layout, or a
 * large centered one, and inflates its view only once, returning the cached view on each later
 * createView call.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

public class StandardMessageCard extends MessageCardView {

    private View cachedView;
    /**
     * Set only by the constructors; it selects the layout in getLayoutRes.
     */
    private final boolean centered;

    public StandardMessageCard(Activity activity, BaseAccount account, int titleRes, int bodyRes,
                               int iconRes) {
        super(activity, account, titleRes, bodyRes, iconRes);
        this.centered = false;
    }

    public StandardMessageCard(Activity activity, BaseAccount account, int titleRes, int bodyRes,
                               int iconRes, boolean centered) {
        super(activity, account, titleRes, bodyRes, iconRes);
        this.centered = centered;
    }

    @Override
    protected int getLayoutRes() {
        return this.centered ? R.layout.large_message_card_centered : R.layout.small_message_card;
    }

    @Override
    public View createView(Context context, AppAccountInfo account, ViewGroup parent) {
        // The view is built once with the first context and account passed in; later calls get
        // that same view, even if they pass different arguments.
        if (this.cachedView == null) {
            this.cachedView = this.inflateCard(context, account, null, parent);
        }

        return this.cachedView;
    }
}
