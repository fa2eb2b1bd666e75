package com.evernote.ui;

import app.promotion.PromotionManager;

/**
 * Runnable to refresh the promotion loaded into the promotion card.
 */
class NoteListRefreshRunnable2 implements Runnable
{
    final NoteListFragment fragment;
    NoteListRefreshRunnable2(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment is used only for its account when refreshing the marketing card.
        PromotionManager.refreshMarketingCard(fragment.getAccount());
    }
}
