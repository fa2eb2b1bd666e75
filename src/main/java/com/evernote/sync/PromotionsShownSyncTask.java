/*
 * A queued sync task that tells the service which promotions were shown to a user. Its arguments,
 * the promotion ids and the account's user id, are written to JSON by constructJSON and read back
 * by initArgsFromJSONInternal, which turns the user id back into an account. runTaskInternal
 * refreshes marketing data and then marks the ids shown; the result decides whether the queue
 * keeps retrying the task.
 */
package com.evernote.sync;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import app.promotion.PromotionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs a set of marketing promotions as shown.
 */
public class PromotionsShownSyncTask extends SyncTask {

    private BaseAccount mAccount;
    private List<String> mPromotionIds;

    private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";
    private static final String KEY_USER_ID = "KEY_USER_ID";

    public PromotionsShownSyncTask(JSONObject args) {
        super(args);
    }

    /**
     * Produces the same keys that initArgsFromJSONInternal reads back, so its output can be passed
     * to the constructor. An empty id list is stored as an empty array.
     */
    public static JSONObject constructJSON(JSONObject json, List<String> promotionIds, BaseAccount account) {
        try {
            final JSONArray jsonArray = new JSONArray();
            for (final String promotionId : promotionIds) {
                jsonArray.put(promotionId);
            }
            json.put(KEY_PROMOTION_IDS, jsonArray);
            json.put(KEY_USER_ID, account.getUserId());
        } catch (Exception e) {
            /* Ignored; the arguments are stored as far as they could be written. */
        }

        return json;
    }

    @Override
    public JSONObject convertArgsToJSONInternal(JSONObject json) {
        return constructJSON(json, mPromotionIds, mAccount);
    }

    @Override
    public void initArgsFromJSONInternal(JSONObject json) {
        try {
            final JSONArray jsonArray = json.getJSONArray(KEY_PROMOTION_IDS);
            // If either key is missing, the call throws before the fields are assigned, so both
            // mAccount and mPromotionIds stay null.
            final int userId = json.getInt(KEY_USER_ID);

            mAccount = AppComponents.accountManager().getAccount(userId);
            mPromotionIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final String promotionId = jsonArray.getString(i);
                mPromotionIds.add(promotionId);
            }
        } catch (Exception e) {
            /* Not initializing the lists will cause a NPE exception, and the SyncTask will be destroyed after the max number of attempts. */
        }
    }

    @Override
    public boolean runTaskInternal() {
        PromotionManager.refreshMarketingInfo(mAccount);
        PromotionManager.refreshMarketingCard(mAccount);
        // The task counts as a success only when markPromotionsShown returns non-null. A false
        // result leaves it queued until SyncTaskQueue's try limit is reached.
        return PromotionManager.markPromotionsShown(mAccount, mPromotionIds) != null;
    }
}
