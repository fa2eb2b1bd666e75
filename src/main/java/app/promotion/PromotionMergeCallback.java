/*
 * Holds the update-link cards that refreshMarketingPromotionList took out, together with the list
 * it returned. When the update check answers, a positive result puts those cards back in place; in
 * every case the PromotionCallback is then notified.
 */
package app.promotion;

import android.util.SparseArray;

import com.evernote.util.ResponseModel;

import model.PromotionItem;

import java.util.List;

/**
 * Re-inserts the held-back promotion cards into the promotion list at their
 * stored positions when the update check reports a positive result.
 */
class PromotionMergeCallback implements ResponseModel.UpdateCallback {
    final SparseArray promoCards;
    final List promotions;
    final PromotionManager.PromotionCallback callback;

    PromotionMergeCallback(SparseArray<PromotionItem> promoCards, List<PromotionItem> promotions, PromotionManager.PromotionCallback callback) {
        this.promoCards = promoCards;
        this.promotions = promotions;
        this.callback = callback;
    }

    @Override
    public void onUnavailable() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onResult(boolean available) {
        if (available) {
            SparseArray<PromotionItem> promoCards = this.promoCards;
            List<PromotionItem> proList = this.promotions;
            if (promoCards != null && proList != null) {
                // SparseArray iterates its keys in ascending order, so inserting at each original
                // index restores the order. From [a, b] with 1→U1 and 3→U2, U1 goes in at 1,
                // giving [a, U1, b], then U2 at 3, giving [a, U1, b, U2]. An index past the list
                // size is skipped.
                for (int i = 0; i < promoCards.size(); i++) {
                    final int index = promoCards.keyAt(i);
                    if (index >= 0 && index <= proList.size()) {
                        PromotionItem card = promoCards.valueAt(i);
                        if (card != null) {
                            proList.add(index, card);
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
