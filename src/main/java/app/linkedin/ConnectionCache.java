/*
 * Caches LinkedIn profile lookups in an Android SharedPreferences file named after the signed-in
 * member ID, each entry a JSON string keyed by the profile's member ID. getConnectionStatus scans
 * that file for a matching entry, and when none is found or it is more than 30 days old, fetches
 * the profile from the client, wraps it in a record and writes it back through saveConnection.
 * toJson and fromJson define the stored JSON keys, and the lookups read those same keys, so they
 * must change together. saveConnection evicts the entry with the smallest stored update time once
 * the file holds 200 entries, and updateInvitationDate rewrites only entries already cached.
 */
package app.linkedin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;
public class ConnectionCache {

    /**
     * Eviction threshold for saveConnection: when the committed file already holds this many
     * entries, one entry is removed in the same commit as the new write.
     */
    private static final int MAX_FILE_CACHE_SIZE = 200;

    /**
     * Returns the cached record for profileUrl (or, for entries lacking a public profile URL, for
     * userEmail), refreshing it from linkedInClient when absent or stale. Returns null if the
     * client has no member ID, or if nothing is cached and the fetch fails or yields null. A null
     * context skips both the cache read and the write, so every such call fetches.
     */
    public static LinkedInProfileRecord getConnectionStatus(Context context, LinkedInClient linkedInClient, String userEmail, String profileUrl) {
        // Check arguments.
        String userId = linkedInClient.getMemberId();
        // The member ID names the preferences file, so without one there is nothing to look up or
        // save into.
        if (userId == null || userId.isEmpty()) {
            return null;
        }

        // Get connection status from cache.
        LinkedInProfileRecord status = null;
        if (context != null) {
            SharedPreferences userConnections = context.getSharedPreferences("LinkedInConnectionStatus_" + userId, Context.MODE_PRIVATE);
            Map<String, ?> set = userConnections.getAll();
            for (Map.Entry<String, ?> entries : set.entrySet()) {
                String value = (String) entries.getValue();
                try {
                    JSONObject obj = new JSONObject(value);
                    // An entry carrying publicProfileURL is judged by that field alone and never
                    // falls through to the email check below.
                    if (obj.has("publicProfileURL")) {
                        // Match the entry by its public profile URL.
                        String connectionPublicProfileUrl = obj.getString("publicProfileURL");
                        if (!connectionPublicProfileUrl.equals(profileUrl)) {
                            continue;
                        }
                        // This connection exists, get its status.
                        status = ConnectionCache.fromJson(obj);
                        // The first matching entry ends the scan.
                        break;
                    } else if (obj.has("email")) {
                        // Entries without a public profile URL are matched by the "email" field.
                        String connectionEmail = obj.getString("email");
                        if (!connectionEmail.equals(userEmail)) {
                            continue;
                        }
                        status = ConnectionCache.fromJson(obj);
                        break;
                    }

                } catch (JSONException e) {
                    // A value that is not valid JSON is skipped rather than aborting the lookup.
                    e.printStackTrace();
                    continue;
                }
            }
        }

        // Check whether the cached status is older than one month.
        boolean shouldUpdate = true;
        // A missing record, or one without fetchedAt, counts as expired.
        if (status != null && status.fetchedAt != null) {
            Calendar oneMonthAgo = Calendar.getInstance();
            Date now = new Date();
            oneMonthAgo.setTime(status.fetchedAt);
            // Adds 2,592,000 seconds: a record fetched at noon on day 0 stays fresh until noon on
            // day 30 and is refetched by any later call.
            oneMonthAgo.add(Calendar.SECOND, 60 * 60 * 24 * 30); // To simplify the situation, we use 30 days for one month.

            // after is strict, so a call at exactly the expiry instant still uses the cached
            // record.
            shouldUpdate = now.after(oneMonthAgo.getTime());
        }

        // If the cached connection status does not exist or has expired, we refresh the cache.
        if (shouldUpdate) {
            LinkedInProfile linkedInProfile = null;

            // Call LinkedIn API to get the profile by its public URL.
            try {
                linkedInProfile = linkedInClient.getProfileByUrl(profileUrl);
            } catch (LinkedInException ex) {
                // When the fetch fails, the old expired record, if there is one, is still returned
                // rather than null.
                ex.printStackTrace();
            }

            if (linkedInProfile != null) {
                // Create new cache entry.
                status = new LinkedInProfileRecord(linkedInProfile);
                // The save result is ignored; the new record is returned even if it was not
                // persisted.
                saveConnection(context, userId, status);
            }
        }

        return status;
    }

