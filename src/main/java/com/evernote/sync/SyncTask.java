package com.evernote.sync;

import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.SyncTaskStore;

import org.json.JSONObject;

/**
 * A task that is queued in {@link com.evernote.sync.SyncTaskQueue} and retried until it succeeds.
 * Its arguments are stored as JSON.
 */
public abstract class SyncTask {

    /**
     * Returned by the store when counting is off; ids then end in a bare "_" and all such tasks of
     * a class share one id.
     */
    private static final int COUNTER_DISABLED = -1;

    protected static final Logger2 LOGGER = Logger2.forClass(SyncTask.class);

    private String mStringId;
    private static final String TIMES_TRIED = "TIMES_TRIED";
    private int mTimesTried;

    /**
     * This constructor is only called in {@link com.evernote.sync.SyncTaskQueue#loadTasksIfNeeded}
     */
    public SyncTask(JSONObject args, String id) {
        mStringId = id;
        // Restores the try count from the stored JSON so retry limits survive restarts.
        initArgsFromJSON(args);

        LOGGER.info("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);
    }

    public SyncTask(JSONObject args) {
        // Each new task gets a counter-based id, e.g.
        // "com.evernote.sync.PromotionsShownSyncTask_7", which is its storage key and its
        // identity.
        final int counter = SyncTaskStore.incrementAndGetCount(Evernote.getAppContext(), this);
        initStringId(counter);

        initArgsFromJSON(args);

        LOGGER.info("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);
    }

    private void initStringId(int counter) {
        if (counter == COUNTER_DISABLED) {
            mStringId = this.getClass().getName() + "_";
        } else {
            mStringId = this.getClass().getName() + "_" + counter;
        }

        LOGGER.info("Created SyncTask of id " + mStringId, null);
    }

    /**
     * Convert the arguments to save to a JSONObject so they can be saved.
     *
     * @return JSONObject containing SyncTask's arguments.
     */
    public final JSONObject convertArgsToJSON() {
        JSONObject args = new JSONObject();
        try {
            // The count is stored next to subclass arguments; subclasses must not use the
            // "TIMES_TRIED" key.
            args.put(TIMES_TRIED, mTimesTried);
        } catch (Exception e) {
            LOGGER.error("Unable to save times tried to SyncTask " + mStringId, null);
        }

        return convertArgsToJSONInternal(args);
    }

    protected abstract JSONObject convertArgsToJSONInternal(JSONObject args);

    @Override
    public boolean equals(Object another) {
        // Identity is the id alone, so two tasks with equal ids replace each other in the queue
        // set.
        return (another instanceof SyncTask) && ((SyncTask) another).getStringId().equals(getStringId());
    }

    public final String getStringId() {
        return mStringId;
    }

    public final int getTimesTried() {
        return mTimesTried;
    }

    @Override
    public int hashCode() {
        return getStringId().hashCode();
    }

    /**
     * Initialize the SyncTask's arguments with the JSON.
     *
     * @param args A JSONObject containing SyncTask's original arguments.
     */
    public final void initArgsFromJSON(JSONObject args) {

        try {
            // A missing count restarts at zero.
            mTimesTried = args.getInt(TIMES_TRIED);
        } catch (Exception e) {
            mTimesTried = 0;
            LOGGER.error("Unable to initialize times tried of " + mStringId, null);
        }

        initArgsFromJSONInternal(args);
    }

    protected abstract void initArgsFromJSONInternal(JSONObject args);

    /**
     * Runs the task and counts the attempt.
     *
     * @return Whether or not the SyncTask was successful.
     */
    public final boolean runTask() {
        // Counted before running, so a throwing attempt still counts toward the limit.
        mTimesTried++;
        return runTaskInternal();
    }

    protected abstract boolean runTaskInternal();
}
