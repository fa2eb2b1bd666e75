/*
 * Holds a reference to one keyword indexing thread at a time and controls it through the single
 * enum instance. The start and stop requests from startSearchIndex and stopSearchIndex are posted
 * to a main-looper handler, so they run later on the main thread. Most other methods act on the
 * thread directly under the instance lock. The static flag msRunningSearchIndexStopped records
 * that indexing was stopped, paused, cleared or deferred by a running sync. startSearchIndex only
 * schedules a start when that flag is set or startNow is passed.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.util.OfflineSearchHelper;

public enum SearchIndexManager {

    INSTANCE;

    protected static final Logger2 LOGGER = Logger2.getLogger(SearchIndexManager.class);
    /**
     * The current indexer. It is set to null here whenever it is interrupted.
     */
    private KeywordSearchIndexer mKeywordThread;
    /**
     * True when indexing was halted and should be restarted. This state is shared and read by
     * startSearchIndex.
     */
    protected static boolean msRunningSearchIndexStopped = false;

    // Message what's for the handler
    private static final int MSG_START_SEARCH_INDEX = 0X01;
    private static final int MSG_STOP_SEARCH_INDEX = 0X02;
    /**
     * Runs on the main thread, so queued start and stop requests are handled there in order and
     * can be cancelled with removeMessages before they run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SEARCH_INDEX:
                    // 同步进行中时只设置标记，不启动索引
                    if (SyncService.isRunning()) {
                        // Setting the flag lets the next startSearchIndex call schedule indexing
                        // again.
                        msRunningSearchIndexStopped = true;
                    } else {
                        startSearchIndexThread(Evernote.getAppContext());
                    }
                    break;
                case MSG_STOP_SEARCH_INDEX:
                    LOGGER.debug("MSG_STOP_SEARCH_INDEX", null);
                    stopSearchIndexThread();
                    break;
            }
        }
    };

    public synchronized void cleanSearchDB(BaseAccount evernoteAccount) {

        LOGGER.debug("cleanSearchDB()", null);

        // The thread is interrupted before the database is cleaned, so the indexer is told to stop
        // before its data is removed.
        if (mKeywordThread != null && mKeywordThread.isAlive()) {
            LOGGER.debug("stopSearchIndexThread()::stoping a running thread", null);
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }

        com.evernote.offlineSearch.OfflineSearchHelper.cleanSearchDb(evernoteAccount);
    }

    public synchronized void clearSearchIndex(BaseAccount account) {
        LOGGER.debug("clearSearchIndex()", null);
        // Pending start and stop messages are dropped first so a queued start cannot restart
        // indexing over the cleared data. The flag set afterwards lets a later startSearchIndex
        // schedule a fresh run.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        mHandler.removeMessages(MSG_START_SEARCH_INDEX);
        INSTANCE.cleanSearchDB(account);
        msRunningSearchIndexStopped = true;
    }

    public synchronized boolean isRunning() {
        boolean isRunning = mKeywordThread != null && mKeywordThread.isAlive();
        LOGGER.debug("isRunning:" + isRunning, null);
        return isRunning;
    }

    public synchronized void pauseSearchIndexThread() {
        LOGGER.debug("pauseSearchIndexThread()::pausing", null);
        // Only a live thread is paused, but the flag is set either way so a later startSearchIndex
        // can restart indexing.
        if(isRunning()) {
            if(!mKeywordThread.isPaused()) {
                LOGGER.debug("pauseSearchIndexThread()::Thread was running", null);
                mKeywordThread.pause();
            }
            else {
                LOGGER.debug("pauseSearchIndexThread()::Thread was already paused", null);
            }
        }
        else {
            LOGGER.warn("pauseSearchIndexThread()::thread not running", null);
        }

        msRunningSearchIndexStopped = true;
    }

    public synchronized void resumeSearchIndexThread(Context context) {
        // A live thread is unpaused. If none is alive, a new one is started, which does nothing
        // when offline search is disabled.
        if (isRunning()) {
            if (mKeywordThread.isPaused()) {
                LOGGER.debug("pauseSearchIndexThread()::resuming a paused thread", null);
                mKeywordThread.unpause();
            }
        }
        else {
            startSearchIndexThread(context);
        }
        msRunningSearchIndexStopped = false;
    }

    /**
     * Schedules the start of the index thread, either after a delay or right away.
     */
    public synchronized void startSearchIndex(boolean delay, boolean startNow) {

        // A queued stop is cancelled so it cannot undo this start.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);

        // Without a recorded stop or startNow, nothing is scheduled. For example,
        // startSearchIndex(true, false) after a normal start is ignored.
        if (msRunningSearchIndexStopped || startNow) {
            if (delay) {
                // With delay, an already queued start is kept and not pushed back. Otherwise a new
                // start is posted 20000 ms (20 s) later.
                if (!mHandler.hasMessages(MSG_START_SEARCH_INDEX)) {
                    mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH_INDEX, 20000);
                }
            } else {
                // Without delay, any delayed start is replaced by one handled as soon as the main
                // thread is free.
                mHandler.removeMessages(MSG_START_SEARCH_INDEX);
                mHandler.sendEmptyMessage(MSG_START_SEARCH_INDEX);
            }
            msRunningSearchIndexStopped = false;
        }
    }

    public synchronized void startSearchIndexThread(Context context) {

        if(!OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }

        // Any live thread is interrupted first, so only the new indexer is referenced.
        stopSearchIndexThread();
        mKeywordThread = new KeywordSearchIndexer(context);
        mKeywordThread.start();
    }


    public synchronized void stopSearchIndex() {
        // Nothing happens when no thread is alive, and the flag is then left unchanged.
        if(isRunning()) {
            msRunningSearchIndexStopped = true;
            LOGGER.debug("stopSearchIndex(): stopping a running search", null);
            // The interrupt happens later on the main thread through the handler, after pending
            // starts are removed.
            mHandler.removeMessages(MSG_START_SEARCH_INDEX);
            mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
            mHandler.sendEmptyMessage(MSG_STOP_SEARCH_INDEX);
        }
    }

    public synchronized void stopSearchIndexThread() {

        // Synchronous counterpart of stopSearchIndex. The handler's stop message ends here.
        if(isRunning()) {
            LOGGER.debug("stopSearchIndexThread()::stopping a running thread", null);
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
    }
}
