/*
 * Serves user profiles for an account from a 300-entry in-memory LRU cache backed by the account
 * database's user_profile table, and refreshes that table from the business user store. getProfile
 * reads the cache, then the table, and caches only rows that are found and flagged same_business.
 * syncUserProfiles rewrites the table and drops the cache entry of every user it touches, so the
 * next getProfile rereads the database. A sync is skipped until SYNC_INTERVAL_MS has passed since
 * the account preference lastUserProfileSyncMs, and only business accounts contact the server.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.util.TimeUtils;
import logging.Logger2;
import app.auth.UserProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public enum UserProfileManager {
    INSTANCE;

    protected static final Logger2 LOGGER = Logger2.forClass(UserProfileManager.class);
    // A cache entry identical to this instance is reported as no profile
    private static final UserProfile DEFAULT_PROFILE = new UserProfile();
    private static final long SYNC_INTERVAL_MS = TimeUtils.toMillis(1);
    /**
     * The column order fixes the cursor indexes used in getProfileInDB: indexes 1 to 6 fill the
     * profile and index 7 is same_business.
     */
    private static final String[] PROFILE_COLUMNS = {"user_id", "name", "email", "username", "time_joined", "photo_last_updated", "photo_url", "same_business"};
    /**
     * LruCache counts entries here, so at most 300 profiles are kept and the least recently used
     * one is evicted first.
     */
    private LruCache<Integer, UserProfile> userProfileCache = new LruCache<>(300);

    /**
     * Signals a stored row whose user is no longer in the same business; getProfile turns it into
     * a null result without caching.
     */
    private static class NotSameBusinessException extends Exception {
        NotSameBusinessException() {
        }
    }

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when no row exists and throws NotSameBusinessException when same_business is
     * not 1; the cursor is closed on every path, including exceptions.
     */
    public static UserProfile getProfileInDB(@NonNull BaseAccount baseAccount, int userId) throws Exception {
        SQLiteDatabase writeDatabase = baseAccount.getDatabase().getWritableDatabase();
        Cursor query = null;
        try {
            query = writeDatabase.query("user_profile", PROFILE_COLUMNS, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (query != null && query.moveToFirst()) {
                if (query.getInt(7) != 1) {
                    throw new NotSameBusinessException();
                }
                UserProfile userProfile = new UserProfile();
                userProfile.setName(query.getString(1));
                userProfile.setEmail(query.getString(2));
                userProfile.setUsername(query.getString(3));
                userProfile.setJoined(query.getLong(4));
                userProfile.setPhotoLastUpdated(query.getLong(5));
                userProfile.setPhotoUrl(query.getString(6));
                query.close();
                return userProfile;
            }
            if (query != null) {
                query.close();
            }
            return null;
        } catch (Throwable th2) {
            if (query != null) {
                query.close();
            }
            throw th2;
        }
    }

    public String getPhotoUrl(@NonNull BaseAccount baseAccount, int userId) {
        UserProfile profile = getProfile(baseAccount, userId);
        if (profile != null) {
            return profile.getPhotoUrl();
        }
        return null;
    }

    /**
     * A cache hit returns at once; on a miss the row is read from the database and cached only
     * when found, so a missing user is looked up again on every call.
     */
    public UserProfile getProfile(@NonNull BaseAccount baseAccount, int userId) {
        UserProfile userProfile = this.userProfileCache.get(Integer.valueOf(userId));
        if (userProfile != null) {
            if (DEFAULT_PROFILE == userProfile) {
                return null;
            }
            return userProfile;
        }
        try {
            userProfile = getProfileInDB(baseAccount, userId);
            if (userProfile != null) {
                this.userProfileCache.put(Integer.valueOf(userId), userProfile);
            }
        } catch (NotSameBusinessException unused) {
            return null;
        } catch (Exception e) {
            // Other errors are logged; userProfile is still null from the cache miss, so null is
            // returned.
            LOGGER.error("Failed to fetch URL in DB", e);
        }
        return userProfile;
    }

    /**
     * Drops the cached profile, so the next getProfile rereads the table.
     */
    public void invalidateEntry(int userId) {
        this.userProfileCache.remove(Integer.valueOf(userId));
    }

    public void syncUserProfiles(@NonNull BaseAccount baseAccount) throws Exception {
        // The timestamp is written only after the body finishes without throwing, so a failed sync
        // is retried on the next call.
        if (System.currentTimeMillis() > baseAccount.getAccountPrefs().lastUserProfileSyncMs.getValue() + SYNC_INTERVAL_MS) {
            // Locks the enum instance, so two sync bodies never run at once.
            synchronized (this) {
                // Non-business accounts do no work here but still get a fresh timestamp below.
                if (baseAccount.getInfo().isBusinessUser()) {
                    SQLiteDatabase writableDatabase = baseAccount.getDatabase().getWritableDatabase();
                    BusinessSession baseSession2 = EvernoteService.getSession2(Evernote.getAppContext(), baseAccount.getInfo()).getBusinessSession(Evernote.getAppContext());
                    List<UserProfile> list = baseSession2.getUserStoreClient().getUserProfiles(baseSession2.getAuthenticationToken(), null);
                    HashMap hashMap = new HashMap(list.size());
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        UserProfile userProfile = (UserProfile) it2.next();
                        hashMap.put(Integer.valueOf(userProfile.getId()), userProfile);
                    }
                    // Every local update and replace runs in one transaction; if anything throws,
                    // endTransaction runs without setTransactionSuccessful and the changes are
                    // rolled back.
                    writableDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    try {
                        Cursor query = writableDatabase.query("user_profile", new String[]{"user_id", "same_business", "photo_last_updated", "photo_url"}, null, null, null, null, null);
                        if (query != null) {
                            try {
                                if (query.moveToFirst()) {
                                    do {
                                        int userId = query.getInt(0);
                                        boolean sameBusiness = query.getInt(1) == 1;
                                        long localPhotoLastUpdated = query.getLong(2);
                                        String photoUrl = query.getString(3);
                                        UserProfile serverProfile = (UserProfile) hashMap.get(Integer.valueOf(userId));
                                        // A row still flagged same_business whose user the server
                                        // no longer lists is flagged 0 and uncached, so getProfile
                                        // then returns null for it; for example, local user 7 with
                                        // same_business 1 and no 7 in the server list.
                                        if (sameBusiness && serverProfile == null) {
                                            contentValues.clear();
                                            contentValues.put("same_business", (Integer) 0);
                                            writableDatabase.update("user_profile", contentValues, "user_id=?", new String[]{String.valueOf(userId)});
                                            getInstance().invalidateEntry(userId);
                                        } else if (serverProfile != null) {
                                            long photoLastUpdated = serverProfile.getPhotoLastUpdated();
                                            // A newer server photo time, or a server time of 0,
                                            // invalidates the avatar cached under the old local
                                            // URL; this must happen before the replace loop
                                            // overwrites photo_url. For example, local 100 and
                                            // server 200 invalidates; server 100 and local 200
                                            // does not.
                                            if (photoLastUpdated > localPhotoLastUpdated || photoLastUpdated == 0) {
                                                if (!TextUtils.isEmpty(photoUrl)) {
                                                    baseAccount.getAvatarImageFetcher().invalidate(photoUrl);
                                                }
                                            }
                                        }
                                    } while (query.moveToNext());
                                }
                            } catch (Throwable th2) {
                                query.close();
                                throw th2;
                            }
                        }
                        if (query != null) {
                            query.close();
                        }
                        // Writes every server profile as a same_business row via replace() and
                        // drops its cache entry, so getProfile rereads it.
                        Iterator it3 = list.iterator();
                        while (it3.hasNext()) {
                            UserProfile userProfile3 = (UserProfile) it3.next();
                            contentValues.clear();
                            contentValues.put("user_id", Integer.valueOf(userProfile3.getId()));
                            contentValues.put("name", userProfile3.getName());
                            contentValues.put("email", userProfile3.getEmail());
                            contentValues.put("username", userProfile3.getUsername());
                            contentValues.put("time_joined", Long.valueOf(userProfile3.getJoined()));
                            contentValues.put("photo_last_updated", Long.valueOf(userProfile3.getPhotoLastUpdated()));
                            contentValues.put("same_business", (Integer) 1);
                            contentValues.put("photo_url", userProfile3.getPhotoUrl());
                            writableDatabase.replace("user_profile", null, contentValues);
                            getInstance().invalidateEntry(userProfile3.getId());
                        }
                        writableDatabase.setTransactionSuccessful();
                        writableDatabase.endTransaction();
                    } catch (Throwable th3) {
                        writableDatabase.endTransaction();
                        throw th3;
                    }
                }
            }
            baseAccount.getAccountPrefs().lastUserProfileSyncMs.setValue(System.currentTimeMillis());
        }
    }
}