    /**
     * Returns the key whose entry has the smallest updateDate, or null for an empty file. Entries
     * with no updateDate or with unparsable JSON count as 0, so they are picked first, and because
     * the test is <=, the last of several equal entries in iteration order wins. Example: values
     * 500, missing, 300 pick the second entry.
     */
    private static String findOldestKey(SharedPreferences userConnections) {
        long updateDate = Long.MAX_VALUE;
        String key = null;
        Map<String, ?> set = userConnections.getAll();
        for (Map.Entry<String, ?> entries : set.entrySet()) {
            String value = (String)entries.getValue();
            long fetchDate = 0;
            String preKey = entries.getKey();
            try {
                JSONObject obj = new JSONObject(value);
                if (obj.has("updateDate")) {
                    fetchDate = obj.getLong("updateDate");
                }

                preKey = entries.getKey();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Compare between next and current one.
            if (fetchDate <= updateDate) {
                updateDate = fetchDate;
                key = preKey;
            }
        }
        return key;
    }


    /**
     * Maps record fields to the stored keys: location to "email", headline to "publicProfileURL",
     * numConnections to "distance", and the two dates to epoch milliseconds under "updateDate" and
     * "invitationSentDate". Null fields are left out; distance is written every time.
     */
    public static JSONObject toJson(LinkedInProfileRecord status) throws JSONException {
        JSONObject obj = new JSONObject();
        if (status.memberId != null) {
            obj.put("memberId", status.memberId);
        }
        if (status.location != null) {
            obj.put("email", status.location);
        }
        if (status.headline != null) {
            obj.put("publicProfileURL", status.headline);
        }
        obj.put("distance", status.numConnections);
        if (status.fetchedAt != null) {
            obj.put("updateDate", status.fetchedAt.getTime());
        }
        if (status.syncedAt != null) {
            obj.put("invitationSentDate", status.syncedAt.getTime());
        }
        return obj;
    }

    /**
     * Writes status under its memberId in the file named by the second argument; callers here pass
     * the same member ID that names the lookup file. Returns commit's result, or false when
     * context or that argument is null, the record has no memberId, or serialization fails.
     */
    private static boolean saveConnection(Context context, String userEvernoteEmail, LinkedInProfileRecord status) {
        if (context == null || userEvernoteEmail == null) {
            return false;
        }

        // Get preference file.
        SharedPreferences userConnections = context.getSharedPreferences("LinkedInConnectionStatus_" + userEvernoteEmail, Context.MODE_PRIVATE);
        try {
            //
            // Convert connection status to Json object.
            JSONObject obj = ConnectionCache.toJson(status);

            //
            // Save connection status.
            if (status.memberId != null) {
                SharedPreferences.Editor editor = userConnections.edit();
                editor.putString(status.memberId, obj.toString());

                // Remove the oldest entry when the cache is full.
                if (userConnections.getAll().size() >= MAX_FILE_CACHE_SIZE) {
                    String key = findOldestKey(userConnections);
                    if (key != null) {
                        editor.remove(key);
                    }
                }

                return editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once the file is opened, logging its whole contents.
            Logger2.log(userConnections.getAll().toString());
        }

        return false;
    }

    /**
     * Inverse of toJson: each absent key leaves its field as the no-argument constructor set it,
     * and dates are rebuilt from epoch milliseconds.
     */
    public static LinkedInProfileRecord fromJson(JSONObject obj) throws JSONException {
        LinkedInProfileRecord status = new LinkedInProfileRecord();

        // LinkedIn member ID.
        if (obj.has("memberId")) {
            status.memberId = obj.getString("memberId");
        }

        // LinkedIn member email.
        if (obj.has("email")) {
            status.location = obj.getString("email");
        }

        if (obj.has("publicProfileURL")) {
            status.headline = obj.getString("publicProfileURL");
        }

        if (obj.has("distance")) {
            status.numConnections = obj.getInt("distance");
        }

        if (obj.has("updateDate")) {
            long interval = obj.getLong("updateDate");
            status.fetchedAt = new Date(interval);
        }
        if (obj.has("invitationSentDate")) {
            long interval = obj.getLong("invitationSentDate");
            status.syncedAt = new Date(interval);
        }

        return status;
    }

    /**
     * Looks the entry up with profileUrl as the key, or else by its "publicProfileURL" field;
     * nothing is written unless a matching entry already exists.
     */
    public static void updateInvitationDate(Context context, String userId, String profileUrl, Date invitationSentDate) {
        LinkedInProfileRecord status = null;
        if (context != null && userId != null && profileUrl != null) {
            SharedPreferences userConnections = context.getSharedPreferences("LinkedInConnectionStatus_" + userId, Context.MODE_PRIVATE);
            // Fast path for an entry stored with profileUrl itself as its key.
            if (userConnections.contains(profileUrl)) {
                String value = userConnections.getString(profileUrl, "");
                try {
                    JSONObject obj = new JSONObject(value);
                    status = ConnectionCache.fromJson(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                for (Map.Entry<String, ?> entries : userConnections.getAll().entrySet()) {
                    try {
                        JSONObject obj = new JSONObject((String) entries.getValue());
                        // optString with a null default lets entries without the field fail the
                        // equals test instead of throwing.
                        if (profileUrl.equals(obj.optString("publicProfileURL", null))) {
                            status = ConnectionCache.fromJson(obj);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Update the invitation sent date when we got connection status from cache.
        if (status != null) {
            status.syncedAt = invitationSentDate;
            // The record is saved under its own memberId, which may differ from the key it was
            // read from, and this save can evict an entry like any other.
            saveConnection(context, userId, status);
        }
    }

}
