/*
 * Runs as job work that, when the app-indexing feature flag is on, indexes the notes of every
 * signed-in account. It first reads the indexing period as a string from a split test and parses
 * it as an integer. The last-indexed preference decides whether that period has passed. If it has,
 * the timestamp is recorded before any account is indexed. If it hasn't, the run is logged and
 * skipped.
 */
package com.evernote.android.appindexing;

import android.content.Intent;

import androidx.annotation.NonNull;

import buildinfo.BuildInfo;

import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;

public class AppIndexingService extends EvernoteJobIntentService {

    protected static final Logger2 log = new Logger2("AppIndexingService", null);

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        BuildInfo.init(getApplicationContext());
        if (AppComponents.features().isEnabled(FeatureFlags.Feature.APP_INDEXING)) {
            String periodStr = SplitTestManager.getSplitTest().getValue(GtmExperiment.APP_INDEX_SERVICE_PERIOD, true, true);
            int period;
            try {
                period = Integer.valueOf(periodStr);
            } catch (Exception e) {
                androidx.appcompat.app.a_2.u("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:",
                        periodStr, log, null);
                // A period string that isn't a whole number gives 0, so the staleness check still
                // runs instead of the job failing.
                period = 0;
            }

            if (AppPreferences.appIndexServiceLastIndexed.isStale(period)) {
                // The timestamp is stored before the loop, so an indexing run that throws part way
                // still counts as done for the next period check.
                AppPreferences.appIndexServiceLastIndexed.set(System.currentTimeMillis());
                log.info("***** APPINDEXSERVICE: Build index for existing notes. Period " + periodStr + " ms has passed.", null);

                for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
                    AppIndexHelper.getInstance().indexAllNotes(account);
                }
            } else {
                log.debug("***** APPINDEXSERVICE: " + periodStr + " ms has not yet elapsed. Skipping. ", null);
            }
        }
    }
}
