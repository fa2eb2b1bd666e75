/*
 * Keeps split-test entries for GTM experiments in memory and mirrors them in the
 * en_split_testing_store preferences, one JSON string per experiment key. getInstance builds one
 * store on the app context. loadEntries fills memory from the preferences, and update2 rebuilds
 * memory from a GTM Container, writing only changed or removed keys. recordAccess fires an entry's
 * campaign once and saves its tracked flag. The map is replaced whole rather than edited, while
 * recordAccess changes the entry objects inside it.
 */
package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.CrashReporter;
import com.google.android.gms.tagmanager.Container;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

class SplitTestStore {

    protected static final Logger2 logger = Logger2.forClass(SplitTestStore.class);

    /**
     * Volatile so a map swapped in by update2 or loadEntries is seen by readers on other threads.
     */
    private volatile HashMap<String, SplitTestEntry> entries;
    private Context context;

    private static SplitTestStore instance;

    static class SplitTestEntry {
        //entry key
        String key;
        // experiment value
        String value;
        // whether this experiment has already been tracked
        boolean tracked;
        // experiment's campaign
        String campaign;
        // experiment's audience
        String audience;
        // experiment's label
        String label;

        /**
         * Each of the six short keys must be present, or getString or getBoolean throws a
         * JSONException, which loadEntries treats as an entry to skip.
         */
        static SplitTestEntry fromJson(String raw) throws JSONException {
            SplitTestEntry entry = new SplitTestEntry();
            JSONObject obj = new JSONObject(raw);

            entry.key = obj.getString("k");
            entry.value = obj.getString("v");
            entry.campaign = obj.getString("c");
            entry.audience = obj.getString("a");
            entry.label = obj.getString("l");
            entry.tracked = obj.getBoolean("s");
            return entry;
        }

        /**
         * Returns null if a put fails, and callers then skip the write.
         */
        JSONObject toJson() {

            JSONObject obj = new JSONObject();
            try {
                obj.put("v", value);
                obj.put("s", tracked);
                obj.put("c", campaign);
                obj.put("a", audience);
                obj.put("l", label);
                obj.put("k", key);
            } catch (Exception e) {
                logger.error("parse failed", e);
                CrashReporter.reportException(e);
                obj = null;
            }

            return obj;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one store.
     */
    static synchronized SplitTestStore getInstance() {
        if (instance == null) {
            instance = new SplitTestStore(Evernote.getAppContext());
        }
        return instance;
    }

    private SplitTestStore(Context appContext) {
        this.context = appContext;
        entries = new HashMap<>();
    }

    /**
     * Clears both the stored file and memory, so a later loadEntries returns false until update2
     * writes again.
     */
    void clear2() {
        context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE)
                .edit().clear().apply();
        entries = new HashMap<>();
    }

    void dump() {
        logger.debug("--------------- LOCAL CONTAINER DUMP --------------- ", null);
        for (SplitTestEntry entry : entries.values()) {
            logger.debug("\t" + entry.toJson(), null);
        }
        logger.debug("\n", null);
    }

    /**
     * Track an experiment if it hasn't already been tracked.
     * <br>
     * Also persist the entry so its tracked state is kept.
     *
     * @param key Key of the entry that has been accessed.
     * @param fireCampaign Whether the campaign should be tracked now.
     */
    public SplitTestEntry recordAccess(String key, boolean fireCampaign) throws Exception {
        // An unknown key returns null, and an already tracked entry is returned without writing.
        SplitTestEntry entry = entries.get(key);

        if (entry != null && !entry.tracked) {
            if (fireCampaign) {
                Tracker.trackCampaign(entry.campaign, entry.audience, entry.label);
                // Set only after trackCampaign returns, so if it throws, the entry stays untracked
                // and the exception reaches the caller.
                entry.tracked = true;
            }

            // The entry is saved even when fireCampaign is false, keeping its current untracked
            // state in storage.
            SharedPreferences prefs = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE);
            JSONObject json = entry.toJson();
            if (json != null) {
                prefs.edit().putString(entry.key, json.toString()).apply();
            }
        }

