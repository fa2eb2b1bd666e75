/*
 * Reacts to the answer of an update check that was started for a promotion card whose link is an
 * update link. A positive answer forces the promotion card shown when an account was given and the
 * pid in SessionState is not among the clicked ids. A negative or unavailable answer blocks the
 * card through PromotionManager.
 */
package app.promotion;

import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.SessionState;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.util.ResponseModel;

class CardRefreshCallback implements ResponseModel.UpdateCallback {
    final BaseAccount accountInfo;

    CardRefreshCallback(BaseAccount accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public void onUnavailable() {
        PromotionManager.blockPromotionCard();
    }

    @Override
    public void onResult(boolean available) {
        if (available) {
            if (accountInfo != null &&
                    !AppPreferences.promoClickedIdsTable.get().contains(SessionState.getInstance().getState())) {
                // Skipping the write when the card is already forced shown avoids an extra
                // saveState.
                if (MessageManager.getInstance().getCardState(MessageTypes.CardType.PROMOTION_CARD)
                        != MessageTypes.CardState.FORCE_SHOWN) {
                    MessageManager.getInstance().setCardState(
                            MessageTypes.CardType.PROMOTION_CARD,
                            MessageTypes.CardState.FORCE_SHOWN,
                            false);
                    // Save promo card to persistent
                    MessageManager.getInstance().saveState();
                }
            }
        } else {
            PromotionManager.blockPromotionCard();
        }
    }
}
