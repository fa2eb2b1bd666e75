/*
 * Reconciles each card's local shown count and last-shown time with the promotion service, at most
 * once per 24 hours. It asks the service for the status of every card currently showable for the
 * account and indexes the replies by promotion id. It then walks every card type: if the local
 * count is higher, it queues the extra shows to report; if the remote count is higher, it adopts
 * it locally. A remote last-shown time more than 30 minutes newer replaces the local one. The sync
 * timestamp is saved only after a non-empty reply, so a failed or empty fetch is retried on the
 * next call.
 */
package com.evernote.messages;

import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import model.PromotionStatus;
import app.promotion.PromotionManager;

public class CardPromoSync {

    protected static final Logger2 logger = new Logger2(CardPromoSync.class.getSimpleName(), null);

    /**
     * Read once when the class loads; it gates only the verbose per-card logging, never the sync
     * itself.
     */
    private static final boolean featureEnabled = AppComponents.features().isDebugLoggingEnabled();

    /**
     * Syncs local card shown counts and times with the service, at most once every 24 hours.
     */
    public synchronized static void syncCardPromotionStatus(final BaseAccount account) {
        final long lastSyncTime = AppPreferences2.getLongValueFromFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", -1L);
        //-1 means we've never synced
        if (lastSyncTime != -1) {
            // The hour conversion truncates: 23 hours 59 minutes becomes 23, which is still under
            // 24, so the sync is skipped.
            if (TimeUnit.HOURS.convert(System.currentTimeMillis() - lastSyncTime, TimeUnit.MILLISECONDS) < 24) {
                logger.debug("syncCardPromotionStatus - it has not been 24 hours since last sync; skipping sync", null);
                return;
            }
        }

        DisplayUtils.refresh();

        final LinkedList<String> showableCards = new LinkedList<String>();
        // Only the ids of cards showable for this account are sent, so the reply may cover fewer
        // cards than the loop below visits.
        for (MessageTypes.CardIdentifier id : MessageTypes.CardType.getShowableCards(account)) {
            showableCards.add(id.getId());
        }
        List<PromotionStatus> remoteCardPromoCountList = null;
        // Any failure is only logged. The list stays null, the map below stays empty, and the
        // method returns before recording a sync time.
        try {
            remoteCardPromoCountList = PromotionManager.getPromotionStatus2(account, showableCards);
        } catch (Exception e) {
            logger.error("getCardPromotionStatusSynchronous - exception thrown: ", e);
        }

        final Map<String, PromotionStatus> remoteCardPromoStatusMap = new HashMap<>();
        if (!(remoteCardPromoCountList == null || remoteCardPromoCountList.isEmpty())) {
            for (PromotionStatus card : remoteCardPromoCountList) {
                // If the service returns the same id twice, the later entry wins.
                remoteCardPromoStatusMap.put(card.getPromotionId(), card);
            }
        }

        // Returning here leaves the last-sync time unchanged, so the 24-hour gate does not hold
        // back the next attempt.
        if (remoteCardPromoStatusMap.isEmpty()) {
            logger.debug("syncCardPromotionStatus - remoteCardPromoStatusMap is empty; skipping sync", null);
            return;
        }

        MessageManager messageManager = MessageManager.getInstance();
        final LinkedList<String> cardsShown = new LinkedList<>();

        // Visits every card type, not just the showable ones. Types without a remote status are
        // skipped.
        for (MessageTypes.CardType cardType : MessageTypes.CardType.values()) {
            PromotionStatus remote = remoteCardPromoStatusMap.get(cardType.getId());

            if (remote == null) {
                logger.debug("syncCardPromotionStatus - no promotion status for id = " + cardType.getId(), null);
                continue;
            }

            if (featureEnabled) {
                logger.verbose("syncCardPromotionStatus - LOCAL - id = " + cardType.getId() + "; showCount = " + messageManager.getShownCount(cardType) + "; timeLastShown = " + messageManager.getTimeLastShown(cardType), null);
                logger.verbose("syncCardPromotionStatus - REMOTE - id = " + remote.getPromotionId() + "; showCount = " + remote.getShownCount() + "; timeLastShown = " + remote.getTimeLastShown(), null);
            }

            //-- Handle Shown Count
            int remoteCount = remote.getShownCount();
            int localCount = messageManager.getShownCount(cardType);
            if (remoteCount != localCount) {
                //local count is ahead: report the extra shows to the service
                if (remoteCount < localCount) {
                    // Example: local 5 and remote 3 give a difference of 2, so this id is added to
                    // cardsShown twice, once per unreported show.
                    final int difference = localCount - remoteCount;
                    if (featureEnabled)
                        logger.verbose("syncCardPromotionStatus - going to report " + difference + " shows to service for id = " + cardType.getId(), null);
                    for (int i = 0; i < difference; i++) {
                        cardsShown.add(cardType.getId());
                    }
                }

                //remote count is ahead: adopt it locally
                else {
                    if (featureEnabled)
                        logger.verbose("syncCardPromotionStatus - updating local card shown count for id = " + cardType.getId() + " to count = " + remoteCount, null);
                    // The local count is raised to match; nothing is sent to the service in this
                    // case.
                    messageManager.setShownCount(cardType, remoteCount);
                }
            } else {
                if (featureEnabled)
                    logger.verbose("syncCardPromotionStatus - card count state is in sync for id = " + cardType.getId(), null);
            }

            //-- Handle Time Last Shown
            if (messageManager.getShownCount(cardType) > 0) {
                final long localTimeLastShown = messageManager.getTimeLastShown(cardType);
                final long remoteTimeLastShown = remote.getTimeLastShown();

                //remote time is older than the local one: nothing to do
                if (remoteTimeLastShown < localTimeLastShown) {
                    if (featureEnabled)
                        logger.verbose("syncCardPromotionStatus - remote time last shown is earlier than local time last shown = " + cardType.getId(), null);
                }

                else {
                    //remote time is more than 30 minutes ahead: advance the local time
                    final long secondsDiff = ((remoteTimeLastShown - localTimeLastShown) / 1000);
                    final long minutesDiff = secondsDiff / 60;
                    if (minutesDiff > 30) {
                        if (featureEnabled)
                            logger.verbose("syncCardPromotionStatus - advancing time for card shown on card with id = " + cardType.getId(), null);
                        messageManager.setTimeLastShown(cardType, remoteTimeLastShown);
                    }
                }
            }
        }

        // The list holds one id entry per show, so the service receives counts as repeated ids.
        if (!cardsShown.isEmpty()) {
            logger.debug("syncCardPromotionStatus - reporting promotions shown with list of size = " + cardsShown.size(), null);
            PromotionManager.markPromotionsShown(account, cardsShown);
        }

        final long curTimeMillis = System.currentTimeMillis();
        // Written only after a non-empty remote reply has been processed; it starts the next
        // 24-hour window.
        AppPreferences2.writeLongToFile("CardPromoSaveStateFile", "CardPromoTimeLastSynced", curTimeMillis);
    }
}