        return entry;
    }

    boolean loadEntries() throws Exception {
        SharedPreferences pref = context.getSharedPreferences("en_split_testing_store", Context.MODE_PRIVATE);

        Map<String, ?> map = pref.getAll();
        // With nothing stored, memory is left as it was, and false tells the caller nothing was
        // loaded.
        if (map == null || map.isEmpty()) {
            return false;
        }

        HashMap<String, SplitTestEntry> newEntries = new HashMap<>();

        for (Object obj : map.values()) {
            // Non-string values and strings that fail fromJson are skipped; true is returned even
            // if none survive.
            if (obj instanceof String) {
                try {
                    SplitTestEntry entry = SplitTestEntry.fromJson((String) obj);
                    newEntries.put(entry.key, entry);
                } catch (JSONException e) {
                    // silent failure
                }
            }
        }

        entries = newEntries;
        return true;
    }

    void update2(Container container) throws Exception {
        HashMap<String, SplitTestEntry> newEntries = new HashMap<>();
        HashMap<String, SplitTestEntry> oldEntries = entries;

        boolean update = false;
        logger.debug("update() :: ", null);
        // A null container returns before any change, leaving memory and storage as they were.
        if (container == null) {
            logger.debug("\tcontainer is null, bailing out", null);
            return;
        }

        logger.debug("\tis container default? " + container.isDefault(), null);

        SharedPreferences.Editor editor = context.getSharedPreferences("en_split_testing_store",
                Context.MODE_PRIVATE).edit();

        // Firebase experiments are left out, so their keys never appear in memory after an update.
        for (GtmExperiment exp : GtmExperiment.values()) {
            if (!exp.isFirebaseTest()) {
                String key = exp.toString();
                String raw = container.getString(key);

                SplitTestEntry entry = null;
                try {
                    SplitTestEntry parsed = new SplitTestEntry();
                    // GTM's value is a JSON array in the order campaign, audience, label, value:
                    // ["c1","aud","lbl","true"] gives value "true" and campaign "c1". A freshly
                    // parsed entry starts untracked.
                    JSONArray array = new JSONArray(raw);
                    parsed.value = array.getString(3);
                    parsed.campaign = array.getString(0);
                    parsed.audience = array.getString(1);
                    parsed.label = array.getString(2);
                    parsed.tracked = false;
                    parsed.key = key;
                    entry = parsed;
                } catch (JSONException e) {
                    // silent failure
                }

                SplitTestEntry oldVersion = oldEntries.get(key);

                // A raw value that does not parse as such an array removes the key from storage
                // and leaves it out of memory.
                if (entry == null) {
                    // no entry returned by GTM (i.e. doesn't exist), so we need to clear local cache for this key
                    editor.remove(key);
                    update = true;
                    continue;
                }

                // Keeping the old object when all five fields match preserves its tracked flag, so
                // a campaign already fired is not fired again; any difference replaces it with an
                // untracked entry.
                if (oldVersion != null && entry.key != null && entry.key.equals(oldVersion.key)
                        && entry.label != null && entry.label.equals(oldVersion.label)
                        && entry.campaign != null && entry.campaign.equals(oldVersion.campaign)
                        && entry.audience != null && entry.audience.equals(oldVersion.audience)
                        && entry.value != null && entry.value.equals(oldVersion.value)) {
                    // Split Test entry has not been updated, move it to new buffer
                    newEntries.put(key, oldVersion);
                } else {
                    // Split Test entry has been updated from previous entry,
                    // write the result to the local cache
                    newEntries.put(key, entry);

                    JSONObject json = entry.toJson();
                    if (json != null) {
                        // Removals also set this flag, so they are committed on their own.
                        update = true; //only set this if valid
                        editor.putString(entry.key, json.toString());
                    }
                }
            }
        }

        // Keys held before but not among the current experiments drop out of memory here without
        // being removed from storage.
        entries = newEntries;

        // Nothing is written when every entry matched its old version; otherwise one apply commits
        // all puts and removes together.
        if (update) {
            editor.apply();
        }
    }
}
